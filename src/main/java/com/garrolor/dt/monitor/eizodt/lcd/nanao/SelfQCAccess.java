package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * セルフキャリブレーション及びグレースケールチェックにアクセスするインタフェース。<br>
 *
 */
public interface SelfQCAccess {

	/**
	 * ユーザの操作状態を表す。<br>
	 */
	public enum ExecuteState {

		/** キャンセル */
		STATE_CANCEL,

		/** 開始 */
		STATE_START,

		/** 強制停止 */
		STATE_FORCE_QUIT

	}

	/**
	 * セルフキャリブレーションをキャンセル、または設定する。
	 * 処理は以下のようになる。
	 * 1. セルフキャリブレーションの中断を配布されたツールに指示する。
	 *　2. 中断されたのか成功したのかを判断する。
	 *　
	 * @param state ユーザ設定状態
	 * @return 処理に成功した場合trueを返す。
	 * @throws ResourceException セルフキャリブレーションの中断が失敗した場合に発生する。
	 */
	public boolean executeSelfCalibration(ExecuteState state) throws ResourceException;

	/**
	 * グレースケールチェックをキャンセル、または設定する。
	 * 処理は以下のようになる。
	 * 1. グレースケールチェックの中断を配布されたツールに指示する。
	 *　2. 中断されたのか成功したのかを判断する。
	 *　
	 * @param state ユーザ設定状態
	 * @return 処理に成功した場合trueを返す。
	 * @throws ResourceException グレースケールチェックの中断が失敗した場合に発生する。
	 */
	public boolean executeGrayscaleCheck(ExecuteState state) throws ResourceException;

	/**
	 * LEAを実行する。
	 *
	 * @param state ユーザ設定状態
	 * @return 処理に成功した場合trueを返す。
	 * @throws ResourceException LEAの実行に失敗した場合に発生する。
	 */
	public boolean executeLEA(ExecuteState state) throws ResourceException;

	/**
	 * ESA/Self Calibration/Grayscale Checkのいずれかが実行中かどうかのカレントの状態を取得する。<br>
	 *
	 * @return ESA/SelfCalibration/Grayscale Checkのいずれも実行中ではない場合は0x00を返す。<br>
	 *         誰かが排他権を持っている場合は排他を持っている者に対応して、以下の値が変換されて返る。<br>
	 *         0x40:選択液晶<br>
	 *         0x80:セルフキャリブレーション<br>
	 *         0xC0:グレースケールチェック<br>
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public byte getCalibrationMutex() throws ResourceException;

	/**
	 * グレースケールチェック時のターゲット値を取得する。
	 *
	 * @param timeStampID タイムスタンプID
	 * @return グレースケールチェック時のターゲット値。
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public GrayscaleCheckLastTarget getGrayScaleCheckLastTarget(Long timeStampID) throws ResourceException;

	/**
	 * グレースケールチェックの結果を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @param useTemp データが存在する場合にTempデータを使用しているのかどうか
	 * @return グレースケールチェックの結果
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public GrayscaleCheckResult getGrayScaleCheckResult(Long timeStampID, int useTemp) throws ResourceException;

	/**
	 * グレースケールチェックを実施した時刻を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return グレースケールチェックを実施した時刻
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public List<GregorianCalendar> getGrayScaleCheckResultDate(Long timeStampID) throws ResourceException;

	/**
	 * グレースケールチェックの設定値を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return グレースケールチェックの設定値
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public GrayscaleCheckTargetValue getGrayscaleCheckTargetValue(Long timeStampID) throws ResourceException;

	/**
	 * セルフキャリブレーション時のターゲット値を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return セルフキャリブレーション時のターゲット値。
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public SelfCalibrationLastTarget getSelfCalibrationLastTarget(Long timeStampID) throws ResourceException;

	/**
	 * セルフキャリブレーションの実行結果を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return セルフキャリブレーションの実行結果
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public SelfCalibrationResult getSelfCalibrationResult(Long timeStampID) throws ResourceException;

	/**
	 * セルフキャリブレーションを実施した時刻を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return セルフキャリブレーションを実施した時刻
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public GregorianCalendar getSelfCalibrationResultDate(Long timeStampID) throws ResourceException;

	/**
	 * LEAのデータを取得する。<br>
	 *
	 * @param timing LEAの取得タイミング
	 * @return LEAを実行した時刻及びデータ
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public LeaDataOfSelfQCMonitor getLeaDataOfSelfQCMonitor(LeaDataOfSelfQCMonitor.LeaTiming timing)
			throws ResourceException;

	/**
	 * グレースケールチェックの実行スケジュールを取得する。<br>
	 *
	 * @return グレースケールチェックの実行スケジュール
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public SelfQCSchedule getGrayscaleCheckSchedule() throws ResourceException;

	/**
	 * セルフキャリブレーションの実行スケジュールを取得する。<br>
	 *
	 * @return セルフキャリブレーションに実行スケジュール
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public SelfQCSchedule getSelfCalibrationSchedule() throws ResourceException;

	/**
	 * セルフキャリブレーション時の設定値を取得する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @return セルフキャリブレーションの設定値
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public SelfCalibrationTargetValue getSelfCalibrationTargetValue(Long timeStampID) throws ResourceException;

	/**
	 * セルフQCの排他設定に使用するテーブルを取得する。<br>
	 *
	 * @return セルフQCの排他設定に使用するテーブル<br>
	 *         通信にエラーが発生した場合、またはリソースに情報が存在しない場合はnullを返す。
	 * @throws ResourceException リソースへのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public byte[] getSelfQCModePairingTable() throws ResourceException;

	/**
	 * LAMBデータを保存する。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @param lamb lambデータ
	 * @param lambData lambデータ（詳細）
	 * @param ambient ambient
	 * @param nanaoProKeySn ナナオプロキーのSN
	 * @return 処理に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setLambData(Long timeStampID, double lamb, byte[] lambData, double ambient, byte[] nanaoProKeySn)
			throws ResourceException;

	/**
	 * セルフキャリブレーション・グレースケールチェックの排他権を設定する。<br>
	 *
	 * @param currentValue 現在の値
	 * @param expectedValue 予測値
	 * @return 排他権の取得に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 * @see SelfQCAccess#getCalibrationMutex()
	 */
	public boolean setCalibrationMutex(byte currentValue, byte expectedValue) throws ResourceException;

	/**
	 * モニタ内部の時刻をホストPCの時刻に設定する。<br>
	 *
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setCurrentTime() throws ResourceException;

	/**
	 * モニタ内部の時刻をセットする。<br>
	 *
	 * @param currentTime セットする時刻
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setCurrentTime(GregorianCalendar currentTime) throws ResourceException;

	/**
	 * グレースケールチェック後に再キャリブレーションを実行させるかどうかをセットする。<br>
	 *
	 * @param timeStampID タイムスタンプのID
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setRecalibrationAfterGrayscaleFlag(Long timeStampID) throws ResourceException;

	/**
	 * グレースケールチェックの実行スケジュールをセットする。<br>
	 *
	 * @param schedule 実行スケジュール
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setGrayscaleCheckSchedule(SelfQCSchedule schedule) throws ResourceException;

	/**
	 * グレースケールチェックの設定値をセットする。<br>
	 *
	 * @param timeStampID タイムスタンプID
	 * @param targetValue 設定値
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setGrayscaleCheckTargetValue(Long timeStampID, GrayscaleCheckTargetValue targetValue)
			throws ResourceException;

	/**
	 * セルフキャリブレーションの実行スケジュールをセットする。<br>
	 *
	 * @param schedule 実行スケジュール
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setSelfCalibrationSchedule(SelfQCSchedule schedule) throws ResourceException;

	/**
	 * セルフキャリブレーション時の設定値をセットする。
	 *
	 * @param timeStampID タイムスタンプID
	 * @param targetValue 設定値
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setSelfCalibrationTargetValue(Long timeStampID, SelfCalibrationTargetValue targetValue)
			throws ResourceException;

	/**
	 * セルフQCモード切替ボタンの有効・無効を切り替える。<br>
	 *
	 * @param modes 各エアリアの有無＜key：エリアcd、value：排他有無（true：排他あり[ボタン有効] false：排他なし[ボタン無効])＞
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public boolean setTargetMode(Map<Long, Boolean> modes) throws ResourceException;

	/**
	 * セルフQCモード切替ボタンの有効・無効を切り替える。<br>
	 *
	 * @param timestampID タイムスタンプID
	 * @param isMode true：有効、false：無効
	 *
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合、またはリソースに格納されている情報に誤りがある場合に発生する。
	 */
	public boolean setTargetMode(Long timestampID, boolean isMode) throws ResourceException;

	/**
	 * セルフQCの排他設定に使用するテーブルをセットする。<br>
	 *
	 * @param pairingTable セルフQCの排他設定に使用するテーブル<br>
	 *
	 * @return 設定に成功した場合はtrue、失敗した場合はfalse。
	 * @throws ResourceException リソースのアクセスに失敗した場合に発生する。<br>
	 *             通信にエラーが発生した場合に発生する。
	 */
	public boolean setSelfQCModePairingTable(byte[] pairingTable) throws ResourceException;

}
