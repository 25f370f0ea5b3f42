package com.garrolor.dt.commons.quality.data;

/**
 * Snapshot of the backlight values. Every field may be null, and apply passes a null on as null.
 */
public final class BacklightState {
    private Integer registerValue;
    private Integer sensorValue;
    private Integer controlValue;

    private Integer minControlValue;
    private Integer maxControlValue;
    private Long backlightStableTimeInMillis;

    public BacklightState(final Integer registerValue, final Integer sensorValue,
            final Integer minControlValue, final Integer maxControlValue,
            final Integer controlValue, final Long backlightStableTimeInMillis) {
        this.registerValue = registerValue;
        this.sensorValue = sensorValue;
        this.minControlValue = minControlValue;
        this.maxControlValue = maxControlValue;
        this.controlValue = controlValue;
        this.backlightStableTimeInMillis = backlightStableTimeInMillis;
    }

    /**
     * Leaves all fields null, so apply then writes only nulls.
     */
    @Deprecated
    protected BacklightState() {
    }

    /**
     * Trägt den {@link #sensorValue}, den {@link #controlValue}, den
     * {@link #minControlValue}, den {@link #maxControlValue} und den
     * {@link #registerValue} in die übergebene {@link LutQualityData} ein.
     * 
     * @param lutQualityData {@link LutQualityData}, die geschrieben werden soll
     * @throws NullPointerException {@code lutQualityData} is {@code null}
     */
    public void apply(final LutQualityData lutQualityData) throws NullPointerException {
        // The stable time is already a Long and is passed straight on; only the Integer fields
        // need converting.
        lutQualityData.setBacklightData(int2LongConverter(sensorValue), backlightStableTimeInMillis,
                int2LongConverter(controlValue));
        lutQualityData.setBacklightRegisterValue(int2LongConverter(registerValue));
        lutQualityData.setMinBacklightControlValue(int2LongConverter(minControlValue));
        lutQualityData.setMaxBacklightControlValue(int2LongConverter(maxControlValue));
    }

    /**
     * Konvertiert einen {@link Integer} zur Ärlangung eines {@link Long}. Achtet auf
     * {@code null} anstatt den Wert nur per "(long)" zu casten.
     * 
     * @param value Integer-Wert
     * @return Long-Wert
     */
    private Long int2LongConverter(final Integer value) {
        // Widening keeps the value exactly, for example 4095 becomes 4095L. Plain unboxing of a
        // null Integer would throw a NullPointerException.
        return value == null ? null : value.longValue();
    }
}
