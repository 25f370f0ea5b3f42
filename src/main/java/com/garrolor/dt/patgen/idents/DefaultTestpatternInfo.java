package com.garrolor.dt.patgen.idents;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

/**
 * Class that holds generic Testpattern informations which is identified by an {@link TestpatternIdent}.
 *
 */
@Entity
public class DefaultTestpatternInfo extends TestpatternInfo {
	private static final long serialVersionUID = 1L;

	private TestpatternIdent testpatternIdent;

	public DefaultTestpatternInfo(final TestpatternIdent testpatternIdent) {
		this.testpatternIdent = testpatternIdent;
	}

	/**
	 * No-arg constructor for JPA to instantiate the entity. Application code uses the ident
	 * constructor.
	 */
	@Deprecated
	protected DefaultTestpatternInfo() {
		;
	}

	/**
	 * Creates an list of {@link DefaultTestpatternInfo} instances for every {@link TestpatternIdent} contained in the given
	 * {@link TestpatternGroup}.
	 */
	public static List<DefaultTestpatternInfo> createTestpatternInfoList(final TestpatternGroup testpatternGroup) {
		// Presized to the group's ident count. One info is made per array entry, keeping order and
		// repeats.
		final List<DefaultTestpatternInfo> infoList = new ArrayList<DefaultTestpatternInfo>(
				testpatternGroup.getTestpatternIdents().length);

		for (final TestpatternIdent ident : testpatternGroup.getTestpatternIdents()) {
			infoList.add(new DefaultTestpatternInfo(ident));
		}

		return infoList;
	}

	/**
	 * The label is retrieved from the {@link #testpatternIdent}.
	 */
	@Override
	@Transient
	public final String getLabel() {
		if (testpatternIdent == null) {
			return null;
		}

		return testpatternIdent.getLabel();
	}

	/**
	 * Constructs the url where the associated preview can be found.
	 */
	@Transient
	public final String getPreviewUrl() {
		// Unlike getLabel, this needs a non-null ident. For example, BARS gives
		// "/images/testpatternThumbs/BARS.gif".
		return new StringBuilder("/images/testpatternThumbs/").append(testpatternIdent.name()).append(".gif").toString();
	}

	/**
	 * Gets the identifying {@link TestpatternIdent}.
	 */
	@Enumerated(EnumType.STRING)
	public TestpatternIdent getTestpatternIdent() {
		return testpatternIdent;
	}

	@Override
	protected String doGetIdentifier() {
		if (testpatternIdent == null) {
			return null;
		}

		return testpatternIdent.name();
	}

	/**
	 * Setter for JPA property access. The ident is stored by constant name (EnumType.STRING), so
	 * renaming a constant orphans stored rows, while reordering does not.
	 */
	protected void setTestpatternIdent(final TestpatternIdent testpatternIdent) {
		this.testpatternIdent = testpatternIdent;
	}

}
