package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * モニタに設定するキャリブレーションのターゲットのデータをラップしたクラスです。
 */
public class SelfCalibrationLastTarget {

	/**
	 * 精度モードを表す変数です。(01:低精度、02:中精度、03:高精度)
	 */
	protected byte accuracy;

	/**
	 * 輝度を表す変数です。(Cd/m2)
	 */
	protected double lmax;

	/** 
	 * 最小輝度フラグを表す変数です。
	 */
	protected boolean lminFlag;

	/**
	 * 最小輝度を表す変数です。(Cd/m2)
	 */
	protected double lmin;

	/**
	 * 色温度プリセットモードを表す変数です。
	 */
	protected NanaoColorTemperature colorTemperature;

	/**
	 * xy調整の場合(色温度プリセットモードが0x20)に設定されるw_xを表す変数です。
	 */
	protected double white_x;

	/**
	 * xy調整の場合(色温度プリセットモードが0x20)に設定されるw_yを表す変数です。
	 */
	protected double white_y;

	/**
	 * display_funcを表す変数です。PQ=0x00、Gamma22=0x02、GSDFの場合は、0x03、
	 * Linear=0x01 <br>
	 * <br>
	 * LambをONにする場合、display_funcを0x01に設定する必要がある。
	 */
	protected DisplayFunc displayFunc;

	/** display_funcがGamma22の場合のexpを表す変数です。 */
	protected double exp;

	/**
	 *  指定可能なコントラストを制限するか否かのフラグの状態を表す変数です。 <br>
	 *  true ... ON 制限する場合
	 *  false... OFF 制限しない場合<br>
	 * <br>
	 *  LambをONにする場合、display_funcを0x01に設定する必要がある。
	 */
	protected boolean lambFlag;

	/**
	 * Lambの指定値
	 */
	protected double lamb;

	/**
	 * User LUT指定値を表す変数です。
	 */
	protected double[] targetLut;

	/**
	 *  ユーザの指定したDisplay ファーム番号を表す変数です。<br>
	 *  情報がない場合は値0
	 */
	protected byte[] userFile;

	/**
	 * ユーザの指定したAmbient光量指定値を表す変数です。<br>
	 */
	protected double ambient;

	/**
	 * モニタがサポートする内蔵センサ種類を表すセンサタイプを表す変数です。<br>
	 * 「センサ有り」のS29,S19,S09を測定に使用したキャリブレーションの
	 * 場合のみセンサタイプに値をセットします。
	 */
	protected byte[] sensor;

	/**
	 * 測定に使用した内蔵センサのシリアル番号を表す変数です。<br>
	 * 「センサなし」を測定に使用したキャリブレーションの場合はこの項目を0クリア
	 */
	protected byte[] sensorSerialNumber;

	/**
	 * コンストラクタです。
	 * 
	 * @param accuracy 精度モード
	 * @param lmax 輝度
	 * @param lminFlag 最小輝度フラグ
	 * @param lmin 最小輝度
	 * @param colorTemperature 色温度プリセットモード
	 * @param white_x w_x
	 * @param white_y w_y
	 * @param displayFunc displayFunc
	 * @param exp displayFuncがGamma22の場合のexp
	 * @param lambFlag ラムダフラグ
	 * @param lamb lamb指定値
	 * @param targetLut ターゲットLUT
	 * @param userFile ユーザーファイル
	 * @param ambient アンビエントライト
	 * @param sensor 内蔵センサタイプ
	 * @param sensorSerialNumber 内蔵センサシリアル番号
	 */
	public SelfCalibrationLastTarget(byte accuracy, double lmax, boolean lminFlag, double lmin, NanaoColorTemperature colorTemperature, double white_x, double white_y, DisplayFunc displayFunc, double exp, boolean lambFlag, double lamb, double[] targetLut, byte[] userFile, double ambient, byte[] sensor, byte[] sensorSerialNumber) {
		// Values are stored as given, with no checks. accuracy is not limited to 01–03, and values
		// that depend on a flag are kept whatever the flag holds.
		this.accuracy = accuracy;
		this.lmax = lmax;
		this.lminFlag = lminFlag;
		// lmin is stored even when lminFlag is false, so readers should check getLminFlag first.
		this.lmin = lmin;
		this.colorTemperature = colorTemperature;
		// Per the field docs, white_x and white_y apply only when the colour temperature mode is
		// xy adjustment (0x20). They are stored for every mode.
		this.white_x = white_x;
		this.white_y = white_y;
		this.displayFunc = displayFunc;
		// exp applies only when displayFunc is Gamma22. Callers should not read it for other
		// functions.
		this.exp = exp;
		// Per the field docs, lambFlag true requires displayFunc Linear (0x01). This constructor
		// does not enforce that pairing.
		this.lambFlag = lambFlag;
		this.lamb = lamb;
		// The arrays are kept by reference, not copied, and the getters return the same
		// references. Later changes made by the caller show through this object.
		this.targetLut = targetLut;
		this.userFile = userFile;
		this.ambient = ambient;
		// sensor is set only for calibrations measured with a built-in sensor. sensorSerialNumber
		// is zero-filled when no sensor was used.
		this.sensor = sensor;
		this.sensorSerialNumber = sensorSerialNumber;
	}

	/** 
	 * 精度モードを取得します。 <br>
	 * 
	 * @return 精度モード
	 */
	public byte getAccuracy() { return accuracy; }

	/** 
	 * 輝度を取得します。 <br>
	 * <br>
	 * 輝度の単位は Cd/m2です。<br>
	 * 
	 * @return 輝度
	 */
	public double getLmax() { return lmax; }

	/** 
	 * 最小輝度フラグを取得します。<br>
	 * 
	 * @return 最小輝度フラグの状態
	 */
	public boolean getLminFlag() { return lminFlag; }

	/** 
	 * 最小輝度を取得します。 <br>
	 * <br>
	 * 最小輝度の単位は Cd/m2です。<br>
	 * 
	 * @return 最小輝度
	 */
	public double getLmin() { return lmin; }

	/**
	 * 色温度プリセットモードを取得します。 <br>
	 * 
	 * @return 色温度プリセットモード
	 */
	public NanaoColorTemperature getColorTemperature() { return this.colorTemperature; }

	/** 
	 * W_xを取得します。 <br>
	 * 
	 * @return W_x
	 */
	public double getWhite_x() { return white_x; }

	/** 
	 * W_yを取得します。 <br>
	 * 
	 * @return W_y
	 */
	public double getWhite_y() { return white_y; }

	/** 
	 * display_funcを取得します。 <br>
	 * 
	 * @return display_func
	 */
	public DisplayFunc getDisplayFunc() { return this.displayFunc; }

	/** 
	 * expを取得します。 <br>
	 * 
	 * @return exp
	 */
	public double getExp() { return exp; }
	
	/** 
	 * Lambフラグを取得します。 <br>
	 * 
	 * @return Lambフラグ
	 */
	public boolean getLambFlag() { return lambFlag; }

	/** 
	 * Lamb指定値を取得します。 <br>
	 * 
	 * @return Lamb指定値
	 */
	public double getLamb() { return lamb; }

	/** 
	 * ターゲットLUTを取得します。 <br>
	 * 
	 * @return ターゲットLUT
	 */
	public double[] getTargetLut() { return targetLut; }

	/** 
	 * ユーザーファイルを取得します。 <br>
	 * 
	 * @return ユーザーファイル
	 */
	public byte[] getUserFile() { return userFile; }

	/** 
	 * Ambient光量を取得します。 <br>
	 * 
	 * @return Ambient光量
	 */
	public double getAmbient() { return ambient; }

	/** 
	 * センサを取得します。 <br>
	 * 
	 * @return センサ
	 */
	public byte[] getSensor() { return sensor; }

	/** 
	 * センサシリアル番号を取得します。 <br>
	 * 
	 * @return センサシリアル番号
	 */
	public byte[] getSensorSerialNumber() { return sensorSerialNumber; }
}
