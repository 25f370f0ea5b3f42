package com.garrolor.dt.monitor.eizodt.lcd.nanao;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.DefaultLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Superclass for monitors of NANAO brand.
 * 
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd,
        LockOsd {

    private NanaoLcd.PinPStatus displayPinPSubWindow = PinPStatus.UNKNOWN;

    private final LuminanceCorrectionHandler luminanceCorrectionHandler = new NanaoLcdLuminanceCorrectionHandler();

    private NanaoLutIdentifierFactory lutIdentifiersFactory;

    private Integer calibrationDataType;

    private Map<Integer, Boolean> supportCalMode;

    private Integer lutMaxLevel;

    private ColorType monitorColorType;

    private Map<LutNumber, LutQualityData> lutQualityDataMap;

    private Integer panelCorrectRevision;

    private Integer leaRevision;

    private static int[] $SWITCH_TABLE$com$eizo$dt$monitor$eizodt$lcd$nanao$NanaoLcd$PinPStatus;

    private static int[] $SWITCH_TABLE$com$eizo$dt$commons$quality$data$luminanceCorrection$LuminanceCorrectionState;


    @Override
    public final void programCalibrationData(
            final CalibrationData calibrationData)
        throws ResourceException,
               FunctionException {

        // Validation runs before anything is stored, so data that fails it leaves the quality map
        // and the LUTs untouched.
        validateGeneralPurposeData( calibrationData );
        final List<LutQualityData> newLutQualityData = calibrationData.getUnmodifiableLutQualityDataList();
        // Every entry is stored here, including those skipped below, so the stored quality data
        // can list LUTs that are not programmed.
        addLutQualityDataList( newLutQualityData );

        final List<ProgrammableLookUpTable> tables = new ArrayList<ProgrammableLookUpTable>();
        for ( final LutQualityData lutCalibrationData : newLutQualityData ) {
            // skip calibration data if set with invalid gammaModelType
            if ( lutCalibrationData.getGammaModelData() != null && !lutCalibrationData.getGammaModelData().isGammaModelTypeValid() )
                continue;
            final LutNumber lutNumber = lutCalibrationData.getLutNumber();
            final NanaoLutIdentifier lutIdentifier = this.getLutIdentifier( lutNumber );
            tables.add( new DefaultLookUpTable( lutIdentifier, getDisplayResponseFunction(), getGctFormat() ) );
        }

        // All tables go to the device in one call. If every entry was skipped, the array is empty.
        getLutAccess().progLut( tables.toArray( new ProgrammableLookUpTable[tables.size()] ) );
    }



    /**
     * Parses the profile as tag, length, data entries. It resets calibrationDataType to 0 and
     * replaces supportCalMode before parsing, while the other fields keep their values when their
     * tag is absent.
     */
    private void readMonitorProfile() throws ClassCastException, ResourceException {

        final byte[] profile = getRegister( DefaultByteRegister.class, RegisterIdent.NANAO_MONITOR_PROFILE ).read();
        int pos = 0;
        this.calibrationDataType = 0;
        this.supportCalMode = new HashMap<Integer, Boolean>();

        // tag / length / data entries, terminated by 0xFF
        while ( pos < profile.length && profile[pos] != -1 ) {
            final byte tag = profile[pos++];
            if ( pos >= profile.length )
                break;
            final int length = profile[pos++] & 0xff;
            // A non-positive tag, a zero length or data running past the end stops parsing.
            // Entries already read are kept.
            if ( tag <= 0 || length == 0 || pos + length > profile.length )
                break;
            final byte[] data = new byte[length];
            System.arraycopy( profile, pos, data, 0, length );
            pos += length;

            // More than 8 bytes cannot fit in a long, so the entry is only logged.
            if ( length > 8 ) {
                final StringBuilder msg = new StringBuilder( "Unused tag: " );
                msg.append( tag );
                msg.append( " -" );
                for ( final byte b : data ) {
                    msg.append( " " );
                    msg.append( b );
                }
                LogHelper.debug( NanaoLcd.class, msg.toString() );
                continue;
            }

            final long value = Converter.longFromByteArray( data, true );
            switch ( tag ) {
                case 1:
                    // Any non-zero value counts as colour.
                    this.monitorColorType = value == 0L ? ColorType.GRAYSCALE : ColorType.COLOR;
                    continue;
                case 2:
                    this.lutMaxLevel = (int) value;
                    continue;
                case 3:
                    // The low nibble is the panel correction revision and the rest, shifted down 4
                    // bits, is the LEA revision. For example, 0x25 gives panel revision 5 and LEA
                    // revision 2.
                    this.panelCorrectRevision = (int) (value & 0xfL);
                    this.leaRevision = (int) (value & ~0xfL) >> 4;
                    continue;
                case 5:
                    // result is not used
                    Long.toBinaryString( Converter.longFromByteArray( data, false ) );
                    continue;
                case 21:
                    this.calibrationDataType = (int) value;
                    continue;
                default:
                    if ( this.calibrationDataType == null )
                        this.calibrationDataType = 0;
                    LogHelper.debug( NanaoLcd.class, "Unknown tag: " + tag + " - " + value );
                    continue;
            }
        }
    }

    /**
     * readMonitorProfile always sets the field to 0 before parsing, so the profile is read at most
     * once through this getter.
     */
    private final int getCalibrationDataType() throws ClassCastException, ResourceException {
        if ( calibrationDataType == null ) {
            readMonitorProfile();
        }
        return calibrationDataType;
    }


    /**
     * Creates NANAO's hard coded registers; there are none at present.
     * 
     * @return an empty collection
     */
    @Override
    protected final Collection<Register<?>> createHardCodedRegisters() {
            
        final Collection< Register< ? >> registers = new ArrayList<Register<?>>();

        return registers;
    }

    @Override
    protected final List<NanaoLutIdentifier> createLutIdentifiers() throws ResourceException {

        final NanaoLutIdentifierFactory lutIdentifierFactory = getLutIdentifiersFactory();

        if ( lutIdentifierFactory == null )
            return Collections.emptyList();

        return lutIdentifierFactory.createLutIdentifiers();
    }

    protected abstract NanaoLutIdentifierAdapter createNanaoLutIdentifierAdapter();

    @Override
    protected final VersionProvider createVersionProvider() {
        LogHelper.warn( this, "NanaoLcd#createVersionProvider is not implemented yet!" );
        return new AbstractVersionProvider(this) {
            @Override
            protected Version doGetVersion( MonitorComponent monitorComponent ) throws ResourceException {
               return null;
            }
        };
    }

    /**
     * Any ResourceException from reading the serial number register counts as disconnected.
     * Success needs only a readable register, not a particular value.
     */
    @Override
    protected final boolean doCheckConnection() {
        try {
            getRegister( RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE).read( 0, new ProgressListener[0] );
            return true;
        } catch ( final ResourceException e ) {
            return false;
        }
    }

    @Override
    protected final void doDisableGct() throws UnsupportedOperationException {
        throw new UnsupportedOperationException( "doDisableGct isn't supported on NanaoLcd" );
    }

    @Override
    protected final Collection< GeneralPurposeData > doGetGeneralPurposeData() throws ResourceException {
        final List<GeneralPurposeData> generalPurposeDataList = new ArrayList<GeneralPurposeData>();

        final List<LuminanceCorrectionState> possibleLuminanceCorrectionStates = luminanceCorrectionHandler != null ? luminanceCorrectionHandler
                .getCurrentPossibleLuminanceCorrectionStates() : Collections.<LuminanceCorrectionState>emptyList();

        final CalibrationData readCalibrationData = null;

        // read data from calibration data
        if ( readCalibrationData != null ) {

            for ( final LuminanceCorrectionState lcs : getCurrentPossibleLuminanceCorrectionStates() ) {
                final DisplayResponseFunction drf = readCalibrationData.getNaturalResponseFunction( lcs );
                final BacklightResponseFunction brf = readCalibrationData.getBacklightResponseFunction( lcs );

                if ( drf == null && brf == null )
                    continue;

                final GeneralPurposeData generalPurposeData = new GeneralPurposeData( brf, drf );
                generalPurposeData.setLuminanceCorrectionState( lcs );
                generalPurposeDataList.add( generalPurposeData );
            }

            return generalPurposeDataList;

            // read data from device (monochrome devices)
        } else if ( getMonitorColorType() == ColorType.GRAYSCALE ) {

            LuminanceCorrectionState lcs;
            // ENABLED is preferred whenever the handler offers it.
            if ( getCurrentPossibleLuminanceCorrectionStates().contains( LuminanceCorrectionState.ENABLED ) ) {
                lcs = LuminanceCorrectionState.ENABLED;
            } else {
                lcs = LuminanceCorrectionState.DISABLED;
            }

            final Word[][] naturalResponse = getLutAccess().readLUT( NanaoLutAccess.TableDestination.S_ROM, NanaoLutAccess.TableApplication.QC );
            // Index 0 is read below, so the table array is checked first.
            Verify.arrayLength( "NaturalResponse", naturalResponse, 1, VerifierException.class );

            final NanaoBrightnessParameters brightnessParameters = new NanaoBrightnessParameters( getRegister( DefaultByteRegister.class, (RegisterIdent.NANAO_BRIGHTNESS_PARAMETERS ) ).read() );

            final Word[] naturalResponse0 = naturalResponse[0];
            // This scales raw LUT words so the last entry maps to the maximum luminance. For
            // example, a maximum of 500 and a last word of 1000 give a factor of 0.5, so a word of
            // 200 becomes 100. A last word of 0 makes the factor infinite or NaN.
            final double lutToLuminanceFactor = brightnessParameters.getLuminanceMax().doubleValue() / naturalResponse0[naturalResponse0.length - 1].doubleValue();
            final DisplayResponseFunction drf = new DisplayResponseFunction();
            drf.setLuminanceCorrectionState( lcs );

            for ( int i = 0; i < naturalResponse0.length; i++ ) {
                drf.put( ColorValueMonochrome.createFrom8Bit( i ), new LuminanceValue( naturalResponse0[i].doubleValue() * lutToLuminanceFactor ) );
            }

            final BacklightResponseFunction brf = new BacklightResponseFunction();
            brf.setLuminanceCorrectionState( lcs );
            // The backlight function has only two points: sensor minimum to luminance minimum, and
            // sensor maximum to luminance maximum. Luminances are cut to whole numbers by
            // longValue.
            brf.put( brightnessParameters.getPhotoSensorMin().longValue(), new LuminanceValue( brightnessParameters.getLuminanceMin().longValue() ) );
            brf.put( brightnessParameters.getPhotoSensorMax().longValue(), new LuminanceValue( brightnessParameters.getLuminanceMax().longValue() ) );

            final GeneralPurposeData generalPurposeData = new GeneralPurposeData( brf, drf );

            generalPurposeData.setLuminanceCorrectionState( lcs );

            generalPurposeDataList.add( generalPurposeData );

            return generalPurposeDataList;
        } else {
            return generalPurposeDataList;
        }
    }


    @Override
    protected final Timing doGetTiming() {
        return null;
    }

    @Override
    protected final void doResetCachedGeneralPurposeData() {
        // Nothing to do.
    }

    @Override
    protected final Class<? extends CommProtocol> getDefaultCommProtocolClass() {
        return NanaoProtocol.class;
    }

    /**
     * Only the serial number and type register counts as affecting the device ID.
     */
    @Override
    protected final Collection< RegisterIdent > getIdentsOfDeviceIdAffectingRegisters() {
        final Collection<RegisterIdent> registerIdents = new HashSet<RegisterIdent>();
        registerIdents.add(RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
        return registerIdents;
    }

    @Override
    public final int getLutMaxLevel() throws ClassCastException, ResourceException {
    	// The profile is read on the first call. It must hold tag 2; otherwise the field stays
    	// null and unboxing it fails.
    	if ( lutMaxLevel == null ) {
    		readMonitorProfile();
    	}
    	return lutMaxLevel;
    }

    protected final NanaoLutIdentifierFactory getLutIdentifiersFactory() {

        if ( lutIdentifiersFactory == null )
            lutIdentifiersFactory = new NanaoLutIdentifierFactory( this, getLutIdentifierAdapter() );

        return lutIdentifiersFactory;
    }

    /**
     * Created lazily. Hashtable rejects null keys and values, so every stored entry needs a LUT
     * number.
     */
    private Map<LutNumber, LutQualityData> getLutQualityDataMap() {
        if ( lutQualityDataMap == null )
            lutQualityDataMap = new Hashtable<LutNumber, LutQualityData>();

        return lutQualityDataMap;
    }

    /**
     * Lists the same four groups, in the same order, as getNanaoRegisterItemGroups.
     */
    protected final List<Class<? extends RegisterItemGroup>> getNanaoRegisterItemGroupClassList() {

        final List< Class<? extends RegisterItemGroup>> registerItemGroupList = new ArrayList<Class<? extends RegisterItemGroup>>();

        registerItemGroupList.add( Page0x0082NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF00NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF01NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF02NanaoItemGroup.class );

        return registerItemGroupList;
    }

    @Override
    protected final boolean isLutIdentifierCompletionRequired() {
        return false;
    }

    @Override
    protected final void onLeaseComm() {
        // Nothing to do.
    }

    @Override
    protected final void setGctDisabled() {
        // Nothing to do.
    }

    @Override
    public void programCurrentLutSelection() {
        // Nothing to do
    }

    @Override
    public void resetBacklightOnHours() throws ResourceException {
        // Nothing to do
    }

    /**
     * Read, change, write, so only hours and minutes are cleared and any other fields of the
     * Duration are written back as read.
     */
    @Override
    public final void resetWorkingHours() throws ResourceException {
        // (hours == 0 , minutes == 0)
        final com.garrolor.dt.commons.environment.Duration time = ((NanaoWorkingHoursRegister) getRegister(
                NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS)).read();
        time.setHours( 0 );
        time.setMinutes( 0 );
        ((NanaoWorkingHoursRegister) getRegister(
                NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS)).write( time );
    }

    @Override
    public final boolean setBacklightControlEnabled(
            final boolean state) {
        LogHelper.warn( this, "NanaoLcd#setBacklightControlEnabled is not supported!" );
        return true;
    }


    @Override
    public final void setCalibrationMode(
            final boolean enable)
        throws ResourceException {

        // PinP is handled before the calibration register is written, so the sub-window is hidden
        // before calibration starts and restored when it stops.
        doPinPProcess( enable );
        final long flag = enable ? 1 : 0;
        getNumberRegister( RegisterIdent.NANAO_CALIBRATION_START_STOP ).write( flag );
    }

    private void doPinPProcess(final boolean enable) {
        Boolean enablePinP = null;
        // The status is queried only while UNKNOWN, so a second enable does not overwrite the
        // state saved by the first. A shown sub-window is hidden for calibration.
        if(enable) {
            if( PinPStatus.UNKNOWN.equals( this.displayPinPSubWindow ) ) {
                this.displayPinPSubWindow = getPinPStatus();
                if( PinPStatus.SHOW.equals( this.displayPinPSubWindow ) ) {
                    enablePinP = false;
                }
            }
        } else {
            switch( $SWITCH_TABLE$com$eizo$dt$monitor$eizodt$lcd$nanao$NanaoLcd$PinPStatus()[this.displayPinPSubWindow.ordinal()] ) {
                case 3:
                    enablePinP = true;
                    break;
                case 4:
                    enablePinP = false;
                    break;
                default:
                    break;
            }
            // The status goes back to UNKNOWN after a stop so the next start queries again.
            // NOT_SUPPORT_OR_NOT_USE is kept, which spares later queries.
            if( !PinPStatus.NOT_SUPPORT_OR_NOT_USE.equals( this.displayPinPSubWindow ) ) {
                this.displayPinPSubWindow = PinPStatus.UNKNOWN;
            }
        }
        if( enablePinP != null ) {
            // Failures are swallowed so the calibration register is still written by
            // setCalibrationMode.
            try{
                setPinPWindow( enablePinP );
            } catch( final Exception ignore  ) {
                // ignored
            }
        }
    }

    @Override
    public final void setDimmedOut(
            final boolean dimmedOut)
        throws ResourceException {

        // A dimmed monitor writes 0 and an undimmed one writes 1 to the backlight off register.
        if ( dimmedOut ) {
            getNumberRegister( RegisterIdent.NANAO_BACKLIGHT_OFF ).write( 0L );
        } else {
            getNumberRegister( RegisterIdent.NANAO_BACKLIGHT_OFF ).write( 1L );
        }
    }

    @Override
    public final void setEdidWriteProtectionEnabled(
            final boolean enabled)
        throws ResourceException {

        // Enabling protection does nothing here; only disabling is rejected.
        if ( !enabled )
            throw new ResourceException("Disable EDID write protection not possible for NANAO;");
    }

    @Override
    public final void setKeypadLocked(
            final boolean keypadLocked)
            throws VerifierException,
        ResourceException {

        // The flags register wins when both exist. If neither exists, the call does nothing and
        // reports no error.
        if ( hasRegister( RegisterIdent.NANAO_FLAGS ) ) {
            ((NanaoFlagsRegister) getRegister( NanaoFlagsRegister.class, (RegisterIdent.NANAO_FLAGS ))).setKeypadLock( keypadLocked );
        } else if (hasRegister( RegisterIdent.OSD_LOCK )) {
            // 2 locks and 0 unlocks the OSD lock register.
            if (keypadLocked)
                getNumberRegister( RegisterIdent.OSD_LOCK ).write( 2L );
            else
                getNumberRegister( RegisterIdent.OSD_LOCK ).write( 0L );
        }
    }

    @Override
    public final void setLuminanceCorrectionState(
            final LuminanceCorrectionState luminanceCorrectionState,
            final boolean programCalibrationData )
        throws ResourceException {

        // The control register is written only when the state changes. Its absence is ignored.
        if ( !getLuminanceCorrectionState().equals( luminanceCorrectionState ) ) {
            final RegisterIdent registerIdent = RegisterIdent.LUMINANCE_CORRECTION_CONTROL;
            if ( hasRegister( registerIdent ) ) {
                switch ( $SWITCH_TABLE$com$eizo$dt$commons$quality$data$luminanceCorrection$LuminanceCorrectionState()[luminanceCorrectionState.ordinal()] ) {

                    case 1:
                        getNumberRegister( registerIdent ).write( 0L );
                        break;
                    case 2:
                        getNumberRegister( registerIdent ).write( 1L );
                        break;
                    default:
                        throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
                }
            }
        }
        // The TC status register is written even when the state did not change, except while its
        // status reads INITIAL_STATUS_OR_UNKNWON_ERROR.
        if ( hasRegister( RegisterIdent.NANAO_DUE_TC_STATUS ) ) {
            final NumberRegister dueTcRegister = getNumberRegister( RegisterIdent.NANAO_DUE_TC_STATUS );
            if(luminanceCorrectionState == null) {
                throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
            }
            final TcStatus currentDueTcStatus = getDueTcStatus();
            if(!currentDueTcStatus.equals( TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR ) ) {
                switch ( $SWITCH_TABLE$com$eizo$dt$commons$quality$data$luminanceCorrection$LuminanceCorrectionState()[luminanceCorrectionState.ordinal()] ) {
                    case 1:
                        dueTcRegister.write( TcStatus.DISABLE.getValue() );
                        break;
                    case 2:
                        dueTcRegister.write( TcStatus.ENABLE.getValue() );
                        break;
                    default:
                        throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
                }
            }
        }
    }

    @Override
    public final void setThermalStabilityStateReached() {
        // Nothing to do.
    }

    protected final List<RegisterItemGroup> getNanaoRegisterItemGroups() {
        final List<RegisterItemGroup> itemGroups = new LinkedList<RegisterItemGroup>();
        itemGroups.add( new Page0x0082NanaoItemGroup() );
        itemGroups.add( new Page0xFF00NanaoItemGroup() );
        itemGroups.add( new Page0xFF01NanaoItemGroup() );
        itemGroups.add( new Page0xFF02NanaoItemGroup() );
        return itemGroups;
    }

    /**
     * Checks whether both G5 identify registers are present.
     * 
     * @return true if both registers exist, false otherwise or on access errors
     */
    protected final boolean isG5() {
        // Access errors count as not G5, so callers never see an exception.
        try {
            if (hasRegister(RegisterIdent.NANAO_IDENTIFY_G5_R1)
                    && hasRegister(RegisterIdent.NANAO_IDENTIFY_G5_R2)) {
                return true;
            }
        } catch (ResourceException e) {
        }
        return false;
    }
    ///////////////////////////////////
    /////*** Power Selection ***/////
    ///////////////////////////////////
    @Override
    public boolean getPowerSelection() throws ResourceException {
    	if ( hasRegister(RegisterIdent.NANAO_POWER_SELECT) ) {
    		// Only the value 1 counts as selected. A monitor without the register reports false.
    		return getNumberRegister(RegisterIdent.NANAO_POWER_SELECT).read().longValue() == 1;
    	} else {
    		return false;
    	}
    }
}
