package com.garrolor.dt.commons.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.io.FileBlob;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The query rules of the DAO layer, on an untyped DAO whose database answers with given rows.
 */
class DaoQueryRulesTest {

	/** Records each query and answers with the rows set beforehand. */
	private static final class RecordingDAO extends AbstractUntypedDAO {
		final List<String> queries = new ArrayList<>();
		final List<List<QueryParameter>> parameters = new ArrayList<>();
		final List<Integer> maxResults = new ArrayList<>();
		List<?> rows = Collections.emptyList();
		Object foundByKey;

		@Override
		protected List<?> doGetResultList(final String ejbql, final Integer max, final Integer offset,
				final QueryParameter... params) {
			queries.add(ejbql);
			parameters.add(Arrays.asList(params));
			maxResults.add(max);
			return rows;
		}

		@Override
		protected Object doFindByPrimaryKey(final Class entityBaseClass, final Object primaryKey) {
			return foundByKey;
		}

		@Override
		protected Object doGetManagedEntity(final Object entity) {
			return entity;
		}

		@Override
		protected Object doMerge(final Object entity) {
			return entity;
		}

		@Override
		protected int executeUpdate(final String ejbql, final QueryParameter... params) {
			queries.add(ejbql);
			return 0;
		}

		@Override
		protected void removeWithOneTransaction(final Collection<?> entities) {
		}

		@Override
		public void clear() {
		}

		@Override
		public void flush() {
		}

		@Override
		public void refresh(final Object entity) {
		}

		@Override
		public void remove(final Object entity) {
		}

		@Override
		public <T> T execute(final boolean transactional, final DAOAction<T> dataAction) {
			return dataAction.perform(null);
		}

		@Override
		public <T> T execute(final DAOAction<T> dataAction) {
			return dataAction.perform(null);
		}
	}

	private static Object value(final List<QueryParameter> params, final String name) {
		for (final QueryParameter param : params) {
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		throw new AssertionError("no parameter " + name + " in " + params);
	}

	@Test
	void theEntityNameGoesInPlaceOfExactlyOnePlaceholder() {
		final RecordingDAO dao = new RecordingDAO();
		dao.findAll(FileBlob.class);
		assertEquals("SELECT e FROM FileBlob AS e", dao.queries.get(0));
		assertThrows(IllegalArgumentException.class, () -> dao.executeUpdate("DELETE FROM FileBlob", FileBlob.class));
		assertThrows(IllegalArgumentException.class,
				() -> dao.getResultList(Object.class, "SELECT e FROM %s AS e, %s AS f", FileBlob.class));
	}

	@Test
	void aSingleResultMustBeExactlyOneRow() {
		final RecordingDAO dao = new RecordingDAO();
		final Object row = new Object();
		dao.rows = Collections.singletonList(row);
		assertSame(row, dao.getSingleResult(Object.class, "SELECT e FROM %s AS e", FileBlob.class));
		// Two rows are enough to see that the result is not unique.
		assertEquals(Integer.valueOf(2), dao.maxResults.get(0));

		dao.rows = Collections.emptyList();
		final NoResultException none = assertThrows(NoResultException.class,
				() -> dao.getSingleResult(Object.class, "SELECT e FROM %s AS e", FileBlob.class));
		// callers catch the JPA type
		assertTrue(none instanceof javax.persistence.NoResultException);
		dao.rows = Arrays.asList(row, row);
		assertThrows(javax.persistence.NonUniqueResultException.class,
				() -> dao.getSingleResult(Object.class, "SELECT e FROM %s AS e", FileBlob.class));
	}

	@Test
	void aPrimaryKeyIsLookedUpByTheIdPropertyAndMayBeMissing() {
		final RecordingDAO dao = new RecordingDAO();
		assertNull(dao.findByPrimaryKey(FileBlob.class, Long.valueOf(42)));
		assertEquals("SELECT e FROM FileBlob AS e WHERE e.id=:primaryKey", dao.queries.get(0));
		assertEquals(42L, value(dao.parameters.get(0), "primaryKey"));

		// A key of another type than the id falls back to the direct lookup.
		final Object found = new Object();
		dao.foundByKey = found;
		assertSame(found, dao.findByPrimaryKey(Object.class, "42"));
	}

	@Test
	void qualityDataIsSelectedByTheHostAndMonitorTheCallersPass() {
		final RecordingDAO dao = new RecordingDAO();
		final QualityDataDAOBean qualityDataDAO = new QualityDataDAOBean(dao);
		// as MonitorManagerBean asks for the calibration of a monitor on this host
		assertNull(qualityDataDAO.findNewestQualityData(CalibrationData.class, "thisHost", "monitor-1"));
		final List<QueryParameter> params = dao.parameters.get(0);
		assertEquals("thisHost", value(params, "hostName"));
		assertEquals("monitor-1", value(params, "deviceId"));
		assertTrue(dao.queries.get(0).startsWith("SELECT e FROM CalibrationData AS e WHERE e.hostName = :hostName"));
		assertTrue(dao.queries.get(0).endsWith("ORDER BY e.date DESC"));
	}
}
