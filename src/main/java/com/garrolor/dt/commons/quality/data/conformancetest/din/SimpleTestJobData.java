package com.garrolor.dt.commons.quality.data.conformancetest.din;

import com.garrolor.dt.commons.quality.data.conformancetest.api.ConformanceTestJobResultValue;

import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * Simple Data class for conformance test jobs which have no real measurement data to store. All
 * information is contained in the results value and the associated evaluation result string.
 * 
 * 
 */
@Entity
public class SimpleTestJobData extends DinConformanceTestJobData {

	private static final long serialVersionUID = 1L;

	private ConformanceTestJobResultValue resultValue;
	private String userComment;

	// serializable bean
	// constructor
	public SimpleTestJobData() {
		// intentionally empty
	}

	/**
	 * Create a new SimpleTestJobData object.
	 * 
	 * @param jobIdent The associated job ident.  
	 */
	public SimpleTestJobData(DinJobIdent jobIdent) {
		super(jobIdent);

	}

	@Override
	@Transient
	public String getResultString(Locale locale) {
		String result = this.getResultValueString(locale);
		// The comment is appended only when it is non-null and non-empty, and it is escaped
		// because the result is HTML.
		if ((this.getUserComment() != null) && !this.getUserComment().equals(""))
			result += "<br/>" + escapeHtml(this.getUserComment());

		return result;
	}

	/**
	 * Same escaping as in ReplacementMeasurementDeviceJobData. Null input returns null.
	 */
	private static String escapeHtml(String text) {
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
	 * Stored by enum name, so renaming a constant breaks existing rows. Returns null until a
	 * result is set.
	 */
	@Override
	@Enumerated(EnumType.STRING)
	public ConformanceTestJobResultValue getResultValue() {
		return this.resultValue;
	}

	/**
	 * Mapped as a large object so the comment length is not limited by a column size.
	 */
	@Lob
	public String getUserComment() {
		return this.userComment;
	}

	public void setResultValue(ConformanceTestJobResultValue result) {
		this.resultValue = result;
	}

	/**
	 * sets the result of the test.
	 * 
	 * @param result
	 *            true for {@link ConformanceTestJobResultValue#PASSED}, false for
	 *            {@link ConformanceTestJobResultValue#FAILED}.
	 */
	public final void setTestPassed(boolean result) {
		// Converts the boolean into the stored enum value. No other result value is set here.
		if (result)
			this.setResultValue(ConformanceTestJobResultValue.PASSED);
		else
			this.setResultValue(ConformanceTestJobResultValue.FAILED);
	}

	/**
	 * sets an additional comment for this job.
	 * 
	 * @param userComment
	 *            the comment
	 */
	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}
