/*
 * Checks TestpatternFactory against the TestpatternIdent enum and the Testpatterns mapping. Every
 * mapped ident must yield a pattern whose DefaultTestpatternInfo carries the same ident and
 * identifier, and the ident's group decides the package of the created class. Unmapped or null
 * input throws IllegalArgumentException. Patterns compare by ident, whether they were made from an
 * info or from an ident. ColorDepth name lookup is also checked.
 */
package com.garrolor.dt.patgen.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternGroup;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How test patterns are made from their idents and infos, and how they compare.
 */
class TestpatternFactoryTest {

	@Test
	void everyMappedIdentMakesAPatternOfThatIdent() {
		// Counts only the idents actually checked, so the loop cannot pass without doing anything.
		int mapped = 0;
		for (final TestpatternIdent ident : TestpatternIdent.values()) {
			// DATA needs its data, MEASURE is drawn by the plain square.
			if (!Testpatterns.isTestpatternMapped(ident) || ident == TestpatternIdent.DATA
					|| ident == TestpatternIdent.MEASURE) {
				continue;
			}
			mapped++;
			final Testpattern testpattern = TestpatternFactory.createTestpattern(ident);
			// The cast requires every factory pattern to carry a DefaultTestpatternInfo. Any other
			// info type fails here with ClassCastException.
			final DefaultTestpatternInfo info = (DefaultTestpatternInfo) testpattern.getTestpatternInfo();
			assertEquals(ident, info.getTestpatternIdent(), "pattern made for " + ident);
			// The identifier is the enum constant's name, so GRAY has the identifier "GRAY".
			assertEquals(ident.name(), info.getIdentifier());
			final String pkg = testpattern.getClass().getPackage().getName();
			// TG18_ patterns must come from the aapm package. startsWith also accepts its
			// subpackages.
			if (ident.name().startsWith("TG18_")) {
				assertTrue(pkg.startsWith("com.garrolor.dt.patgen.testpattern.aapm"), ident + " in " + pkg);
			}
		}
		// More than 100 idents must have been checked.
		assertTrue(mapped > 100);
		for (final TestpatternIdent ident : TestpatternGroup.DIN.getTestpatternIdents()) {
			// DIN patterns must sit in exactly the din package, not in a subpackage.
			assertEquals("com.garrolor.dt.patgen.testpattern.din",
					TestpatternFactory.createTestpattern(ident).getClass().getPackage().getName(), ident.name());
		}

		assertFalse(Testpatterns.isTestpatternMapped(TestpatternIdent.CROSS));
		assertThrows(IllegalArgumentException.class, () -> TestpatternFactory.createTestpattern(TestpatternIdent.CROSS));
		// The cast selects the TestpatternInfo overload for null. A null info is rejected with the
		// same exception as an unmapped ident.
		assertThrows(IllegalArgumentException.class,
				() -> TestpatternFactory.createTestpattern((com.garrolor.dt.patgen.idents.TestpatternInfo) null));
	}

	@Test
	void infosIdentifyPatternsByIdent() {
		final List<DefaultTestpatternInfo> din = DefaultTestpatternInfo.createTestpatternInfoList(TestpatternGroup.DIN);
		// The DIN group yields five infos in group order, with SMPTE first.
		assertEquals(5, din.size());
		assertEquals(TestpatternIdent.SMPTE, din.get(0).getTestpatternIdent());
		assertEquals("/images/testpatternThumbs/SMPTE.gif", din.get(0).getPreviewUrl());
		assertEquals("testpattern.GRAY", TestpatternIdent.GRAY.getLabelId());
		assertEquals("testpatternGroup.DIN", TestpatternGroup.DIN.getMessageId());

		// Two infos of one ident are value equal although they are distinct entities.
		final DefaultTestpatternInfo gray = new DefaultTestpatternInfo(TestpatternIdent.GRAY);
		assertTrue(gray.valueEquals(new DefaultTestpatternInfo(TestpatternIdent.GRAY)));
		assertFalse(gray.valueEquals(new DefaultTestpatternInfo(TestpatternIdent.SMPTE)));

		// Patterns made from an info are equal to those made from the ident, others are not.
		final Testpattern fromInfo = TestpatternFactory.createTestpattern(gray);
		final Testpattern fromIdent = TestpatternFactory.createTestpattern(TestpatternIdent.GRAY);
		// Equal patterns must also have equal hash codes, so a pattern made from an info and one
		// made from its ident match in hashed collections.
		assertEquals(fromIdent, fromInfo);
		assertEquals(fromIdent.hashCode(), fromInfo.hashCode());
		// A clone stays equal to the pattern it came from.
		assertEquals(fromIdent, fromIdent.clone());
		assertNotEquals(TestpatternFactory.createTestpattern(TestpatternIdent.TG18_LN_01),
				TestpatternFactory.createTestpattern(TestpatternIdent.TG18_LN_02));
	}

	@Test
	void colorDepthsAreFoundByTheirNames() {
		assertEquals(ColorDepth._8BIT, ColorDepth.fromName("8 Bit"));
		// "10 Bit" resolves to the _10BIT_B1B0 constant.
		assertEquals(ColorDepth._10BIT_B1B0, ColorDepth.fromName("10 Bit"));
		// The lookup is case sensitive: "8 bit" with a lower-case b yields null rather than an
		// exception.
		assertNull(ColorDepth.fromName("8 bit"));
	}
}
