/*
 * Backend for a LaDis-family high-resolution LCD that supplies the device-specific answers the
 * AbstractLaDis base asks for: fixed capability values, model names derived from the board type, a
 * hardware specification built from a register and the firmware version, and factory methods for
 * the communication adapter, asset-number access and pattern generators. Register-backed methods
 * throw ResourceException when the device cannot be read. Correction loading, error-log reading
 * and reset all go through the base class's PSD access, and config-data transfer collapses to the
 * overload that takes only the block number.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.SmfitConfigurator;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DefaultPatternGeneratorProvider;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResHardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDis;
import com.garrolor.dt.patgen.api.ImageBasedPatternGenerator;
import com.garrolor.dt.patgen.api.ImageConsumer;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

public class Scd56800 extends AbstractLaDis
{
    public Scd56800(final Scd56800Setting commDeviceSetting)
    {
        super(commDeviceSetting);
    }

    @Override
    public final HardwareSpecification createHardwareSpecification() throws ResourceException
    {
        // Combines the raw hardware-specification register value with the firmware version string,
        // so both the register and the version provider must be readable here.
        return new HiResHardwareSpecification(getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION)
                .getValue().intValue(),
                getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getVersion());
    }

    @Override
    public final ColorDepth getColorDepth()
    {
        return ColorDepth._8BIT;
    }

    @Override
    public final String getDeviceType() throws ResourceException
    {
        String deviceType = "UNKNOWN";
        // Maps the numeric board type to a model name; any board type other than 6, 8 or 9 falls
        // through to UNKNOWN, e.g. board type 7 returns UNKNOWN.
        switch (getBoardType())
        {
            case 6:
                deviceType = "LS560W";
                break;
            case 8:
                deviceType = "LX600W";
                break;
            case 9:
                deviceType = "LS580W";
                break;
            default:
                break;
        }
        return deviceType;
    }

    /**
     * Unlike getDeviceType, this catches a ResourceException from reading the board type and
     * returns UNKNOWN instead of throwing, and only board types 6 and 8 have an entry, so board
     * type 9 also yields UNKNOWN; each value is a pipe-separated list of names.
     */
    public final String getEgdDeviceType()
    {
        String deviceType = "UNKNOWN";
        int boardType;
        try
        {
            boardType = getBoardType();
        }
        catch (ResourceException e)
        {
            return deviceType;
        }
        switch (boardType)
        {
            case 6:
                deviceType = "DSC5608-DC_L|DSC5608-DC_R|LS560W_L|LS560W_R";
                break;
            case 8:
                deviceType = "DSC5608-DC_L|DSC5608-DC_R|LX600W_L|LX600W_R";
                break;
            default:
                break;
        }
        return deviceType;
    }

    @Override
    public final FrontSensor getFrontSensor()
    {
        return null;
    }

    @Override
    public final GctFormat getGctFormat() throws ResourceException
    {
        return new GctFormat(256, GctOutputDepth._10DOT5BIT_HIRES);
    }

    @Override
    public final Integer getLutTagMaxSize()
    {
        return null;
    }

    @Override
    public final ColorType getMonitorColorType()
    {
        return ColorType.COLOR;
    }

    @Override
    public final int getNumberFirmwareUpdateDataBlocks()
    {
        return 3;
    }

    @Override
    public final int getNumberOfInputChannels()
    {
        return 2;
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths()
    {
        return Arrays.asList(ColorDepth._8BIT);
    }

    @Override
    public final List<Timing> getTimingsForTestPatternDataTransfer()
    {
        // One timing whose 3840×2160 size matches the native panel resolution returned by
        // doGetNativePanelResolution.
        final Timing timing = new Timing(3840, 2160, 60, 32);
        final List<Timing> list = new ArrayList<Timing>(0);
        list.add(timing);
        return list;
    }

    @Override
    public final boolean isFillDataPicturesNeededForFpgaUpgrader()
    {
        return true;
    }

    @Override
    public final void loadCorrectionParameters() throws ResourceException
    {
        getPsdAccess().loadCorrectionParameters();
    }

    @Override
    public void reinitOSD() throws ResourceException
    {

    }

    @Override
    public final void setLuminanceCorrectionParameter(final SortedSet<ColorValueMonochrome> grayLevels,
                                                      final int offset)
            throws VerifierException, ResourceException
    {

    }

    @Override
    protected final int readHorizontalResolution() throws ResourceException
    {
        final int horizontalRes = getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue().intValue();
        // A reported width of 1920 is doubled, so 1920 reads as 3840, the native panel width;
        // every other value, 3840 included, is returned unchanged.
        if (horizontalRes == 1920)
        {
            return (horizontalRes * 2);
        }
        return horizontalRes;
    }

    @Override
    protected final AssetNumberAccess createAssetNumberAccess(final CombinedStringRegister register)
    {
        return new HiresAssetNumberAccess(register);
    }

    @Override
    protected final HiResCommAdapter createCommAdapter() throws ResourceException
    {
        return new HiResDdcUsbCommAdapter();
    }

    @Override
    protected final PatternGeneratorProvider createPatternGeneratorProvider() throws ResourceException
    {
        // Every call returns this default provider built from the device setting and 8-bit depth;
        // an MDM generator is added only when the configurator names an image consumer class.
        final DefaultPatternGeneratorProvider provider =
                new DefaultPatternGeneratorProvider(getDeviceSetting(), getColorDepth());

        final String consumerClassName = SmfitConfigurator.getInstance().getTestPatternImageConsumer();
        if (consumerClassName != null)
        {
            ImageConsumer consumer = null;
            try
            {
                // The consumer class needs a public no-argument constructor; the image handed to
                // it matches the current timing, e.g. a 3840×2160 timing gives a 3840×2160 RGB
                // buffer.
                consumer = (ImageConsumer) Class.forName(consumerClassName).newInstance();

                final Timing timing = getTiming();

                final BufferedImage bufferedImage = new BufferedImage(timing.getHorizontalResolution(), timing.getVerticalResolution(),
                        BufferedImage.TYPE_INT_RGB);

                provider.addPatternGenerator(PatternGeneratorType.MDM, new ImageBasedPatternGenerator(bufferedImage,
                        ColorDepth._8BIT,
                        consumer));
            }
            catch (ClassNotFoundException e)
            {
                // Reflection failures are only logged, so the provider is still returned, just
                // without the MDM generator.
                LogHelper.error(this, e, "Class reflection failed");
            }
            catch (InstantiationException e)
            {
                LogHelper.error(this, e, "Class reflection failed");
            }
            catch (IllegalAccessException e)
            {
                LogHelper.error(this, e, "Class reflection failed");
            }

        }

        return provider;
    }

    @Override
    protected final Rectangle doGetNativePanelResolution()
    {
        return new Rectangle(3840, 2160);
    }

    @Override
    protected final List<RegisterItemGroup> doGetRegisterItemGroups()
    {
        return super.doGetLaDisRegisterItemGroups();
    }

    @Override
    protected final void doResetMonitor() throws ResourceException
    {
        // Reset is done by switching the PSD back to its MONITOR program.
        getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);
    }

    @Override
    protected void doSetColorDepth(final ColorDepth colorDepth)
    {

    }

    @Override
    protected final void doTransferConfigData(final int blockNumber,
                                              final HiresLCD.ConfigTarget targetRegion,
                                              final int dataCount,
                                              final int width) throws ResourceException
    {
        // Only the block number is passed on; target region, data count and width are ignored for
        // this device.
        doTransferConfigData(blockNumber);
    }

    @Override
    protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException
    {
        return getPsdAccess().readPSDErrors();
    }

    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes()
    {
        return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.SCD56800};
    }

    @Override
    protected final int getGctSizeForProgramming()
    {
        // Matches the 256 entries declared in getGctFormat.
        return 256;
    }

    @Override
    protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion()
    {
        return GeneralPurposeData.DataVersion.VERSION_2;
    }

    @Override
    protected FlashAccess createFlashAccess() throws ResourceException
    {
        return null;
    }

    @Override
    protected void programLutCalculationData(CalibrationData calibrationData) throws ResourceException
    {

    }

    @Override
    public boolean isOsdSupported()
    {
        return true;
    }
}
