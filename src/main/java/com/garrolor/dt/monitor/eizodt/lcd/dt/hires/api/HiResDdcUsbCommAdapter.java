/*
 * Header step for the DDC/USB transport: it returns the given bytes unchanged and adds no header.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public class HiResDdcUsbCommAdapter implements HiResCommAdapter
{
    @Override
    public final byte[] appendHeader(
        final byte[] data)
    {
        return data;
    }

}
