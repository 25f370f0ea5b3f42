/*
 * Composite identifier of a quality setting, made of host name, monitor device id and concrete
 * setting class, any of which may be null. equals and hashCode use exactly these three fields and
 * treat null as a value of its own. Keys built on different hosts, or for different setting
 * classes, therefore never compare equal, even for the same device.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.environment.Env;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Default implementation for primary keys of a qualitySetting.
 *
 */
@Embeddable
public final class QualitySettingPK implements Serializable {
	private static final long serialVersionUID = 1L;
	private String hostName;	
	private String monitorDeviceId;
	private Class<? extends QualitySetting> qualitySettingClass;
	
	public QualitySettingPK(Class<? extends QualitySetting> qualitySettingClass, String monitorDeviceId) {
		// Takes the host from Env, so the key equals only keys carrying this machine's host name.
		this(qualitySettingClass, monitorDeviceId, Env.getHostname());	
	}
	
	public QualitySettingPK(Class<? extends QualitySetting> qualitySettingClass, String monitorDeviceId, String hostName) {
		this.qualitySettingClass = qualitySettingClass;		
		this.monitorDeviceId = monitorDeviceId;
		this.hostName = hostName;
	}
	
	/** Only for Hibernate's internal usage. */
	protected QualitySettingPK() {
		// Class and device id start null while the host still comes from Env; the protected
		// setters can then overwrite all three.
		this(null, null);
	}
	
	@Override
	public final boolean equals(Object obj) {

		// 1. same objects considered equal
		if (this == obj) {
			return true;
		}

		// 2. reject null-comparison
		if (obj == null) {
			return false;
		}

		// 3. Classes of objects different?
		if (!getClass().equals(obj.getClass())) {
			return false; 
		}

		// 4. proceed with value comparison
		final QualitySettingPK other = (QualitySettingPK) obj;		

		// 5. compare identically relevant values
		if ( (hostName == null) ) {
			if ( other.hostName != null) {
				return false;
			}
		} else if ( !hostName.equals(other.hostName) ) {
			return false;
		}	
		
		if ( (monitorDeviceId == null)) {
			if ( other.monitorDeviceId != null) {
				return false;
			}
		} else if ( !monitorDeviceId.equals(other.monitorDeviceId)) {
			return false;
		}		
		
		// Differing nullness makes the keys unequal; otherwise the Class objects are compared with
		// equals.
		if ( (qualitySettingClass == null) != (other.qualitySettingClass == null) ) {
			return false;
		} else if ( qualitySettingClass != null && !qualitySettingClass.equals(other.qualitySettingClass)) {
			return false;
		}
		return true;
	}
	
	public String getHostName() {
		return hostName;
	}	
	
	public String getMonitorDeviceId() {
		return monitorDeviceId;
	}
	
	public Class<? extends QualitySetting> getQualitySettingClass() {
		return qualitySettingClass;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null the result is ((1*31+0)*31+0)*31+0 = 29791; each non-null
		// field adds its hash at its own position, over the same fields equals compares.
		result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());			
		result = prime * result + ((monitorDeviceId == null) ? 0 : monitorDeviceId.hashCode());
		result = prime * result + ((qualitySettingClass == null) ? 0 : qualitySettingClass.hashCode());
		return result;
	}
	
	/** @deprecated only for Hibernate's internal usage */
	@Deprecated
	protected void setHostName(String hostName) {
		this.hostName = hostName;
	}
		
	/** @deprecated only for Hibernate's internal usage */
	@Deprecated
	protected void setMonitorDeviceId(String monitorDeviceId) {
		this.monitorDeviceId = monitorDeviceId;
	}
	
	/** @deprecated only for Hibernate's internal usage */
	@Deprecated
	protected void setQualitySettingClass(Class<? extends QualitySetting> qualitySettingClass) {
		this.qualitySettingClass = qualitySettingClass;
	}

	@Override
	public String toString() {
		return String.format("QualitySettingPK[hostName=%s, monitorDeviceId=%s, qualitySettingClass=%s]", hostName, monitorDeviceId, qualitySettingClass); //$NON-NLS-1$
	}
}
