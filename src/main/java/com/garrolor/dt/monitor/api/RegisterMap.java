/*
 * Map from RegisterIdent to register, keyed by each register's own ident, that hooks stored
 * registers to one shared change-listener map. The key provider rejects null registers through
 * Verify.notNull, and duplicate keys follow the WARN policy. onPut adds the listener map to each
 * register that is put.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.collections.ValueMap;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;

public class RegisterMap extends ValueMap<RegisterIdent, Register<?>> {

    private final RegisterValueChangeListenerMap registerValueChangeListenerMap;

    public RegisterMap(RegisterValueChangeListenerMap registerValueChangeListenerMap) {
        super(new KeyProvider<RegisterIdent, Register<?>>() {

            @Override
            public RegisterIdent key(Register<?> value) {
                Verify.notNull("value", value);
                return value.getRegisterIdent();
            }
        }, DuplicateKeyPolicy.WARN);
        this.registerValueChangeListenerMap = registerValueChangeListenerMap;
    }

    @Override
    protected final void onPut(RegisterIdent key, Register<?> register) {
        register.addRegisterValueChangedListener(registerValueChangeListenerMap);
    }

    /**
     * Clears the cached value of every register the map currently holds.
     */
    public final void resetCachedValues() {
        for (Register<?> register : values()) {
            register.resetCachedValue();
        }
    }
}
