/*
 * Wraps a JAI rendered operation as an image container: bit depth comes from the sample data type,
 * colour is judged from band count or an indexed palette, and rendering uses a caller-chosen
 * colour model.
 */
package com.garrolor.dt.patgen.jai;

import com.garrolor.dt.commons.logging.LogHelper;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

import javax.media.jai.RenderedOp;

class JaiImageContainer implements ImageContainer {

	private final RenderedOp renderedOp;

	JaiImageContainer(final RenderedOp renderedOp) {
		this.renderedOp = renderedOp;
	}

	@Override
	public final int getBitDepth() {
		switch (renderedOp.getSampleModel().getDataType()) {
		case DataBuffer.TYPE_BYTE:
			return 8;
		case DataBuffer.TYPE_USHORT:
			// Unsigned 16-bit samples are reported as 12 bits, not 16.
			return 12;
		}
		// Any other data type falls back to 8 bits after a warning.
		LogHelper.warn(this, "Can't determine data type, assuming 8bit");
		return 8;
	}

	@Override
	public final Image getImage(final ColorModel model) {
		return renderedOp.getAsBufferedImage(null, model);
	}

	@Override
	public final boolean isColorImage() {
		// A single-band image with an indexed palette still counts as colour.
		if (renderedOp.getSampleModel().getNumBands() > 1 || //
				renderedOp.getColorModel() instanceof IndexColorModel) {
			return true;
		}
		return false;
	}

}
