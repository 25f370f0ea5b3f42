/*
 * Supplies calibration-history fields for a backup described by a LutIdentifier. When the
 * identifier is a PixwareCobaltLutIdentifier or HiResLutIdentifier, the constructor pulls its
 * CalibrationDataArchive, and most getters read from it, including the display timing. For any
 * other identifier, or when no archive comes back, the getters fall back to null, 0, false, the
 * user name RadiCS, the backlight value passed in, or the identifier's own gamma model. The
 * execute date, the measurement device name and all graphics-card fields are null in either case.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResLutIdentifier;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltLutIdentifier;
import com.garrolor.radics5.egdCalibration.history.AbstractHistoryDataProvider;
import com.garrolor.radics5.share.SensorKit;

import java.util.Date;

/**
 * Specific solution to read backup data from old single Lut files or from calibration archive files.
 *
 */
public class BackupCalibrationHistoryDataProvider extends AbstractHistoryDataProvider 
{
	private final LutIdentifier lutIdentifier;
	/**
	 * Null whenever the identifier yields no archive; nearly every getter branches on this field.
	 */
	private final CalibrationDataArchive dataArchive;
	// may not be null if this object is used as wrapper around lutIdentifier!
	private Long backlightSensorValue = null;
	/**
	 * Creates wrapper associated with a backup created with an old single LUT. 
	 * @param monitor may not be <code>null</code>
	 * @param manufacturer may not be <code>null</code>
	 * @param monitorName may not be <code>null</code>
	 * @param serialNumber may not be <code>null</code>
	 * @param lutIdentifier may not be <code>null</code>
	 * @param backlightSensorValue may not be <code>null</code> if lutIdentifier belongs to old single Lut file
	 * @throws OutOfRangeException 
	 * @throws ResourceException 
	 * @throws ExtractException 
	 */
	public BackupCalibrationHistoryDataProvider(final Monitor monitor, final String manufacturer, final String monitorName, final String serialNumber, final LutIdentifier lutIdentifier, final Long backlightSensorValue) throws OutOfRangeException, ResourceException, ExtractException 
	{
		super(monitor, manufacturer, monitorName, serialNumber);
		this.lutIdentifier    = lutIdentifier;
		// Resolved once at construction, so extraction errors from the archive surface as
		// constructor exceptions.
		this.dataArchive      = this.getCalibrationDataArchive(lutIdentifier);
		this.backlightSensorValue = backlightSensorValue;
	}
	
	@Override
	public Long getBacklightSensorValue() 
	{
		if(this.dataArchive != null)
		{
			// When an archive exists, its value wins and the backlightSensorValue argument is
			// ignored; the archive of a LUT that was never calibrated holds none.
			final Double archiveValue = this.dataArchive.getBacklightSensorValue();
			// longValue truncates toward zero, so an archive value of 1234.9 is returned as 1234.
			return (archiveValue != null) ? Long.valueOf(archiveValue.longValue()) : null;
		}
		else 
		{
			// Without an archive, the value given to the constructor is returned unchanged, and it
			// may be null.
			return this.backlightSensorValue;
		}
	}

	@Override
	public Date getExecuteDate() 
	{
		return null;
	}

	@Override
	public long getOperatingTime() 
	{
		if(this.dataArchive != null) 
		{
			return this.dataArchive.getWorkingHours();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public String getUser() 
	{
		if(this.dataArchive != null)
		{
			return this.dataArchive.getUser();
		}
		else 
		{
			return "RadiCS";
		}
	}
	
	@Override
	public boolean isMeasurementDeviceUsed() 
	{
		if(this.dataArchive != null)
		{
			final MeasurementDeviceType mdevType = this.dataArchive.getMdevType();
			// A device counts as used whenever the archive names any type other than NONE.
			if(mdevType != MeasurementDeviceType.NONE)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isMeasurementDeviceInfoAvailable()
	{
		// True even when the archive records NONE, so device info can be available although no
		// device was used.
		return this.dataArchive != null;
	}
	
	@Override
	public String getMeasurementDeviceName() 
	{
		// this information is currently not available. 
		return null;
	}

	public int getMeasurementDeviceId() 
	{
		// Returns 0 when there is no archive or no device was used; otherwise the archive's device
		// type is mapped to an id through SensorKit.
		if(this.isMeasurementDeviceUsed() && this.dataArchive != null) 
		{
			final MeasurementDeviceType type = this.dataArchive.getMdevType();
			return SensorKit.convertToDeviceId(type);
		}
		return 0;
	}
	
	@Override
	public String getMeasurementDeviceSerialNumber() 
	{
		if(this.isMeasurementDeviceUsed() && this.dataArchive != null) 
		{
			return this.dataArchive.getMdevSerialNumber();
		}
		else 
		{
			return null;
		}
	}

	@Override
	public GammaModelData getGammaModelData() throws ResourceException 
	{
		final GammaModelData gammaModelData;
		if(this.dataArchive != null) 
		{
			gammaModelData = this.dataArchive.getGammaModelData();
		}
		else 
		{
			// This is the only place that touches lutIdentifier after construction, so a null
			// identifier fails here with NullPointerException.
			gammaModelData = this.lutIdentifier.getGammaModelData();
		}
		return gammaModelData;
	}

	@Override
	public InternalCalibrationSensorData getInternalCalibrationSensorData() 
	{
		if(this.dataArchive != null) 
		{
			return this.dataArchive.getInternalCalibrationSensorData();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public String getCardDriverVersion() 
	{
		return null;
	}

	@Override
	public String getCardDriverName() 
	{
		return null;
	}

	@Override
	public String getCardMaker() 
	{
		return null;
	}

	@Override
	public String getCardSerialNo() 
	{
		return null;
	}

	@Override
	public String getCardName() 
	{
		return null;
	}

	@Override
	public Integer getColorDepth() 
	{
		// getTiming returns null without an archive, so this getter and the other timing-based
		// getters all return null in that case.
		if(this.getTiming() != null) 
		{
			return this.getTiming().getColorDepth();
		}
		else 
		{
			return null;
		}
	}

	@Override
	public String getComputerName() 
	{
		if(this.dataArchive != null) 
		{
			// The computer name is taken from the location recorded in the archive.
			return this.dataArchive.getLocation();
		}
		else 
		{
			return null;
		}
	}

	@Override
	public Integer getHorizonralFrequency() 
	{
		if(this.getTiming() != null)
		{
			// The frequency is multiplied by 1000 and truncated to int, so 64.5 becomes 64500.
			return Double.valueOf(this.getTiming().getHorizontalFrequency()*1000.0).intValue();
		}
		else
		{
		return null;
		}
	}

	@Override
	public Integer getMonitorHeight() 
	{
		if(this.getTiming() != null) 
		{
			return this.getTiming().getVerticalResolution();
		}
		else 
		{
			return null;
		}
	}

	@Override
	public Integer getMonitorWidth() 
	{
	    if(this.getTiming() != null) 
		{
	    	return this.getTiming().getHorizontalResolution();
		}
        else 
		{
        	return null;
		}
	}
	
	@Override
	public Integer getVerticalFrequency() 
	{
		if(this.getTiming() != null)
		{
			return this.getTiming().getVerticalFrequency();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	protected Timing getTiming()
	{
		if(this.dataArchive != null) 
		{
			return this.dataArchive.getTiming();
		}
		else 
		{
			return null;
		}
	}

	private CalibrationDataArchive getCalibrationDataArchive(final LutIdentifier lutIdentifier) throws OutOfRangeException, ResourceException, ExtractException 
	{
		final CalibrationDataArchive data;
		// Only these two identifier types expose an archive; any other type, including null, gets
		// none.
		if(lutIdentifier instanceof PixwareCobaltLutIdentifier) 
		{
			data = ((PixwareCobaltLutIdentifier)lutIdentifier).getCalibrationDataArchive();
		}
		else if(lutIdentifier instanceof HiResLutIdentifier) 
		{
			data = ((HiResLutIdentifier)lutIdentifier).getCalibrationDataArchive();
		}
		else 
		{
			data = null;
		}
		return data;
	}
}
