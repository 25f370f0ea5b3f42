/*
 * Holds four double arrays and a maximum index passed in at construction and returns them
 * unchanged through getters. The arrays are stored and returned by reference, so the caller and
 * every reader share the same arrays.
 */
package com.garrolor.dt.mdev.eizo;

/**
 *     This class keeps a dataset for the temperature correction.
 */
public class TemperatureCorrectionTable {
	
	private  double[] tmpCn; 
	
	private  double[] tCn;
	
	private double[] tmpUp;
	
	private double[] tUp;
	
	private  int maxIndex;
	
	public TemperatureCorrectionTable(double[] tmpCn, double[] tCn, double[] tmpUp, double[] tUp, int maxIndex) {
		super();
	
	this.tmpCn = tmpCn;
	this.tCn = tCn;
	this.tmpUp = tmpUp;
	this.tUp =tUp;
	this.maxIndex = maxIndex;
	}

	public  double[] get_TmpCn() {
		return tmpCn;
	}

	public  double[] get_tCn() {
		return tCn;
	}

	public   double[] get_TmpUp() {
		return tmpUp;
	}

	public  double[] get_tUp() {
		return tUp;
	}

	public  int get_MaxIndex() {
		return maxIndex;
	}
	
	
}
