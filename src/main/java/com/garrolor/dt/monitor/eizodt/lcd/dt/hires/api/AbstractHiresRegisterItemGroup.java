package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.BitInfoRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultStringRegister;
import com.garrolor.dt.monitor.api.InvertedNumberRegister;
import com.garrolor.dt.monitor.api.NumberRegister;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Abstract base class for HiRes register item groups with convenience fields and methods.
 * </p>
 * 
 */
public abstract class AbstractHiresRegisterItemGroup extends AbstractRegisterItemGroup {

	/**
	 * <p>
	 * Convenience class for use with register definitions on the Hires protocol. This class not
	 * only delegates to an underlying HiresRegisterProperties instance, but also marks this protocol
	 * as bit order reversed.
	 * </p>
	 * 
	 */
	public static class HiresBitRegisterProperties implements BitInfoRegisterProperties<EizoDtHiResProtocol> {

		/**
		 * All BitInfo instances to be supported.
		 */
		private final List<BitInfo> bitInfos;

		/**
		 * Delegate for Hires register properties.
		 */
		private final HiresRegisterProperties delegate;

		/**
		 * <p>
		 * Constructor setting the protocol hierarchy and various constants from the constant enums.
		 * </p>
		 *
		 * @param registerNumber
		 *            the protocol-specific register number of the register this class is responsible
		 *            for.
		 * @param monitor
		 *            the monitor defining the protocol stack for this register.
		 * @param cacheable
		 *            <code>true</code> if the value should be cacheable, <code>false</code>
		 *            otherwise. Whether the value is actually cached is determined by the operation
		 *            mode e.g. of the associated LCD.
		 * @param bitInfos
		 *            all bit infos supported.
		 */
		public HiresBitRegisterProperties(int registerNumber, HiresLCD monitor, boolean cacheable, BitInfo... bitInfos) {
			// Arrays.asList wraps the varargs array without copying, so the resulting list is
			// fixed-size and reflects later changes to that array.
			this(registerNumber, monitor, cacheable, Arrays.asList(bitInfos));
		}

		/**
		 * <p>
		 * Constructor setting the protocol hierarchy and various constants from the constant enums.
		 * </p>
		 *
		 * @param registerNumber
		 *            the protocol-specific register number of the register this class is responsible
		 *            for.
		 * @param monitor
		 *            the monitor defining the protocol stack for this register.
		 * @param cacheable
		 *            <code>true</code> if the value should be cacheable, <code>false</code>
		 *            otherwise. Whether the value is actually cached is determined by the operation
		 *            mode e.g. of the associated LCD.
		 * @param bitInfos
		 *            all bit infos supported.
		 */
		public HiresBitRegisterProperties(int registerNumber, HiresLCD monitor, boolean cacheable, List<BitInfo> bitInfos) {
			// The delegate is built first, so every property except the bit infos and the bit
			// order comes from the plain Hires register definition.
			delegate = new HiresRegisterProperties(registerNumber, monitor, cacheable);
			// The assert runs only when assertions are enabled; otherwise an empty list is
			// accepted here unchecked.
			assert !bitInfos.isEmpty();
			// The list is stored as given, not copied, so the caller must not change it
			// afterwards.
			this.bitInfos = bitInfos;
		}
		
		@Override
		public final List<BitInfo> getBitInfos() {
			return bitInfos;
		}

		@Override
		public final long getCacheRefreshInterval() {
			return delegate.getCacheRefreshInterval();
		}

		@Override
		public final EizoDtHiResProtocol getCommProtocol() {
			return delegate.getCommProtocol();
		}

		/**
		 * The delegate's value is narrowed to a Long through longValue(), which drops any
		 * fractional part.
		 */
		@Override
		public final Long getMaxValue() throws ResourceException {
			return delegate.getMaxValue().longValue();
		}

		@Override
		public final Long getMinValue() throws ResourceException {
			return delegate.getMinValue().longValue();
		}

		@Override
		public final Integer getReadTimeout() {
			return delegate.getReadTimeout();
		}

		@Override
		public final int getReadWriteRetryCount() {
			return delegate.getReadWriteRetryCount();
		}

		@Override
		public final int getRegisterNumber() {
			return delegate.getRegisterNumber();
		}

		@Override
		public final int getSize() throws ResourceException {
			return delegate.getSize();
		}

		@Override
		public final Integer getWriteTimeout() {
			return delegate.getWriteTimeout();
		}

		@Override
		public final boolean isAvailable() throws ResourceException {
			return delegate.isAvailable();
		}

		@Override
		public final boolean isBigEndian() {
			return delegate.isBigEndian();
		}

		/**
		 * The Hires protocol numbers bits in reverse, so this is fixed to true and never taken
		 * from the delegate.
		 */
		@Override
		public final boolean isBitOrderReversed() {
			return true;
		}

		@Override
		public final boolean isCacheable() {
			return delegate.isCacheable();
		}

		@Override
		public final boolean isReadable() {
			return delegate.isReadable();
		}

		@Override
		public final boolean isWriteable() throws ResourceException {
			return delegate.isWriteable();
		}
	}
	
	/**
	 * Default constructor.
	 */
	protected AbstractHiresRegisterItemGroup() {
		// Subclasses build their registers through the static and instance helpers below, all of
		// which share the HiresRegisterProperties setup.
		super();
	}

	/**
	 * <p>
	 * Convenience method returning a NumberRegister instance for the backlight control register with
	 * or without bit inversion.
	 * </p>
	 * 
	 * <p>
	 * The regulation direction is taken from the hardware specification of the LCD.
	 * </p>
	 *
	 * @param hiresLCD
	 *            the LCD for which a register is to be created.
	 * 
	 * @return the corresponding (possibly inverting) register
	 * 
	 * @throws ResourceException
	 *             if probing register properties fails.
	 */
	protected static NumberRegister getBacklightControlRegister(final HiresLCD hiresLCD) throws ResourceException {
		// test whether the corresponding register with positive direction is available
		if ( hiresLCD.getHardwareSpecification().isPositiveBacklightRegulationDirectionAvailable() ) {
			// correct direction is available
			return new DefaultNumberRegister<>(new HiresRegisterProperties(8, hiresLCD, false),
					RegisterIdent.BACKLIGHT_CONTROL_VALUE);
		} else {
			// need to use inverted register
			return new InvertedNumberRegister<>(new HiresRegisterProperties(8, hiresLCD, false),
					RegisterIdent.BACKLIGHT_CONTROL_VALUE);
		}
	}
	
	/**
	 * <p>
	 * Convenience method for creating a DefaultStringRegister instance using HiRes registers.<br>
	 * </p>
	 * 
	 * @param hiresLCD
	 *            the LCD for which a register is to be created.
	 * 
	 * @param registerIdent
	 *            the RegisterIdent to use.
	 * 
	 * @param registerNumber
	 *            the protocol-specific register number of the register to create.
	 * 
	 * @return the corresponding default register.
	 */
	protected final DefaultStringRegister createDefaultStringRegister(final HiresLCD hiresLCD, final RegisterIdent registerIdent,
			final int registerNumber) {
		// String registers are always created cacheable; no caller can turn caching off through
		// this helper.
		final HiresRegisterProperties properties = new HiresRegisterProperties(registerNumber, hiresLCD, true);
		return new DefaultStringRegister(properties, registerIdent);
	}
	
	/**
	 * <p>
	 * Convenience method for creating a DefaultNumberRegister instance using HiRes registers.
	 * </p>
	 * 
	 * @param monitor
	 *            the {@link HiresLCD} as source of the new Register
	 * 
	 * @param ident
	 *            the RegisterIdent to use.
	 * 
	 * @param registerNumber
	 *            the protocol-specific register number of the register to create.
	 * 
	 * @param cache
	 *            <code>true</code> if register values should be persisted in cache in the caching mode
	 *            the LCD is working in, <code>false</code> otherwise.
	 * 
	 * @return the corresponding default register.
	 */
	protected final NumberRegister createNumberRegister(final HiresLCD monitor, final RegisterIdent ident,
			final int registerNumber, final boolean cache) {
		// Unlike the string helper, caching is left to the caller here, because some number
		// registers change on the device and must be read again each time.
		return new DefaultNumberRegister<>(new HiresRegisterProperties(registerNumber, monitor, cache), ident);
	}
	
}
