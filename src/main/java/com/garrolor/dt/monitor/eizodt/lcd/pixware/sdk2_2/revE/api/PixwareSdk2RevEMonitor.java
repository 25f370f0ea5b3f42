package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;

/**
 * Interface eines RevE SDK2.2 Monitors
 */
public interface PixwareSdk2RevEMonitor extends PixwareSdk2Monitor {

    /**
     * <p>
     * LUT Zugriffe
     * </p>
     * {@inheritDoc}
     */
    @Override
    RevELutAccess getLutAccess() throws ResourceException;
    
    /**
     * Kommt durch RS232-Tunneling mehrmals das gleich Kommando bei einem Monitor an, so gibt es Probleme.<br>
     * Z.Bsp. muss die Serielle Schnittstelle so nicht zum Zurückschreiben der LUTS nicht mehrmals deaktiviert werden, da sonst keine Aktionen mehr gehen.<br>
     * Um das in den betroffenen Methoden zu verhindern, und diese Problematik zu kapseln, gibt es die Methode 
     * {@link #setSerialInterfaceEnabled(boolean)}, die das Flag setzt, das bestimmt, ob auf den Monitor gefuehrte, ausgehende serielle Kommandos
     * gesendet werden oder nicht.    
     * 
     * @param enabled true: Serielle Schnittstelle wird beim nächsten Befehl enabled.
     * @throws ResourceException 
     * 
     * @see {@link #setSerialInterfaceForAllMonitorsOnSameComm(boolean)}
     */
    void setSerialInterfaceEnabled(boolean enabled) throws ResourceException;
    
    /**
     * Kommt durch RS232-Tunneling mehrmals das gleich Kommando bei einem Monitor an, so gibt es Probleme.<br>
     * Z.Bsp. muss die Serielle Schnittstelle so nicht zum Zurückschreiben der LUTS nicht mehrmals deaktiviert werden, da sonst keine Aktionen mehr gehen.<br>
     * Um das in den betroffenen Methoden zu verhindern, und diese Problematik zu kapseln, gibt es die Methode 
     * {@link #setSerialInterfaceEnabled(boolean)}, die das Flag setzt, das bestimmt, ob auf den Monitor gefuehrte, ausgehende serielle Kommandos
     * gesendet werden oder nicht.<br> 
     * Das Setzen dieses Status bezieht sich auf alle Monitoren, die an demselben Kommunikationssperrobjekt hängen. wird z.Bsp. diese
     * Methoden mit enabled=true auf einem Monitor aufgerufen, so wird enabled=true bei allen Monitoren für die serielle Schnittstelle gesetzt.<br />
     * Demnach ist in der Regel die Methode
     * {@link #setSerialInterfaceEnabled(boolean)} zu benutzen.
     * 
     * 
     * @param enabled true: Serielle Schnittstelle wird beim nächsten Befehl enabled.
     * 
     * @see {@link #setSerialInterfaceEnabled(boolean)}
     * @throws ResourceException 
     */
    void setSerialInterfaceForAllMonitorsOnSameComm(boolean enabled) throws ResourceException;
}
