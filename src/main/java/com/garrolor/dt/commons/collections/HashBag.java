/*
 * A bag whose counting storage is a new HashMap, filled from an optional initial collection.
 */
package com.garrolor.dt.commons.collections;

import java.util.Collection;
import java.util.HashMap;

public class HashBag<T> extends AbstractBag<T> {

	public HashBag() {
		super(new HashMap<>());
	}

	public HashBag(final Collection<? extends T> collection) {
		super(new HashMap<>(), collection);
	}

}
