package com.garrolor.dt.commons.dao;

import java.io.Serializable;

/**
 * <p>
 * The interface describes an entity which identifier is related to the host on which it is stored.
 * </p>
 * <p>
 * An example is a log. An entity of the log contains a unique ID. If several instances
 * are deployed on a cluster they could get the same unique IDs. To avoid such duplicate IDs the
 * entity has to contain the host name.
 * </p>
 * <p>
 * Example of an implementation:
 * <pre>
 * <code>
 * {@literal @}Entity
 * {@literal @}IdClass(PK.class)
 * public class SimpleLogEntry implements IdentifiedEntity<PK>, Serializable {
 *     public static final class PK implements Serializable {
 *         private String hostName;
 *         private Long id;
 *
 *         public PK() {}
 *         
 *         public String getHostName() { return hostName; }
 *         public void setHostName(final String newValue) { hostName = newValue; }
 *         
 *         public Long getId() { return id; }
 *         public void setId(final Long newValue) { id = newValue; }
 *         
 *         public String toString() {
 *             FormatStringBuilder builder = new FormatStringBuilder(this);
 *             builder.append("hostName", hostName);
 *             builder.append("id", id);
 *             return builder.format();
 *         }
 *         
 *         public boolean equals(Object o) {
 *             if (!(o instanceof PK)) return false;
 *             PK other = (PK)o;
 *             if (hostName != other.hostName) return false;
 *             if (id != other.id) return false;
 *             return true;
 *         }
 *
 *         public int hashCode() {
 *             int result = 1;
 *             result = 31 * result + ((hostName == null) ? 0 : hostName.hashCode());
 *             result = 31 * result + ((id == null) ? 0 : id.hashCode());
 *             return result;
 *         }
 *     }
 *
 *     private String hostName;
 *
 *     private Long id;
 *     
 *     public String getHostName() { return hostName; }
 *     public void setHostName(final String newValue) { hostName = newValue; }
 *
 *     {@literal @}Transient
 *     public PK getPrimaryKey() {
 *         final PK result = new PK();
 *         result.setHostName(getHostName());
 *         result.setId(getId());
 *         return result;
 *     }
 *     
 *     public Long getId() { return id; }
 *     public void setId(Long newValue) { id = newValue; }
 * }
 * </code>
 * </pre>
 * </p>
 */
public interface HostDependentEntity<PK extends Serializable> extends DtEntity<PK> {
    /**
     * Returns the name of the host on which this entity has been created and stored.
     * 
     * <p>
     * Important: while a host name is unique for a single host, several connections and/or
     * applications on the host may use the same host name. This in turn would lead to duplicate
     * primary keys, if the application developer does not take sufficient measures.
     * </p>
     * 
     * @contract Entities which have equal primary keys MUST also have an equal host name return by
     *           this method.
     */
    public abstract String getHostName();
}
