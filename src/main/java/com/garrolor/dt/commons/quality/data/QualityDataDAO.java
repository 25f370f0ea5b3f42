package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.dao.HostDependentDAO;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestReportData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinConstancyTestReportData;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.state.State;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface for a Quality Data Data access object.
 * 
 * 
 * This interface contains methods to access quality data objects.
 * 
 */
public interface QualityDataDAO extends HostDependentDAO<QualityData, Long> {

  /**
   * This method finds all DIN Constancy Test IDs of a given monitorinfo
   * 
   * @param monitorInfoID
   * @return List containing the DIN Constancy Test IDs.
   */
  public List<Long> findAllDinConstancyTestIds( final long monitorInfoID );

  /**
   * This method finds all DIN Constancy Test results of a given monitorinfo
   * 
   * @param monitorInfoID
   * @return List containing all DIN Constancy Test results.
   */
  public List<DinConstancyTestReportData> findAllDinConstancyTests( final long monitorInfoID );

  /**
   * This method gets the Report Data for all Conformance Tests.
   * 
   * @return a non-null list containing all available Conformance Tests (only using the essential data).
   * @param reportClass the class of the report.
   */
  public <T extends ConformanceTestReportData> List<T> findAllConformanceTestReportData( Class<T> reportClass, final String monitorInfoID,
                                                                                         final String hostName );

  /**
   * Finds all available back light reserve items for the given monitor and lut.
   * 
   * @return the found sensor items.
   */
  public List<SensorItem> findBacklightReserveItems( final String monitorInfoId, final String hostName, final LutNumber lutNumber, final Date from,
                                                     final Date until, final Long currentDinTestId );

  /**
   * Same result as {@link #findByPrimaryKey(Object)} but much more performant. This method will only read the quality data index which avoids having to
   * deserialize the data blob.
   * 
   * @param qualityDataQuickInfo Index from which the lookup is done.
   * @return a non null object.
   */
  public QualityData findByQualityDataQuickInfo( QualityDataQuickInfo qualityDataQuickInfo );

  /**
   * Finds the most current DIN "Acceptance" Test ID for the given monitorinfo
   * 
   * @param monitorInfoID
   * @return The current Acceptance Test ID, or null if no exist.
   */
  public Long findDinAcceptanceTestId( final long monitorInfoID );

  /**
   * Finds gamma model data of (and only of) the last calibration report.
   * 
   * @param monitorID the ID of the monitor.
   * @param hostName the name of the host this measurement was performed on.
   * @param lut LUT number for which the measurement has to be performed.
   * @param from the date the measurements are taken from.
   * @param until the date the measurements are taken until.
   * @return all found gamma model data.
   */
  public GammaModelData findGammaModelDataOfLastCalibration( final String monitorID, final String hostName, final LutNumber lut, final Date from, final Date until );

  /**
   * Unlike findIdsByDateDeviceIdAndHostName, this takes no host name.
   */
  public List<Long> findIdsByDateAndDeviceId( Class<? extends QualityData> clazz, Date date, String deviceId );

  /**
   * Finds all quality data ids with the given quality data class, after a given date, and for the given device info ID and host name.
   * 
   * @param the non-null quality data class.
   * @param date the inclusive date after the searched quality data sets are creted.
   * @param given monitor info id.
   * @param the hostname on which the quality data was created, or <code>null</code> to search for all hosts..
   * @return a list of ids matching the parameters. The list may be empty when there are no quality data sets.
   */
  public List<Long> findIdsByDateDeviceIdAndHostName( Class<? extends QualityData> clazz, Date date, String monitorInfoID, final String hostName );

  /**
   * Finds sensor data of the last internal calibration steps.
   * 
   * @param monitorID the ID of the monitor.
   * @param hostName the name of the host this measurement was performed on.
   * @param lut LUT number for which the measurement has to be performed.
   * @param from the date the measurements are taken from.
   * @param until the date the measurements are taken until.
   * @return the found sensor data in the given timeframe.
   */
  public List<Object[]> findInternalCalibrationSensorData( final String monitorID, final String hostName, final LutNumber lut, final Date from,
                                                          final Date until );

  /**
   * Finds sensor data from the last internal calibration.
   * 
   * @param monitorID the ID of the monitor.
   * @param hostName the name of the host this measurement was performed on.
   * @param lut LUT number for which the measurement has to be performed.
   * @param from the date the measurements are taken from.
   * @param until the date the measurements are taken until.
   * @return the sensor data of the last internal calibration in the given timeframe.
   */
  public InternalCalibrationSensorData findInternalCalibrationSensorDataOfLastCalibration( final String monitorID, final String hostName,
                                                                                          final LutNumber lut, final Date from, final Date until );

  /**
   * Takes the parameters of findInternalCalibrationSensorData plus one monochrome color value, and
   * returns SensorItem objects instead of raw rows.
   */
  public List<SensorItem> findInternalCalibrationSensorItems( final String monitorID,
                                                             final String hostName,
                                                             final LutNumber lutNumber,
                                                             final ColorValueMonochrome colorValue,
                                                             final Date from,
                                                             final Date until );

  /**
   * The color value is passed by name here, not as a ColorValueMonochrome, and the result is a map
   * keyed by strings.
   */
  public Map<String, Object> findInternalSensorStabilityData( final Class<? extends LutDistinctiveQualityData> lutDistinctiveQualityType,
                                                             final String monitorInfoID,
                                                             final String hostName,
                                                             final LutNumber lutNumber,
                                                             final String colorValueMonochromeName,
                                                             final Date from,
                                                             final Date until );

  /**
   * Takes the same parameters as findInternalStabilitySensorValueOfLastCalibration but returns the
   * items instead of a single value.
   */
  public List<SensorItem> findInternalStabilitySensorItems( String deviceID, String hostName, LutNumber lut, Date from, Date until );

  /**
   * Finds the internal sensor stability value of the last calibration.
   * 
   * @param deviceID the ID of the monitor.
   * @param hostName the name of the host this measurement was performed on.
   * @param lut LUT number for which the measurement has to be performed.
   * @param from the date the measurements are taken from.
   * @param until the date the measurements are taken until.
   * @return the internal sensor stability value.
   */
  public Long findInternalStabilitySensorValueOfLastCalibration( String deviceID, String hostName, LutNumber lut, Date from, Date until );

  /**
   * Reads all quality data objects which need lut numbers of the given class for the given monitor.
   * 
   * @param clazz class of the quality data.
   * @param monitorId id of the monitor info
   * @param hostName the host of the quality data creation.
   * @return a non null list of quality data objects.
   */
  public <T extends LutDistinctiveQualityData> List<T> findLutDistinctiveQualityData( final Class<T> clazz, final String monitorId, final String hostName,
                                                                                      final LutNumber lutNumberMin, final Date before, final Date since );

  /**
   * Gets the state of a quality data set based only on data of a certain Lut. If creating an <code>LutState</code> based on a lut distinctive quality
   * object, all newer state changing lut distinctive quality data sets are checked for state change. Every lut distinctive quality data set has a state,
   * so it's possible that quality data with completely different states have to be checked.
   * 
   * @param related lut distinctive quality data class of which the quality data has to be checked.
   * @param monitorID for which the state has to be derived.
   * @param hostName for which the state has to be derived.
   * @param lut number for which the state has to be derived.
   * @return the state of the provided lut number and all currently known information.
   */
  public LutState findLutState( final Class<? extends LutDistinctiveQualityData> related,
                               final String monitorID,
                               final String hostName,
                               final LutNumber lut,
                               final Date from,
                               final Date until );

  /**
   * This method finds all monitor ids of the given quality data class. The list is sorted by the monitor names.
   * 
   * @param clazz the quality data type for which the ids are searched.
   * @param hostName the name of the host for which the quality data sets were touched.
   * @return the monitor ids found.
   */
  public List<String> findMonitorDeviceIds( final Class<? extends QualityData> clazz, final String hostName );

  /**
   * This method finds the newest occurence of backlightlifetimedata.
   * 
   * @return the found lifetime data object.
   */
  public BacklightLifeTimeData findNewestBacklightLifeTimeData( final String monitorInfoId, final String hostName, final LutNumber lutNumber, long currentDinTestId, final Date before );

  /**
   * Finds the newest date a calibration was successfully finished for the provided <code>LUT Number</code>.
   */
  public Date findNewestCalibrationDate( final String monitorID, final String hostName, final LutNumber lutNumber, final Date from, final Date until );

  /**
   * Finds the max quality data objects which need lut numbers of the given class for the given monitor.
   * 
   * @param clazz class of the quality data (including subclasses).
   * @param monitorId id of the monitor info.
   * @param hostName the name of the host this measurement was performed on.
   * @param lut the lut of one device.
   * @return the found quality data objects.
   */
  public <T extends LutDistinctiveQualityData> Map<LutNumber, T> findNewestLutDistinctiveQualityData( final Class<T> clazz,
                                                                                                      final String monitorId,
                                                                                                      final String hostName,
                                                                                                      final Date before,
                                                                                                      final LutNumber... lut );

  /**
   * This method finds the newest occurence of lut quality data.
   * 
   * @param type the type of lut quality data for which the date is searched.
   * @param monitorId the id of the monitor for which the date is searched.
   * @param hostName the name of the host this measurement was performed on.
   * @param lutNumber the lut number for which the date is searched.
   * @return the newest date or <code>null</code> when there is no occurence of lut quality data.
   */
  public Date findNewestLutDistinctiveQualityDataDate( final Class<? extends LutDistinctiveQualityData> type,
                                                      final String monitorId,
                                                      final String hostName,
                                                      final LutNumber lutNumber,
                                                      final Date before,
                                                      final Date since );

  /**
   * This method finds the newest quality data set, which is a part and maybe the root of a chain of quality data.
   * 
   * @param type the type of quality data for which the date is searched.
   * @param monitorId the id of the monitor for which the date is searched.
   * @param hostName the name of the host this measurement was performed on.
   * @return the quality data set found or <code>null</code> when there is no such quality data set.
   */
  public <T extends QualityData> T findNewestQualityData( final Class<T> type, final String monitorId, final String hostName );

  /**
   * Wrapper method for {@link #findNewestQualityData(Class, String, String)}! This method finds the newest quality data within a time period.
   * 
   * @param type the type of quality data for which the date is searched.
   * @param monitorId the id of the monitor for which the date is searched.
   * @param hostName the name of the host this measurement was performed on.
   * @param before
   * @param since
   * 
   * @return the quality data set found or <code>null</code> when there is no such quality data set.
   */
  public <T extends QualityData> T findNewestQualityData( final Class<T> type, final String monitorId, final String hostName, final Date before,
                                                          final Date since );

  /**
   * This method finds the newest occurence of quality data.
   * 
   * @param type the type of quality data for which the date is searched.
   * @param monitorId the id of the monitor for which the date is searched.
   * @param hostName the name of the host this measurement was performed on.
   * @return the newest date or <code>null</code> when there is no occurence of lut quality data.
   */
  public Date findNewestQualityDataDate( final Class<? extends QualityData> type, final String monitorId, final String hostName );

  /**
   * Method returns {@link QualityDataQuickInfo} of the newest {@link QualityData} selected by the given qualityDataClass, monitorInfoId and datetime
   * range.
   * 
   * @param qualityDataClass class of {@link QualityData} idioms wanted.
   * @param monitorInfoId Id of monitor selected.
   * @param the name of the host this measurement was performed on. Can be null, meaning find for all hosts.
   * @param lutNumber lutNumber to search for if a QualityData chain go along with it.
   * @param from starttime as java.util.Date.
   * @param until endtime as java.util.Date.
   * @return {@link QualityDataQuickInfo} of a {@link QualityData} selected.
   * @throws NullPointerException if no QualityData was found for selection above.
   */
  public QualityDataQuickInfo findNewestQualityDataQuickInfo( final Class<? extends QualityData> qualityDataClass, final String monitorInfoId, final String hostName,
                                                              final LutNumber lutNumber, final Date from, final Date until ) throws NullPointerException;

  /**
   * Returns a quality data object for the specified id. This method allows building a child object because quality data is a polymorphic type.
   * 
   * @param <T>
   * @param clazz the class of the interested type.
   * @param primaryKey the id of the quality data data.
   * @return a non null object.
   * @throws ConstraintViolationException when the specified id does not exists or the the specified object is of an other type.
   */
  public <T extends QualityData> T findQualityDataByPrimaryKey( final Class<T> clazz, final Long primaryKey );

  /**
   * Returns up to <code>maxResults</code> {@link QualityDataQuickInfo} meeting the given <code>criterias</code>, if <code>maxResults</code> is less then
   * or equals to 0, the default implementation of the DAO will set this to an arbitrary value when querying the database.
   * 
   * @param criterias the search criteria within the database. They will be used as a conjunction.
   * @param firstResult offset of the first row to be returned, to be used in combination with <code>maxResults</code>.
   * @param maxResults the maximum amount of quality data sets to be returned.
   * @return a non null list of quality data items matching the specified criteria.
   */
  public List<QualityDataQuickInfo> findQualityDataQuickInfos( final Map<? extends Enum<?>, Criteria<?>> criterias, final int firstResult, final int maxResults );

  /**
   * Returns a quality data index object for the specified id. Primary Key is QDATA_ID from table quality_data_quick_info.
   * 
   * @param clazz the class of the interested type.
   * @param primaryKey the id of the quality data data.
   * @return a non null object.
   * @throws ConstraintViolationException when the specified id does not exists or the the specified object is of an other type.
   */
  public QualityDataQuickInfo findQualityDataQuickInfoByPrimaryKey( Class<? extends QualityData> clazz, Long primaryKey );

  /**
   * This method finds a quality data set state by date, monitor info id, and host name.
   * 
   * @param qualityDataType the type of quality data for which the state is searched.
   * @param monitorInfoID the id of the monitor for which the state is searched.
   * @param hostName the name of the host this measurement was performed on.
   * @param from the date the search starts from.
   * @param until the date the search ends at.
   * @return the state found or <code>null</code> when there is no such quality data set.
   */
  public State findQualityDataState( final Class<? extends QualityData> qualityDataType,
                                    final String monitorInfoID,
                                    final String hostName,
                                    final Date from,
                                    final Date until );

  /**
   * Finds relevant monitor backup data and the relating quality data identifier.
   * 
   * @param clazz class of the monitory backup data to be searched.
   * @param monitorInfoId monitor info id whose back ups are relevant.
   * @return a non <code>null</code> list containing all relevant monitor backup data and the relating quality data items.
   */
  public <T extends MonitorBackupData> List<Object[]> findRelevantMonitorBackupData( final Class<T> clazz, final String monitorInfoId );

  /**
   * Finds <b>only</b> the latest {@link LutDistinctiveQualityData} for a lut of a monitor. <b>Hint:</b> For several luts you can use
   * {@link #findNewestLutDistinctiveQualityData(Class, String, String, Date, LutNumber...)}.
   * 
   * @param clazz class of lut distinctive quality data.
   * @param monitorInfoId ID of the monitor
   * @param hostName the name of the host this measurement was performed on.
   * @param lutnumber lut of a monitor.
   * @return a <code>LutDistinctiveQualityData</code> object, the newest one.
   */
  public <T extends LutDistinctiveQualityData> T findSingleNewestLutDistinctiveQualityData( final Class<T> clazz, final String monitorInfoId,
                                                                                            final String hostName, final LutNumber lutNumber );

  /**
   * Finds all {@link GammaModelData} for the given class which have a real lut number. The result is sorted by date, latest first.
   * 
   * @param clazz class of lut quality data.
   * @param monitorInfoId id of the monitor info.
   * @param hostName the name of the host this measurement was performed on.
   * @param lutNumber lut number greater or equals 0.
   * @param date the date the quality data was created.
   * @return a non null list of one element per measurement date containing the newest gamma model data of each measurement date, latest first.
   */
  public <T extends LutDistinctiveQualityData> List<Object[]> findSortedGammaModelData( final Class<T> clazz,
                                                                                       final String monitorInfoId,
                                                                                       final String hostName,
                                                                                       final LutNumber lutNumber,
                                                                                       final Date date );

  /**
   * Returns monitor descriptions as plain strings.
   */
  public List<String> getAllMonitorDescriptions();

  /**
   * Returns the performedBy values as plain strings.
   */
  public List<String> getAllPerformedBy();

  /**
   * Finds all quality data types which are available within the database.
   * 
   * @return a non null list of quality data types.
   */
  public List<QualityDataType> getAllQualityDataTypes();

  /**
   * Gets the number of quality data sets meeting the given criterias.
   * 
   * @param criterias criterias used for searching.
   * @return the amount of results.
   */
  public long getQualityDataCount( final Map<? extends Enum<?>, Criteria<?>> criterias );

  /**
   * Declared as Boolean rather than boolean, so a caller that unboxes the result depends on it
   * being non-null.
   */
  public Boolean isQualityDataTypeLutDependent( QualityDataType qualityDataType );

}
