/*
 * Two kinds of driver implementation: native and Java.
 */
package com.garrolor.dt.mdev.sequel.api;

public enum SequelLMDriverType {

	NATIVE,
	JAVA;
	
}
