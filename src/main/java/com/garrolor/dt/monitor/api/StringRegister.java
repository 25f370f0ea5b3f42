package com.garrolor.dt.monitor.api;

/**
 * 
 * This is an interface that allows you to read strings from a monitor.
 * 
 * 
 */
public interface StringRegister extends Register<String> {

}
