/*
 * Creates a RheinConnection by loading a named implementation class by reflection, and falls back
 * to a connection that does nothing when that class cannot be found, instantiated or accessed.
 */
package com.garrolor.dt.commons.rhein;

import com.garrolor.dt.commons.logging.LogHelper;

import java.rmi.RemoteException;

public final class RheinConnectionFactory {
    
    private RheinConnectionFactory() {
    }
    
    public static RheinConnection createConnection() {
        try {
            // Class.newInstance needs an accessible no-argument constructor, and the cast throws
            // an uncaught ClassCastException if the loaded class does not implement
            // RheinConnection.
            RheinConnection connection = (RheinConnection) Class.forName(
                    "com.garrolor.dt.rhein.RheinConnect").newInstance();
            return connection;
        } catch (ClassNotFoundException e) {
            LogHelper.info(RheinConnectionFactory.class, e.getMessage()
                    + " - Returning empty connection.");
            // Each catch branch logs at info level and returns a connection whose checkRequest
            // does nothing, so callers get a usable object instead of null and their checks pass.
            return new RheinConnection() {
                
                @Override
                public void checkRequest() throws RemoteException {
                }
            };
        } catch (InstantiationException e) {
            LogHelper.info(RheinConnectionFactory.class, e.getMessage()
                    + " - Returning empty connection.");
            return new RheinConnection() {
                
                @Override
                public void checkRequest() throws RemoteException {
                }
            };
        } catch (IllegalAccessException e) {
            LogHelper.info(RheinConnectionFactory.class, e.getMessage()
                    + " - Returning empty connection.");
            return new RheinConnection() {
                
                @Override
                public void checkRequest() throws RemoteException {
                }
            };
        }
    }
    
}
