package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;

/**
 * Binds the base LCD to NanaoLutIdentifier and declares no members itself.
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {
}
