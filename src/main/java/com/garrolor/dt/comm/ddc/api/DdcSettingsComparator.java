/*
 * Orders DDC setting objects by their concrete class, using a per-OS list of setting classes that
 * is built on the first lookup and cached in a static field. compare finds each setting's class in
 * that list by exact class equality, so a subclass of a listed class is not found, and it derives
 * its result from the two positions.
 */
package com.garrolor.dt.comm.ddc.api;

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
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DdcSettingsComparator implements Comparator<DDCSetting> {
	/**
	 * Null until the first getDdcSettingsOrder call; after that, every call returns this same
	 * list.
	 */
	private static List<Class<? extends DDCSetting>> ddcSettingsOrder = null;

	public static List<Class<? extends DDCSetting>> getDdcSettingsOrder() {
		if (ddcSettingsOrder == null) {
			List<Class<? extends DDCSetting>> order = new ArrayList<Class<? extends DDCSetting>>();
			// Windows lists eight classes, while Linux and Solaris list the same three.
			switch (OSType.detect()) {
				case WINDOWS:
					order.add(I2cInterfaceDdcWindowsSetting.class);
					order.add(TritecDDCWindowsSetting.class);
					order.add(MatroxDDCWindowsSetting.class);
					order.add(PciDdcSetting.class);
					order.add(NvidiaDdcWindowsDviAndDpSetting.class);
					order.add(NvidiaDdcWindowsDviOnlySetting.class);
					order.add(AtiDDCWindowsSetting.class);
					order.add(UniversalDDCWindowsSetting.class);
					break;
				case LINUX:
					order.add(AtiDDCLinuxSetting.class);
					order.add(MdmDDCLinuxSetting.class);
					order.add(UniversalDDCLinuxSetting.class);
					break;
				case SOLARIS:
					LogHelper.warn(DdcSettingsComparator.class, "getDdcSettingsOrder not tested for SOLARIS. Using same code as on LINUX");
					order.add(AtiDDCLinuxSetting.class);
					order.add(MdmDDCLinuxSetting.class);
					order.add(UniversalDDCLinuxSetting.class);
					break;
				// For MACOSX and unlisted OS types, the assertion fails when assertions are
				// enabled; otherwise the empty list is cached.
				case MACOSX:
				  assert false : "getDdcSettingsOrder not implemented for MACOSX";
				  break;
				default:
					assert false : "getDdcSettingsOrder not implemented for OSType " + OSType.detect();
			}
			// Assigned only once the switch has filled the list.
			ddcSettingsOrder = order;
		}

		return ddcSettingsOrder;
	}

	@Override
	public int compare(DDCSetting o1, DDCSetting o2) {
		List<Class<? extends DDCSetting>> comparisonList = getDdcSettingsOrder();
		int index1 = comparisonList.indexOf(o1.getClass());
		assert index1 != -1 : "unsupported DDCSetting " + o1.getClass().getSimpleName();
		int index2 = comparisonList.indexOf(o2.getClass());
		assert index2 != -1 : "unsupported DDCSetting " + o2.getClass().getSimpleName();
		if (index1 == -1) {
			if (index2 == -1) {
				return 0;
			}
			return -1;
		} else if (index2 == -1) {
			return 0;
		} else {
			// A class listed earlier compares greater: positions 0 and 2 give 2 - 0 = 2, so in an
			// ascending sort the earlier-listed setting comes later.
			return index2 - index1;
		}
	}
}
