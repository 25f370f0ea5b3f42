package com.garrolor.dt.commons.environment;

/**
 * 'WindowsOsVersionInfo' is a value class which encapsulates the major and minor Windows OS version.
 */
public class WindowsOsVersionInfo
{
    /**
     * Sentinel with an empty name and version 0.0. isValid is false for any instance equal to it
     * by name and both versions.
     */
    public static final WindowsOsVersionInfo INVALID_VALUE = new WindowsOsVersionInfo("", 0, 0);

    private final int majorVersion;
    private final int minorVersion;

    private final String osName;

    /**
     * Creates a new WindowsOsVersionInfo value class.
     * 
     * @param osName
     *            The name of the OS.
     * @param majorVersion
     *            The OSes' major version.
     * @param minorVersion
     *            The OSes' minor version.
     */
    public WindowsOsVersionInfo(final String osName, final int majorVersion, final int minorVersion)
    {
	this.majorVersion = majorVersion;
	this.minorVersion = minorVersion;

	this.osName = osName;
    }

    /**
     * Determines whether this {@link WindowsOsVersionInfo} equals another {@link WindowsOsVersionInfo}.
     * 
     * @param obj
     *            The other {@link WindowsOsVersionInfo}.
     * @return {@code true} if the {@link WindowsOsVersionInfo WindowsOsVersionInfos} are equal; otherwise, {@code false}.
     */
    @Override
    public final boolean equals(final Object obj)
    {
	if (this == obj)
	{
	    return true;
	}
	if (null == obj)
	{
	    return false;
	}
	if (false == this.getClass().equals(obj.getClass()))
	{
	    return false;
	}

	final WindowsOsVersionInfo other = (WindowsOsVersionInfo) obj;
	// osName must not be null, because it is dereferenced here and in hashCode.
	if (false == this.osName.equals(other.osName))
	{
	    return false;
	}
	if (this.majorVersion != other.majorVersion)
	{
	    return false;
	}
	if (this.minorVersion != other.minorVersion)
	{
	    return false;
	}
	return true;
    }

    /**
     * Gets the major version.
     * 
     * @return The major version.
     */
    public final int getMajorVersion()
    {
	return majorVersion;
    }

    /**
     * Gets the minor version.
     * 
     * @return The minor version.
     */
    public final int getMinorVersion()
    {
	return minorVersion;
    }

    /**
     * Gets the name of the OS.
     * @return The name of the OS.
     */
    public final String getOsName()
    {
	return osName;
    }

    @Override
    public final int hashCode()
    {
	// Depends only on the fields equals compares, so equal instances always hash alike.
	return (byte) this.osName.hashCode() << 2 * Byte.SIZE + (byte) majorVersion << Byte.SIZE + (byte) minorVersion;
    }

    /**
     * Checks if the parameters of {@link WindowsOsVersionInfo} are valid
     * @return {@code true} if the parameters of {@link WindowsOsVersionInfo} are valid. Or {@code false} if the parameters of {@link WindowsOsVersionInfo} are invalid
     */
    public final boolean isValid()
    {
	// Compares by value, not identity, so an instance built with the sentinel's values is invalid
	// too.
	return false == this.equals(INVALID_VALUE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
	// Example: name "X" with versions 10 and 0 gives "X (10.0)".
	return String.format("%s (%d.%d)", osName, majorVersion, minorVersion);
    }
}
