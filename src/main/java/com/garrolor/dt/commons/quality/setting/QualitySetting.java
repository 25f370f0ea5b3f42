/*
 * Abstract persistent base for per-monitor quality settings, each concrete subclass in its own
 * table and keyed by setting class, monitor device id and host name. Construction builds that key
 * from the runtime class and the current host. newInstance reaches the same constructor path by
 * reflection, through a subclass's public String constructor. The pattern generator enum stays
 * transient and is persisted through a name property that tolerates unknown values on load.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.dao.AbstractEntity;
import com.garrolor.dt.commons.dao.HostDependentEntity;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

import org.hibernate.validator.Length;

/**
 * Configures how quality related tasks shall behave/be executed.
 * <br /><br />
 * Note: All subclasses need to provide a 'deprecated' default protection-access constructor for
 * via-reflection creation and Hibernate JPA utilization!
 * And ALL non-transient attributes/properties must be supported by mandatory default values!
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class QualitySetting extends AbstractEntity<QualitySettingPK> implements HostDependentEntity<QualitySettingPK> { 
	public static final String DEVICE_ID_IGNORED = "DEVICE_ID_IGNORED"; //$NON-NLS-1$
	private static final long serialVersionUID = 1L;
	private PatternGeneratorType patternGeneratorType;
	private QualitySettingPK qualitySettingPK;

	/**
	 * Public valid constructor for subclass instantiation.
	 * @param monitorDeviceId
	 */
	public QualitySetting(String monitorDeviceId) {
		// getClass() gives the concrete subclass, so a SeparateBacklightSensorCalibrationSetting
		// is keyed under that class, not under QualitySetting.
		this.qualitySettingPK = new QualitySettingPK(getClass(), monitorDeviceId, Env.getHostname());
	}

	/** @deprecated only for Hibernate's usage via reflection */
	@Deprecated
	protected QualitySetting() {
		// A null device id still yields a key that holds class and host; a loaded entity gets its
		// stored key through setQualitySettingPK.
		this(null);
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends QualitySetting> T newInstance(Class<T> qualitySettingClass, String monitorDeviceId) throws WrappedRuntimeException{
		
		try {			
			// getConstructor finds public constructors only, so a subclass without a public String
			// constructor fails here with NoSuchMethodException.
			final Constructor<T> constructor = qualitySettingClass.getConstructor(String.class);
			return constructor.newInstance(monitorDeviceId);
		} catch ( InstantiationException e ) {
			// Each reflective failure, including an exception thrown by the subclass constructor
			// itself, leaves as an unchecked WrappedRuntimeException.
			throw new WrappedRuntimeException(e);
		} catch ( IllegalAccessException e ) {
			throw new WrappedRuntimeException(e);
		} catch ( SecurityException e ) {
			throw new WrappedRuntimeException(e);
		} catch ( NoSuchMethodException e ) {
			throw new WrappedRuntimeException(e);
		} catch ( IllegalArgumentException e ) {
			throw new WrappedRuntimeException(e);
		} catch ( InvocationTargetException e ) {
			throw new WrappedRuntimeException(e);
		}		
	}

	@Override
	public final @Transient String getHostName() {
		// The key is null only after setQualitySettingPK(null); the derived getters then return
		// null instead of throwing.
		return qualitySettingPK == null ? null : qualitySettingPK.getHostName();
	}

	public final @Transient String getMonitorDeviceId() {
		return qualitySettingPK == null ? null : qualitySettingPK.getMonitorDeviceId();
	}

	public final @Transient PatternGeneratorType getPatternGeneratorType() {
		return patternGeneratorType;
	}

	public final @Transient Class<? extends QualitySetting> getQualitySettingClass() {
		return qualitySettingPK == null ? null : qualitySettingPK.getQualitySettingClass();
	}
		
	public @EmbeddedId QualitySettingPK getQualitySettingPK() {

		return qualitySettingPK;
	}	

	@Override
	public final QualitySettingPK primaryKey() {

		return getQualitySettingPK();	
	}

	public final void setPatternGeneratorType( PatternGeneratorType patternGeneratorType ) {
		this.patternGeneratorType = patternGeneratorType;
	}

	@Override
	public String toString() {
		return String.format("QualitySetting[super=%s]", super.toString()); //$NON-NLS-1$
	}
	
	/** @deprecated only for Hibernate's internal usage */
	@Deprecated
	protected @Column(name = "patternGeneratorType") @Length(max = 255) String getPatternGeneratorTypeName() {
		// Persists Enum.name() into a column of at most 255 characters.
		return (patternGeneratorType != null) ? patternGeneratorType.name() : null;
	}

	protected void setPatternGeneratorTypeName(String patternGeneratorTypeValue) {
		// A null stays null; a stored name that matches no constant is logged as a warning and
		// read as null, so loading does not fail.
		if ( patternGeneratorTypeValue == null ) {
			this.patternGeneratorType = null;
		} else {
			try {
				this.patternGeneratorType = PatternGeneratorType.valueOf(patternGeneratorTypeValue);
			} catch ( IllegalArgumentException e ) {
				LogHelper.warn(this, e, " error the Setting PatternGeneratorTypeName is invalid ."); //$NON-NLS-1$
				this.patternGeneratorType = null;
			}
		}
	}
	
	/** @internal */
	protected final void setQualitySettingPK(QualitySettingPK qualitySettingPK) {

		this.qualitySettingPK = qualitySettingPK;
	}
}
