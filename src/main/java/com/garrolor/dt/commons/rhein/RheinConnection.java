/*
 * A connection whose only operation, checkRequest, may fail with a RemoteException.
 */
package com.garrolor.dt.commons.rhein;

import java.rmi.RemoteException;

public interface RheinConnection {
    
    void checkRequest() throws RemoteException;

}
