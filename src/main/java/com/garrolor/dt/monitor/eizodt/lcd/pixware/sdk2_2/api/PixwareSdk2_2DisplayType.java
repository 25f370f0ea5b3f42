/*
 * Maps a display's capability list to a firmware family using only the IS_SE215 and IS_SE216
 * flags. Neither flag gives C113, only IS_SE215 gives SE215, only IS_SE216 gives SE216, and both
 * give SE217. These four conditions cover every combination and exclude one another, so any list
 * matches exactly one of them.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import java.util.List;

/**
 * Known Monitor type literals
 */
public enum PixwareSdk2_2DisplayType {

	C113 {
		@Override
		public boolean isValid(List<DisplayCapability> capabilities) {
			if (capabilities.contains(DisplayCapability.IS_SE215) ||
					capabilities.contains(DisplayCapability.IS_SE216)) {
				return false;
			}

			return true;
		}
	},

	SE215 {
		@Override
		public boolean isValid(List<DisplayCapability> capabilities) {
			if (capabilities.contains(DisplayCapability.IS_SE215) &&
					!capabilities.contains(DisplayCapability.IS_SE216)) {
				return true;
			}

			return false;
		}
	},

	SE216 {
		@Override
		public boolean isValid(List<DisplayCapability> capabilities) {
			if (capabilities.contains(DisplayCapability.IS_SE216) &&
					!capabilities.contains(DisplayCapability.IS_SE215)) {
				return true;
			}

			return false;
		}
	},

	SE217 {
		@Override
		public boolean isValid(List<DisplayCapability> capabilities) {
			if (capabilities.contains(DisplayCapability.IS_SE215) &&
					capabilities.contains(DisplayCapability.IS_SE216)) {
				return true;
			}

			return false;
		}
	},

	UNKNOWN {
		@Override
		public boolean isValid(List<DisplayCapability> capabilities) {
			return false;
		}
	};

	/**
	 * Constants are tested in declaration order and the first match wins. A new constant must keep
	 * the conditions exclusive, or its position will decide the result.
	 */
	public static PixwareSdk2_2DisplayType fromCapabilities(List<DisplayCapability> capabilities) {
		for (PixwareSdk2_2DisplayType displayType : values()) {
			if (displayType.isValid(capabilities) ) {
				return displayType;
			}
		}

		// Reached only when no constant accepts the list.
		return UNKNOWN;
	}

	public abstract boolean isValid(List<DisplayCapability> capabilities);

}
