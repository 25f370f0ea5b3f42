/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (JAI), which Maven Central does
 * not serve. Only the members the project calls. The image is computed at once by the stand-in's
 * JAI.create and held as a java.awt.image.BufferedImage.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * The result of an imaging operation.
 */
public class RenderedOp {

	private final BufferedImage image;

	/**
	 * This holds an image that is already decoded, while JAI's RenderedOp keeps the operation and
	 * renders it on first use.
	 */
	RenderedOp(final BufferedImage image) {
		this.image = image;
	}

	final BufferedImage getImage() {
		return image;
	}

	public SampleModel getSampleModel() {
		return image.getSampleModel();
	}

	public ColorModel getColorModel() {
		return image.getColorModel();
	}

	/**
	 * A copy of the whole image.
	 */
	public BufferedImage getAsBufferedImage() {
		return getAsBufferedImage(null, null);
	}

	/**
	 * A copy of the given part of the image (all of it for null), its samples read through the given
	 * color model (the image's own for null).
	 */
	public BufferedImage getAsBufferedImage(final Rectangle bounds, final ColorModel colorModel) {
		final BufferedImage source = bounds == null ? image
				: image.getSubimage(bounds.x, bounds.y, bounds.width, bounds.height);
		final ColorModel model = colorModel == null ? image.getColorModel() : colorModel;
		final WritableRaster raster = source.copyData(null);
		return new BufferedImage(model, raster, model.isAlphaPremultiplied(), null);
	}
}
