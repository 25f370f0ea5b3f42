package com.garrolor.dt.commons.naming;

import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Naming service helper. Use to look up for Enterprise Beans in deployed into
 * a JEE Application Server.
 */
public final class InitialContextHelper {

    /**
     * Enterprise Beans lookup with this service. Do NOT use this field directly, 
     * because is lazy loaded. Use the {@link #getInitialContext()}  method
     * to get it.
     */
    private static InitialContext initialContext;
    
    /** Disables constructor */
    private InitialContextHelper() {}
    
    /**
     * Do the lookup job without catching the exception.
     * @param earName Ear name
     * @param beanName Bean name
     * @param remote True to make a remote lookup, false otherwise
     * @return the object found
     * @throws NamingException If it is not found
     */
    public static Object doLookup(final String earName, final String beanName, final boolean remote) throws NamingException {
        //building the lookup name
        final String name = buildName( earName, beanName, remote );
        
        // The name comes from buildName. For example, ear "app", bean "OrderBean" and remote true
        // look up "app/OrderBean/remote".
        return getInitialContext().lookup(name);
    }
    
    /**
     * Build the lookup name as [ear name]/[bean name]/[remote|local]
     * @param earName Ear name
     * @param beanName Bean name
     * @param remote True to make a remote lookup, false otherwise
     * @return The lookup string
     */
    protected static String buildName( final String earName, final String beanName, final boolean remote ){
        // String.valueOf turns a null ear name into "null", and append does the same for a null
        // bean name, so null input still yields a name such as "null/OrderBean/local".
        return new StringBuilder(String.valueOf(earName))
                .append("/")
                .append(beanName)
                .append("/")
                .append(remote ? "remote" : "local")
                .toString();
    }
    
    /** 
     * Retrieve the initial naming service context.
     * @return the InitialContext to lookup Enterprise Beans.
     * @throws WrappedRuntimeException to avoid checked exceptions
     */
    public static InitialContext getInitialContext() throws WrappedRuntimeException {
        // The context is created on the first call and reused for every later lookup.
        if (initialContext == null) {
            try {
                initialContext = new InitialContext();
            } catch (NamingException e) {
                // The checked NamingException becomes unchecked. The field stays null, so the next
                // call tries to create the context again.
                throw new WrappedRuntimeException("Error creating the InitialContext", e);
            }
        }
        return initialContext;
    }

    /**
     * Lookup an EJB using specified interface and the ear name from "Env.getEARName()".
     * @param <TYPE> Interface type
     * @param typeClass Interface class
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static <TYPE> TYPE lookup(Class<TYPE> typeClass) {
        // The ear name comes from Env, so callers only supply the interface.
        return lookup( Env.getEARName(), typeClass );
    }
    
    /**
     * Lookup an EJB using specified interface. The bean name is derived from the interface name:
     * a "Remote" or "Local" suffix is replaced by "Bean", otherwise "Bean" is appended if missing.
     * @param <TYPE> Interface type
     * @param earName Ear name
     * @param typeClass Interface class
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static <TYPE> TYPE lookup(final String earName, Class<TYPE> typeClass) {
        // The simple name has no package, and a nested interface gives only its own name.
        final String interfaceName = typeClass.getSimpleName();
        
        // Suffixes are tested in this order. "Remote" forces a remote-only lookup, "Local" a
        // local-only one, and anything else tries local first and then remote.
        if( interfaceName.endsWith("Remote") ){
            // Only the suffix is swapped. For example, "OrderRemote" gives "OrderBean" and
            // "RemoteOrderRemote" gives "RemoteOrderBean".
            return (TYPE) lookupRemote( earName, interfaceName.substring(0, interfaceName.length() - "Remote".length()).concat("Bean") );
        }
        else if( interfaceName.endsWith("Local") ){
            return (TYPE) lookupLocal( earName, interfaceName.substring(0, interfaceName.length() - "Local".length()).concat("Bean") );
        }
        else if( interfaceName.endsWith("Bean") ){
            // This is the two-String overload, which falls back to a remote lookup.
            return (TYPE) lookup( earName, interfaceName );
        }
        else{
            // For example, "Order" becomes "OrderBean".
            return (TYPE) lookup( earName, interfaceName.concat("Bean") );
        }
    }
    
    /**
     * Lookup an EJB. The real reference is using [provided ear name]/[provided bean name]/[remote|local]. First try to make a local call, in case
     * not found a remote one.
     * @param earName Ear name
     * @param beanName Bean name
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static Object lookup(final String earName, final String beanName) {
        // The local lookup's NamingException is dropped. Only a failure of the remote retry
        // reaches the caller, as a WrappedRuntimeException naming the remote path.
        try {
            return doLookup(earName, beanName, false);
        }
        catch (NamingException e) {
            //try to make a remote lookup
            return lookupRemote(earName, beanName);
        }
    }
    
    /**
     * Lookup an EJB. The real reference is using [provided ear name]/[provided bean name]/[remote|local].
     * @param earName Ear name
     * @param beanName Bean name
     * @param remote  False to make a local lookup, true for remote
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static Object lookup(final String earName, final String beanName, final boolean remote) {
        try {
            return doLookup(earName, beanName, remote);
        }
        catch (NamingException e) {
            // The message carries the full lookup name, e.g. "Error while looking up
            // app/OrderBean/local", and the NamingException is kept as the cause.
            throw new WrappedRuntimeException( new StringBuilder("Error while looking up ")
                        .append( buildName(earName, beanName, remote) )
                        .toString(), e );
        }
    }
    
    /**
     * Lookup an EJB. The real reference is using [provided ear name]/[provided bean name]/local.
     * @param earName Ear name
     * @param beanName Bean name 
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static Object lookupLocal(final String earName, final String beanName) {
        return lookup(earName, beanName, false);
    }
    
    /**
     * Lookup an EJB. The real reference is using [provided ear name]/[provided bean name]/remote.
     * @param earName Ear name
     * @param beanName Bean name
     * @return named EJB
     * @throws WrappedRuntimeException if name does not exist
     * @see Env
     */
    public static Object lookupRemote(final String earName, final String beanName) {
        return lookup(earName, beanName, true);
    }
    
}
