/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI), which Maven Central does not
 * serve. Only the create methods the project calls, with the operations "stream", "tiff" (decoding
 * through javax.imageio, which reads TIFF since Java 9) and "lookup" (done on java.awt.image
 * rasters).
 */
package javax.media.jai;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.util.ImagingException;

/**
 * Creates the results of imaging operations.
 */
public final class JAI {

	private JAI() {
	}

	/**
	 * Runs an operation taking one parameter: "stream" decodes the image held by an input stream.
	 */
	public static RenderedOp create(final String opName, final Object param) {
		final ParameterBlock block = new ParameterBlock();
		block.add(param);
		return create(opName, block);
	}

	/**
	 * Runs an operation on a source image: "lookup" maps every sample through a {@link LookupTableJAI}.
	 */
	public static RenderedOp create(final String opName, final RenderedOp source, final Object param) {
		final ParameterBlock block = new ParameterBlock();
		block.addSource(source);
		block.add(param);
		return create(opName, block);
	}

	/**
	 * Runs an operation with the given parameters: "stream" and "tiff" decode the image held by the
	 * input stream that is the first parameter, "tiff" only TIFF images; "lookup" maps the samples
	 * of the first source through the {@link LookupTableJAI} that is the first parameter.
	 */
	public static RenderedOp create(final String opName, final ParameterBlock params) {
		if ("stream".equalsIgnoreCase(opName)) {
			// This decodes at once, unlike JAI, which renders a RenderedOp only when its pixels
			// are first needed, so decode errors surface here.
			return new RenderedOp(decode((InputStream) params.getObjectParameter(0), null));
		}
		if ("tiff".equalsIgnoreCase(opName)) {
			// This ignores any further parameters, such as JAI's TIFFDecodeParam and page index,
			// and always reads the first image.
			return new RenderedOp(decode((InputStream) params.getObjectParameter(0), "tiff"));
		}
		if ("lookup".equalsIgnoreCase(opName)) {
			return new RenderedOp(lookup(((RenderedOp) params.getSource(0)).getImage(),
					(LookupTableJAI) params.getObjectParameter(0)));
		}
		throw new IllegalArgumentException("Operation not supported: " + opName);
	}

	private static BufferedImage decode(final InputStream stream, final String format) {
		try (ImageInputStream input = ImageIO.createImageInputStream(stream)) {
			if (input == null) {
				throw new ImagingException("The image stream can not be read");
			}
			final Iterator<ImageReader> readers = format == null ? ImageIO.getImageReaders(input)
					: ImageIO.getImageReadersByFormatName(format);
			if (!readers.hasNext()) {
				throw new ImagingException("No decoder for the image stream" + (format == null ? "" : " as " + format));
			}
			final ImageReader reader = readers.next();
			try {
				reader.setInput(input, true);
				return reader.read(0);
			} finally {
				reader.dispose();
			}
		} catch (final IOException e) {
			throw new ImagingException("Could not decode the image stream", e);
		}
	}

	private static BufferedImage lookup(final BufferedImage source, final LookupTableJAI table) {
		final Raster in = source.getRaster();
		final int bands = in.getNumBands();
		final boolean alpha = bands == 2 || bands == 4;
		final ColorSpace space = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		final ColorModel model = new ComponentColorModel(space, alpha, false,
				alpha ? ColorModel.TRANSLUCENT : ColorModel.OPAQUE, table.getDataType());
		final WritableRaster out = model.createCompatibleWritableRaster(in.getWidth(), in.getHeight());
		final int[] samples = new int[in.getWidth() * bands];
		for (int y = 0; y < in.getHeight(); y++) {
			in.getPixels(in.getMinX(), in.getMinY() + y, in.getWidth(), 1, samples);
			for (int i = 0; i < samples.length; i++) {
				samples[i] = table.lookup(samples[i]);
			}
			out.setPixels(0, y, in.getWidth(), 1, samples);
		}
		return new BufferedImage(model, out, false, null);
	}
}
