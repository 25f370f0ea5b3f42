/*
 * Holds brightness correction data as three PWM values (high, suggested, low) and three
 * coefficient arrays, kept together with a fixed 116-byte raw form. One constructor encodes given
 * values into raw bytes; the other checks a raw array's length and decodes it. Layout: bytes 0–1
 * stay zero, bytes 2–7 hold the three PWM values as two-byte shorts, then nine 12-byte fields,
 * each a comma and an 11-character decimal string, ordered high X,Y,Z, suggested X,Y,Z, low X,Y,Z
 * (8 + 9×12 = 116).
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 生体色測器の補正データを保持するクラス.<BR>
 */
public class BrightnessCorrectData {

    /** Native値の高ブライトネス値. */
	private int high_pwm;

    /** Native値の推奨ブライトネス値. */
	private int suggested_pwm;

    /** Native値の低ブライトネス値. */
	private int low_pwm;

	/**
	 * Decoding always fills each array with exactly three entries, X, Y and Z.
	 */
	private double[] high_CorrCoefficient;
	private double[] suggested_CorrCoefficient;
	private double[] low_CorrCoefficient;

	/**
	 * getRawData returns this array itself, and the byte[] constructor keeps the caller's array
	 * rather than a copy.
	 */
	private byte[] rawData;

	/** 補正データ 最大バイト数. */
	private final int RAWDATA_LENGTH = 116;

	/**
	 * 生体色測器の補正データを保持する BrightnessCorrectData クラスコンストラクタ.<BR>
	 *
	 * @param high_pwm 高ブライトネス値
	 * @param suggested_pwm 推奨ブライトネス値
	 * @param low_pwm 低ブライトネス値
	 * @param high_CorrCoefficient 高ブライトネス値の補正係数
	 * @param suggested_CorrCoefficient 推奨ブライトネス値の補正係数
	 * @param low_CorrCoefficient 低ブライトネス値の補正係数
	 * @throws ResourceException
	 */
	public BrightnessCorrectData(
			int high_pwm,
			int suggested_pwm,
			int low_pwm,
			double[] high_CorrCoefficient,
			double[] suggested_CorrCoefficient,
			double[] low_CorrCoefficient) throws ResourceException{

		this.high_pwm = high_pwm;
		this.suggested_pwm = suggested_pwm;
		this.low_pwm = low_pwm;
		// Arrays are kept by reference; a null array makes encoding fail with a
		// NullPointerException when its length is read.
		this.high_CorrCoefficient = high_CorrCoefficient;
		this.suggested_CorrCoefficient = suggested_CorrCoefficient;
		this.low_CorrCoefficient = low_CorrCoefficient;

		// 引数をローデータに変換して保持する.
		convertDataToRawByteData();
	}

	/**
	 * 生体色測器の補正データを保持する BrightnessCorrectData クラスコンストラクタ.<BR>
	 *
	 * @param rawData 補正データ
	 * @throws ResourceException
	 */
	public BrightnessCorrectData(byte[] rawData) throws ResourceException{

		// The length must be exactly 116, otherwise ResourceException; a null array fails here
		// with NullPointerException.
		if(rawData.length == RAWDATA_LENGTH){
			this.rawData = rawData;

			// データを各項目に変換する.
			convertRawByteDataToData();
		}else{
			throw new ResourceException("The specified array size is invalid.");

		}
	}

    /**
     * ローデータを取得する.<BR>
     *
     * @return ローデータ
     */
	public byte[] getRawData(){
		return this.rawData;
	}

	/**
	 * 高ブライトネス値を取得する.<BR>
	 *
	 * @return 高ブライトネス値
	 */
	public int getHighPwm(){
		return high_pwm;
	}

	/**
	 * 推奨ブライトネス値を取得する.<BR>
	 *
	 * @return 推奨ブライトネス値
	 */
	public int getSuggestedPwm(){
		return suggested_pwm;
	}

	/**
	 * 低ブライトネス値を取得する.<BR>
	 *
	 * @return 低ブライトネス値
	 */
	public int getLowPwm(){
		return low_pwm;
	}

	/**
	 * 高ブライトネスの補正係数を取得する.<BR>
	 *
	 * @return Coefficient 高ブライトネス値の補正係数
	 */
	public double[] getHighCorrCoefficient(){
		return high_CorrCoefficient;
	}

	/**
	 * 推奨ブライトネスの補正係数を取得する.<BR>
	 *
	 * @return Coefficient 推奨ブライトネス値の補正係数
	 */
	public double[] getSuggestedCorrCoefficient(){
		return suggested_CorrCoefficient;
	}

	/**
	 * 低ブライトネスの補正係数を取得する.<BR>
	 *
	 * @return Coefficient 低ブライトネス値の補正係数
	 */
	public double[] getLowCorrCoefficient(){
		return low_CorrCoefficient;
	}

	// -----------------------------------------
	//  Private メソッド
	// -----------------------------------------

	/**
	 * データを整形して byte[] に格納する.<BR>
	 *
	 * @throws ResourceException
	 */
	private void convertDataToRawByteData() throws ResourceException{
		// 補正データとして格納する配列を生成.
		byte[] rawData = new byte[RAWDATA_LENGTH];

		// 高ブライトネス値を3~4ByteにShort型として格納させる.
		// ※上位バイトから順に格納されるようにする.
		byte[] high = Converter.shortToByteArray((short)high_pwm, true);
		// Each PWM value is narrowed to short before encoding, so only values from -32768 to 32767
		// read back unchanged.
		if(high.length <= 2){
			System.arraycopy(high, 0, rawData, 2, high.length);
		}else{
			throw new ResourceException("The specified high PWM is over range!");
		}

		// 推奨ブライトネス値を5~6ByteにShort型として格納させる.
		// ※上位バイトから順に格納されるようにする.
		byte[] suggested = Converter.shortToByteArray((short)suggested_pwm, true);
		if(suggested.length <= 2){
			System.arraycopy(suggested, 0, rawData, 4, suggested.length);
		}else{
			throw new ResourceException("The specified suggested PWM is over range!");
		}

		// 低ブライトネス値を7~8ByteにShort型として格納させる.
		// ※上位バイトから順に格納されるようにする.
		byte[] low = Converter.shortToByteArray((short)low_pwm, true);
		if(low.length <= 2){
			System.arraycopy(low, 0, rawData, 6, low.length);
		}else{
			throw new ResourceException("The specified low PWM is over range!");
		}

		// 9Byte以降は初期化(0x30)させる.
		byte[] reserved = new byte[rawData.length-8];
		Arrays.fill(reserved, (byte) 0x30);
		System.arraycopy(reserved, 0, rawData, 8, reserved.length);

		// この後カンマ区切りで X,Y,Z の補正値(各11Byteの文字列)が格納される.
		//
		//          | 1BYTE  | 11BYTE     |
		//          | 区切り  | 補正値データ |
		//

		// 補正値の区切り文字(カンマの挿入).
		for(int j=8; j<rawData.length; j+=12){
			// Writes commas at 8, 20, …, 104, one before each of the nine 11-byte fields.
			rawData[j] = 0x2C;
		}

		// X, Y, Z の補正テーブルまで挿入する.
		for(int i=0; i<high_CorrCoefficient.length; i++){
			// Entry i of each group starts one byte after its comma: high at 9, 21, 33; suggested
			// at 45, 57, 69; low at 81, 93, 105, ending at byte 115.
			setDoubleValueToByteArray(high_CorrCoefficient[i], rawData, 9+(i*12), 11);
		}
		for(int i=0; i<suggested_CorrCoefficient.length; i++){
			setDoubleValueToByteArray(suggested_CorrCoefficient[i], rawData, 9+((12*3)*1)+12*i, 11);
		}
		for(int i=0; i<low_CorrCoefficient.length; i++){
			setDoubleValueToByteArray(low_CorrCoefficient[i], rawData, 9+((12*3)*2)+12*i, 11);
		}

		this.rawData = rawData;
	}

	/**
	 * byte[] のローデータを各項目に変換する.<BR>
	 *
	 * @throws ResourceException
	 */
	private void convertRawByteDataToData() throws ResourceException{

		// 高ブライトネス値の取得(3~4Byte).
		byte[] high = new byte[2];
		System.arraycopy(rawData, 2, high, 0, high.length);
		this.high_pwm = Converter.shortFromByteArray(high, true);

		// 推奨ブライトネス値の取得(5~6Byte).
		byte[] suggested = new byte[2];
		System.arraycopy(rawData, 4, suggested, 0, suggested.length);
		this.suggested_pwm = Converter.shortFromByteArray(suggested, true);

		// 低ブライトネス値の取得(7~8Byte).
		byte[] low = new byte[2];
		System.arraycopy(rawData, 6, low, 0, low.length);
		this.low_pwm = Converter.shortFromByteArray(low, true);


		// Group i starts at 9 + 36i, with X, Y and Z at offsets 0, 12 and 24; a field that is not
		// a valid number throws NumberFormatException rather than ResourceException.
		for(int i=0; i<3; i++){
			byte[] corr_x = new byte[11];
			byte[] corr_y = new byte[11];
			byte[] corr_z = new byte[11];
			System.arraycopy(rawData, 9+(12*3)*i, corr_x, 0, corr_x.length);
			System.arraycopy(rawData, 9+(12*3)*i + 12, corr_y, 0, corr_y.length);
			System.arraycopy(rawData, 9+(12*3)*i + 24, corr_z, 0, corr_z.length);

			double[] corrCoefficient = new double[]{
					Double.parseDouble(new String(corr_x)),
					Double.parseDouble(new String(corr_y)),
					Double.parseDouble(new String(corr_z))
			};

			switch(i){
			case 0:
				this.high_CorrCoefficient = corrCoefficient;
				break;
			case 1:
				this.suggested_CorrCoefficient = corrCoefficient;
				break;
			case 2:
				this.low_CorrCoefficient = corrCoefficient;
				break;
			}
		}
	}

	/**
	 * 指定された double 値を文字列として1文字1Byteで格納する.<BR>
	 *
	 * @param value 格納する double 値
	 * @param byteArray 格納する byte 配列
	 * @param startpos 格納する byte 配列開始位置
	 * @param maxLength 格納する最大バイト数
	 */
	private void setDoubleValueToByteArray(double value, byte[] byteArray, int startpos, int maxLength){

		byte[] tempValue = new byte[maxLength];
		Arrays.fill(tempValue, (byte) 0x30);

		// toPlainString avoids exponent notation, and the trailing padding keeps the value, e.g.
		// 1.5 becomes "1.500000000", which parses back to 1.5.
		BigDecimal bigDecimal = BigDecimal.valueOf(value);
		byte[] setArray = bigDecimal.toPlainString().getBytes();

		// Strings longer than maxLength are cut, dropping trailing digits: 0.123456789012 is
		// stored as "0.123456789".
		int copyLength = (setArray.length > maxLength) ? maxLength : setArray.length;
		if(copyLength <= byteArray.length){
			System.arraycopy(setArray, 0, tempValue, 0, copyLength);
			// Always writes the full maxLength bytes, so the field is overwritten entirely,
			// including its padding.
			System.arraycopy(tempValue, 0, byteArray, startpos, tempValue.length);
		}else{
			System.err.println("The specified byteArray length is shorter than converted byteArray length.");
		}
	}
}
