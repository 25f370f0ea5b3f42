/*
 * Serves the quality-data finders by building EJB QL strings and running them through
 * doGetResultList of the host-dependent DAO base. Each implemented finder starts a Query for one
 * host and monitor, optionally also a LUT, lets notBefore, before and notAfter append date
 * conditions, adds a descending date order, and passes the string with its named parameters and
 * the entity class that the %s placeholder stands for. Newest lookups pass the paging arguments 1
 * and 0 and read the result through first, which yields null for an empty list. Finders that
 * nothing calls throw instead.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.dao.AbstractHostDependentDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.UntypedDAO;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestReportData;
import com.garrolor.dt.commons.quality.data.conformancetest.din.DinConstancyTestReportData;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.state.State;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link QualityDataDAO} on the persistence unit of the {@link UntypedDAO}.
 * <p>
 * The finders that select by host and monitor take the <b>host name first and the monitor device id
 * second</b>, as all their callers pass them. Each finder selects the quality data of the given class
 * (and its subclasses) stored for that host and monitor; LUT-distinctive data are selected by the LUT
 * number of one of their {@link LutQualityData}. Date bounds: <code>from</code>, <code>since</code>
 * and <code>until</code> include the bound, <code>before</code> excludes it; <code>null</code> means
 * no bound. "Newest" means the greatest creation date.
 * </p>
 * <p>
 * Finders that nothing in this code base calls, and whose results are not defined by a caller, throw
 * {@link UnsupportedOperationException}.
 * </p>
 */
public class QualityDataDAOBean extends AbstractHostDependentDAOBean<QualityData, Long> implements QualityDataDAO {

	/**
	 * Template for the host-and-monitor finders: %s takes the entity and the two named parameters
	 * come from the Query constructor. It ends in its WHERE clause so that bounds can be appended
	 * with AND.
	 */
	private static final String SELECT_BY_HOST_AND_DEVICE = " FROM %s AS e WHERE e.hostName = :hostName AND e.monitorInfo.deviceId = :deviceId";

	/**
	 * The join makes an entity match when any entry of its LUT list has the number; that number is
	 * compared as a plain integer, the value Query binds from LutNumber.getValue().
	 */
	private static final String SELECT_BY_HOST_DEVICE_AND_LUT = " FROM %s AS e JOIN e.lutQualityDataList AS l"
			+ " WHERE e.hostName = :hostName AND e.monitorInfo.deviceId = :deviceId AND l.lutNumber.intValue = :lutNumber";

	public QualityDataDAOBean(final UntypedDAO untypedDAO) {
		// QualityData is the managed type of the base; each finder still passes its own class for
		// the query.
		super(QualityData.class, untypedDAO);
	}

	/** @deprecated to be used by framework only */
	@Deprecated
	public QualityDataDAOBean() {
		this(null);
	}

	/**
	 * @return an instance of <code>QualityDataDAO</code>
	 */
	public static QualityDataDAO instance() {
		// Obtained from DAOFactory, so callers get whichever implementation the factory keeps for
		// the interface.
		return DAOFactory.getDAO(QualityDataDAO.class);
	}

	@Override
	public <T extends LutDistinctiveQualityData> Map<LutNumber, T> findNewestLutDistinctiveQualityData(final Class<T> clazz,
			final String hostName, final String monitorDeviceId, final Date before, final LutNumber... lutNumbers) {
		// Holds only LUTs that have data, so a missing key means none was found; no LUT numbers
		// give an empty map, and a repeated number is simply looked up again.
		final Map<LutNumber, T> result = new HashMap<LutNumber, T>();
		for (final LutNumber lutNumber : lutNumbers) {
			// No lower bound is set, so data stamped exactly at the before instant are the first
			// to be left out.
			final T newest = findNewestLutDistinctive(clazz, hostName, monitorDeviceId, lutNumber, null, before);
			if (newest != null) {
				result.put(lutNumber, newest);
			}
		}
		return result;
	}

	@Override
	public <T extends LutDistinctiveQualityData> T findSingleNewestLutDistinctiveQualityData(final Class<T> clazz,
			final String hostName, final String monitorDeviceId, final LutNumber lutNumber) {
		// Neither bound is set, so the newest data of all times is returned, or null.
		return findNewestLutDistinctive(clazz, hostName, monitorDeviceId, lutNumber, null, null);
	}

	/**
	 * @return rows of the {@link GammaModelData} of the LUT and the primary key of its quality data, newest first
	 */
	@Override
	public <T extends LutDistinctiveQualityData> List<Object[]> findSortedGammaModelData(final Class<T> clazz,
			final String hostName, final String monitorDeviceId, final LutNumber lutNumber, final Date date) {
		// Each row holds the GammaModelData at index 0 and the quality data id at index 1; a null
		// date adds no condition, so rows of all dates come back.
		final Query query = new Query("SELECT l.gammaModelData, e.id" + SELECT_BY_HOST_DEVICE_AND_LUT, hostName, monitorDeviceId,
				lutNumber).notAfter(date);
		// Object[].class is the row type, while clazz names the entity queried.
		return doGetResultList(Object[].class, query.ordered(), clazz, query.parameters());
	}

	@Override
	public <T extends QualityData> T findQualityDataByPrimaryKey(final Class<T> clazz, final Long primaryKey) {
		return findByPrimaryKey(clazz, primaryKey);
	}

	@Override
	public <T extends QualityData> T findNewestQualityData(final Class<T> type, final String hostName, final String monitorDeviceId) {
		// Passing null for both dates adds no date condition.
		return findNewestQualityData(type, hostName, monitorDeviceId, null, null);
	}

	@Override
	public <T extends QualityData> T findNewestQualityData(final Class<T> type, final String hostName, final String monitorDeviceId,
			final Date before, final Date since) {
		// With both dates set, the string ends in AND e.date >= :since AND e.date < :before; e.g.
		// since at midnight of one day and before at midnight of the next select exactly that
		// day's data.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_AND_DEVICE, hostName, monitorDeviceId).notBefore(since).before(before);
		// type serves both as the result type and as the entity; first turns an empty result into
		// null.
		return first(doGetResultList(type, query.ordered(), type, 1, 0, query.parameters()));
	}

	@Override
	public Date findNewestQualityDataDate(final Class<? extends QualityData> type, final String hostName, final String monitorDeviceId) {
		final QualityData newest = findNewestQualityData(type, hostName, monitorDeviceId);
		// Null when nothing is stored for this host and monitor.
		return newest == null ? null : newest.getDate();
	}

	@Override
	public Date findNewestLutDistinctiveQualityDataDate(final Class<? extends LutDistinctiveQualityData> type, final String hostName,
			final String monitorDeviceId, final LutNumber lutNumber, final Date before, final Date since) {
		// This method takes before then since, while the helper takes since then before, so the
		// two are passed here in swapped order to land in the right places.
		final LutDistinctiveQualityData newest = findNewestLutDistinctive(type, hostName, monitorDeviceId, lutNumber, since, before);
		return newest == null ? null : newest.getDate();
	}

	/**
	 * @return the date of the newest {@link CalibrationData} of the LUT
	 */
	@Override
	public Date findNewestCalibrationDate(final String hostName, final String monitorDeviceId, final LutNumber lutNumber,
			final Date from, final Date until) {
		// Bounded with notBefore and notAfter, unlike the newest finders that use before, so data
		// stamped exactly at until still count here.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_DEVICE_AND_LUT, hostName, monitorDeviceId, lutNumber).notBefore(from)
				.notAfter(until);
		// The entity is always CalibrationData, whatever other data match the LUT.
		final CalibrationData newest = first(doGetResultList(CalibrationData.class, query.ordered(), CalibrationData.class, 1, 0,
				query.parameters()));
		return newest == null ? null : newest.getDate();
	}

	/**
	 * @return the state of the LUT in the newest quality data of the class, or null if there is none
	 */
	@Override
	public LutState findLutState(final Class<? extends LutDistinctiveQualityData> related, final String hostName,
			final String monitorDeviceId, final LutNumber lutNumber, final Date from, final Date until) {
		// related names the entity queried, but the rows are read as LutDistinctiveQualityData.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_DEVICE_AND_LUT, hostName, monitorDeviceId, lutNumber).notBefore(from)
				.notAfter(until);
		final LutDistinctiveQualityData newest = first(doGetResultList(LutDistinctiveQualityData.class, query.ordered(), related, 1,
				0, query.parameters()));
		if (newest == null) {
			return null;
		}
		// The newest entity can hold several LUTs, so the state is taken from its entry for the
		// requested number; the result is null if getLutQualityData finds none.
		final LutQualityData lutQualityData = newest.getLutQualityData(lutNumber);
		return lutQualityData == null ? null : lutQualityData.getLutState();
	}

	/**
	 * @return the state of the newest quality data of the class, or null if there is none
	 */
	@Override
	public State findQualityDataState(final Class<? extends QualityData> qualityDataType, final String hostName,
			final String monitorDeviceId, final Date from, final Date until) {
		// Same bounds as the LUT finders but without the join, so the state is that of the whole
		// quality data.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_AND_DEVICE, hostName, monitorDeviceId).notBefore(from).notAfter(until);
		final QualityData newest = first(doGetResultList(QualityData.class, query.ordered(), qualityDataType, 1, 0, query.parameters()));
		return newest == null ? null : newest.getState();
	}

	@Override
	public List<String> findMonitorDeviceIds(final Class<? extends QualityData> clazz, final String hostName) {
		// DISTINCT yields each device id once, in no guaranteed order, since no ORDER BY is added.
		return doGetResultList(String.class, "SELECT DISTINCT e.monitorInfo.deviceId FROM %s AS e WHERE e.hostName = :hostName",
				clazz, new QueryParameter("hostName", hostName));
	}

	@Override
	public List<String> getAllPerformedBy() {
		// No host condition: the names come from the data of every host.
		return doGetResultList(String.class, "SELECT DISTINCT e.performedBy FROM %s AS e", QualityData.class);
	}

	@Override
	public List<QualityDataType> getAllQualityDataTypes() {
		// Also taken across all hosts.
		return doGetResultList(QualityDataType.class, "SELECT DISTINCT e.qualityDataType FROM %s AS e", QualityData.class);
	}

	@Override
	public <T extends ConformanceTestReportData> List<T> findAllConformanceTestReportData(final Class<T> reportClass,
			final String hostName, final String monitorDeviceId) {
		// No date bounds: every report of the class for this host and monitor, newest first.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_AND_DEVICE, hostName, monitorDeviceId);
		return doGetResultList(reportClass, query.ordered(), reportClass, query.parameters());
	}

	/**
	 * @return the quick info (id, date, state, type, performed by) of the quality data, or null if there is none
	 */
	@Override
	public QualityDataQuickInfo findQualityDataQuickInfoByPrimaryKey(final Class<? extends QualityData> clazz, final Long primaryKey) {
		// QualityDataQuickInfo receives the row in this column order, so changing the SELECT list
		// changes what it reads.
		final Object[] row = first(doGetResultList(Object[].class,
				"SELECT e.id, e.date, e.state, e.qualityDataType, e.performedBy FROM %s AS e WHERE e.id = :id", clazz,
				new QueryParameter("id", primaryKey)));
		// Null when no entity of the class has this id.
		return row == null ? null : new QualityDataQuickInfo(row);
	}

	@Override
	public List<Long> findAllDinConstancyTestIds(final long monitorInfoID) {
		// The unused finders throw instead of returning empty data, so a new caller fails at its
		// first call rather than working on nothing.
		throw notUsed("findAllDinConstancyTestIds");
	}

	@Override
	public List<DinConstancyTestReportData> findAllDinConstancyTests(final long monitorInfoID) {
		throw notUsed("findAllDinConstancyTests");
	}

	@Override
	public List<SensorItem> findBacklightReserveItems(final String monitorInfoId, final String hostName, final LutNumber lutNumber,
			final Date from, final Date until, final Long currentDinTestId) {
		throw notUsed("findBacklightReserveItems");
	}

	@Override
	public QualityData findByQualityDataQuickInfo(final QualityDataQuickInfo qualityDataQuickInfo) {
		throw notUsed("findByQualityDataQuickInfo");
	}

	@Override
	public Long findDinAcceptanceTestId(final long monitorInfoID) {
		throw notUsed("findDinAcceptanceTestId");
	}

	@Override
	public GammaModelData findGammaModelDataOfLastCalibration(final String monitorID, final String hostName, final LutNumber lut,
			final Date from, final Date until) {
		throw notUsed("findGammaModelDataOfLastCalibration");
	}

	@Override
	public List<Long> findIdsByDateAndDeviceId(final Class<? extends QualityData> clazz, final Date date, final String deviceId) {
		throw notUsed("findIdsByDateAndDeviceId");
	}

	@Override
	public List<Long> findIdsByDateDeviceIdAndHostName(final Class<? extends QualityData> clazz, final Date date,
			final String monitorInfoID, final String hostName) {
		throw notUsed("findIdsByDateDeviceIdAndHostName");
	}

	@Override
	public List<Object[]> findInternalCalibrationSensorData(final String monitorID, final String hostName, final LutNumber lut,
			final Date from, final Date until) {
		throw notUsed("findInternalCalibrationSensorData");
	}

	@Override
	public InternalCalibrationSensorData findInternalCalibrationSensorDataOfLastCalibration(final String monitorID,
			final String hostName, final LutNumber lut, final Date from, final Date until) {
		throw notUsed("findInternalCalibrationSensorDataOfLastCalibration");
	}

	@Override
	public List<SensorItem> findInternalCalibrationSensorItems(final String monitorID, final String hostName,
			final LutNumber lutNumber, final ColorValueMonochrome colorValue, final Date from, final Date until) {
		throw notUsed("findInternalCalibrationSensorItems");
	}

	@Override
	public Map<String, Object> findInternalSensorStabilityData(
			final Class<? extends LutDistinctiveQualityData> lutDistinctiveQualityType, final String monitorInfoID,
			final String hostName, final LutNumber lutNumber, final String colorValueMonochromeName, final Date from,
			final Date until) {
		throw notUsed("findInternalSensorStabilityData");
	}

	@Override
	public List<SensorItem> findInternalStabilitySensorItems(final String deviceID, final String hostName, final LutNumber lut,
			final Date from, final Date until) {
		throw notUsed("findInternalStabilitySensorItems");
	}

	@Override
	public Long findInternalStabilitySensorValueOfLastCalibration(final String deviceID, final String hostName, final LutNumber lut,
			final Date from, final Date until) {
		throw notUsed("findInternalStabilitySensorValueOfLastCalibration");
	}

	@Override
	public <T extends LutDistinctiveQualityData> List<T> findLutDistinctiveQualityData(final Class<T> clazz,
			final String monitorId, final String hostName, final LutNumber lutNumberMin, final Date before, final Date since) {
		throw notUsed("findLutDistinctiveQualityData");
	}

	@Override
	public BacklightLifeTimeData findNewestBacklightLifeTimeData(final String monitorInfoId, final String hostName,
			final LutNumber lutNumber, final long currentDinTestId, final Date before) {
		throw notUsed("findNewestBacklightLifeTimeData");
	}

	@Override
	public QualityDataQuickInfo findNewestQualityDataQuickInfo(final Class<? extends QualityData> qualityDataClass,
			final String monitorInfoId, final String hostName, final LutNumber lutNumber, final Date from, final Date until) {
		throw notUsed("findNewestQualityDataQuickInfo");
	}

	@Override
	public List<QualityDataQuickInfo> findQualityDataQuickInfos(final Map<? extends Enum<?>, Criteria<?>> criterias,
			final int firstResult, final int maxResults) {
		throw notUsed("findQualityDataQuickInfos");
	}

	@Override
	public <T extends MonitorBackupData> List<Object[]> findRelevantMonitorBackupData(final Class<T> clazz,
			final String monitorInfoId) {
		throw notUsed("findRelevantMonitorBackupData");
	}

	@Override
	public List<String> getAllMonitorDescriptions() {
		throw notUsed("getAllMonitorDescriptions");
	}

	@Override
	public long getQualityDataCount(final Map<? extends Enum<?>, Criteria<?>> criterias) {
		throw notUsed("getQualityDataCount");
	}

	@Override
	public Boolean isQualityDataTypeLutDependent(final QualityDataType qualityDataType) {
		throw notUsed("isQualityDataTypeLutDependent");
	}

	/**
	 * The parameters run since then before, the reverse of the public methods that take before
	 * then since.
	 */
	private <T extends LutDistinctiveQualityData> T findNewestLutDistinctive(final Class<T> clazz, final String hostName,
			final String monitorDeviceId, final LutNumber lutNumber, final Date since, final Date before) {
		// The Query constructor calls lutNumber.getValue(), so a null LUT number throws
		// NullPointerException here.
		final Query query = new Query("SELECT e" + SELECT_BY_HOST_DEVICE_AND_LUT, hostName, monitorDeviceId, lutNumber).notBefore(since)
				.before(before);
		return first(doGetResultList(clazz, query.ordered(), clazz, 1, 0, query.parameters()));
	}

	private static <T> T first(final List<T> list) {
		// Callers rely on null for an empty result; a null list would throw NullPointerException.
		return list.isEmpty() ? null : list.get(0);
	}

	private static UnsupportedOperationException notUsed(final String method) {
		// Returns rather than throws, so callers can write throw notUsed(...), which the compiler
		// accepts as the end of a method with a return value; e.g. notUsed("getQualityDataCount")
		// gives QualityDataQAO-style text QualityDataDAO.getQualityDataCount is not used by this
		// application.
		return new UnsupportedOperationException("QualityDataDAO." + method + " is not used by this application");
	}

	/**
	 * A query on one host and monitor, with optional date bounds; the values go in as parameters.
	 */
	private static final class Query {
		private final StringBuilder ejbql;
		/**
		 * Named parameters, so their order in this list does not have to follow their order in the
		 * string.
		 */
		private final List<QueryParameter> parameters = new ArrayList<QueryParameter>();

		Query(final String ejbql, final String hostName, final String monitorDeviceId) {
			this.ejbql = new StringBuilder(ejbql);
			// These names must match :hostName and :deviceId in both templates.
			parameters.add(new QueryParameter("hostName", hostName));
			parameters.add(new QueryParameter("deviceId", monitorDeviceId));
		}

		Query(final String ejbql, final String hostName, final String monitorDeviceId, final LutNumber lutNumber) {
			this(ejbql, hostName, monitorDeviceId);
			// Binds the raw value of the LutNumber, which is matched against l.lutNumber.intValue.
			parameters.add(new QueryParameter("lutNumber", lutNumber.getValue()));
		}

		/**
		 * Each bound has its own parameter name, so a lower and an upper bound can be combined in
		 * one query.
		 */
		Query notBefore(final Date date) {
			return bound("e.date >= :since", "since", date);
		}

		Query before(final Date date) {
			return bound("e.date < :before", "before", date);
		}

		/**
		 * The inclusive counterpart of the exclusive before.
		 */
		Query notAfter(final Date date) {
			return bound("e.date <= :until", "until", date);
		}

		String ordered() {
			// Builds a new string without touching the builder, with the order after every
			// condition, e.g. SELECT e FROM %s AS e WHERE ... AND e.date <= :until ORDER BY e.date
			// DESC.
			return ejbql + " ORDER BY e.date DESC";
		}

		QueryParameter[] parameters() {
			// A fresh array on each call, matching the varargs of doGetResultList.
			return parameters.toArray(new QueryParameter[parameters.size()]);
		}

		private Query bound(final String condition, final String name, final Date date) {
			// A null date adds neither a condition nor a parameter, which is how null comes to
			// mean no bound.
			if (date != null) {
				ejbql.append(" AND ").append(condition);
				parameters.add(new QueryParameter(name, date));
			}
			return this;
		}
	}
}
