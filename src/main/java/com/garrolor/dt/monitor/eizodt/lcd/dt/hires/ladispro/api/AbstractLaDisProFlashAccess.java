/*
 * Maps flash sectors onto LaDisPro flash areas and builds the byte commands used to read, write,
 * copy and erase them. An address packs the device in its top byte, a 64 KiB block in the next
 * byte and a 256-byte page in bits 8 to 23. Writes longer than one page can use mailbox transfer:
 * onWriteFlashDataStart picks the command byte that writeBlockCommand later sends and clears the
 * programmer status register, and onWriteFlashDataFinish polls that register until it is idle.
 * Whether mailbox transfer works is probed once by erasing TESTS and writing one page, and the
 * answer is cached. Sectors that can't be erased directly are overwritten with copies of the
 * freshly erased TESTS block.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.Bytes;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractFlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFpgaIdentifier;

import java.io.IOException;
import java.util.Map;

public abstract class AbstractLaDisProFlashAccess extends AbstractFlashAccess<AbstractLaDisProFlashAccess.LaDisProFlashArea> {
	public static final int SECTOR_SIZE = 1 << 12;

	/**
	 * Writing is done per page (which is 256 byte).
	 */
	public static final int PAGE_SIZE = 256;

	/**
	 * 256 pages of 256 bytes make 0x10000 bytes, the size of one device block as used by getSize.
	 */
	public static final int PAGES_PER_BLOCK = 256;

	/**
	 * A run of blockCount consecutive 64 KiB blocks starting at block on one flash device;
	 * regionId is the id sent by the erase command, or null when the area can't be erased by
	 * region.
	 */
	protected static class LaDisProFlashArea implements FlashAccess.Area {
		private final int device, block, blockCount;
		private final Integer regionId;

		public LaDisProFlashArea(int device, int block, int blockCount, Integer regionId) {
			// These checks run only with assertions enabled; device and regionId must fit in one
			// unsigned byte.
			assert (device & ~0xFF) == 0;
			assert (block & ~0x1FF) == 0;
			assert (regionId == null || (regionId & ~0xFF) == 0);
			this.device = device;
			this.block = block;
			this.blockCount = blockCount;
			this.regionId = regionId;
		}

		public final byte block() {
			return (byte) block;
		}

		public final byte device() {
			return (byte) device;
		}

		@Override
		public final int getAddress() {
			// Example: device 2, block 0x2B gives 0x022B0000.
			return (device << 24) | (block << 16);
		}

		@Override
		public final int getSize() {
			// Example: the 48-block OSD_SINGLE area is 0x300000 bytes.
			return blockCount << 16; // each device block has 0x10000 bytes
		}

		public byte regionId() {
			if (regionId == null) {
				// Callers get (byte) -1 here, so erase checks for null before it calls this.
				LogHelper.assertFalse(this, "regionId is null!"); //$NON-NLS-1$
				return (byte) -1;
			}

			return (byte) (int) regionId;
		}
	}

	private static final byte COPY_FLASH_SECTOR = 0x31;
	private static final byte WRITE_SINGLE_PAGE_TO_FLASH = 0x42;

	private final Register<Integer> flashProgrammerStatusRegister;
	private final VersionProvider versionProvider;

	/**
	 * Defaults to the plain single-page write command; onWriteFlashDataStart switches it, and
	 * writeBlockCommand reads it.
	 */
	private byte writeCommand = (byte) 0x27;
	/**
	 * Null until the first multi-page write, then holds the cached probe result.
	 */
	private Boolean mailboxTransferPossible;

	public AbstractLaDisProFlashAccess(EizoDtHiResProtocol protocol, int size,
			Register<Integer> flashProgrammerStatusRegister, Map<FlashSector, LaDisProFlashArea> sectorAreaMap,
			VersionProvider versionProvider) {
		super(protocol, SECTOR_SIZE, size, sectorAreaMap);
		this.flashProgrammerStatusRegister = flashProgrammerStatusRegister;
		this.versionProvider = versionProvider;
	}

	@Override
	public final void copyFlashSector(FlashSector source, FlashSector destination) throws IOException {
		LaDisProFlashArea sourceDescription = area(source);
		LaDisProFlashArea destinationDescription = area(destination);

		// Copying goes one block at a time, so both sectors must span the same number of blocks.
		if (sourceDescription.blockCount != destinationDescription.blockCount) {
			throw new IOException("Cannot copy " + source + " to " + destination
					+ " because the size of these sectors differs");
		}

		// Layout: opcode, source device, source block, destination device, destination block.
		byte[] cmd = { COPY_FLASH_SECTOR, sourceDescription.device(), sourceDescription.block(),
				destinationDescription.device(), destinationDescription.block() };

		// One command per block, stepping both block bytes; e.g. copying LUT_IDENTIFIER (block
		// 0x06) to LUT_IDENTIFIER_FACTORY_DEFAULT (block 0x14) sends 0x06 to 0x14, then 0x07 to
		// 0x15.
		for (int i = 0; i < sourceDescription.blockCount; i++) {
			getProtocol().generalCommand(cmd, 90000);
			cmd[2]++;
			cmd[4]++;
		}
	}

	@Override
	public final void eraseFlashSector(FlashSector sector) throws IOException {
		if (isFlashSectorErasable(sector)) {
			erase(area(sector));
		}
		else {
			// Sectors that can't be erased directly are overwritten block by block
			// with the erased FlashSector.TESTS, so TESTS itself can't be handled this way.
			if (sector == FlashSector.TESTS) {
				throw new IOException("FlashSector.TESTs can't be erased");
			}

			// Erase FlashSector.TESTS before you erase any other sector,
			// because the latter is using sector TESTs as erased source
			erase(area(FlashSector.TESTS));

			LaDisProFlashArea sourceDescription = area(FlashSector.TESTS);
			LaDisProFlashArea destinationDescription = area(sector);

			byte[] cmd = { COPY_FLASH_SECTOR, sourceDescription.device(), sourceDescription.block(),
					destinationDescription.device(), destinationDescription.block() };

			// Only the destination block advances, so the single erased TESTS block is copied onto
			// every block; e.g. a 5-block DUE_PARAMETER at 0xFA gets TESTS copied onto 0xFA
			// through 0xFE.
			for (int i = 0; i < destinationDescription.blockCount; i++) {
				getProtocol().generalCommand(cmd, 90000);
				cmd[4]++;
			}
		}
	}

	@Override
	public final void flashFpgaConfig(FpgaConfigSector configSector) {
		// not implemented
	}

	@Override
	public final void flashLuminanceCorrectionParameters() {
		// not implemented
	}

	@Override
	public final void flashParameters(HiresFpgaIdentifier... fpgas) {
		// not implemented
	}

	@Override
	public final int getFlashPageSize() {
		return PAGE_SIZE;
	}

	/**
	 * Every sector except DUE_PARAMETER counts as erasable. For DUE_PARAMETER it depends on the
	 * firmware: major 10 needs revision 0x70 to 0x95 or above 0xA1, any major above 10 passes, and
	 * lower majors fail. E.g. 10.0x80 gives true and 10.0x98 gives false. If the version can't be
	 * read, this logs and returns false, so eraseFlashSector falls back to copying TESTS.
	 */
	public final boolean isFlashSectorErasable(FlashSector sector) {
		// DUE_PARAMETER can only be erased directly with certain firmware versions
		if (FlashSector.DUE_PARAMETER == sector) {
			try {
				Version version = versionProvider.getVersion(MonitorComponent.FIRMWARE);
				int versionMajor = version.getVersion();

				if (versionMajor == 10) {
					int versionMinor = version.getRevision();

					if (versionMinor < 0x96 && versionMinor > 0x6F) {
						return true;
					}
					else if (versionMinor > 0xA1) {
						return true;
					}
				}
				else if (versionMajor > 10) {
					return true;
				}

				return false;
			}
			catch (IOException e) {
				LogHelper.error(this, e, "Can't get firmware version from provider");
				return false;
			}
		}
		else {
			return true;
		}
	}

	@Override
	protected final void erase(LaDisProFlashArea area) throws IOException {
		// Areas with no region id, such as EDID in both maps, can't be erased.
		if (area.regionId == null) {
			throw new IOException(String.format("Erasing of address 0x%08X is not supported", area.getAddress()));
		}

		// Opcode 0x06 plus the region id; the timeout is ten times the copy timeout.
		byte[] cmd = { 0x06, area.regionId() };
		getProtocol().generalCommand(cmd, 90000 * 10);
	}

	@Override
	protected final void onWriteFlashDataFinish(int address, int length) throws IOException {
		// Waits up to 10000 ms for the programmer to become idle after a mailbox write.
		if (useMailboxTransfer(length)) {
			waitForProgrammerStatusIdle(10000);
		}
	}

	@Override
	protected final void onWriteFlashDataStart(int address, int length) throws IOException {
		if (useMailboxTransfer(length)) {
			// The status register is reset to 0, so a later idle reading of 0 reflects this
			// transfer; writes of one page or less leave the register untouched.
			flashProgrammerStatusRegister.write(0);
			writeCommand = WRITE_SINGLE_PAGE_TO_FLASH;
		}
		else {
			writeCommand = (byte) 0x27;
		}
	}

	@Override
	protected final byte[] readBlockCommand(int address, int byteCount) {
		// Layout: opcode 0x26, device, page high byte, page low byte, then the length in 16-bit
		// words; e.g. 256 bytes gives 128.
		byte device = device(address);
		int page = page(address);
		assert (byteCount & 1) == 0;
		return new byte[] { 0x26, device, ByteUtils.highByte(page), ByteUtils.lowByte(page), (byte) (byteCount >> 1) };
	}

	@Override
	protected final int readBlockLength(int startAddress, int length) {
		// Example: length 5 gives 6, and length 1000 is capped at 256.
		return Math.min((length + 1) & ~1, PAGE_SIZE); // round up to word boundary
	}

	@Override
	protected final int readHeadOffset(int startAddress) {
		// Offset within the 256-byte page; e.g. 0x022B0105 gives 5.
		return startAddress & ((1 << 8) - 1);
	}

	@Override
	protected final byte[] writeBlockCommand(int address, byte[] block) {
		byte device = device(address);
		int page = page(address);
		// Layout: the command byte chosen in onWriteFlashDataStart, device, page high byte, page
		// low byte.
		return new byte[] { writeCommand, device, ByteUtils.highByte(page), ByteUtils.lowByte(page) };
	}

	@Override
	protected final int writeBlockLength(int startAddress, int length) {
		// Always a full page, whatever length is requested.
		return PAGE_SIZE;
	}

	@Override
	protected final int writeHeadOffset(int startAddress) {
		return startAddress & ((1 << 8) - 1);
	}

	private boolean detectIsMailboxTransferPossible() {
		// Without a status register, completion can't be polled, so mailbox transfer is not used.
		if (flashProgrammerStatusRegister == null) {
			return false;
		}

		try {
			// The probe erases TESTS, writes one all-0xFF page to its first page with the mailbox
			// command, and succeeds if the programmer becomes idle within 5000 ms. Any IOException
			// is logged and means false.
			LaDisProFlashArea area = area(FlashSector.TESTS);

			erase(area);

			byte[] data = Bytes.createBlock((byte) 0xFF, PAGE_SIZE);

			// The page high byte is the block and the low byte is 0, which is the first page of
			// the block, as page() would compute it.
			byte[] cmd = new byte[] { WRITE_SINGLE_PAGE_TO_FLASH, area.device(), area.block(), 0 };

			flashProgrammerStatusRegister.write(0);
			getProtocol().writeBlock(cmd, data);
			waitForProgrammerStatusIdle(5000);
			return true;
		}
		catch (IOException e) {
			LogHelper.warn(this, e, "");
			return false;
		}
	}

	private byte device(int address) {
		// Example: 0x022B0105 gives 0x02.
		return (byte) ((address & (0xFF << 24)) >> 24);
	}

	private boolean isMailboxTransferPossible() {
		// The probe erases TESTS, so it runs only once, at the first write longer than a page.
		if (mailboxTransferPossible == null) {
			mailboxTransferPossible = detectIsMailboxTransferPossible();
			LogHelper.info(this, "Double Mailbox Transfer Possible: %s", mailboxTransferPossible);
		}

		return mailboxTransferPossible;
	}

	private int page(int address) {
		// Bits 8 to 23, i.e. block and page within block; e.g. 0x022B0105 gives 0x2B01.
		return (address & (0xFFFF << 8)) >> 8;
	}

	private boolean useMailboxTransfer(int length) {
		// The length test comes first, so writes of one page or less never trigger the probe.
		if (length > PAGE_SIZE && isMailboxTransferPossible()) {
			return true;
		}

		return false;
	}

	private void waitForProgrammerStatusIdle(long timeoutInMillis) throws IOException {
		long endTime = Time.getDeadline(timeoutInMillis);

		// Polls every 50 ms, and the body runs at least once even with a zero timeout. A status of
		// 0 means idle, upper-16-bit bits mean an error, and any other value means busy.
		do {
			int status = flashProgrammerStatusRegister.read();

			if (status == 0) { // 0: programmer is idle
				return;
			}
			else if ((status & 0xFFFF0000) != 0) { // bits in the upper 2 bytes signal an error
				throw new IOException(String.format("Flash Programming Status returned error code 0x%08X", status));
			}

			ThreadHelper.uninterruptableSleep(50);
		}
		while (Time.isBeforeDeadline(endTime));

		throw new IOException(String.format("timeout (%dms) while waiting for idle state", timeoutInMillis));
	}
}
