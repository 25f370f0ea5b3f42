package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.BlankPaddingStringRegister;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.NumberRegister;

/**
 * Abstract base class for all Nanao register item groups.
 */
public abstract class AbstractNanaoItemGroup extends AbstractRegisterItemGroup {

    /**
     * In this case a Page 0xFFxx usage page is defined. Therefor all derived classes have to define the page number.
     * 
     * @return a page number of a Nanao Page 0xFFxx.
     */
    protected abstract int getUspage();
    
    
    /**
     * Creates and returns a {@link DefaultByteRegister} to the corresponding register.
     *
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @return the created {@link DefaultByteRegister} object.
     */
    protected final DefaultByteRegister createByteArrayRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage) {
        // Readable and writeable default to true. Cacheability is left to the
        // NanaoRegisterProperties constructor that takes no cacheable flag.
        return createByteArrayRegister(monitor, ident, ususage, true, true);
    }

    /**
     * Creates and returns a {@link DefaultByteRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param cacheable
     *            Defines if the register value is cacheable or not.
     * @return the created {@link DefaultByteRegister} object.
     */
    protected final DefaultByteRegister createByteArrayRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean cacheable) {
        // Readable and writeable are true; only cacheability is chosen by the caller.
        return createByteArrayRegister(monitor, ident, ususage, true, true, cacheable);
    }

    /**
     * Creates and returns a {@link DefaultByteRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param readable
     *            Specifies if the register can be read directly.
     * @param writeable
     *            Specifies if the register can be written directly.
     * @return the created {@link DefaultByteRegister} object.
     */
    protected final DefaultByteRegister createByteArrayRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean readable, final boolean writeable) {
        // The page comes from getUspage() of the concrete subclass. The NanaoProtocol is looked up
        // on the monitor for every register created.
        return new DefaultByteRegister(
                new NanaoRegisterProperties(getUspage(), ususage, readable, writeable,
                        monitor.getCommProtocol(NanaoProtocol.class)), ident);
    }

    /**
     * Creates and returns a {@link DefaultByteRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param readable
     *            Specifies if the register can be read directly.
     * @param writeable
     *            Specifies if the register can be written directly.
     * @param cacheable
     *            Defines if the register value is cacheable or not.
     * @return the created {@link DefaultByteRegister} object.
     */
    protected final DefaultByteRegister createByteArrayRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean readable, final boolean writeable, final boolean cacheable) {
        // Same as the five-argument variant, except that cacheable is passed on explicitly.
        return new DefaultByteRegister(
                new NanaoRegisterProperties(getUspage(), ususage, readable, writeable,
                        monitor.getCommProtocol(NanaoProtocol.class), cacheable), ident);
    }

    /**
     * Creates and returns a {@link NumberRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @return the created {@link NumberRegister} object.
     */
    protected final NumberRegister createNumberRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage) {
        // All three flags default to true.
        return createNumberRegister(monitor, ident, ususage, true, true, true);
    }

    /**
     * Creates and returns a {@link NumberRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param cacheable
     *            Defines if the register value is cacheable or not.
     * @return the created {@link NumberRegister} object.
     */
    protected final NumberRegister createNumberRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean cacheable) {
        // Readable and writeable are true; only cacheability is chosen by the caller.
        return createNumberRegister(monitor, ident, ususage, true, true, cacheable);
    }

    /**
     * Creates and returns a {@link NumberRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param readable
     *            Specifies if the register can be read directly.
     * @param writeable
     *            Specifies if the register can be written directly.
     * @param cacheable
     *            Defines if the register value is cacheable or not.
     * @return the created {@link NumberRegister} object.
     */
    protected final NumberRegister createNumberRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean readable, final boolean writeable, final boolean cacheable) {
        // Values are typed as Long. The page number comes from getUspage() of the concrete
        // subclass.
        return new DefaultNumberRegister<>(
                new NanaoRegisterProperties(getUspage(), ususage, readable, writeable,
                        monitor.getCommProtocol(NanaoProtocol.class), cacheable), ident);
    }

    /**
     * Creates and returns a {@link BlankPaddingStringRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @return the created {@link BlankPaddingStringRegister} object.
     */
    protected final BlankPaddingStringRegister createStringRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage) {
        // Readable and writeable default to true.
        return createStringRegister(monitor, ident, ususage, true, true);
    }

    /**
     * Creates and returns a {@link BlankPaddingStringRegister} to the corresponding register.
     * 
     * @param monitor
     *            The nanao monitor to which the register to be created belongs.
     * @param ident
     *            the ident which can later on be used to reference the register.
     * @param ususage
     *            the usage of the register within the usage page.
     * @param readable
     *            Specifies if the register can be read directly.
     * @param writeable
     *            Specifies if the register can be written directly.
     * @return the created {@link BlankPaddingStringRegister} object.
     */
    protected final BlankPaddingStringRegister createStringRegister(final NanaoLcd monitor, final RegisterIdent ident,
            final int ususage, final boolean readable, final boolean writeable) {
        
        // String registers have no cacheable overload. Cacheability follows the properties
        // constructor that takes no cacheable flag.
        return new BlankPaddingStringRegister(
                new NanaoRegisterProperties(getUspage(), ususage, readable, writeable,
                        monitor.getCommProtocol(NanaoProtocol.class)), ident);
        
    }

}
