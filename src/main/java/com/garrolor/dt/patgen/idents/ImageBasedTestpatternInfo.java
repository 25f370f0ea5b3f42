/*
 * Describes a testpattern defined by an image, as an entity linked one-to-one to an ImageBlob.
 * Label and identifier are derived from the blob on each call, not stored, and are null while no
 * blob is set.
 */
package com.garrolor.dt.patgen.idents;

import com.garrolor.dt.patgen.testpattern.ImageBlob;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Implementation of the {@link TestpatternInfo} that holds an {@link ImageBlob}, that is used to identify the Testpattern.
 *
 */
@Entity
public class ImageBasedTestpatternInfo extends TestpatternInfo {
	private static final long serialVersionUID = 1L;

	private ImageBlob imageBlob;

	public ImageBasedTestpatternInfo(final ImageBlob imageBlob) {
		;
		this.imageBlob = imageBlob;
	}

	@Deprecated
	protected ImageBasedTestpatternInfo() {
		;
	}

	@OneToOne(fetch = FetchType.EAGER)
	public ImageBlob getImageBlob() {
		return imageBlob;
	}

	@Override
	@Transient
	public final String getLabel() {
		if (getImageBlob() == null) {
			return null;
		}
		// With file name a.png and size 800 by 600 the label reads a.png, a line break, then 800 x
		// 600.
		return String.format("%s\n%s x %s", getImageBlob().getFileName(), getImageBlob().getWidth(),
				getImageBlob().getHeight());
	}

	public void setImageBlob(final ImageBlob imageBlob) {
		this.imageBlob = imageBlob;
	}

	@Override
	protected String doGetIdentifier() {
		// Only the file name identifies an image pattern, so two blobs with the same name give the
		// same identifier.
		if (getImageBlob() == null) {
			return null;
		}
		return getImageBlob().getFileName();
	}

}
