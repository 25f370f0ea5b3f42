/*
 * Properties for an SDK2 operation register whose value is read as a set of named bits: it adds a
 * bit-position list and a bit-order flag to the numeric operation-register properties it inherits.
 * The bit order counts as reversed unless the five-argument constructor was given false.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.BitInfoRegisterProperties;

import java.util.List;

public class OperationBitRegisterProperties extends OperationRegisterProperties implements BitInfoRegisterProperties<SDK2OperationProtocol> {

    private final List<BitInfo> bitInfos;

    private Boolean bitOrderReversed;

    /**
     * Leaves the bit-order flag null, so the first isBitOrderReversed call reports true.
     */
    public OperationBitRegisterProperties(int registerNumber, SDK2OperationProtocol commProtocol, boolean cacheable, List<BitInfo> bitInfos) {
        super(registerNumber, commProtocol, cacheable);
        this.bitInfos = bitInfos;
    }

    public OperationBitRegisterProperties(int registerNumber, SDK2OperationProtocol commProtocol, boolean cacheable, List<BitInfo> bitInfos, boolean bitOrderReversed) {
        super(registerNumber, commProtocol, cacheable);
        this.bitInfos = bitInfos;
        this.bitOrderReversed = bitOrderReversed;
    }

    @Override
    public final List<BitInfo> getBitInfos() {
        return this.bitInfos;
    }

    @Override
    public final boolean isBitOrderReversed() {
        // The default of TRUE is stored on the first query, so later calls return the same value
        // without this branch.
        if (this.bitOrderReversed == null) {
            this.bitOrderReversed = Boolean.TRUE;   // defaults to reversed bit order
        }

        return this.bitOrderReversed;
    }
}
