/*
 * Lists the monitor's selectable input sources, each tied to the raw value its video source
 * register uses. fromValue turns a register value back into a constant, and getAllBitInfos gives
 * each source a bit position for a bit-mask view. The predicate methods sort sources into
 * overlapping groups, and toVideoSource reduces them to either digital or analog. Values with
 * 0x8000 set form a second range whose low bits count up again from 0x1.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.api.BitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List of supported video sources. The values are bit masks.
 */
public enum PixwareVideoSource {

	AUTOSELECT(0x0),
	BNC_01(0x1),
	BNC_02(0x2),
	COMP_VIDEO_01(0x400),
	COMP_VIDEO_02(0x800),
	DVI_ANALOG_01(0x80),
	DVI_ANALOG_02(0x100),
	DVI_ANALOG_03(0x200),
	DVI_DIGITAL_01(0x10),
	DVI_DIGITAL_02(0x20),
	DVI_DIGITAL_03(0x40),
	SDI_01(0x4000),
	SDI_02(0x8001),
	SUPER_VIDEO_01(0x1000),
	SUPER_VIDEO_02(0x2000),
	VGA_01(0x4),
	VGA_02(0x8),
	HDMI_01(0x8002),
	HDMI_02(0x8004),
	ANALOG_MONOCHROME_ON_CVBS_01(0x8008),
	CONCAT_BIT(0x8000),
	UPC_01(0x8010),
	DP_01(0x8020),
	DP_02(0x8040);

	/**
	 * Scans every constant for an exact match. Any value not in the table, including combined
	 * masks such as 0x3, logs a warning and gives AUTOSELECT, so callers cannot tell an unknown
	 * value apart from a real 0.
	 */
	public static final PixwareVideoSource fromValue(final long registerValue) {
		for (final PixwareVideoSource source : values()) {
			if (source.getValue() == registerValue) {
				return source;
			}
		}
		LogHelper.warn(PixwareVideoSource.class, "Unknown PixwareVideoSource value: %s, returning AUTOSELECT", registerValue);
		return AUTOSELECT;
	}

	/**
	 * Bits 0 to 14 match the single-bit values directly. Bit 15 is skipped, and each source in the
	 * 0x8000 range gets bit 16 plus the index of its low bit. For example, SDI_02 0x8001 maps to
	 * 16, HDMI_01 0x8002 to 17, and DP_02 0x8040 to 22. AUTOSELECT and CONCAT_BIT get no bit.
	 */
	public static List<BitInfo> getAllBitInfos() {
		final List<BitInfo> bitInfos = new ArrayList<>();
		bitInfos.add(new BitInfo(0, BNC_01));
		bitInfos.add(new BitInfo(1, BNC_02));
		bitInfos.add(new BitInfo(2, VGA_01));
		bitInfos.add(new BitInfo(3, VGA_02));
		bitInfos.add(new BitInfo(4, DVI_DIGITAL_01));
		bitInfos.add(new BitInfo(5, DVI_DIGITAL_02));
		bitInfos.add(new BitInfo(6, DVI_DIGITAL_03));
		bitInfos.add(new BitInfo(7, DVI_ANALOG_01));
		bitInfos.add(new BitInfo(8, DVI_ANALOG_02));
		bitInfos.add(new BitInfo(9, DVI_ANALOG_03));
		bitInfos.add(new BitInfo(10, COMP_VIDEO_01));
		bitInfos.add(new BitInfo(11, COMP_VIDEO_02));
		bitInfos.add(new BitInfo(12, SUPER_VIDEO_01));
		bitInfos.add(new BitInfo(13, SUPER_VIDEO_02));
		bitInfos.add(new BitInfo(14, SDI_01));
		// Concat bit is 15.
		bitInfos.add(new BitInfo(16, SDI_02));
		bitInfos.add(new BitInfo(17, HDMI_01));
		bitInfos.add(new BitInfo(18, HDMI_02));
		bitInfos.add(new BitInfo(19, ANALOG_MONOCHROME_ON_CVBS_01));
		bitInfos.add(new BitInfo(20, UPC_01));
		bitInfos.add(new BitInfo(21, DP_01));
		bitInfos.add(new BitInfo(22, DP_02));
		return bitInfos;
	}

	private final long value;

	PixwareVideoSource(final long value) {
		this.value = value;
	}

	/**
	 * Builds a resource key from the constant name, for example "videoSource.HDMI_01".
	 */
	public final String getLabelId() {
		return new StringBuilder().append("videoSource.").append(toString()).toString();
	}

	public final long getValue() {
		return this.value;
	}

	/**
	 * Wider than isRGB: this also covers the BNC and DVI analog inputs.
	 */
	public final boolean isAnalogRgb() {
		return switch (this) {
			case BNC_01, BNC_02, DVI_ANALOG_01, DVI_ANALOG_02, DVI_ANALOG_03, VGA_01, VGA_02 -> true;
			default -> false;
		};
	}

	public final boolean isDigital() {
		return switch (this) {
			case DVI_DIGITAL_01, DVI_DIGITAL_02, DVI_DIGITAL_03, SDI_01, SDI_02, HDMI_01, HDMI_02, DP_01, DP_02 -> true;
			default -> false;
		};
	}

	public final boolean isDviAnalog() {
		return switch (this) {
			case DVI_ANALOG_01, DVI_ANALOG_02, DVI_ANALOG_03 -> true;
			default -> false;
		};
	}

	public final boolean isDviDigital() {
		return switch (this) {
			case DVI_DIGITAL_01, DVI_DIGITAL_02, DVI_DIGITAL_03 -> true;
			default -> false;
		};
	}

	public final boolean isRGB() {
		return switch (this) {
			case VGA_01, VGA_02 -> true;
			default -> false;
		};
	}

	public final boolean isVideo() {
		return switch (this) {
			case COMP_VIDEO_01, COMP_VIDEO_02, SUPER_VIDEO_01, SUPER_VIDEO_02 -> true;
			default -> false;
		};
	}

	/**
	 * Everything that isDigital rejects, including AUTOSELECT, CONCAT_BIT and the composite and
	 * S-video inputs, becomes ANALOG.
	 */
	public final VideoSource toVideoSource() {
		if (isDigital()) {
			return VideoSource.DVI_DIGITAL;
		}
		return VideoSource.ANALOG;
	}
}
