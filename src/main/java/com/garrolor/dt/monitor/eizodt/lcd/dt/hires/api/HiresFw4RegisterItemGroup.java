/*
 * Builds the registers for a hires LCD. getRegisters first checks that the monitor is a HiresLCD,
 * then adds two number registers for the maximum and minimum backlight PWM duty cycle through the
 * inherited helper. It then appends the two pixel value registers made by
 * createPixelValueRegisters. The pixel value select bit lives only in this object, while changes
 * to the pixel value register are reported to the monitor's own listener.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HiresFw4RegisterItemGroup extends AbstractHiresRegisterItemGroup {
    @Override
    public final Collection<Register<?>> getRegisters(final Monitor monitor) {
        // The check guards the cast on the next line, so only a HiresLCD reaches the register
        // helpers.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);
        final HiresLCD hiresLCD = (HiresLCD) monitor;
        final Collection<Register<?>> registers = new ArrayList<>();

        registers.add(createNumberRegister(hiresLCD, RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE, 75, true));
        registers.add(createNumberRegister(hiresLCD, RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE, 76, false));

        registers.addAll(createPixelValueRegisters(hiresLCD));
        return registers;
    }

    private List<Register<?>> createPixelValueRegisters(final HiresLCD monitor) {
        final List<Register<?>> list = new ArrayList<>(2);

        // This protocol never talks to the monitor: read returns whatever write last stored, and
        // prog does nothing, so the select bit is kept only in memory.
        final DefaultBitRegister pixelValueSelect = new DefaultBitRegister(
                new DefaultBitRegisterProperties(999, new CommProtocol() {
                    // Starts as one zero byte, so a read before any write returns a single zero
                    // byte.
                    private byte[] value = new byte[1];

                    @Override
                    public void prog(final Register<?> reg) {}

                    @Override
                    public byte[] read(final Register<?> reg, final ProgressListener... progressListeners) {
                        return value;
                    }

                    @Override
                    public void write(final Register<?> reg, final byte[] data) {
                        // Keeps the caller's array itself, not a copy, so later changes to that
                        // array show up in read.
                        value = data;
                    }

                    @Override
                    public Monitor getMonitor() {
                        return monitor;
                    }
                }, 1, false, true, new BitInfo[]{new BitInfo(1, "Odd FPGA")}),
                RegisterIdent.PIXEL_VALUE_SELECT);
        list.add(pixelValueSelect);

        // create the pixel value
        final NumberRegister register =
                new DefaultNumberRegister<>(new HiresRegisterProperties(77, monitor, false), RegisterIdent.PIXEL_VALUE);
        // The assert runs only when assertions are enabled; otherwise a monitor that is not an
        // AbstractHiresLCD fails at the cast below.
        assert monitor instanceof AbstractHiresLCD;
        register.addRegisterValueChangedListener(((AbstractHiresLCD) monitor).getPixelValueRegisterListener());
        list.add(register);
        return list;
    }
}
