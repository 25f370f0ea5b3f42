/*
 * Writes a semicolon-separated text file listing every monitor known to the MonitorManagerBean,
 * one row per monitor with serial number, device id and physical port id under a header line. The
 * target path comes from the system property configurationInfoFile; without it nothing is written.
 * Callers obtain the lazily created shared instance through getInstance.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigurationInfoFileHelper {

	private static ConfigurationInfoFileHelper instance;

	/**
	 * Returns the lazily created shared instance.
	 * 
	 * @return The shared instance.
	 */
	public static final ConfigurationInfoFileHelper getInstance() {
		if (instance == null) {
			instance = new ConfigurationInfoFileHelper();
		}
		return instance;
	}

	public final void updateConfigurationInfoFile() {
		String fileName = System.getProperty("configurationInfoFile");

		if (fileName == null) {
			LogHelper.info(this,
					"system property 'configurationInfoFile' is not specified. Info file will not be created.");
			return;
		}

		File file = new File(fileName);

		// A failed createNewFile is only logged; the FileWriter below still tries to open the file
		// and returns if that fails too.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogHelper.error(this, "IOException %s", e);
			}
		}

		BufferedWriter fw;
		try {
			// FileWriter without the append flag truncates, so each call replaces the previous
			// contents.
			fw = new BufferedWriter(new FileWriter(fileName));
		} catch (IOException e) {
			LogHelper.error(this, "IOException %s", e);
			return;
		}

		try {
			String time = new SimpleDateFormat().format(new Date());
			fw.append("###Configuration info at ").append(time).append(": <SN>;<device id>;<phys. port id>;").append(
					"###");
			fw.newLine();
			for (Monitor m : MonitorManagerBean.getInstance().getMonitors()) {
				char delimiter = ';';
				// If the serial number cannot be read, "n.a." is written so the row keeps its
				// three fields.
				try {
					fw.append(m.getSerialNumberString());
				} catch (ResourceException ex) {
					fw.append("n.a.");
				}
				fw.append(delimiter);
				fw.append(m.getDeviceSetting().getDeviceId()).append(delimiter);
				fw.append(m.getCommSetting().getPhysicalPortId()).append(delimiter);
				fw.newLine();
			}
		} catch (IOException e) {
			LogHelper.error(this, "IOException %s", e);
		} finally {
			// Closing in finally flushes the buffered rows even when a later append throws.
			try {
				fw.close();
			} catch (IOException e1) {
				LogHelper.error(this, "IOException %s", e1);
			}
		}

	}

}
