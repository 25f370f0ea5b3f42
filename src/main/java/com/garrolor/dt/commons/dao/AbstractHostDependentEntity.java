/*
 * Stamps each entity with the local host name at construction and keeps it as the only state that
 * this level reads, writes and prints; subclasses may reset it through the protected setter.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.lang.InetAddressUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Base of the {@link HostDependentEntity}s: the host name is the name of the local host when the
 * entity is created and is stored in the column <code>hostName</code>, which the DAO queries of
 * {@link AbstractHostDependentDAOBean} select on. Subclasses that are written to streams replace
 * {@link #writeExternal(ObjectOutput)} and {@link #readExternal(ObjectInput)} with their own layout;
 * here only the host name is written.
 *
 * @param <PK>
 *            primary key type
 */
@MappedSuperclass
public abstract class AbstractHostDependentEntity<PK extends Serializable> extends AbstractEntity<PK> implements
        HostDependentEntity<PK>, Externalizable {
    private static final long serialVersionUID = 1L;

    private String hostName;

    protected AbstractHostDependentEntity() {
        // Runs for every new instance, including the one built before readExternal, which then
        // overwrites the local name with the streamed one.
        this.hostName = InetAddressUtils.getLocalHostName();
    }

    @Override
    public String getHostName() {
        return hostName;
    }

    protected void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads back the single object that writeExternal writes; a subclass overriding one of the
        // pair must override the other so the stream layouts match.
        this.hostName = (String) in.readObject();
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeObject(this.hostName);
    }

    @Override
    public String toString() {
        return String.format("hostName=%s", hostName);
    }
}
