package com.garrolor.dt.commons.rmi;

import com.garrolor.dt.commons.logging.LogHelper;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

/**
 * Helpers for exporting remote objects and for getting or creating an RMI registry.
 */
public final class RMIUtils {
    /**
     * Standard RMI registry port, used when no port is given.
     */
    public static final int REGISTRY_PORT = 1099;

    /**
     * Prevents instantiation.
     */
    private RMIUtils() {
    }

    /**
     * Exports the given remote object.
     *
     * @param object The 'Implementor'
     * @return The Stub of the exported object.
     * @throws RemoteException Error during exportation.
     */
    public static RemoteStub export(Remote object) throws RemoteException {

        // The stub-returning overload exports the object on an anonymous port.
        return UnicastRemoteObject.exportObject(object);

    }

    public static Registry getRegistry() throws RemoteException {
        return getRegistry(REGISTRY_PORT);
    }

    public static Registry getRegistry(int port) throws RemoteException {
        // This only builds a reference and contacts nothing. A missing registry shows up at the
        // first remote call, which is why list() is tried next.
        Registry registry = LocateRegistry.getRegistry(port);
        boolean reg = false;
        try {
            // Try to list the services to establish if this is
            // a registry-object at all.
            String[] services = registry.list();
            LogHelper.debug(
                    RMIUtils.class,
                    "Found Registry on port " + port + "! Already exported services: "
                            + Arrays.toString(services) + ".");
            reg = true;
        } catch (RemoteException e) {
            // this is not a registry-object.
            // registry is *not!* available!
            reg = false;
        }
        if (!reg) {
            LogHelper.debug(RMIUtils.class, "No Registry found on port " + port
                    + "! Will try to create a new one!");
            // Throws RemoteException if no registry can be exported on this port, for example when
            // the port is already in use.
            registry = LocateRegistry.createRegistry(port);
            LogHelper.debug(RMIUtils.class, "Successfully created registry on port " + port + ".");
        }
        return registry;
    }

}
