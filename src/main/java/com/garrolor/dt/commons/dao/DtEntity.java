package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.lang.ValueEquals;

import java.io.Serializable;

/**
 * Entity that provides its primary key via the interface method {@link #primaryKey()}.
 *
 * @param <PK>
 *            primary key type
 */
public interface DtEntity<PK extends Serializable>
    extends Serializable, Cloneable, ValueEquals {

    /**
     * The key of this entity, typed as PK.
     */
    PK primaryKey();

}
