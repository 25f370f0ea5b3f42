/*
 * Picks the MBean server registered in this JVM whose default domain is jboss, and fails when
 * there is none.
 */
package com.garrolor.dt.commons.io;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/**
 * Finds the MBean server of the JBoss application server this code runs in, i.e. the MBean server
 * of this JVM whose default domain is <code>jboss</code>.
 */
final class JBossMBeanServerLocator {

    private static final String JBOSS_DOMAIN = "jboss";

    private JBossMBeanServerLocator() {
    }

    /**
     * @return the JBoss MBean server
     * @throws IllegalStateException
     *             if there is none, i.e. the code does not run inside JBoss
     */
    static MBeanServer locateJBoss() throws IllegalStateException {
        // A null agent id makes findMBeanServer return every registered server.
        final List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);
        // The first match in the returned order wins.
        for (final MBeanServer server : servers) {
            if (JBOSS_DOMAIN.equals(server.getDefaultDomain())) {
                return server;
            }
        }
        // Unchecked, so callers outside JBoss get an exception rather than a null to test.
        throw new IllegalStateException("No 'jboss' MBeanServer found");
    }
}
