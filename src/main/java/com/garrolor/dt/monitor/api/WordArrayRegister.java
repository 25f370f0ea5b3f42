package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.math.Word;

/**
 * 
 * This is an interface that allows you to read a {@link Word} array from a monitor.
 * 
 * 
 */
public interface WordArrayRegister extends Register<Word[]> {
}
