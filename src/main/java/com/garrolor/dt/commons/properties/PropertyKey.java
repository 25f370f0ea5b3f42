/*
 * Defines a closed set of configuration key names. PropertyKey wraps one string, and its only
 * constructor is private, so the only instances are the constants declared in the nested holder
 * classes. Each holder groups the keys of one area and has a private constructor, so it serves
 * only as a namespace, as in PropertyKey.MDevQualificationTest.SCREEN_INDEX. Callers read the
 * string through getKey or toString, which return the same value. No equals or hashCode is
 * overridden, so keys compare by identity; each constant is a single shared instance.
 */
package com.garrolor.dt.commons.properties;

public final class PropertyKey {
    public static final class SMfitMon {
        public static final PropertyKey DRIVER_PATH = new PropertyKey("smfitMon.driver.path");

        /**
         * Like every holder below, this class has a private constructor, so it can never be
         * instantiated and only its static constants are used.
         */
        private SMfitMon() {
        }
    }

    public static final class Smfit {
        public static final PropertyKey DEFAULT_USER_PASSWORD = new PropertyKey("smfit.defaultUser.password");

        private Smfit() {
        }
    }

    /**
     * Keys in this group are short camel-case strings without a dotted prefix, unlike the
     * quality.job keys further down.
     */
    public static final class MDevQualificationTest {
        public static final PropertyKey TEST_MDEV_FACTORY_CLASS_NAME = new PropertyKey(
                "testMDevFactoryClassName");
        /**
         * getKey returns this string exactly as written, including its capital A in the middle.
         * Renaming the constant leaves the string alone, but editing the string changes which
         * entry the key names.
         */
        public static final PropertyKey REFERENCE_MDEV_FACTORY_CLASS_NAME = new PropertyKey(
                "referenceMDevFActoryClassName");
        public static final PropertyKey REPEAT_TEST_CYCLE_COUNT = new PropertyKey(
                "repeatTestCycleCount");
        public static final PropertyKey DDL_COUNT = new PropertyKey("ddlcount");
        public static final PropertyKey TEST_MDEV_PORT = new PropertyKey("testMDevPort");
        public static final PropertyKey REFERENNCE_MDEV_PORT = new PropertyKey(
                "referenceMDevPort");
        public static final PropertyKey SCREEN_INDEX = new PropertyKey("screenIndex");
        public static final PropertyKey ZERO_CALIB = new PropertyKey("zeroCalib");
        public static final PropertyKey SLEEP_TIME_BEFORE = new PropertyKey("sleepTimeBefore");
        public static final PropertyKey SLEEP_TIME_BETWEEN = new PropertyKey("sleepTimeBetween");

        private MDevQualificationTest() {
        }
    }

    public static final class MDevQualificationEvaluation {
        /**
         * The X, Y and luminance keys come in matching sets of a border key, a maximum difference
         * and a Low variant, for example lumBorderX with maxXDiff and maxXDiffLow.
         */
        public static final PropertyKey OUTPUT_FILE_PATH = new PropertyKey("outputFilePath");
        public static final PropertyKey LUMINANCE_RESOLUTION = new PropertyKey(
                "luminanceResolution");
        public static final PropertyKey LUM_BORDER_X = new PropertyKey("lumBorderX");
        public static final PropertyKey MAX_X_DIFF = new PropertyKey("maxXDiff");
        public static final PropertyKey LUM_BORDER_Y = new PropertyKey("lumBorderY");
        public static final PropertyKey MAX_Y_DIFF = new PropertyKey("maxYDiff");
        public static final PropertyKey LUM_BORDER = new PropertyKey("lumBorder");
        public static final PropertyKey MAX_LUM_DIFF = new PropertyKey("maxLumDiff");
        public static final PropertyKey MAX_X_DIFF_LOW = new PropertyKey("maxXDiffLow");
        public static final PropertyKey MAX_Y_DIFF_LOW = new PropertyKey("maxYDiffLow");
        public static final PropertyKey MAX_LUM_DIFF_LOW = new PropertyKey("maxLumDiffLow");

        private MDevQualificationEvaluation() {
        }
    }

    /**
     * All three keys share the prefix quality.job.measureLuminanceCorrectionParameters and differ
     * only in their last segment.
     */
    public static final class LuminanceCorrection {
        public static final PropertyKey DEVIATION = new PropertyKey(
                "quality.job.measureLuminanceCorrectionParameters.deviationPercent");
        public static final PropertyKey LINES = new PropertyKey(
                "quality.job.measureLuminanceCorrectionParameters.lines");
        public static final PropertyKey COLUMNS = new PropertyKey(
                "quality.job.measureLuminanceCorrectionParameters.columns");

        private LuminanceCorrection() {
        }
    }

    public static final class TestpatternProperties {
        public static final PropertyKey USER_DEFINED_TESTPATTERN_DIRECTORY = new PropertyKey(
                "userdefined.testpattern.directory");

        private TestpatternProperties() {
        }
    }

    public static final class SequelParameters {
        public static final PropertyKey JNI_PORT = new PropertyKey("jniPort");

        private SequelParameters() {
        }
    }

    public static final class AslmFactory {
        public static final PropertyKey MONITOR_TECHNOLOGIE = new PropertyKey("monitorTechnologie");
        public static final PropertyKey SEQUEL_CALIBRATION_ID = new PropertyKey(
                "sequelCalibrationId");

        private AslmFactory() {
        }
    }

    /**
     * Only the names of these array settings are held here; a PropertyKey carries no value format,
     * type or default.
     */
    public static final class FindOptimumParametersForMeasureBRFTest {
        public static final PropertyKey MEASUREMENT_INTERVAL_ARRAY = new PropertyKey(
                "measurementIntervalArray");
        public static final PropertyKey BUFFER_SIZE_ARRAY = new PropertyKey("bufferSizeArray");
        public static final PropertyKey INITIAL_BACKLIGHT_PERCENTAGE_ARRAY = new PropertyKey(
                "initialBacklightPercentageArray");

        private FindOptimumParametersForMeasureBRFTest() {
        }
    }

    public static final class ReferenceTestEvaluation {
        public static final PropertyKey REFERENCE_TEST_PROPERTIES_PREFIX = new PropertyKey(
                "referenceTestPropertiesPrefix");
        
        private ReferenceTestEvaluation(){}
    }
    
    /**
     * Unlike its two sibling prefix keys, this string begins with an upper-case letter, and getKey
     * returns it unchanged.
     */
    public static final class RepeatAccuracyTestEvaluation {
        public static final PropertyKey REPEAT_ACCURACY_TEST_PROPERTIES_PREFIX = new PropertyKey(
                "RepeatAccuracyTestPropertiesPrefix");
        
        private RepeatAccuracyTestEvaluation(){}
    }
    
    public static final class ModelAccuracyTestEvaluation {
        public static final PropertyKey MODEL_ACCURACY_TEST_PROPERTIES_PREFIX = new PropertyKey(
            "modelAccuracyTestPropertiesPrefix");

        private ModelAccuracyTestEvaluation() {
        }

    }

    /**
     * These three strings share the prefix quality.job.measureBacklightResponseFunction, followed
     * by one setting name each.
     */
    public static final class MeasureBacklightResponseFunction {
        public static final PropertyKey MEASUREMENT_INTERVAL_IN_MILLIS = new PropertyKey(
                "quality.job.measureBacklightResponseFunction.measurementIntervalInMillis");
        public static final PropertyKey BUFFER_SIZE = new PropertyKey(
                "quality.job.measureBacklightResponseFunction.bufferSize");
        public static final PropertyKey STABLE_MEASUREMENT_TIMEOUT_IN_MILLIS = new PropertyKey(
                "quality.job.measureBacklightResponseFunction.stableMeasurementTimeout");

        private MeasureBacklightResponseFunction() {
        }
    }

    /**
     * This string is formed from a class-style path plus a field name, so it differs in form from
     * the quality.job strings of the similarly named JobCalibrateBacklightSensor4 group below.
     */
    public static final class CalibrateBacklightSensor4 {
        public static final PropertyKey SET_POINT_RING_BUFFER_MEASUREMENT_TIMEOUT_MS = new PropertyKey(
                "quality.api.AbstractJobCalibrateBacklightSensor4.setPointRingBufferMeasurementTimeoutMs");

        private CalibrateBacklightSensor4() {
        }
    }

    /**
     * The three keys share one dotted prefix, and getKey returns that prefix exactly as spelled
     * here.
     */
    public static final class JobAnalogDigitalConverterCalibration {
        public static final PropertyKey SOLVE_CONTOURING_PROBLEM = new PropertyKey(
                "quality.job.ananlogDigitalConverterCalibration.solveContouringProblem");
        public static final PropertyKey FILTER_COLOR_OFFSET_CORRECTION_CHANGE = new PropertyKey(
                "quality.job.ananlogDigitalConverterCalibration.filterColorOffsetCorrectionChange");
        public static final PropertyKey FILTER_COLOR_GAIN_CORRECTION_CHANGE = new PropertyKey(
                "quality.job.ananlogDigitalConverterCalibration.filterColorGainCorrectionChange");

        private JobAnalogDigitalConverterCalibration() {
        }
    }

    public static final class JobCalibrateBacklightSensor4 {
        public static final PropertyKey MAX_SENSOR_VALUE = new PropertyKey(
                "quality.job.calibrateBacklightSensor4.maxSensorValue");
        public static final PropertyKey MIN_SENSOR_VALUE = new PropertyKey(
                "quality.job.calibrateBacklightSensor4.minSensorValue");

        private JobCalibrateBacklightSensor4() {
        }
    }
    
    /**
     * Test nests a further holder, so these keys are reached through two levels, as
     * Test.AbstractJobMeasureBacklightResponseFunctionTest.ALLOWED_DURATION. Their strings are
     * fully qualified with a package-style prefix.
     */
    public static final class Test {
        public static final class AbstractJobMeasureBacklightResponseFunctionTest {
            public static final PropertyKey ALLOWED_DURATION = new PropertyKey(
                    "com.garrolor.dt.quality.AbstractJobMeasureBacklightResponseFunctionTest.allowedDuration");
            public static final PropertyKey ALLOWED_ABSOLUTE_TOLERANCE = new PropertyKey(
                    "com.garrolor.dt.quality.AbstractJobMeasureBacklightResponseFunctionTest.allowedAbsoluteTolerance");

            private AbstractJobMeasureBacklightResponseFunctionTest() {
            }
        }

        private Test() {
        }
    }
    
    public static final class NvidiaDDC {
        public static final PropertyKey I2C_SPEED = new PropertyKey("nvidia.ddc.i2cspeed");

        private NvidiaDDC() {
        }
    }
    
    /**
     * The file path and the file name are two separate keys that share the assetManagement.file
     * prefix.
     */
    public static final class AssetManagement {
        public static final PropertyKey ASSET_MANAGEMENT_FILE_PATH = new PropertyKey("assetManagement.file.path");
        public static final PropertyKey ASSET_MANAGEMENT_FILE_NAME = new PropertyKey("assetManagement.file.name");

        private AssetManagement() {
        }
    }
    
    /**
     * This raw string is the only state, so a PropertyKey alone never yields a configured value.
     */
    private final String key;

    /**
     * New keys can only be added by declaring another constant in a holder above. The string is
     * stored as given, without checks; each string declared in this class is distinct.
     */
    private PropertyKey(final String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returning the raw key lets a constant be used directly in string concatenation or logging;
     * LuminanceCorrection.LINES, for example, prints as
     * quality.job.measureLuminanceCorrectionParameters.lines.
     */
    @Override
    public String toString() {
        return getKey();
    }
}
