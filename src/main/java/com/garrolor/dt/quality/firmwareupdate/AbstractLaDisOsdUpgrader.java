package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.BitmapConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.MultipleBitmapsConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.SingleBitmapConfiguration;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd.ZipConfigurationFileProvider;
import com.garrolor.dt.quality.job.JobPrepareHiresLandscapeTestpattern;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Provides methods to flash an OSD file to a {@link LaDis}.
 * 
 *
 */
public abstract class AbstractLaDisOsdUpgrader implements LaDisOsdUpgrader {

	protected abstract MultipleBitmapsConfiguration.MultipleBitmapsConfigurationCallback createMultipleBitmapsConfigurationCallback();

	/**
	 * Flashes the given bitmap configurations.
	 * @param fileNamesAndOffsets the bitmap configurations keyed by their flash sector
	 * @throws IOException
	 */
	protected abstract void doFlash(Map<Byte, BitmapConfiguration> fileNamesAndOffsets) throws IOException;

	/**
	 * The same sector size is given to both the single and the multiple bitmap configuration.
	 */
	protected abstract int getSectorSize();

	private final LaDis monitor;

	/**
	 * Passed to both bitmap configurations to choose the byte order of the written data.
	 */
	private final boolean bigEndian;

	/**
	 * @param monitor
	 * @param bigEndian whether the data is written in big endian byte order
	 */
	public AbstractLaDisOsdUpgrader(final LaDis monitor, final boolean bigEndian) {
		this.monitor = monitor;
		this.bigEndian = bigEndian;
	}

	/**
	 * @param osdFilename
	 * @throws ZipException
	 * @throws IOException
	 * @throws TimingSwitchFailedException
	 */
	@Override
	public final void flashOsd(final String osdFilename) throws ZipException, IOException, TimingSwitchFailedException {
		// osdFilename is used as a prefix and "osd.zip" is appended directly, so any trailing
		// separator must already be part of the argument.
		final ZipConfigurationFileProvider fileProvider = new ZipConfigurationFileProvider(osdFilename + "osd.zip");

		try {
			// Both configurations are built inside the try, so the zip provider is closed even if
			// reading them fails.
			final SingleBitmapConfiguration singleBitmapConfiguration = new SingleBitmapConfiguration(fileProvider, this.isBigEndian(), this.getSectorSize());
			final MultipleBitmapsConfiguration multipleBitmapsConfiguration = new MultipleBitmapsConfiguration(fileProvider, this.isBigEndian(), this.getSectorSize(), this.createMultipleBitmapsConfigurationCallback());

			final Map<Byte, BitmapConfiguration> bitmaps = new HashMap<Byte, BitmapConfiguration>();

			bitmaps.put(singleBitmapConfiguration.getSingleBmpFlashSectorAddress(), singleBitmapConfiguration);

			// Keys are flash sectors in a HashMap. If both sectors are equal, this entry replaces
			// the single bitmap configuration.
			bitmaps.put(singleBitmapConfiguration.getEnglishStartFlashSector(), multipleBitmapsConfiguration);
			
			// Now the monitor has to be prepared. 
			final JobPrepareHiresLandscapeTestpattern jobPrepareHiresLandscapeTestpattern = new JobPrepareHiresLandscapeTestpattern(this.getMonitor(), this.getMonitor().getPatternGenerator(), null);
			// The monitor is prepared before flashing and restored in the finally below, even when
			// doFlash throws.
			jobPrepareHiresLandscapeTestpattern.prepareMonitor();

			try {
				this.doFlash(bitmaps);
			}
			finally {
				jobPrepareHiresLandscapeTestpattern.cleanUp(false);
			}
		}
		finally {
			// Runs even if preparing the monitor or flashing fails.
			fileProvider.close();
		}
	}

	protected final LaDis getMonitor() {
		return this.monitor;
	}

	/**
	 * @return the bigEndian
	 */
	private boolean isBigEndian() {
		return this.bigEndian;
	}

}
