/*
 * Persists one firmware image from a Pixware package as a file blob plus a set of flasher flags,
 * which are stored by name in an element collection. createHexFile turns it into a DTHexFile,
 * folding those flags into one byte.
 */
package com.garrolor.dt.commons.firmwareupgrade.pixware;

import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.FileBlob;
import com.garrolor.dt.commons.io.InvalidDataFormatException;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;

@Entity
public class PixwareFirmwareFile extends FileBlob {

	private static final long serialVersionUID = 1L;

	private Set<PixwareFlasherFlag> flasherFlags;

	public PixwareFirmwareFile(String filename, byte[] data, Set<PixwareFlasherFlag> flags) {
		super(filename, data);
		this.flasherFlags = flags;
	}

	protected PixwareFirmwareFile() {
		// Needed for JPA
	}

	/**
	 * converts the given file to a DTHexFile
	 */
	public final DTHexFile createHexFile() throws InvalidDataFormatException {
		return DTHexFile.fromFileData(getFileName(), getData(), getFlagsByte());
	}

	@CollectionOfElements(fetch = FetchType.EAGER, targetElement = PixwareFlasherFlag.class)
	@Enumerated(EnumType.STRING)
	public Set<PixwareFlasherFlag> getFlasherFlags() {
		return flasherFlags;
	}

	public void setFlasherFlags(Set<PixwareFlasherFlag> flags) {
		this.flasherFlags = flags;
	}

	@Transient
	private byte getFlagsByte() {
		// Each flag's bit mask is OR-ed into one byte. For example, a File entry that is last in
		// its package carries 0x02, 0x04 and 0x08, giving 0x0E.
		return PixwareFlasherFlag
				.getValueForEnabledFlags(getFlasherFlags().toArray(new PixwareFlasherFlag[getFlasherFlags().size()]));
	}

}
