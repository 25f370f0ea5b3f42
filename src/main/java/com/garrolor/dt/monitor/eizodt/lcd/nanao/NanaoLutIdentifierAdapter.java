package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;

/**
 * Decouples EIZO Nanao Scalar based devices from the Monitor classes.
 */
public interface NanaoLutIdentifierAdapter {

	/**
	 * Activates the LUT at the given storage position.
	 *
	 * @throws ResourceException
	 */
	void activateLut(final Long lutStoragePosition) throws ResourceException;

	/**
	 * Tells NanaoLutIdentifier whether lock and unlock apply.
	 */
	boolean isLockable() throws ResourceException;

	boolean isLocked(LutNumber lutNumber, long pos) throws ResourceException;

	/**
	 * Determines if the LUT at the given storage position is currently active.
	 *
	 * @throws ResourceException
	 */
	boolean isLutActive(final Long lutStoragePosition) throws ResourceException;

	void lock(LutNumber lutId, long pos) throws ResourceException;

	/**
	 * Reads the tag that writeGammaModelTag stores. NanaoLutAccess writes the tag after saving
	 * calibration.
	 */
	String readGammaModelTag(LutNumber lutId, long pos) throws ResourceException, VerifierException,
			ClassCastException;

	void unlock(LutNumber lutId, long pos) throws ResourceException;

	void writeGammaModelTag(String value, LutNumber lutId, long pos) throws ResourceException,
			VerifierException, IllegalArgumentException, ClassCastException;

	/**
	 * Called with the storage position of the LUT it is invoked on.
	 */
	public void doMakeSubScreenSameAsMainScreen(Long lutStoragePosition) throws ResourceException;
	
	/**
	 * Read and written per LUT number and storage position, like the gamma model tag.
	 */
	public boolean readHybridGammaPxlStatus(LutNumber lutId, long pos) throws ResourceException, VerifierException,
	ClassCastException;
	
	public void writeHybridGammaPxlStatus(LutNumber lutId, long pos, boolean isHybridGamma)
			throws ResourceException, VerifierException, ClassCastException;
}
