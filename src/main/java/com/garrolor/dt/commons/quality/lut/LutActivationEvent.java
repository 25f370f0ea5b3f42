/*
 * Immutable event naming a device and the LUT identifier activated on it; the identifier may be
 * null, but the device id may not.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.event.Event;
import com.garrolor.dt.commons.verifier.Verify;

public class LutActivationEvent implements Event {

    private final String       deviceId;
    private final LutIdentifier lutIdentifier;

    public LutActivationEvent(LutIdentifier activatedLutIdentifier, String currentDeviceID) {
        Verify.notNull("deviceID", currentDeviceID);
        // When an identifier is given, its monitor device id must equal the device id, otherwise
        // construction fails with IllegalStateException.
        if (activatedLutIdentifier != null) {
            Verify.equals("lutIdentifier.getMonitorDeviceId()", activatedLutIdentifier.getMonitorDeviceId(), "deviceID",
                    currentDeviceID, IllegalStateException.class);
        }
        this.lutIdentifier = activatedLutIdentifier;
        this.deviceId = currentDeviceID;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final LutIdentifier getLutIdentifier() {
        return lutIdentifier;
    }
}
