/*
 * Enumerates command identifiers, each bound to a one-byte code that is read with getCommandNum.
 * The codes run consecutively from 0x00 to 0x08, then jump to 0xfd, 0xfe and 0xff at the top of
 * the byte range.
 */
package com.garrolor.dt.mdev.eizo;

public enum SupportCommandIdent {

	/**
	 * グレースケールのLUT入力値
	 */
	GRAYSCALE((byte) 0x00),

	/**
	 * ユーザ領域計測点エリアの最大補正係数ab。計測点エリア位置、x座標(2byte)、y座標(2byte)、計測点エリア位置(1byte)
	 */
	MAX_CORR_COEFFICIENT_FOR_USER_AREA((byte) 0x01),

	/**
	 * ユーザ領域計測点エリアの最大計測値。計測点エリア位置、x座標(2byte)、y座標(2byte)、計測点エリア位置(1byte)
	 */
	MAX_MEASURED_VALUE_FOR_USER_AREA((byte) 0x02),

	/**
	 * ユーザ領域補正前計測値。x座標(2byte)、y座標(2byte)
	 */
	CORR_COEFFICIENT_FOR_USER_AREA((byte) 0x03),

	/**
	 * ユーザ領域補正後計測値(補正係数ab適用後)。x座標(2byte)、y座標(2byte)
	 */
	MEASURED_VALUE_FOR_USER_AREA((byte) 0x04),

	/**
	 * 工場領域計測点エリアの最大補正係数ab。計測点エリア位置、x座標(2byte)、y座標(2byte)、計測点エリア位置(1byte)
	 */
	MAX_CORR_COEFFICIENT_FOR_FACTORY_AREA((byte) 0x05),

	/**
	 * 工場領域計測点エリアの最大計測値。計測点エリア位置、x座標(2byte)、y座標(2byte)、計測点エリア位置(1byte)
	 */
	MAX_MEASURED_VALUE_FOR_FACTORY_AREA((byte) 0x06),

	/**
	 * 工場領域補正前計測値。x座標(2byte)、y座標(2byte)
	 */
	CORR_COEFFICIENT_FOR_FACTORY_AREA((byte) 0x07),

	/**
	 * 工場領域補正後計測値(補正係数ab適用後)。x座標(2byte)、y座標(2byte)
	 */
	MEASURED_VALUE_FOR_FACTORY_AREA((byte) 0x08),

	/**
	 * 中断された時に返される値。AA(1byte)、BB(2byte)
	 */
	RETURNED_VALUE_WHEN_ABORTED((byte) 0xfd),

	/**
	 * 各機種のデータ。SS(内容によって可変)
	 */
	DATA_OF_EACH_MODEL((byte) 0xfe),

	/**
	 * 未定義インデックス
	 */
	MAX_INDEX((byte) 0xff);


	/**
	 * A Java byte is signed, so 0xfd, 0xfe and 0xff are stored as -3, -2 and -1. Compare against
	 * values cast the same way, or mask with 0xff.
	 */
	private byte commandNum;

	private SupportCommandIdent(byte commandNum) {
		this.commandNum = commandNum;
	}

	/**
	 * Returns the raw signed byte. For example, getCommandNum() & 0xff yields 255 for MAX_INDEX,
	 * while the unmasked value is -1.
	 */
	public byte getCommandNum() {
		return commandNum;
	}

}
