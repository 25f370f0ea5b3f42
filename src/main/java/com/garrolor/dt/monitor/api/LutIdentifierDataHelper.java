package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.dao.EntityEvent;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LutDistinctiveQualityData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.QualityDataDAO;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutIdentifiersChangedEvent;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <h3>NOTE</h3>This is an advanced LUT handling API. So u should be careful when using it!
 * 
 * <p>
 * This singleton handles the storage and retrieving of {@link CalibrationData} using the {@link QualityDataDAO}.
 * See {@link #getLutQualityData(String, LutNumber)} for further details.
 * </p>
 * 
 * @see QualityDataDAO
 */
public final class LutIdentifierDataHelper {

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static LutIdentifierDataHelper instance;

	/**
	 * Any entity event carrying CalibrationData clears the whole cache, because a stored or
	 * changed record can change which record is the newest for a LUT.
	 */
	private final EventListener<EntityEvent> entityEventListener = new EventListener<EntityEvent>() {
		@Override
		public void onEventFired(EntityEvent event) {
			if (!(event.getEntity() instanceof CalibrationData))
				return;
			resetDataMap();
		}
	};
	/**
	 * When the LUT identifiers change, the cached keys may no longer describe the monitor, so the
	 * whole cache is dropped.
	 */
	private final EventListener<LutIdentifiersChangedEvent> lutIdentifiersChangedEventListener = new EventListener<LutIdentifiersChangedEvent>() {
		@Override
		public void onEventFired(LutIdentifiersChangedEvent event) {
			resetDataMap();
		}
	};
	
	/**
	 * Maps each LutIdentifier to its newest matching CalibrationData; a null value means the
	 * lookup was done and found nothing. A null map means it must be rebuilt.
	 */
	private Map<LutIdentifier, CalibrationData> calibrationDataMap;

	/**
	 * Both listeners are registered here and removed again in finalize.
	 */
	private LutIdentifierDataHelper() {
		// add ourself as event listener
		EventManagerBean.instance().addEventListener(EntityEvent.class, entityEventListener);
		EventManagerBean.instance().addEventListener(LutIdentifiersChangedEvent.class, lutIdentifiersChangedEventListener);
	}

	/**
	 * Returns the singleton instance of {@link LutIdentifierDataHelper}.
	 * @return the singleton instance of {@link LutIdentifierDataHelper}.
	 */
	public static final LutIdentifierDataHelper getInstance() {
		// Lazy creation: the listeners are registered only once the helper is first requested.
		if( instance == null)
			instance = new LutIdentifierDataHelper();
		return instance;
	}
	
	/**
	 * Searches through the database for {@link LutDistinctiveQualityData} records
	 * created before (=older or the same time) the given <code>maxDate</code> (if provided)
	 * and returns the primary key of the first one which has a matching {@link GammaModelData GammaModelData} for the given {@link LutIdentifier}.<p>
	 * This method ingores the LUT ID. That means, this method assumes that every LUT under a certain {@link LutNumber} is the same
	 * and will be handled in that way.
	 * </p>
	 * @param <T> the type to look for.
	 * @param qualityDataClass class of the {@link LutDistinctiveQualityData} object to be searched.
	 * @param lutIdentifier the {@link LutIdentifier} for which {@link LutDistinctiveQualityData} object has to be found.
	 * @param maxDate the newest date a {@link LutDistinctiveQualityData} may be created. Creations after this date won't be found!
	 *   Use <code>null</code> to ignore this parameter.
	 * @return the <code>ID</code> as {@link Long} of the found {@link LutDistinctiveQualityData}, or <code>null</code> if the
	 *   <code>LutIdentifier</code> is invalid or nothing matches.
	 * @throws ResourceException if a database error or access error occurred.
	 */
	public <T extends LutDistinctiveQualityData> Long findNewestMatchingPrimaryKey( Class<T>  qualityDataClass, LutIdentifier lutIdentifier, Date maxDate ) throws ResourceException
	{
		// lutIdentifier must not be null; an invalid identifier returns null before any database
		// query.
		if( !lutIdentifier.isValid() )
			return null;
		
		// Only records of the local hostname are searched. The first matching row is taken, so the
		// DAO's row order decides which record is returned.
		List<Object[]> gammaModelDataObjectList = getQualityDataDAO().findSortedGammaModelData( qualityDataClass, Env.getHostname(), lutIdentifier.getMonitorDeviceId(), lutIdentifier.getLutNumber(), maxDate );
		for( Object[] currentObject : gammaModelDataObjectList )
		{
			// Each row holds the GammaModelData at index 0 and the primary key as a Long at index
			// 1; the casts depend on that layout.
			GammaModelData	gammaModelData	= (GammaModelData)currentObject[0];
			if( lutIdentifier.isMatching( gammaModelData ) )
				return (Long)currentObject[1];
		}
		
		return null;
	}

	/**
	 * Looks through the hostname where this java process is running on, to the saved calibration data and returns the newest {@link CalibrationData}
	 * which belongs to the provided {@link LutIdentifier}.
	 * @param lutIdentifier the {@link LutIdentifier} to look for.
	 * @return the newest {@link CalibrationData} which belongs to the provided {@link LutIdentifier}.
	 * @throws ResourceException if a database error occurred.
	 */
	public CalibrationData getCalibrationData(LutIdentifier lutIdentifier) throws ResourceException
	{
		// A null identifier returns null without touching the cache.
		if( lutIdentifier == null )
			return null;
		
		/*
		 * If we didn't access the data map for this LUT yet, then we calculate the newest CalibrationData for it and set it
		 * to the map.
		 * Even if we couldn't find any CalibrationData for it, we will save this to the map to check this only once until the map is reset.
		 */
		if( !getCalibrationDataMap().containsKey( lutIdentifier ) )
			getCalibrationDataMap().put( lutIdentifier, findNewestCalibrationData( lutIdentifier ) );
		
		// containsKey rather than a null check on get() is what lets a stored null count as
		// "already looked up", so a LUT without data is queried only once per cache reset.
		return getCalibrationDataMap().get( lutIdentifier );
	}
	
	/**
	 * Returns a {@link GammaModelData} containing the current GammaModel.<br>
	 * This method returns values where {@link GammaModelData#getMeasuredFlag()} is false.
	 * <p>
	 * If no GammaModel (e.g. <em>Sensor Calibration</em> for this monitor exists, then <code>null</code>
	 * is returned.
	 * </p>
	 * @param lutIdentifier the {@link LutIdentifier}
	 * @return the current GammaModel or null, if no gamma model exists.
	 * @throws ResourceException  if a database error or access error occurred.
	 */
	public GammaModelData getGammaModelData( LutIdentifier lutIdentifier ) throws ResourceException
	{
		if( lutIdentifier == null || !lutIdentifier.isValid() )
		{
			// A null or invalid identifier is logged and yields null instead of an exception.
			LogHelper.warn( this, "returning null because the lutIdentifier was null or invalid." );
			return null;
		}
		
		// The gamma model is taken from the newest stored calibration of this LUT and returned
		// only if the identifier matches it.
		CalibrationData	calibrationData	= getCalibrationData( lutIdentifier );
		if( calibrationData == null )
			return null;
		LutQualityData	lutQualityData	= calibrationData.getLutQualityData( lutIdentifier.getLutNumber() );
		if( lutQualityData == null )
			return null;
		GammaModelData	gammaModelData	= lutQualityData.getGammaModelData();
		if( lutIdentifier.isMatching( gammaModelData ) )
			return gammaModelData;
		
		return null;
	}
	
	/**
	 * Returns all {@link LutIdentifier}s which currently could be calibrated.
	 * Whether a LutIdentifier is currently calibratable or not will be determined by {@link LutIdentifier#isCalibratable()}.
	 * 
	 * @param monitor the monitor the {@link LutIdentifier}s must be returned for
	 * 
	 * @return a list containing all currently calibratable <code>LutIdentifier</code>s
	 * 
	 * @throws ResourceException if something went wrong on monitor or communication level.
	 * 
	 * @see LutIdentifier#isCalibratable()
	 */
	public final List<LutIdentifier> getLutIdentifiersWhichCouldBeCalibrated( Monitor monitor ) throws ResourceException
	{
		List<LutIdentifier>	result	= new ArrayList<LutIdentifier>();
		for( LutIdentifier lutIdent : monitor.getLutIdentifiers() )
		{
			// The result keeps the order of monitor.getLutIdentifiers().
			if( lutIdent.isCalibratable() )
				result.add( lutIdent );
		}
		
		return result;
	}
	
	/**
	 * Returns all {@link LutIdentifier}s which currently could be calibrated and for which valid {@link CalibrationData} exist.
	 * Whether a LutIdentifier is currently calibrable or not will be determined by {@link LutIdentifier#isCalibratable()}.
	 * 
	 * @param monitor the monitor the {@link LutIdentifier}s must be returned for
	 * 
	 * @return a list containing all currently calibratable <code>LutIdentifier</code>s with valid {@link CalibrationData}
	 * @throws ResourceException if something went wrong on monitor or communication level.
	 * @see LutIdentifier#isCalibratable()
	 */
	public final List<LutIdentifier> getLutIdentifiersWithValidCalibrationData( Monitor monitor ) throws ResourceException
	{
		List<LutIdentifier>	result	= new ArrayList<LutIdentifier>();
		for( LutIdentifier lutIdent : monitor.getLutIdentifiers() )
		{
			// The availability check runs first, so the cache is filled even for identifiers that
			// turn out not to be calibratable.
			if( isCalibrationDataAvailable( lutIdent ) && lutIdent.isCalibratable() )
				result.add( lutIdent );
		}
		
		return result;
	}
	
	/**
	 * <h3>NOTE</h3>This is an advanced LUT handling API. So u should be careful when using it!
	 * 
	 * <p>
	 * Returns the {@link LutQualityData} for the specified {@link LutNumber} and monitor deviceId.
	 * By default, we don't check the identity of the LUT with the {@link GammaModelData},
	 * but we assume that the LUT of the monitor is the LUT of the CalibrationData.
	 * </p>
	 * @param monitorDeviceId the deviceId (<code>=monitor.{@link Monitor#getDeviceId() getDeviceId()}</code>) of the monitor
	 * @param lutNumber the {@link LutNumber}
	 * @return the {@link LutQualityData} for the specified {@link LutNumber} and monitor deviceId
	 * @throws ResourceException if something went wrong on monitor or communication level.
	 */
	public LutQualityData getLutQualityData( String monitorDeviceId, LutNumber lutNumber ) throws ResourceException
	{
		// Unlike findNewestCalibrationData, the gamma model is not matched here, so the result can
		// come from a calibration that no longer matches the current LUT. Returns null if there is
		// no record.
		CalibrationData	calibrationData = getQualityDataDAO().findSingleNewestLutDistinctiveQualityData( CalibrationData.class, Env.getHostname(), monitorDeviceId, lutNumber );

		if( calibrationData == null )
			return null;
		
		return calibrationData.getLutQualityData( lutNumber );
	}
	
	/**
	 * Returns all <em>valid</em> {@link LutIdentifier}s, for which no majority/newest valid {@link CalibrationData} exist.
	 * This method uses the method {@link #findNewestCalibrationData(LutIdentifier)} internally.
	 * 
	 * @param monitor the monitor where this operation should be performed on
	 * 
	 * @return a <em>mutable</em> Collection which contains all <em>valid</em> {@link LutIdentifier}s, for which no majority/newest valid {@link CalibrationData} exist.
	 * 
	 * @throws ResourceException if something went wrong on monitor or communication level.
	 */
	public final Collection<? extends LutIdentifier> getValidLutIdentifiersWithoutCalibrationData( Monitor monitor ) throws ResourceException
	{
		// subtract the LutIdentifiers with valid calibration data from all LutIdentifiers of the monitor
		Collection<LutIdentifier>	lutIdents	= new HashSet<LutIdentifier>( monitor.getLutIdentifiers() );
		// A new HashSet is returned, so it is mutable, has no order and holds no duplicates;
		// removeAll depends on LutIdentifier's equals and hashCode.
		lutIdents.removeAll( getLutIdentifiersWithValidCalibrationData( monitor ) );
		
		// remove the invalid LutIdentifiers
		Iterator<? extends LutIdentifier>	i	= lutIdents.iterator();
		while( i.hasNext() )
		{
			LutIdentifier lutIdent = i.next();
			// Invalid identifiers never get calibration data, so they survive the subtraction
			// above and have to be removed here.
			if( !lutIdent.isValid() )
				i.remove();
		}
		
		return lutIdents;
	}
	
	/**
	 * Returns true if {@link CalibrationData} is available for given LUT identifier.
	 * @param lutIdentifier The LutIdentifier to search the calibration data for.
	 * @return true if {@link CalibrationData} exist.
	 * @throws ResourceException if something went wrong on monitor or com level
	 */
	public boolean isCalibrationDataAvailable( LutIdentifier lutIdentifier ) throws ResourceException
	{
		// This goes through the cache, so repeated checks hit the database only once per
		// identifier until the cache is reset.
		if( getCalibrationData( lutIdentifier ) != null )
			return true;
		
		return false;
	}
	
	/**
	 * Searches through all {@link LutIdentifier}s and returns <code>true</code> as soon as a calibratable {@link LutIdentifier} is found
	 * for which {@link CalibrationData} is available.
	 * <br>Returns <code>false</code> otherwise.
	 * 
	 * @param monitor The monitor where this operation should be performed on
	 * @return <code>true</code> if valid {@link CalibrationData} exist.
	 * @throws ResourceException if something went wrong on monitor or com level
	 */
	public final boolean isLutIdentifierWithValidCalibrationDataAvailable( Monitor monitor ) throws ResourceException
	{
		for( LutIdentifier lutIdent : monitor.getLutIdentifiers() )
		{
			// Returns on the first hit. The availability check runs before the calibratable check,
			// which fills the cache for each identifier it visits.
			if( isCalibrationDataAvailable( lutIdent ) && lutIdent.isCalibratable() )
				return true;
		}
		
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Both listeners are unregistered before the superclass finalizer runs.
		EventManagerBean.instance().removeEventListener(EntityEvent.class, entityEventListener);
		EventManagerBean.instance().removeEventListener(LutIdentifiersChangedEvent.class, lutIdentifiersChangedEventListener);
		super.finalize();
	}

	/**
	 * Searches through the database and returns the one and only <em>newest</em> {@link LutDistinctiveQualityData} record
	 * created before (=older or the same time) the given <code>maxDate</code> (if provided)
	 * which has a <b>matching</b> {@link GammaModelData GammaModelData} for the given {@link LutIdentifier}.
	 * 
	 * @param <T> the type to look for.
	 * @param qualityDataClass class of the {@link LutDistinctiveQualityData} object to be searched.
	 * @param lutIdentifier the {@link LutIdentifier} for which {@link LutDistinctiveQualityData} object has to be found.
	 * @param maxDate the newest date a {@link LutDistinctiveQualityData} may be created. Creations after this date won't be found!
	 *   Use <code>null</code> to ignore this parameter.
	 * @return the {@link LutDistinctiveQualityData} with the latest timestamp or <code>null</code> if nothing is found.
	 * @throws ResourceException if a database error or access error occurred.
	 */
	@SuppressWarnings("unchecked")
	public <T extends LutDistinctiveQualityData> T findNewestMatchingLutDistinctiveQualityData(Class<T> qualityDataClass, LutIdentifier lutIdentifier, Date maxDate) throws ResourceException
	{
		// Null from the key search (an invalid identifier or no match) skips loading the record.
		Long primaryKey = findNewestMatchingPrimaryKey(qualityDataClass, lutIdentifier, maxDate );
		if (primaryKey != null) {
			return getQualityDataDAO().findQualityDataByPrimaryKey(qualityDataClass, primaryKey);
		}
		return null;
	}

	/**
	 * Searches through all {@link CalibrationData} and returns the latest {@link CalibrationData} which has a {@link LutQualityData} for provided LUT identifier.
	 * @param lutIdentifier the {@link LutIdentifier} for which {@link CalibrationData} object has to be found.
	 * @return the found {@link CalibrationData} or <code>null</code> if there is no {@link CalibrationData}.
	 * @throws ResourceException if a database error occurred.
	 */
	private CalibrationData findNewestCalibrationData(LutIdentifier lutIdentifier) throws ResourceException {
		// For an invalid identifier this returns null, and getCalibrationData caches that null.
		if( !lutIdentifier.isValid() )
			return null;
		
		// Only the single newest record is checked. If it does not match, null is returned even
		// when an older record would match.
		CalibrationData calibrationData = getQualityDataDAO().findSingleNewestLutDistinctiveQualityData(CalibrationData.class, Env.getHostname(), lutIdentifier.getMonitorDeviceId(), lutIdentifier.getLutNumber() );

		if (calibrationData == null)
			return null;

		LutQualityData lutQualityData = calibrationData.getLutQualityData(lutIdentifier.getLutNumber());
		// The newest record may have no entry for this LUT number.
		if (lutQualityData == null)
			return null;
		
		// the calibration data is only used if its gamma model matches the LUT identifier
		if(!lutIdentifier.isMatching(lutQualityData.getGammaModelData())) {
			return null;
		}

		return calibrationData;
	}
	
	private Map<LutIdentifier, CalibrationData> getCalibrationDataMap()
	{
		// Created lazily again after resetDataMap has set the map to null.
		if( calibrationDataMap == null )
			calibrationDataMap = new HashMap<LutIdentifier, CalibrationData>();
		return calibrationDataMap;
	}
	
	private final QualityDataDAO getQualityDataDAO()
	{
		// The DAO is fetched on each call rather than kept in a field.
		return QualityDataDAOBean.instance();
	}
	
	private void resetDataMap()
	{
		// Drops every entry; the next getCalibrationData call rebuilds them one identifier at a
		// time.
		calibrationDataMap = null;
	}
	
}
