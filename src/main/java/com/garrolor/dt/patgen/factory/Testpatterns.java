/*
 * Keeps a static table that maps each TestpatternIdent constant to the Testpattern class that
 * draws it, and builds pattern objects from that table on request. The static initializer fills
 * the map once, when the class is initialized, so it is complete before any static method here can
 * run. After that, the shown code only reads the map. createTestpatternFromInfo takes the ident
 * out of a DefaultTestpatternInfo and hands it to createTestpattern. createTestpattern looks up
 * the class and passes it to ObjectFactory.createObject. isTestpatternMapped answers the same
 * lookup without throwing, so callers can test an ident before asking for a pattern.
 */
package com.garrolor.dt.patgen.factory;

import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.AdcAdjustmenTPVarColor;
import com.garrolor.dt.patgen.testpattern.AdcAdjustmentTP1280x1024;
import com.garrolor.dt.patgen.testpattern.Briggs;
import com.garrolor.dt.patgen.testpattern.CorrectionSquare;
import com.garrolor.dt.patgen.testpattern.DataTestpattern;
import com.garrolor.dt.patgen.testpattern.FlatBlackField;
import com.garrolor.dt.patgen.testpattern.FlatBlueField;
import com.garrolor.dt.patgen.testpattern.FlatGray50Field;
import com.garrolor.dt.patgen.testpattern.FlatGreenField;
import com.garrolor.dt.patgen.testpattern.FlatRedField;
import com.garrolor.dt.patgen.testpattern.FlatWhiteField;
import com.garrolor.dt.patgen.testpattern.ForceMode;
import com.garrolor.dt.patgen.testpattern.Grid;
import com.garrolor.dt.patgen.testpattern.LfsrColor50PercentSplitTestpattern;
import com.garrolor.dt.patgen.testpattern.LfsrColorSinglePixelTestpattern;
import com.garrolor.dt.patgen.testpattern.LfsrColorTestpattern;
import com.garrolor.dt.patgen.testpattern.LfsrMonochrome50PercentSplitTestpattern;
import com.garrolor.dt.patgen.testpattern.LfsrMonochromeTestpattern;
import com.garrolor.dt.patgen.testpattern.SquareFg0Bg20;
import com.garrolor.dt.patgen.testpattern.SquareFg100Bg20;
import com.garrolor.dt.patgen.testpattern.Tp16GrayBars;
import com.garrolor.dt.patgen.testpattern.Tp2PixelOnOff;
import com.garrolor.dt.patgen.testpattern.TpAstigmatism;
import com.garrolor.dt.patgen.testpattern.TpBars;
import com.garrolor.dt.patgen.testpattern.TpColorConnection;
import com.garrolor.dt.patgen.testpattern.TpColorTriangle;
import com.garrolor.dt.patgen.testpattern.TpDoubleGrayRamp;
import com.garrolor.dt.patgen.testpattern.TpDynamicFocus;
import com.garrolor.dt.patgen.testpattern.TpGrayRamp;
import com.garrolor.dt.patgen.testpattern.TpGrayRampStar;
import com.garrolor.dt.patgen.testpattern.TpMessage;
import com.garrolor.dt.patgen.testpattern.TpPixelOnOff;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.patgen.testpattern.TpStaticFocus;
import com.garrolor.dt.patgen.testpattern.TpVerilum;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_AD;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_AFC;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical.TG18_CH;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical.TG18_KN;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical.TG18_MM1;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Anatomical.TG18_MM2;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_BR;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_CT;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_CX;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_15;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_20;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_25;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_3;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_30;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_5;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r.TG18_GA_8;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x.TG18_GQ;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x.TG18_GQB;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x.TG18_GQN;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Gx.TG18_GN;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_Gx.TG18_GV;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_1;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_11;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_12;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_13;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_14;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_15;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_16;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_17;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_18;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_2;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_3;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_4;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_5;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_6;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_7;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_8;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n.TG18_LN_9;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPH_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPH_50;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPH_89;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPV_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPV_50;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p.TG18_LPV_89;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p.TG18_NS_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p.TG18_NS_50;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_NS_p.TG18_NS_89;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_OIQ;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_PQC;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_PX;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_QC;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RH_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RH_50;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RH_89;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RV_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RV_50;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_R_p.TG18_RV_89;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_UNL_p.TG18_UNL_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_UNL_p.TG18_UNL_80;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_UN_p.TG18_UN_10;
import com.garrolor.dt.patgen.testpattern.aapm.TG18_UN_p.TG18_UN_80;
import com.garrolor.dt.patgen.testpattern.din.TpGeometry;
import com.garrolor.dt.patgen.testpattern.din.TpGray;
import com.garrolor.dt.patgen.testpattern.din.TpLuminanceUniformityCheck;
import com.garrolor.dt.patgen.testpattern.din.TpResolution;
import com.garrolor.dt.patgen.testpattern.din.TpSMPTE;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates Testpatterns from Information or Initialisation-Data
 */
public final class Testpatterns {
    /**
     * The private constructor blocks instances, so every use goes through the static methods and
     * the shared static map.
     */
    private Testpatterns() {
    }

    /** Map to store Relation between Testpattern and Testpatternclass */
    private static Map<TestpatternIdent, Class<? extends Testpattern>> patternMap = new HashMap<>();

    static {
        ///////////////////////////////////////ANATOMICAL AAPM//////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_CH, TG18_CH.class);
        // These anatomical classes are nested types of TG18_Anatomical, as the imports show. Each
        // entry stores a class literal, not an object, so no pattern is built until
        // createTestpattern asks for one.
        patternMap.put(TestpatternIdent.TG18_MM1, TG18_MM1.class);
        patternMap.put(TestpatternIdent.TG18_KN, TG18_KN.class);
        patternMap.put(TestpatternIdent.TG18_MM2, TG18_MM2.class);

        ///////////////////////////////////////AAPM//////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_AD, TG18_AD.class);
        // HashMap.put replaces the value of a key that is already present. A constant entered
        // twice anywhere in this block would keep only its last class, with no error.
        patternMap.put(TestpatternIdent.TG18_AFC, TG18_AFC.class);
        patternMap.put(TestpatternIdent.TG18_BR, TG18_BR.class);
        patternMap.put(TestpatternIdent.TG18_CT, TG18_CT.class);
        patternMap.put(TestpatternIdent.TG18_CX, TG18_CX.class);
        patternMap.put(TestpatternIdent.TG18_PQC, TG18_PQC.class);
        patternMap.put(TestpatternIdent.TG18_PX, TG18_PX.class);
        patternMap.put(TestpatternIdent.TG18_QC, TG18_QC.class);

        ///////////////////////////////////////AAPM GRAY//////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_GA_10, TG18_GA_10.class);
        // The grouping banners are for readers only. A HashMap keeps no insertion order, so code
        // that iterates the map cannot rely on this sequence.
        patternMap.put(TestpatternIdent.TG18_GA_15, TG18_GA_15.class);
        patternMap.put(TestpatternIdent.TG18_GA_20, TG18_GA_20.class);
        patternMap.put(TestpatternIdent.TG18_GA_25, TG18_GA_25.class);
        patternMap.put(TestpatternIdent.TG18_GA_30, TG18_GA_30.class);
        // The key is zero-padded while the class name is not: TG18_GA_05 maps to TG18_GA_5, and
        // TG18_GA_08 below maps to TG18_GA_8. Renaming either side means editing this pairing by
        // hand.
        patternMap.put(TestpatternIdent.TG18_GA_05, TG18_GA_5.class);
        patternMap.put(TestpatternIdent.TG18_GA_08, TG18_GA_8.class);
        // The three GQ variants are nested in TG18_GQ_x, and GN and GV below are nested in
        // TG18_Gx. Only the key side decides which ident reaches which class.
        patternMap.put(TestpatternIdent.TG18_GQ, TG18_GQ.class);
        patternMap.put(TestpatternIdent.TG18_GQB, TG18_GQB.class);
        patternMap.put(TestpatternIdent.TG18_GQN, TG18_GQN.class);
        patternMap.put(TestpatternIdent.TG18_GN, TG18_GN.class);
        patternMap.put(TestpatternIdent.TG18_GV, TG18_GV.class);

        ///////////////////////////////////////AAPM LN//////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_LN_01, TG18_LN_1.class);
        // The same padding rule holds here: keys 01 to 09 map to classes 1 to 9, so TG18_LN_02
        // yields TG18_LN_2. From 10 upward the key and class suffixes match.
        patternMap.put(TestpatternIdent.TG18_LN_02, TG18_LN_2.class);
        patternMap.put(TestpatternIdent.TG18_LN_03, TG18_LN_3.class);
        patternMap.put(TestpatternIdent.TG18_LN_04, TG18_LN_4.class);
        patternMap.put(TestpatternIdent.TG18_LN_05, TG18_LN_5.class);
        patternMap.put(TestpatternIdent.TG18_LN_06, TG18_LN_6.class);
        patternMap.put(TestpatternIdent.TG18_LN_07, TG18_LN_7.class);
        patternMap.put(TestpatternIdent.TG18_LN_08, TG18_LN_8.class);
        patternMap.put(TestpatternIdent.TG18_LN_09, TG18_LN_9.class);
        // These entries are where the numbers stop needing a pad. TG18_LN_10 through TG18_LN_18
        // carry identical suffixes on key and class.
        patternMap.put(TestpatternIdent.TG18_LN_10, TG18_LN_10.class);
        patternMap.put(TestpatternIdent.TG18_LN_11, TG18_LN_11.class);
        patternMap.put(TestpatternIdent.TG18_LN_12, TG18_LN_12.class);
        patternMap.put(TestpatternIdent.TG18_LN_13, TG18_LN_13.class);
        patternMap.put(TestpatternIdent.TG18_LN_14, TG18_LN_14.class);
        patternMap.put(TestpatternIdent.TG18_LN_15, TG18_LN_15.class);
        patternMap.put(TestpatternIdent.TG18_LN_16, TG18_LN_16.class);
        patternMap.put(TestpatternIdent.TG18_LN_17, TG18_LN_17.class);
        patternMap.put(TestpatternIdent.TG18_LN_18, TG18_LN_18.class);

        ///////////////////////////////////////AAPM LP/////////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_LPH_10, TG18_LPH_10.class);
        // The line-pair set comes in H and V forms, each with suffixes 10, 50 and 89. Key and
        // class share the suffix, so a mismatched line stands out when compared side by side.
        patternMap.put(TestpatternIdent.TG18_LPH_50, TG18_LPH_50.class);
        patternMap.put(TestpatternIdent.TG18_LPH_89, TG18_LPH_89.class);
        patternMap.put(TestpatternIdent.TG18_LPV_10, TG18_LPV_10.class);
        patternMap.put(TestpatternIdent.TG18_LPV_50, TG18_LPV_50.class);
        patternMap.put(TestpatternIdent.TG18_LPV_89, TG18_LPV_89.class);

        ///////////////////////////////////////AAPM NS/////////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_NS_10, TG18_NS_10.class);
        // NS uses the same three suffixes as LP and R, each mapped one-to-one to a class of that
        // suffix.
        patternMap.put(TestpatternIdent.TG18_NS_50, TG18_NS_50.class);
        patternMap.put(TestpatternIdent.TG18_NS_89, TG18_NS_89.class);

        ///////////////////////////////////////AAPM R//////////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_RH_10, TG18_RH_10.class);
        patternMap.put(TestpatternIdent.TG18_RH_50, TG18_RH_50.class);
        patternMap.put(TestpatternIdent.TG18_RH_89, TG18_RH_89.class);
        patternMap.put(TestpatternIdent.TG18_RV_10, TG18_RV_10.class);
        patternMap.put(TestpatternIdent.TG18_RV_50, TG18_RV_50.class);
        patternMap.put(TestpatternIdent.TG18_RV_89, TG18_RV_89.class);

        ///////////////////////////////////////AAPM UN//////////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_UN_10, TG18_UN_10.class);
        // UN and UNL use suffixes 10 and 80 instead of the 10, 50, 89 set used by LP, NS and R.
        patternMap.put(TestpatternIdent.TG18_UN_80, TG18_UN_80.class);
        patternMap.put(TestpatternIdent.TG18_UNL_10, TG18_UNL_10.class);
        patternMap.put(TestpatternIdent.TG18_UNL_80, TG18_UNL_80.class);

        ///////////////////////////////////////GENERAL//////////////////////////////////////
        patternMap.put(TestpatternIdent.ASTIGMATISM, TpAstigmatism.class);
        patternMap.put(TestpatternIdent.BARS, TpBars.class);
        patternMap.put(TestpatternIdent.BRIGGS, Briggs.class);
        patternMap.put(TestpatternIdent.COLORCONNECTION, TpColorConnection.class);
        patternMap.put(TestpatternIdent.DYNAMICFOCUS, TpDynamicFocus.class);
        // GEOMETRY, LUMINANCE_UNIFORMITY_CHECK, GRAY, RESOLUTION and SMPTE come from the din
        // package, though they sit under the GENERAL banner.
        patternMap.put(TestpatternIdent.GEOMETRY, TpGeometry.class);
        patternMap.put(TestpatternIdent.LUMINANCE_UNIFORMITY_CHECK, TpLuminanceUniformityCheck.class);
        patternMap.put(TestpatternIdent.GRAY, TpGray.class);
        patternMap.put(TestpatternIdent.GRAYBARS, Tp16GrayBars.class);
        patternMap.put(TestpatternIdent.GRAYRAMP, TpGrayRamp.class);
        patternMap.put(TestpatternIdent.DOUBLEGRAYRAMP, TpDoubleGrayRamp.class);
        patternMap.put(TestpatternIdent.GRAYRAMP_STAR, TpGrayRampStar.class);
        patternMap.put(TestpatternIdent.GRID, Grid.class);
        // MEASURE and SQUARE, below, both map to TpSquare. Either ident makes createTestpattern
        // produce a TpSquare, and isTestpatternMapped returns true for both.
        patternMap.put(TestpatternIdent.MEASURE, TpSquare.class);
        patternMap.put(TestpatternIdent.MESSAGE, TpMessage.class);
        patternMap.put(TestpatternIdent.RESOLUTION, TpResolution.class);
        patternMap.put(TestpatternIdent.SMPTE, TpSMPTE.class);
        patternMap.put(TestpatternIdent.SQUARE, TpSquare.class);
        patternMap.put(TestpatternIdent.STATICFOCUS, TpStaticFocus.class);
        patternMap.put(TestpatternIdent.VERILUM, TpVerilum.class);
        patternMap.put(TestpatternIdent.TP_TRIANGLE, TpColorTriangle.class);

        //// Flat
        patternMap.put(TestpatternIdent.FLATWHITEFIELD, FlatWhiteField.class);
        // Each flat-field constant has its own class rather than one class with a color setting.
        // Adding a new flat color therefore needs both a new class and a new entry here.
        patternMap.put(TestpatternIdent.FLATBLACKFIELD, FlatBlackField.class);
        patternMap.put(TestpatternIdent.FLATGRAY50FIELD, FlatGray50Field.class);
        patternMap.put(TestpatternIdent.FLATREDFIELD, FlatRedField.class);
        patternMap.put(TestpatternIdent.FLATGREENFIELD, FlatGreenField.class);
        patternMap.put(TestpatternIdent.FLATBLUEFIELD, FlatBlueField.class);

        // Force
        patternMap.put(TestpatternIdent.FORCEMODE, ForceMode.class);

        // Special
        patternMap.put(TestpatternIdent.ADCADJUSTLCD, AdcAdjustmentTP1280x1024.class);
        // The special patterns are keyed like all others. The map does not distinguish them, so
        // the same lookup and creation path applies.
        patternMap.put(TestpatternIdent.ADCADJUSTMENTVARCOLOR, AdcAdjustmenTPVarColor.class);
        patternMap.put(TestpatternIdent.CORRECTIONSQUARE, CorrectionSquare.class);
        // DATA maps to DataTestpattern. Any data that class needs cannot come through this path,
        // since only the class is passed on when an instance is created.
        patternMap.put(TestpatternIdent.DATA, DataTestpattern.class);

        ///////////////////////////////////////MISC//////////////////////////////////////

        patternMap.put(TestpatternIdent.TG18_GA_03, TG18_GA_3.class);

        ///////////////////////////////////////LFSR TESTPATTERNS//////////////////////////////////////
        patternMap.put(TestpatternIdent.LFSR_COLOR, LfsrColorTestpattern.class);
        // The five LFSR entries each bind a distinct ident to a distinct class. Removing one makes
        // createTestpattern throw IllegalArgumentException for that ident.
        patternMap.put(TestpatternIdent.LFSR_COLOR_50_SPLIT, LfsrColor50PercentSplitTestpattern.class);
        patternMap.put(TestpatternIdent.LFSR_COLOR_SINGLE_PIXEL, LfsrColorSinglePixelTestpattern.class);
        patternMap.put(TestpatternIdent.LFSR_MONOCHROME, LfsrMonochromeTestpattern.class);
        patternMap.put(TestpatternIdent.LFSR_MONOCHROME_50_SPLIT, LfsrMonochrome50PercentSplitTestpattern.class);

        ///////////////////////////////////////COLORED FOREGROUND SQUARES ON GRAY BACKGROUND//////////////////////////////////////
        patternMap.put(TestpatternIdent.SQUARE_100_20, SquareFg100Bg20.class);
        // The key numbers match the class name numbers: SQUARE_100_20 maps to SquareFg100Bg20, and
        // SQUARE_0_20 maps to SquareFg0Bg20.
        patternMap.put(TestpatternIdent.SQUARE_0_20, SquareFg0Bg20.class);

        ///////////////////////////////////////HORIZONTAL ON/OFF PIXEL PATTERNS//////////////////////////////////////
        patternMap.put(TestpatternIdent.PIXEL_ON_OFF_HORIZONTAL, TpPixelOnOff.class);
        // The single-pixel and two-pixel on/off patterns each get their own ident and class.
        patternMap.put(TestpatternIdent.PIXEL_2_ON_OFF_HORIZONTAL, Tp2PixelOnOff.class);

        ///////////////////////////////////////OIQ TESTPATTERN - TG18-OIQ//////////////////////////////////////
        patternMap.put(TestpatternIdent.TG18_OIQ, TG18_OIQ.class);
    }

    /**
     * creates the wanted Testpattern
     * @param testpatternInfo the <code>TestpatternInfo</code> contains information about the wanted testpattern
     * @return the created Testpattern
     */
    public static Testpattern createTestpatternFromInfo(DefaultTestpatternInfo testpatternInfo) {
        // Only the ident is read from the info object, so any other data it carries has no effect
        // on the result. A null testpatternInfo throws NullPointerException at this call, before
        // any lookup.
        return createTestpattern(testpatternInfo.getTestpatternIdent());
    }

    /**
     * Creates a testpattern based on the testpatternIdent
     * @param testpatternIdent the identifier that represents a testpattern
     * @return the new instance of the testpattern
     * @throws IllegalArgumentException if the testpatternIdent is not mapped to a Testpattern class
     */
    public static Testpattern createTestpattern(TestpatternIdent testpatternIdent) {
        // The lookup returns null both for a constant with no entry and for a null ident, since
        // HashMap accepts a null key and no null key is stored here.
        Class<? extends Testpattern> testPatternClass = patternMap.get(testpatternIdent);
        // Every value put into the map is a class literal, so a null result here always means the
        // ident has no entry.
        if (testPatternClass != null) {
            // The class goes to ObjectFactory.createObject, and its result is returned unchanged.
            // Nothing here catches exceptions, so any failure it raises reaches the caller.
            return ObjectFactory.createObject(testPatternClass);
        }
        // The message uses the constant's name() so the unmapped ident appears in the exception
        // text. If testpatternIdent is null, calling name() throws NullPointerException instead of
        // the IllegalArgumentException.
        throw new IllegalArgumentException(
                String.format("TestpatternInfo not mapped to Testpattern-Class: %s", testpatternIdent.name()));
    }

    /**
     * determines if the particular testpattern is mapped to a Testpattern class
     * @param testpatternIdent the Testpattern's identifier
     * @return true if testpattern is mapped to a class, false otherwise
     */
    public static boolean isTestpatternMapped(TestpatternIdent testpatternIdent) {
        // No stored value is null, so containsKey is true exactly when createTestpattern would not
        // throw IllegalArgumentException for this ident. A null argument returns false.
        return patternMap.containsKey(testpatternIdent);
    }
}
