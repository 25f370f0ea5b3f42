package com.garrolor.dt.monitor.api;

/**
 * The {@code DefaultRegisterProperties} class is a common default implementation for
 * objects implementing the {@code RegisterProperties} interface.
 * 
 * <p>
 * This class inherits from class {@code AbstractRegisterProperties}, but does not
 * implement any additional interfaces.
 * 
 * <p>
 * The readable and writeable flags are set by the constructor.
 *
 * @param <PROTOCOLL> type param needed by inherited super class {@code AbstractRegisterProperties}
 */
public class DefaultRegisterProperties<PROTOCOLL extends CommProtocol> extends AbstractRegisterProperties<PROTOCOLL> {

	/**
	 * These fields are filled from primitives, so they are never null. The getters unbox them.
	 */
	private final Integer size;

	private final Boolean writeable;

	private final Boolean readable;
	
	/**
	 * Creates readable register properties without a write timeout.
	 * 
	 * @param offset
	 *            register number/address
	 * @param commProtocol
	 *            specification of the register interface type/commProtocol
	 * @param size
	 *            the size of the register/number of bytes to read/write
	 * @param cacheable
	 *            cacheable flag
	 * @param writeable
	 *            writeable flag
	 */
	public DefaultRegisterProperties(int offset, PROTOCOLL commProtocol, int size, boolean cacheable, boolean writeable) {
		// Delegates with a null write timeout.
		this(offset, commProtocol, size, cacheable, writeable, null);
	}
	
	/**
	 * All arguments has to comply with {@link AbstractRegisterProperties} and
	 * {@link RegisterProperties}.
	 * 
	 * @param offset
	 *            register number/address
	 * @param commProtocol
	 *            specification of the register interface type/commProtocol
	 * @param size
	 *            the size of the register/number of bytes to read/write
	 * @param cacheable
	 *            cacheable flag
	 * @param writeable
	 *            writeable flag
	 * @param writeTimeout
	 *            the timeout for writing values to the register
	 */
	public DefaultRegisterProperties(int offset, PROTOCOLL commProtocol, int size, boolean cacheable, boolean writeable, Integer writeTimeout) {
		// Registers built through this constructor are always readable; only the seven-argument
		// form can make one unreadable.
		this(offset, commProtocol, size, cacheable, writeable, true, writeTimeout);
	}
	
	/**
	 * All arguments has to comply with {@link AbstractRegisterProperties} and
	 * {@link RegisterProperties}.
	 * 
	 * @param offset
	 *            register number/address
	 * @param commProtocol
	 *            specification of the register interface type/commProtocol
	 * @param size
	 *            the size of the register/number of bytes to read/write
	 * @param cacheable
	 *            cacheable flag
	 * @param writeable
	 *            writeable flag
	 * @param readable
	 *            readable flag
	 * @param writeTimeout
	 *            the timeout for writing values to the register
	 */
	public DefaultRegisterProperties(int offset, PROTOCOLL commProtocol, int size, boolean cacheable, boolean writeable, boolean readable, Integer writeTimeout) {
		// Offset, protocol, cacheable flag and timeout are kept by the superclass. Size and access
		// flags are kept here.
		super(offset, commProtocol, cacheable, writeTimeout);
		this.size = size;
		this.writeable = writeable;
		this.readable = readable;
	}
	
	@Override
	public final int getSize() {
		return size;
	}

	/**
	 * Every register with these properties reports itself available, whatever its flags say.
	 */
	@Override
	public final boolean isAvailable() {
		return true;
	}

	@Override
	public final boolean isReadable() {
		return readable;
	}

	@Override
	public final boolean isWriteable() {
		return writeable;
	}

}
