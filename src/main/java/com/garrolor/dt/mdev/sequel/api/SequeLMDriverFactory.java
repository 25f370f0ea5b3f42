/*
 * Builds the SequelLMDriver for a comm setting by loading a driver class by name through
 * reflection. USB settings always get the native driver class, and any other setting uses the
 * class named in a system property, defaulting to the Java driver. Each of the four caught loading
 * failures is logged and replaced by a new Java driver.
 */
package com.garrolor.dt.mdev.sequel.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver;
import com.garrolor.dt.mdev.sequel.driver.java.SequelLMDriverJava;
import com.garrolor.dt.mdev.sequel.driver.jni.SequelLMDriverNative;

public final class SequeLMDriverFactory {
    private SequeLMDriverFactory() {
       // Only static calls!!
    }
    
    public static SequelLMDriver createSequelLMDriver(CommSetting commSetting) {
        //	check if driverClass is provided as System property
    	String className;
        if (commSetting instanceof SequelUsbSetting) {
        	className = SequelLMDriverNative.class.getName();//for Native calls 
        } else {
        	// Setting the com.garrolor.dt.mdev.uslm.driverclass property swaps the driver for all
        	// non-USB settings.
        	className = System.getProperty("com.garrolor.dt.mdev.uslm.driverclass", SequelLMDriverJava.class.getName());
        }
        
        
        // Shared fallback for the caught exceptions: it logs the error with the class name and
        // returns a fresh Java driver.
        class ExceptionHandler{
        	public SequelLMDriver handleException(final String className, final Exception e){
                LogHelper.error(SequeLMDriverFactory.class, e,
        				"Couldn't load class %s! Will return a new SequelLMDriverJava() instead!",
        				className);
    			return new SequelLMDriverJava();
        	}
        }
        
        try {
                // The unchecked cast does not check anything itself; a class that is not a
                // SequelLMDriver fails with ClassCastException when the new instance is returned,
                // which is caught below, and newInstance needs an accessible no-argument
                // constructor.
                Class<? extends SequelLMDriver> driverClass = 
                		(Class<? extends SequelLMDriver>) Class.forName(className);
                return driverClass.newInstance();
        } catch (ClassCastException e) {
            return new ExceptionHandler().handleException(className, e);
        } catch (ClassNotFoundException e) {
            return new ExceptionHandler().handleException(className, e);
        } catch (InstantiationException e) {
        	return new ExceptionHandler().handleException(className, e);
		} catch (IllegalAccessException e) {
			return new ExceptionHandler().handleException(className, e);
		}
    }
}
