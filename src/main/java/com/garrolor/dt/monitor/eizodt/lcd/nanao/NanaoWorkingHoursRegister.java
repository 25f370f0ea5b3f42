/*
 * Register holding a monitor's working time as a Duration in a three-byte frame: a two-byte hour
 * count in the byte order fixed at construction, then one byte of minutes. Writing packs only the
 * hours and always sends zero as the minute byte. Reading takes hours from the first two bytes and
 * minutes from the third. Validation returns the value unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.DurationStringConverter;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;

/**
 * 動作時間レジスタ.
 */
public class NanaoWorkingHoursRegister extends AbstractDefaultRegister<Duration, NanaoRegisterProperties> {

    /**
     * エンディアンがビックエンディアンかどうか.
     */
    private final boolean bigEndian;

    /**
     * コンストラクタ.
     *
     * @param registerProperties レジスタプロパティ
     * @param registerIdent レジスタの意味識別子
     * @param bigEndian ビックエンディアンかどうか
     */
    protected NanaoWorkingHoursRegister(
          final NanaoRegisterProperties registerProperties,
          final RegisterIdent registerIdent, boolean bigEndian) {
        super(registerProperties, DurationStringConverter.class, registerIdent);
        // The byte order is kept per instance and is used both when encoding and when decoding.
        this.bigEndian = bigEndian;
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(final Duration registerValue)
                    throws ResourceException, VerifierException {
        // Only getHours() is encoded, into two bytes in the configured order. The minutes of
        // registerValue are dropped, so a written value always reads back with zero minutes.
        byte[] hours = Converter.toByteArray(registerValue.getHours(), 2, isBigEndian());
        byte[] dataBytes = new byte[3];
        System.arraycopy(hours, 0, dataBytes, 0, 2);
        dataBytes[2] = (byte) 0;
        return dataBytes;
    }

    @Override
    protected final Duration doValidateRegisterValue(final Duration registerValue) {
        return registerValue;
    }

    @Override
    protected final Duration registerValueFromByteArray(final byte[] byteArray) {
        // Frames shorter than three bytes fail verification before any index is read; bytes after
        // the third are ignored.
        Verify.greaterOrEqual("byteArray.length", Integer.valueOf(byteArray.length), 
                                                   "3", Integer.valueOf(3));

        byte[] hours = new byte[2]; // 時間部分の2バイト
        System.arraycopy(byteArray, 0, hours, 0, 2);

        // Hours come only from bytes 0 and 1, read in the same order that is used for writing.
        long hour = Converter.fromByteArray(hours, isBigEndian()).intValue(); // 時間
        int min = byteArray[2]; // 分
        return new Duration(Long.valueOf(hour), Integer.valueOf(min));
    }

    private boolean isBigEndian() {
        return bigEndian;
    }
}
