/*
 * Groups two number registers with the protocol they are sent over; all three references are
 * final, set once by the constructor and never replaced.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

/**
 * Audio equalizer of a Realtek monitor: the equalizer mode and AVC (automatic volume control)
 * mode registers, with the protocol they are sent over.
 */
public class RealtekAudioEqualizer {

	private final EizoDtHiResProtocol commProtocol;

	private final NumberRegister equalizerMode;

	private final NumberRegister avcMode;

	public RealtekAudioEqualizer(final EizoDtHiResProtocol commProtocol, final NumberRegister equalizerMode,
			final NumberRegister avcMode) {
		// Stored as given, with no null checks.
		this.commProtocol = commProtocol;
		this.equalizerMode = equalizerMode;
		this.avcMode = avcMode;
	}
}
