/*
 * Keeps the outcome of one monitor calibration run, including per-state display and backlight
 * response functions, sensor data, register values and colour-gamut data, as a persistence entity
 * whose mapping sits on the getters. Per-state functions live in maps keyed by
 * LuminanceCorrectionState, and each setter keys the value by the state the value itself reports.
 * Several getters create a default value when their field is null and store it, so reading can
 * change the object, and a later valueEquals or writeExternal then sees that value instead of
 * null. Externalized data is written as the superclass data, then INTERNAL_VERSION, then a fixed
 * run of fields, and readExternal must read them back in exactly that order.
 */
package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.monitor.feature.ColorMatrix;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.LutDistinctiveQualityData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunctionPair;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

/**
 * キャリブレーション結果データ
 */
@Entity
public class CalibrationData extends LutDistinctiveQualityData {

    /*
     * 自然応答関数とバックライト輝度曲線
     * ------------------------------------------------
     * h/w内部でバックライト輝度調整を行う場合、フロントセンサーレベル
     * 100%での自然応答関数(DisplayResponseFunction)の取得はそもそも
     * h/wの設定出来るバックライト輝度の範囲を超えてしまうことがある(100%→80%)。
     * 逆に、最大バックライト輝度を設定した時のフロントセンサーレベル100%
     * 時の(決まった)輝度は、設定可能なバックライトの範囲から取得可能である。
     * ⇒ 共通項は最大のバックライト時のフロントセンサーレベル100%で
     * 取得出来る輝度のみ。
     * 従ってそれ以外の必要最低限必要なフロントセンサーレベル(K)1〜100の
     * 自然応答関数を取得するにあたり、計測レンジの決定に必要となる。
     */

    private static final long serialVersionUID = 1L;

    /** 外部化データに書き込み、読み込み時に検証するバージョン */
    private static final long INTERNAL_VERSION = 1L;

    /**
     * Marked transient through its getter and absent from the externalized form, so it lives only
     * in memory; valueEquals compares it with Collection.equals.
     */
    private Collection<AmbientLightSensorCalibrationData> ambientLightSensorCalibrationData;

    /** 内部組み込みセンサーのセンサーデータ */
    private BacklightSensor4CalibrationData backlightSensor4CalibrationData;

    /**
     * 自然応答関数(1から100) BacklightMinMaxLuminanceとフロントセンサレベル
     * Kの値を参照して内部的に計算された最適な最大バックライトでの自然応答関数。 Kの値を読み出すことにより、従来の表示真値の測定と同等な形で表示真値
     * を取得出来る 測定した表示真値でDICOMの真値が得られる
     */
    private Map<LuminanceCorrectionState, DisplayResponseFunction> naturalDisplayResponseFunctionMap;

    /** 自然応答関数測定結果より決定したバックライト輝度曲線 */
    private Map<LuminanceCorrectionState, BacklightResponseFunction> backlightResponseFunctionMap;

    /**
     * A single response function with no state key, unlike the maps above; it is set and read only
     * through its own setter and getter.
     */
    private DisplayResponseFunction rearLUTDisplayResponse;

    /**
     * Created in both constructors and copied in clone, so these two maps are never null. Outside
     * code cannot replace them; it can only add through putColorGamutDisplayResponse and
     * putColorMatrix.
     */
    private Map<ColorGamut, DisplayResponseFunction> colorGamutDisplayResponseMap;

    private Map<ColorGamut, ColorMatrix> colorMatrixMap;

    /** フロントセンサーレベル毎のメーカー独自輝度ルール */
    private Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionPairMap;

    /** フロントセンサーレベルの範囲を検出するための測定データ */
    private List<FrontSensorSensitivityRange> frontSensorSensitivityRanges;

    /**
     * Mapped one-to-one with cascade on its getter, and compared in valueEquals with valueEquals
     * rather than equals.
     */
    private BacklightMarginParameters backlightMarginParameters;

    /** バックライト輝度測定結果より決定した最適なバックライトレベルでの表示真値 */
    private BacklightMinMaxLuminances backlightMinMaxLuminances;

    /** アナログデジタル変換調整で使用する測定データ */
    private AnalogDigitalConverterData analogDigitalConverterData;

    private String lcdType;

    /**
     * Filled only by getNumberOfDrfMeasurements; the matching setter discards its argument.
     */
    private Integer numberOfDrfMeasurements;

    /**
     * Created empty on first read by getRegisterValueMap; valueEquals treats a null value here as
     * equal to an empty map on the other side.
     */
    private RegisterValueMap registerValueMap;

    /**
     * Held only in memory, because its getter is marked transient for persistence.
     */
    private LUTBlock rearLUTBlock;

    /**
     * @deprecated for Externalization
     */
    @Deprecated
    public CalibrationData() {
        // The gamut maps must also be built in the no-arg constructor used for externalization, or
        // getColorMatrixMap and the put methods would fail on such instances.
        colorGamutDisplayResponseMap = new HashMap<ColorGamut, DisplayResponseFunction>();
        colorMatrixMap = new HashMap<ColorGamut, ColorMatrix>();
    }

    public CalibrationData(MonitorInfo monitorInfo, MeasurementDeviceInfo deviceInfo) {
        // Tags the data as QualityDataType.CALIBRATION for the superclass, so this constructor is
        // the one that yields a calibration record with monitor and device info.
        super(monitorInfo, deviceInfo, QualityDataType.CALIBRATION);
        colorGamutDisplayResponseMap = new HashMap<ColorGamut, DisplayResponseFunction>();
        colorMatrixMap = new HashMap<ColorGamut, ColorMatrix>();
    }

    /**
     * Only the array itself is checked for null; each element is passed on unchanged, in argument
     * order, and an empty call adds nothing.
     */
    public final void addLutCalibrationData(LutQualityData... lutCalibrationDataList) {
        Verify.notNull("lutCalibrationDataList", lutCalibrationDataList);
        for (LutQualityData lutCalibrationData : lutCalibrationDataList) {
            addLutQualityData(lutCalibrationData);
        }
    }

    @Override
    public CalibrationData clone() {
        // Fields listed below get their own copies, so changing the clone does not reach this
        // instance. The keyed maps are rebuilt as new HashMaps, so putting into the clone's
        // map leaves the original map untouched.
        final CalibrationData clone = (CalibrationData)super.clone();
        clone.colorGamutDisplayResponseMap = new HashMap<ColorGamut, DisplayResponseFunction>(colorGamutDisplayResponseMap);
        clone.colorMatrixMap = new HashMap<ColorGamut, ColorMatrix>(colorMatrixMap);
        // Copying is guarded because the HashMap copy constructor throws on a null map; a null map
        // here is left untouched.
        if (frontSensorReferenceFunctionPairMap != null) {
            clone.frontSensorReferenceFunctionPairMap = new HashMap<LuminanceCorrectionState, FrontSensorReferenceFunctionPair>(frontSensorReferenceFunctionPairMap);
        }
        try {
            clone.analogDigitalConverterData = ReflectionUtils
                    .clone(analogDigitalConverterData);
            clone.backlightMarginParameters = ReflectionUtils
                    .clone(backlightMarginParameters);
            clone.backlightMinMaxLuminances = ReflectionUtils
                    .clone(backlightMinMaxLuminances);
            // Each value is cloned on its own, and a new HashMap is built key by key, so the
            // clone's map shares neither the map nor its values with this instance.
            if (backlightResponseFunctionMap != null) {
                clone.backlightResponseFunctionMap = new HashMap<LuminanceCorrectionState, BacklightResponseFunction>();
                for (LuminanceCorrectionState key : backlightResponseFunctionMap.keySet()) {
                    clone.backlightResponseFunctionMap.put(key, ReflectionUtils
                            .clone(backlightResponseFunctionMap.get(key).clone()));
                }
            }
            clone.backlightSensor4CalibrationData = ReflectionUtils
                    .clone(backlightSensor4CalibrationData);
            // Same per-key rebuild as the backlight map, with each function passed through
            // ReflectionUtils.clone.
            if (naturalDisplayResponseFunctionMap != null) {
                clone.naturalDisplayResponseFunctionMap = new HashMap<LuminanceCorrectionState, DisplayResponseFunction>();
                for (LuminanceCorrectionState key : naturalDisplayResponseFunctionMap.keySet()) {
                    clone.naturalDisplayResponseFunctionMap.put(key, ReflectionUtils
                            .clone(naturalDisplayResponseFunctionMap.get(key)));
                }
            }
            clone.registerValueMap = ReflectionUtils.clone(registerValueMap);
        } catch (CloneNotSupportedException e) {
            // CloneNotSupportedException is checked, so it is wrapped in an unchecked exception
            // and clone() need not declare it.
            throw new WrappedRuntimeException(e);
        }

        return clone;
    }

    @javax.persistence.Transient
    public Collection<AmbientLightSensorCalibrationData> getAmbientLightSensorCalibrationData() {
        return ambientLightSensorCalibrationData;
    }

    /**
     * When nothing is set, a value from createInvalidData is stored and returned, so callers such
     * as isAnalogDigitalConverterDataAvailable can call isValid without a null check.
     */
    @Embedded
    public AnalogDigitalConverterData getAnalogDigitalConverterData() {
        if (analogDigitalConverterData == null) {
            analogDigitalConverterData = AnalogDigitalConverterData.createInvalidData();
        }
        return analogDigitalConverterData;
    }

    /**
     * May return null: this getter creates no default, unlike most others here.
     */
    @OneToOne(optional = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    public BacklightMarginParameters getBacklightMarginParameters() {
        return backlightMarginParameters;
    }

    /**
     * Creates and keeps an empty instance on first read, so the result is never null.
     */
    @Embedded
    public BacklightMinMaxLuminances getBacklightMinMaxLuminances() {
        if (backlightMinMaxLuminances == null) {
            backlightMinMaxLuminances = new BacklightMinMaxLuminances();
        }
        return backlightMinMaxLuminances;
    }

    /**
     * Returns null when no function is stored for the given state; the map itself is created if
     * absent, so this call never throws for a missing map.
     */
    @Transient
    public final BacklightResponseFunction getBacklightResponseFunction(LuminanceCorrectionState luminanceCorrectionState) {
        return getBacklightResponseFunctionMap().get(luminanceCorrectionState);
    }

    /**
     * Builds the map on first use so that setBacklightResponseFunction can always put into it, and
     * hands out the live map, so changes made by the caller land directly in this object.
     */
    @Deprecated
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @MapKey(name = "luminanceCorrectionState")
    public Map<LuminanceCorrectionState, BacklightResponseFunction> getBacklightResponseFunctionMap() {
        if (backlightResponseFunctionMap == null) {
            backlightResponseFunctionMap = new HashMap<LuminanceCorrectionState, BacklightResponseFunction>();
        }
        return backlightResponseFunctionMap;
    }

    /**
     * Same lazy placeholder pattern as getAnalogDigitalConverterData, which
     * isBacklightSensor4CalibrationDataAvailable relies on.
     */
    @Embedded
    public BacklightSensor4CalibrationData getBacklightSensor4CalibrationData() {
        if (backlightSensor4CalibrationData == null) {
            backlightSensor4CalibrationData = BacklightSensor4CalibrationData.createInvalidData();
        }
        return backlightSensor4CalibrationData;
    }

    /**
     * Returns null for a gamut that was never put; the map itself always exists because both
     * constructors and clone create it.
     */
    public DisplayResponseFunction getColorGamutDisplayResponse(ColorGamut colorGamut) {
        return colorGamutDisplayResponseMap.get(colorGamut);
    }

    @javax.persistence.Transient
    public Map<ColorGamut, ColorMatrix> getColorMatrixMap() {
        // The read-only view still shows entries added later through putColorMatrix, and any put
        // on the view throws UnsupportedOperationException.
        return Collections.unmodifiableMap(colorMatrixMap);
    }

    /**
     * Marked transient, so this map is kept only in memory and is not part of the externalized
     * form either; it is created empty on first read and returned live.
     */
    @Transient
    public Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> getFrontSensorReferenceFunctionPairMap() {
        if (frontSensorReferenceFunctionPairMap == null) {
            frontSensorReferenceFunctionPairMap = new HashMap<LuminanceCorrectionState, FrontSensorReferenceFunctionPair>();
        }
        return frontSensorReferenceFunctionPairMap;
    }

    /**
     * Stored in its own join table as an ordered list whose position goes in the column named
     * index, so the order set by the caller is kept; returns null when nothing was set.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    @JoinTable(name = "calibrationdata_frontsensorranges")
    public List<FrontSensorSensitivityRange> getFrontSensorSensitivityRanges() {
        return frontSensorSensitivityRanges;
    }

    @Lob
    public String getLcdType() {
        return lcdType;
    }

    /**
     * Returns null when no natural response function was stored for the state.
     */
    @Transient
    public final DisplayResponseFunction getNaturalResponseFunction(LuminanceCorrectionState luminanceCorrectionState) {
        return getNaturalDisplayResponseFunctionMap().get(luminanceCorrectionState);
    }

    @javax.persistence.Transient
    public LUTBlock getRearLUTBlock() {
        return rearLUTBlock;
    }

    public DisplayResponseFunction getRearLUTDisplayResponse() {
        return rearLUTDisplayResponse;
    }

    /**
     * The first non-null result is stored in the field, so later calls return that count whatever
     * state they pass; for example, if the function for state A has size 17, a first call with A
     * stores 17, and a later call with state B returns 17 too. It returns null, and caches
     * nothing, while no function exists for the state asked.
     */
    public final Integer getNumberOfDrfMeasurements(LuminanceCorrectionState luminanceCorrectionState) {
        if (this.numberOfDrfMeasurements == null) {
            if(getNaturalResponseFunction(luminanceCorrectionState) == null){
                return null;
            }
            this.numberOfDrfMeasurements = getNaturalResponseFunction(luminanceCorrectionState).size();
        }
        return this.numberOfDrfMeasurements;
    }

    /**
     * Never returns null; the new empty map is kept in the field.
     */
    @Embedded
    public RegisterValueMap getRegisterValueMap() {
        if (registerValueMap == null) {
            registerValueMap = new RegisterValueMap();
        }
        return registerValueMap;
    }

    @Transient
    public final boolean isAnalogDigitalConverterDataAvailable() {
        // Never null: the getter supplies a placeholder when the field is empty.
        return getAnalogDigitalConverterData().isValid();
    }

    @Transient
    public final boolean isBacklightSensor4CalibrationDataAvailable() {
        return getBacklightSensor4CalibrationData().isValid();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Must follow super.readExternal and come before the fields, matching the order in
        // writeExternal; the check against INTERNAL_VERSION is made by ExternalizableWrapper.
        ExternalizableWrapper.readAndValidateSerialVersionUID(in, INTERNAL_VERSION);
        analogDigitalConverterData = (AnalogDigitalConverterData)in.readObject();
        backlightMarginParameters = (BacklightMarginParameters)in.readObject();
        backlightMinMaxLuminances = (BacklightMinMaxLuminances)in.readObject();
        // The cast is unchecked, so a map holding other types would only fail later when an entry
        // is used.
        backlightResponseFunctionMap = (Map<LuminanceCorrectionState, BacklightResponseFunction>)in.readObject();
        backlightSensor4CalibrationData = (BacklightSensor4CalibrationData)in.readObject();
        lcdType = (String)in.readObject();
        naturalDisplayResponseFunctionMap = (Map<LuminanceCorrectionState, DisplayResponseFunction>)in.readObject();
        registerValueMap = (RegisterValueMap)in.readObject();
    }

    public void setAnalogDigitalConverterData(AnalogDigitalConverterData data) {
        this.analogDigitalConverterData = data;
    }

    public void setAmbientLightSensorCalibrationData(Collection<AmbientLightSensorCalibrationData> data) {
        this.ambientLightSensorCalibrationData = data;
    }

    public void setBacklightMarginParameters(BacklightMarginParameters backlightMarginParameters) {
        this.backlightMarginParameters = backlightMarginParameters;
    }

    public void setBacklightMinMaxLuminances(BacklightMinMaxLuminances backlightMinMaxLuminances) {
        this.backlightMinMaxLuminances = backlightMinMaxLuminances;
    }

    public final void setBacklightResponseFunction(BacklightResponseFunction backlightResponseFunction) {
        // A second function reporting the same state replaces the first, and a null argument
        // throws NullPointerException when its state is read.
        getBacklightResponseFunctionMap().put(backlightResponseFunction.getLuminanceCorrectionState(), backlightResponseFunction);
    }

    public void setBacklightSensor4CalibrationData(BacklightSensor4CalibrationData backlightSensor4CalibrationData) {
        this.backlightSensor4CalibrationData = backlightSensor4CalibrationData;
    }

    public void setFrontSensorReferenceFunctionPair(FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair) {
        // Keys by the pair's own state, so a later pair for the same state replaces the earlier
        // one.
        getFrontSensorReferenceFunctionPairMap().put(frontSensorReferenceFunctionPair.getLuminanceCorrectionState(), frontSensorReferenceFunctionPair);
    }

    public void setFrontSensorSensitivityRanges(List<FrontSensorSensitivityRange> frontSensorSensitivityRanges) {
        this.frontSensorSensitivityRanges = frontSensorSensitivityRanges;
    }

    public void setLcdType(String value) {
        this.lcdType = value;
    }

    public void setNaturalResponseFunction(DisplayResponseFunction naturalResponseFunction) {
        // Stores into the lazily created map, keyed by the function's own state; a null function
        // throws NullPointerException.
        getNaturalDisplayResponseFunctionMap().put(naturalResponseFunction.getLuminanceCorrectionState(), naturalResponseFunction);
    }

    /**
     * Discards its argument; the count comes only from getNumberOfDrfMeasurements.
     */
    @Deprecated
    public void setNumberOfDrfMeasurements(Integer numberOfDrfMeasurements){
        //do nothing.
    }

    public void setRegisterValueMap(RegisterValueMap registerValueMap) {
        this.registerValueMap = registerValueMap;
    }

    public void setRearLUTBlock(LUTBlock rearLUTBlock) {
        this.rearLUTBlock = rearLUTBlock;
    }

    public void setRearLUTDisplayResponse(DisplayResponseFunction displayResponseFunction) {
        rearLUTDisplayResponse = displayResponseFunction;
    }

    public void putColorGamutDisplayResponse(ColorGamut colorGamut, DisplayResponseFunction displayResponse) {
        // Adds to or replaces the entry for the gamut; there is no way to remove one.
        colorGamutDisplayResponseMap.put(colorGamut, displayResponse);
    }

    public void putColorMatrix(ColorGamut colorGamut, ColorMatrix colorMatrix) {
        colorMatrixMap.put(colorGamut, colorMatrix);
    }

    /**
     * Compares ambient data, backlight sensor data, the natural and backlight response maps,
     * register values, converter data and margin parameters after the superclass check; both sides
     * must hold the same kind of field for each, null or not.
     */
    @Override
    public boolean valueEquals(Object obj) {
        if (!super.valueEquals(obj)) {
            return false;
        }
        // The cast relies on super.valueEquals having returned true, and throws ClassCastException
        // for any other type that gets past that check.
        CalibrationData other = (CalibrationData)obj;
        if (ambientLightSensorCalibrationData == null) {
            if (other.ambientLightSensorCalibrationData != null)
                return false;
        } else if (!ambientLightSensorCalibrationData.equals(other.ambientLightSensorCalibrationData))
            return false;
        if (backlightSensor4CalibrationData == null) {
            if (other.backlightSensor4CalibrationData != null)
                return false;
        } else if (!backlightSensor4CalibrationData.equals(other.backlightSensor4CalibrationData))
            return false;
        // Map.equals uses each value's equals, and the loop then also requires each pair of values
        // to match by valueEquals, so both tests must hold.
        if (naturalDisplayResponseFunctionMap != null) {
            if (!naturalDisplayResponseFunctionMap.equals(other.naturalDisplayResponseFunctionMap))
                return false;
            for (LuminanceCorrectionState key : naturalDisplayResponseFunctionMap.keySet()) {
                if (other.naturalDisplayResponseFunctionMap.containsKey(key) == false) {
                    return false;
                }
                if (naturalDisplayResponseFunctionMap.get(key).valueEquals(other.naturalDisplayResponseFunctionMap.get(key)) == false) {
                    return false;
                }
            }
        } else if (other.naturalDisplayResponseFunctionMap != null)
            return false;
        if (backlightResponseFunctionMap == null) {
            if (other.backlightResponseFunctionMap != null)
                return false;
        } else if (!backlightResponseFunctionMap.equals(other.backlightResponseFunctionMap))
            return false;
        if (registerValueMap == null) {
            // A null map on this side matches an other that is null or empty, while a non-null map
            // here goes to equals, which is handed the other side's value even when it is null.
            if (other.registerValueMap != null && other.registerValueMap.size() > 0)
                return false;
        }
        else if (!registerValueMap.equals(other.registerValueMap))
            return false;
        if (analogDigitalConverterData == null) {
            if (other.analogDigitalConverterData != null)
                return false;
        } else if (!analogDigitalConverterData.equals(other.analogDigitalConverterData))
            return false;
        if (backlightMarginParameters == null) {
            // Uses valueEquals on the parameters, so two separately built instances with the same
            // values compare as equal here.
            if (other.backlightMarginParameters != null)
                return false;
        } else if (!backlightMarginParameters.valueEquals(other.backlightMarginParameters))
            return false;

        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // The version id sits between the superclass data and the fields, so readExternal can
        // check it before reading any field; field order below must match readExternal line for
        // line.
        ExternalizableWrapper.writeSerialVersionUID(out, INTERNAL_VERSION);
        out.writeObject(analogDigitalConverterData);
        out.writeObject(backlightMarginParameters);
        out.writeObject(backlightMinMaxLuminances);
        out.writeObject(backlightResponseFunctionMap);
        out.writeObject(backlightSensor4CalibrationData);
        out.writeObject(lcdType);
        out.writeObject(naturalDisplayResponseFunctionMap);
        out.writeObject(registerValueMap);
    }

    /**
     *
     * @return バックライトのキャリブレーションを行っているかを返す
     */
    @javax.persistence.Transient
    public boolean isBacklightDataAvailable() {
        /** バックライトレスポンスデータがあればバックライト調整できることにする．*/
        if (this.backlightResponseFunctionMap != null && !this.backlightResponseFunctionMap.isEmpty()) {
            // Reads the field directly, so unlike getBacklightResponseFunctionMap this check never
            // creates an empty map as a side effect.
            return true;
        }

        return false;
    }

    /**
     *
     * @return naturalDisplayResponseFunctionMapの Mapが空っぽでないかを返す
     */
    @javax.persistence.Transient
    public boolean isNaturalResponseFunctionAvailable() {

        // Reads the field instead of getNaturalDisplayResponseFunctionMap, so asking never creates
        // the map.
        if (this.naturalDisplayResponseFunctionMap != null && !this.naturalDisplayResponseFunctionMap.isEmpty()) {
            return true;
        }

        return false;

    }

    @Deprecated
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @MapKey(name = "luminanceCorrectionState")
    protected Map<LuminanceCorrectionState, DisplayResponseFunction> getNaturalDisplayResponseFunctionMap() {
        // Lazy creation lets setNaturalResponseFunction and getNaturalResponseFunction work on
        // objects built by either constructor, and on objects whose map was set to null.
        if (naturalDisplayResponseFunctionMap == null) {
            naturalDisplayResponseFunctionMap = new HashMap<LuminanceCorrectionState, DisplayResponseFunction>();
        }
        return naturalDisplayResponseFunctionMap;
    }

    @Deprecated
    protected void setBacklightResponseFunctionMap(Map<LuminanceCorrectionState, BacklightResponseFunction> backlightResponseFunctionMap) {
        // Replaces the whole map, and accepts null; getBacklightResponseFunctionMap then builds a
        // new empty map on its next call.
        this.backlightResponseFunctionMap = backlightResponseFunctionMap;
    }

    @Deprecated
    protected void setFrontSensorReferenceFunctionPairMap(Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionPairMap) {
        // A null map set here is replaced by an empty one on the next
        // getFrontSensorReferenceFunctionPairMap call.
        this.frontSensorReferenceFunctionPairMap = frontSensorReferenceFunctionPairMap;
    }

    @Deprecated
    protected void setNaturalDisplayResponseFunctionMap(Map<LuminanceCorrectionState, DisplayResponseFunction> naturalDisplayResponseFunctionMap) {
        // Replaces the whole map; a null value is rebuilt as empty by
        // getNaturalDisplayResponseFunctionMap when next read.
        this.naturalDisplayResponseFunctionMap = naturalDisplayResponseFunctionMap;
    }

}
