/*
 * Declares one method that returns a new object of type T.
 */
package com.garrolor.dt.commons.lang;

public interface DtCloneable<T>{
	T createClone();
}
