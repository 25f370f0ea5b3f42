package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * 相関テーブルを保持するクラス.<BR>
 *
 */
public class CorrelationTable {

	/** X補正データ最大値. */
	private double max_mX;
	/** X補正比. */
	private double[] mX;
	/** X補正データ最大値(Frontセンサ). */
	private double max_ratioX;
	/** X補正係数. */
	private double[] ratioX;
	/** Y補正データ最大値. */
	private double max_mY;
	/** Y補正比. */
	private double[] mY;
	/** Y補正データ最大値(Frontセンサ). */
	private double max_ratioY;
	/** Y補正係数. */
	private double[] ratioY;
	/** Z補正データ最大値. */
	private double max_mZ;
	/** Z補正比. */
	private double[] mZ;
	/** Z補正データ最大値(Frontセンサ). */
	private double max_ratioZ;
	/** Z補正係数. */
	private double[] ratioZ;
	/** 階調度値. */
	private int[] grayscaleStep;

	/** テーブルサイズ(テーブル刻み幅). */
	private int tableSize;

	/** エラー出力メッセージ. */
	private String errorMessage;

	/**
	 * 相関テーブルを保持する CorrelationTable クラスコンストラクタ.<BR>
	 *
	 * @param grayscaleStep 階調度値
	 * @param max_mX X補正データ最大値
	 * @param max_mY Y補正データ最大値
	 * @param max_mZ Z補正データ最大値
	 * @param mX X補正比
	 * @param mY Y補正比
	 * @param mZ Z補正比
	 * @param max_ratioX X補正データ最大値(Frontセンサ)
	 * @param max_ratioY Y補正データ最大値(Frontセンサ)
	 * @param max_ratioZ Z補正データ最大値(Frontセンサ)
	 * @param ratioX X補正係数
	 * @param ratioY Y補正係数
	 * @param ratioZ Z補正係数
	 * @param tableSize テーブルサイズ(テーブル刻み幅)
	 * @throws ResourceException 指定された補正データが不正、または Null の場合に発生
	 */
	public CorrelationTable(
			int[] grayscaleStep,
			double max_mX,
			double max_mY,
			double max_mZ,
			double[] mX,
			double[] mY,
			double[] mZ,
			double max_ratioX,
			double max_ratioY,
			double max_ratioZ,
			double[] ratioX,
			double[] ratioY,
			double[] ratioZ,
			int tableSize) throws ResourceException{

		// Takes the per-axis maxima as given; they are not checked against the arrays.
		setColorLuminescence(grayscaleStep,
				max_mX, max_mY, max_mZ,
				mX, mY, mZ,
				max_ratioX, max_ratioY, max_ratioZ,
				ratioX, ratioY, ratioZ, tableSize);
	}

	/**
	 * 相関テーブルを保持する CorrelationTable クラスコンストラクタ.<BR>
	 *
	 * @param grayscaleStep 階調度値
	 * @param mX X補正比
	 * @param mY Y補正比
	 * @param mZ Z補正比
	 * @param ratioX X補正係数
	 * @param ratioY Y補正係数
	 * @param ratioZ Z補正係数
	 * @param tableSize テーブルサイズ(テーブル刻み幅)
	 * @throws ResourceException 指定された補正データが不正、または Null の場合に発生
	 */
	public CorrelationTable(
			int[] grayscaleStep,
			double[] mX,
			double[] mY,
			double[] mZ,
			double[] ratioX,
			double[] ratioY,
			double[] ratioZ,
			int tableSize) throws ResourceException{

		// Maxima are derived from the arrays; a null array throws NullPointerException here,
		// before any check runs.
		setColorLuminescence( grayscaleStep,
				getMaxValue(mX), getMaxValue(mY), getMaxValue(mZ),
				mX, mY, mZ,
				getMaxValue(ratioX), getMaxValue(ratioY), getMaxValue(ratioZ),
				ratioX, ratioY, ratioZ, tableSize);
	}

	/**
	 * 階調度値を取得する.<BR>
	 *
	 * @return grayscaleStep 階調度値
	 */
	public int[] getGrayscaleSteps(){
		// Getters return the internal arrays, not copies.
		return grayscaleStep;
	}

	/**
	 * テーブル刻み幅を取得する.<BR>
	 *
	 * @return tableSize テーブル刻み幅
	 */
	public int getTableSize(){
		return tableSize;
	}

	/**
	 * X補正データ最大値(Frontセンサ)を取得する.<BR>
	 *
	 * @return max_ratioX X補正データ最大値(Frontセンサ)
	 */
	public double get_MaxRatioX(){
		return max_ratioX;
	}

	/**
	 * Y補正データ最大値(Frontセンサ)を取得する.<BR>
	 *
	 * @return max_ratioY Y補正データ最大値(Frontセンサ)
	 */
	public double get_MaxRatioY(){
		return max_ratioY;
	}

	/**
	 * Z補正データ最大値(Frontセンサ)を取得する.<BR>
	 *
	 * @return max_ratioZ Z補正データ最大値(Frontセンサ)
	 */
	public double get_MaxRatioZ(){
		return max_ratioZ;
	}

	/**
	 * X補正係数を取得する.<BR>
	 *
	 * @return ratioX X補正係数
	 */
	public double[] get_ratioX(){
		return ratioX;
	}

	/**
	 * Y補正係数を取得する.<BR>
	 *
	 * @return ratioY Y補正係数
	 */
	public double[] get_ratioY(){
		return ratioY;
	}

	/**
	 * Z補正係数を取得する.<BR>
	 *
	 * @return ratioZ Z補正係数
	 */
	public double[] get_ratioZ(){
		return ratioZ;
	}

	/**
	 * X補正データ最大値を取得する.<BR>
	 *
	 * @return max_mX X補正データ最大値
	 */
	public double get_Max_mX(){
		return max_mX;
	}

	/**
	 * Y補正データ最大値を取得する.<BR>
	 *
	 * @return max_mY Y補正データ最大値
	 */
	public double get_Max_mY(){
		return max_mY;
	}

	/**
	 * Z補正データ最大値を取得する.<BR>
	 *
	 * @return max_mZ Z補正データ最大値
	 */
	public double get_Max_mZ(){
		return max_mZ;
	}


	/**
	 * X補正比を取得する.<BR>
	 *
	 * @return mX X補正比
	 */
	public double[] get_mX(){
		return mX;
	}

	/**
	 * Y補正比を取得する.<BR>
	 *
	 * @return mY Y補正比
	 */
	public double[] get_mY(){
		return mY;
	}

	/**
	 * Z補正比を取得する.<BR>
	 *
	 * @return mZ Z補正比
	 */
	public double[] get_mZ(){
		return mZ;
	}


	/**
	 * 相関テーブルを設定する.<BR>
	 *
	 * @param grayscaleStep 階調度値
	 * @param max_mX X補正データ最大値
	 * @param max_mY Y補正データ最大値
	 * @param max_mZ Z補正データ最大値
	 * @param mX X補正比
	 * @param mY Y補正比
	 * @param mZ Z補正比
	 * @param max_ratioX X補正データ最大値(Frontセンサ)
	 * @param max_ratioY Y補正データ最大値(Frontセンサ)
	 * @param max_ratioZ Z補正データ最大値(Frontセンサ)
	 * @param ratioX X補正係数
	 * @param ratioY Y補正係数
	 * @param ratioZ Z補正係数
	 * @param tableSize テーブルサイズ(テーブル刻み幅)
	 * @throws ResourceException 指定された補正データが不正、または Null の場合に発生
	 */
	public void setColorLuminescence(
			int[] grayscaleStep,
			double max_mX,
			double max_mY,
			double max_mZ,
			double[] mX,
			double[] mY,
			double[] mZ,
			double max_ratioX,
			double max_ratioY,
			double max_ratioZ,
			double[] ratioX,
			double[] ratioY,
			double[] ratioZ,
			int tableSize) throws ResourceException{

		// A non-positive size records an error; the field keeps its previous value, 0 for a new
		// instance.
		errorMessage = "";
		if(tableSize > 0){
			this.tableSize = tableSize;
		}else{
			errorMessage = "Invalid table size was specified.";
		}

		// grayscaleStep must be non-null and tableSize long; a null correction array, by contrast,
		// passes its check and is stored as null.
		if(checkLength(grayscaleStep, tableSize)){
			this.grayscaleStep = grayscaleStep;
		}
		if(checkLength(mX, tableSize)){
			this.mX = mX;
		}
		if(checkLength(mY, tableSize)){
			this.mY = mY;
		}
		if(checkLength(mZ, tableSize)){
			this.mZ = mZ;
		}
		if(checkLength(ratioX, tableSize)){
			this.ratioX = ratioX;
		}
		if(checkLength(ratioY, tableSize)){
			this.ratioY = ratioY;
		}
		if(checkLength(ratioZ, tableSize)){
			this.ratioZ = ratioZ;
		}
		// Maxima are stored even when an error was recorded.
		this.max_mX = max_mX;
		this.max_mY = max_mY;
		this.max_mZ = max_mZ;
		this.max_ratioX = max_ratioX;
		this.max_ratioY = max_ratioY;
		this.max_ratioZ = max_ratioZ;

		// エラーがあれば原因を例外としてスローする.
		if(errorMessage.length() > 0){
			// All checks run before this point, so when it throws, fields that passed have already
			// been replaced and the instance is partly updated.
			throw new ResourceException(errorMessage);
		}
	}

	/**
	 * データの中から最大値を取得する.<BR>
	 *
	 * @param datas 補正データ
	 * @return value 最大値
	 */
	private double getMaxValue(double[] datas){
		// Starting at 0 means an empty or all-negative array yields 0, e.g. {-1, -2} gives 0 and
		// {0.5, 1.2} gives 1.2.
		double maxValue = 0;

		for(int i=0; i<datas.length; i++){
			maxValue = Math.max(maxValue, datas[i]);
		}

		return maxValue;
	}

	/**
	 * 補正データのテーブルサイズの整合性を確認する.<BR>
	 *
	 * @param data 補正データ
	 * @param tableSize テーブルサイズ
	 * @return true 指定の補正データが Null またはテーブルサイズと一致する場合
	 */
	private boolean checkLength(double[] data, int tableSize){
		// A null array counts as valid; only a length different from tableSize fails.
		boolean result = true;

		if(data != null){
			if(data.length != tableSize){
				errorMessage += ", The specified data is different to the table size.";
				result = false;
			}
		}
		return result;
	}

	/**
	 * 補正データのテーブルサイズの整合性を確認する.<BR>
	 *
	 * @param data 補正データ
	 * @param tableSize テーブルサイズ
	 * @return true 指定の補正データがテーブルサイズと一致する場合
	 */
	private boolean checkLength(int[] data, int tableSize){
		// Unlike the double[] overload, a null array fails here.
		boolean result = false;

		if(data != null){
			if(data.length == tableSize){
				result = true;
			}else{
				errorMessage += ", The specified data is different to the table size.";
			}
		}else{
			errorMessage += ", Invalida data was specified.";
		}
		return result;
	}
}
