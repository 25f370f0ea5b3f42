/*
 * Register whose value is a UsbReportDescriptor. UsbReportDescriptorConverter is handed to the
 * base class, the bytes read from the device are wrapped in a new descriptor object, and writing
 * turns a descriptor back into its raw data.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

/**
 * The Register that holds the Nanao Usb Report Descriptor.
 */
public class NanaoUsbDescriptorRegister
    extends AbstractDefaultRegister<UsbReportDescriptor, RegisterProperties<? extends CommProtocol>> {

    /*
     * @see AbstractDefaultRegister#AbstractDefaultRegister(RegisterProperties,
     * Class, RegisterIdent).
     */
    protected NanaoUsbDescriptorRegister(final RegisterProperties<? extends CommProtocol> registerProperties,
        final RegisterIdent registerIdent) {
        super(registerProperties, UsbReportDescriptorConverter.class, registerIdent);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.AbstractDefaultRegister#convertRegisterValueToByteArray
     * (java.lang.Object)
     */
    @Override
    protected final byte[] convertRegisterValueToByteArray(final UsbReportDescriptor registerValue)
        throws ResourceException, VerifierException {
        // The byte form is the descriptor's raw data, with no further encoding.
        return registerValue.getRawData();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.AbstractDefaultRegister#doValidateRegisterValue(java.lang.Object)
     */
    @Override
    protected final UsbReportDescriptor doValidateRegisterValue(final UsbReportDescriptor registerValue)
        throws ResourceException {
        // Any descriptor, valid or not, is accepted here. NanaoG5Lcd checks isValid itself after
        // reading and falls back to null.
        return registerValue;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.AbstractDefaultRegister#registerValueFromByteArray
     * (byte[])
     */
    @Override
    protected final UsbReportDescriptor registerValueFromByteArray(final byte[] byteArray) throws ResourceException {
        // Every byte array read is wrapped, including ones the descriptor later reports as
        // invalid.
        return new UsbReportDescriptor(byteArray);
    }

}
