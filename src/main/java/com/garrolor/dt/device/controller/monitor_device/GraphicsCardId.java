/*
 * Maps a monitor's communication setting to one of the graphics-card identifiers below.
 * getGraphicsCardIdFromMonitor reads the monitor's CommSetting and, if it wraps another setting
 * through a port provider, unwraps it once. It then passes any DDC setting to
 * getGraphicsCardIdFromDdcSetting, which picks the constant by the setting's runtime class. A null
 * result means no identifier could be found.
 */
package com.garrolor.dt.device.controller.monitor_device;

import com.garrolor.dt.comm.api.AbstractProvidedPortSetting;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.ati.linux.AtiDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.ati.windows.AtiDDCWindowsSetting;
import com.garrolor.dt.comm.ddc.matrox.windows.MatroxDDCWindowsSetting;
import com.garrolor.dt.comm.ddc.mdm.linux.MdmDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.nvidia.windows.NvidiaDdcWindowsDviAndDpSetting;
import com.garrolor.dt.comm.ddc.nvidia.windows.NvidiaDdcWindowsDviOnlySetting;
import com.garrolor.dt.comm.ddc.pci.I2cInterfaceDdcWindowsSetting;
import com.garrolor.dt.comm.ddc.pci.PciDdcSetting;
import com.garrolor.dt.comm.ddc.tritec.windows.TritecDDCWindowsSetting;
import com.garrolor.dt.comm.ddc.universal.linux.UniversalDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.universal.windows.UniversalDDCWindowsSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.monitor.api.Monitor;

public enum GraphicsCardId {
	CARD_ID_ATI_LINUX,
	CARD_ID_MDM_LINUX,
	CARD_ID_UNIVERSAL_LINUX,
	CARD_ID_ATI_WINDOWS,
	CARD_ID_TRITEC_WINDOWS,
	CARD_ID_UNIVERSAL_WINDOWS,
	CARD_ID_I2C_WINDOWS,
	CARD_ID_MATROX_WINDOWS,
	CARD_ID_NVIDIA_WINDOWS_DVI_AND_DP,
	CARD_ID_NVIDIA_WINDOWS_DVI_ONLY,
	CARD_ID_PCI_WINDOWS;
	
	/**
	 * Returns null when the monitor is null, when its setting is neither a DDC setting nor one of
	 * the two port-provider wrappers, or when the unwrapped setting is null or not DDC.
	 */
	public final static GraphicsCardId getGraphicsCardIdFromMonitor(Monitor monitor) {
		GraphicsCardId cardId = null;
		
		if(monitor != null) {
			CommSetting commSetting = monitor.getCommSetting();
			if(commSetting instanceof DDCSetting) {
				cardId = getGraphicsCardIdFromDdcSetting((DDCSetting) commSetting);
			} else if(commSetting instanceof AbstractProvidedPortSetting) {
				// Unwraps exactly one level; a provider whose own setting is again a provided port
				// yields null.
				commSetting = ((AbstractProvidedPortSetting) commSetting).getPortProviderSetting().getCommSetting();
				if(commSetting != null && commSetting instanceof DDCSetting) {
					cardId = getGraphicsCardIdFromDdcSetting((DDCSetting) commSetting);
				}
			} else if(commSetting instanceof ProvidedSerialPortSetting) {
				commSetting = ((ProvidedSerialPortSetting) commSetting).getPortProviderSetting().getCommSetting();
				if(commSetting != null && commSetting instanceof DDCSetting) {
					cardId = getGraphicsCardIdFromDdcSetting((DDCSetting) commSetting);
				}
			}
		}
		
		return cardId;
	}
	
	/**
	 * The first matching instanceof branch wins, so if one setting class extends another,
	 * reordering these checks changes the result; unknown DDC classes give null.
	 */
	private final static GraphicsCardId getGraphicsCardIdFromDdcSetting(DDCSetting ddcSetting) {
		GraphicsCardId cardId = null;
		
		if(ddcSetting instanceof AtiDDCLinuxSetting) {
			cardId = CARD_ID_ATI_LINUX;
		} else if(ddcSetting instanceof MdmDDCLinuxSetting) {
			cardId = CARD_ID_MDM_LINUX;
		} else if(ddcSetting instanceof UniversalDDCLinuxSetting) {
			cardId = CARD_ID_UNIVERSAL_LINUX;
		} else if(ddcSetting instanceof AtiDDCWindowsSetting) {
			cardId = CARD_ID_ATI_WINDOWS;
		} else if(ddcSetting instanceof TritecDDCWindowsSetting) {
			cardId = CARD_ID_TRITEC_WINDOWS;
		} else if(ddcSetting instanceof UniversalDDCWindowsSetting) {
			cardId = CARD_ID_UNIVERSAL_WINDOWS;
		} else if(ddcSetting instanceof I2cInterfaceDdcWindowsSetting) {
			cardId = CARD_ID_I2C_WINDOWS;
		} else if(ddcSetting instanceof MatroxDDCWindowsSetting) {
			cardId = CARD_ID_MATROX_WINDOWS;
		} else if(ddcSetting instanceof NvidiaDdcWindowsDviAndDpSetting) {
			cardId = CARD_ID_NVIDIA_WINDOWS_DVI_AND_DP;
		} else if(ddcSetting instanceof NvidiaDdcWindowsDviOnlySetting) {
			cardId = CARD_ID_NVIDIA_WINDOWS_DVI_ONLY;
		} else if(ddcSetting instanceof PciDdcSetting) {
			cardId = CARD_ID_PCI_WINDOWS;
		}
		
		return cardId;
	}
}
