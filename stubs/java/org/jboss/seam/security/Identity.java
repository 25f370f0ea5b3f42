/*
 * Stand-in for org.jboss.seam.security.Identity of JBoss Seam, which Maven Central does not
 * serve. It holds the roles of the user of this process; it starts with none, so every role check
 * fails until a login grants roles with addRole. Only instance, hasRole and addRole.
 */
package org.jboss.seam.security;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The identity of the current user and the roles granted to it.
 */
public class Identity {

	private static final Identity INSTANCE = new Identity();

	private final Set<String> roles = new CopyOnWriteArraySet<String>();

	/**
	 * @return the identity of this process
	 */
	public static Identity instance() {
		// One identity serves the whole process, unlike Seam, which keeps one per user session.
		return INSTANCE;
	}

	/**
	 * @return true if the role has been granted
	 */
	public boolean hasRole(final String role) {
		return roles.contains(role);
	}

	/**
	 * Grants a role.
	 *
	 * @return true if the role was not granted before
	 */
	public boolean addRole(final String role) {
		return roles.add(role);
	}
}
