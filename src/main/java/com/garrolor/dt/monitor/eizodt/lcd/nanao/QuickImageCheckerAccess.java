package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * QuickImageCheckerの情報を扱うインタフェースです。
 */
public interface QuickImageCheckerAccess {

	/**
	 * キャプチャ開始する。
	 * 
	 * @param frontSetting true : フロントセンサ、false : アッパーセンサ
	 * @throws ResourceException 通信失敗した場合
	 */
	public abstract void startCapture(boolean frontSetting) throws ResourceException;

	/**
	 * キャプチャステータスを取得する。
	 * 
	 * @return {@link CaptureStatus}
	 * @throws ResourceException 通信失敗した場合
	 */
	public abstract CaptureStatus getCaptureStatus() throws ResourceException;

	/**
	 * 画像を表示させる。
	 * 
	 * @param isShow true : 表示 ; false : 非表示
	 * @throws ResourceException 通信失敗した場合
	 */
	public abstract void showImage(boolean isShow) throws ResourceException;

	/**
	 * 画像表示ステータスを取得。
	 * 
	 * @return {@link ImageStatus}
	 */
	public abstract ImageStatus getImageStatus();

	/**
	 * キャプチャステータス
	 */
	public enum CaptureStatus {

		/** 正常終了。 */
		FINISH_SUCCESSFULLY,

		/** 終了済み。 */
		ALREADY_COMPLETE,

		/** 異常終了。 */
		FINISH_ABNORMALLY,

		/** キャプチャ動作中。 */
		CAPTURING,

		/** キャプチャ未実行。 */
		NOT_CAPTURED;

		/**
		 * 値をこのクラスに格納されている{@link CaptureStatus}に変換して、
		 * 本クラスの{@link CaptureStatus}を返す。
		 * 
		 * @param value 変換したい値
		 * @return 変換後の{@link CaptureStatus}
		 * @throws ResourceException 未定義の値が渡された場合。
		 */
		public static CaptureStatus convertValueToCaptureStatus(Long value) throws ResourceException {
			// value is unboxed for each comparison, so null throws NullPointerException, not
			// ResourceException. Codes match as unsigned 16-bit numbers. 0xFFFD is 65533, so a
			// sign-extended -3 does not match and falls through to the exception.
			if (value == 0x0000) {
				return CaptureStatus.FINISH_SUCCESSFULLY;
			}
			else if (value == 0x0001) {
				return CaptureStatus.ALREADY_COMPLETE;
			}
			else if (value == 0xFFFD) {
				return CaptureStatus.FINISH_ABNORMALLY;
			}
			else if (value == 0xFFFE) {
				return CaptureStatus.CAPTURING;
			}
			else if (value == 0xFFFF) {
				return CaptureStatus.NOT_CAPTURED;
			}

			// Any other code, for example 0x0002, is reported as a ResourceException rather than
			// mapped to a default status.
			throw new ResourceException("Unknown value is acquired.");
		}
	}

	/**
	 * 画像表示ステータス
	 */
	public enum ImageStatus {

		/** 非表示状態。 */
		NOT_DISPLAY,

		/** 表示中。 */
		DISPLAYING,

		/** 表示エラー。 */
		DISPLAY_ERROR,

		/** 表示準備中のため操作できない。 */
		CANNOT_DISPLAY_WITH_PREPARING,

		/** 表示できない状態。 */
		CANNOT_DISPLAY;

		/**
		 * 値をこのクラスに格納されている{@link ImageStatus}に変換して、
		 * 本クラスの{@link ImageStatus}を返す。
		 * 
		 * @param value 変換したい値
		 * @return 変換後の{@link ImageStatus}
		 * @throws ResourceException 未定義の値が渡された場合。
		 */
		public static ImageStatus convertValueToImageStatus(Long value) throws ResourceException {
			
			// Same numeric codes and the same null behaviour as convertValueToCaptureStatus. The
			// two enums share the numbers but not their meaning.
			if (value == 0x0000) {
				return ImageStatus.NOT_DISPLAY;
			}
			else if (value == 0x0001) {
				return ImageStatus.DISPLAYING;
			}
			else if (value == 0xFFFD) {
				return ImageStatus.DISPLAY_ERROR;
			}
			else if (value == 0xFFFE) {
				return ImageStatus.CANNOT_DISPLAY_WITH_PREPARING;
			}
			else if (value == 0xFFFF) {
				return ImageStatus.CANNOT_DISPLAY;
			}
			
			throw new ResourceException("Unknown value is acquired.");
		}
	}
}
