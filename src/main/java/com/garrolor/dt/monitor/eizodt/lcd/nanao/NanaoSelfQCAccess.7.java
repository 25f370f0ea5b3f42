package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * Declares no members, so it compiles only while SelfQCAccess has no abstract methods.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {
}
