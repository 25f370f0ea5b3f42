/*
 * Records one set of replacement measurements per measurement device for a reference-measurements
 * job, persisted as an ordered collection and shown as an HTML summary. Entries are added through
 * addReplacementMeasurements, which skips any entry whose device info matches one already held.
 * The list is created on first use by its getter, so adding, rendering and iterating all go
 * through that getter rather than the field.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.Transient;
import javax.persistence.OneToMany;

import org.hibernate.annotations.IndexColumn;

@Entity
public class ReplacementMeasurementDeviceJobData extends DinConformanceTestJobData {

	private static final long serialVersionUID = 1L;
	private List<ReplacementMeasurements> replacementMeasurementsList;

	/**
	 * 
	 * Creates a {@link ReplacementMeasurementDeviceJobData}. 
	 * 
	 */
	public ReplacementMeasurementDeviceJobData() {
		super(DinJobIdent.REFERENCE_MEASUREMENTS);
	}

	/**
	 * Adds the given measurements unless measurements of the same measurement device are already
	 * contained; in that case an error is logged.
	 * 
	 * @param replacementMeasurements
	 *            the measurements to add
	 */
	public final void addReplacementMeasurements(ReplacementMeasurements replacementMeasurements) {
		
		// Duplicates are found by comparing device info with valueEquals, not by object identity,
		// so a new object for an already listed device is still rejected.
		for (final ReplacementMeasurements rm : this.getReplacementMeasurementsList()) {
			if (rm.getMeasurementDeviceInfo().valueEquals(
					replacementMeasurements.getMeasurementDeviceInfo())) {
				LogHelper
						.error(
								this,
								"An attempt was made to add the same ReplacementMeasurements twice!\nThis should not happen under normal conditions. Probably the browser buttons have been used for navigation.");
				return;
			}
		}
		this.getReplacementMeasurementsList().add(replacementMeasurements);
	}

	/**
	 * Cascading all operations with eager fetching saves and loads the entries together with the
	 * job, and the index column keeps their list order.
	 */
	@OneToMany(cascade = { javax.persistence.CascadeType.ALL }, fetch = javax.persistence.FetchType.EAGER)
	@IndexColumn(name = ("index"))
	public List<ReplacementMeasurements> getReplacementMeasurementsList() {
		// Callers never get null here; a list set to null through the setter is replaced by a new
		// empty one on the next call.
		if (this.replacementMeasurementsList == null)
			this.replacementMeasurementsList = new ArrayList<ReplacementMeasurements>();
		return this.replacementMeasurementsList;
	}

	@Override
	@Transient
	public final String getResultString(Locale locale) {
		// With no entries, only the localized no-measurements message is returned.
		if (this.getReplacementMeasurementsList().isEmpty())
			return MessageFormat.getMessage(locale,
					"conformanceTest.referenceMeasurements.noMeasurements", (Object) null);

		String result = MessageFormat.getMessage(locale,
				"conformanceTest.referenceMeasurements.measurementsExist")
				+ "<br/>";

		// Each device adds its name and its labelled serial number, each ending in a line break;
		// device strings are escaped because the result is HTML, while the localized messages are
		// not.
		for (final ReplacementMeasurements measurementInfo : this.getReplacementMeasurementsList()) {
			result += escapeHtml(measurementInfo.getMeasurementDeviceInfo().getDeviceName()) + "<br/>"
					+ MessageFormat.getMessage(locale, "conformanceTest.referenceMeasurements.serialNumber")
					+ " "
					+ escapeHtml(measurementInfo.getMeasurementDeviceInfo().getSerialNumberString()) + "<br/>";
		}
		return result;
	}

	/**
	 * Replaces the five HTML-special characters with entities, for example "A&B" becomes
	 * "A&amp;B". Null input returns null.
	 */
	private static String escapeHtml(String text) {
		// A null result here is appended by the string concatenation above as the text "null".
		if (text == null)
			return null;
		final StringBuilder sb = new StringBuilder(text.length());
		for (final char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * No entries are checked, so an empty list also passes.
	 */
	@Override
	@Transient
	public final ConformanceTestJobResultValue getResultValue() {
		// reference measurements are always report only
		return ConformanceTestJobResultValue.PASSED;
	}

	protected void setReplacementMeasurementsList(
			List<ReplacementMeasurements> replacementMeasurementsList) {
		this.replacementMeasurementsList = replacementMeasurementsList;
	}
}
