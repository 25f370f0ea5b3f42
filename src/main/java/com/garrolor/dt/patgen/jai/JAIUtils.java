/*
 * Image helpers built on ImageIO, JAI and AWT: they re-encode a stream as PNG, load a byte array
 * into an ImageContainer, convert any Image to a BufferedImage, and make JPEG thumbnails. The
 * thumbnail path runs createImage, which picks a decoder from the file name through
 * PictureFileFormat: the DICOM reader with a grey colour model, JAI for TIFF, and ImageIO
 * otherwise. It then sizes the thumbnail by aspect ratio, scales it with getScaledImage and
 * encodes it. Some calls switch off ImageIO's disk cache, a setting shared by the whole process.
 */
package com.garrolor.dt.patgen.jai;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.color.ColorModelFactory;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.util.ImagingException;
import javax.swing.ImageIcon;

public final class JAIUtils {
    
    private JAIUtils() { }
    
    /**
     * ImageIO.read returns null when no installed reader recognises the bytes, and that null
     * becomes an InvalidDataFormatException naming the file. The stream is read but not closed
     * here.
     */
    public static byte[] convertToPng(final String name, final InputStream inputStream) throws InvalidDataFormatException, IOException {
        final BufferedImage img = ImageIO.read(inputStream);
        
        if (img == null) {
            throw new InvalidDataFormatException("Corrupted bitmap file: " + name);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
    
    /**
     * Scales to exactly the given size without keeping the aspect ratio, then encodes the result
     * as JPEG in memory. An IOException is logged and yields null instead of propagating, so
     * callers must allow for a missing thumbnail.
     */
    public static byte[] createThumbnail(final Image image, final int thumbWidth, final int thumbHeight){
        try {
            final BufferedImage scaledImg = getScaledImage(image, thumbWidth, thumbHeight, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            ImageIO.setUseCache(false);
            ImageIO.write(scaledImg, "jpg", outStream);
            return outStream.toByteArray();
        } catch (final IOException ex) {
            LogHelper.error(JAIUtils.class, ex, "Error when creating thumnail");
            return null;
        }
    }
    
    /**
     * Fits the thumbnail by aspect ratio: an 800 by 600 image with a 200 by 200 request gives 200
     * by 150, and a 600 by 800 image gives 150 by 200. Wide images use only the width bound; all
     * others, squares included, use only the height bound. Decoding failures from createImage
     * propagate.
     */
    public static RenderedImageData createThumbnail(final String fileName, final byte[] imageData, final int desiredThumbWidth, final int desiredThumbHeight)
    															throws InvalidDataFormatException {
        final Image image = createImage(fileName, imageData);
        final RenderedImageData rend = new RenderedImageData();
        rend.imageWidth = image.getWidth(null);
        rend.imageHeight = image.getHeight(null);
        
        final float aspectRatio = (float)rend.imageWidth / rend.imageHeight;
        if (aspectRatio > 1) {
            rend.thumbWidth = desiredThumbWidth;
            rend.thumbHeight = (int)(desiredThumbWidth / aspectRatio);
        } else {
            rend.thumbWidth = (int)(desiredThumbHeight * aspectRatio);
            rend.thumbHeight = desiredThumbHeight;
        }
        rend.thumbnailData = JAIUtils.createThumbnail(image, rend.thumbWidth, rend.thumbHeight);
        
        return rend;
    }
    
    /**
     * Draws the whole image stretched onto a new opaque RGB buffer of the target size, so any
     * alpha is lost. A non-positive size makes the BufferedImage constructor throw.
     */
    public static BufferedImage getScaledImage(final Image img, final int targetWidth, final int targetHeight, final Object hint) {
        Verify.notNull("img", img);
        
        final BufferedImage scaledImg = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = scaledImg.createGraphics();
        g2.drawImage(img, 0, 0, targetWidth, targetHeight, null);
        g2.dispose();
        return scaledImg;
    }

	/**
	 * Dispatches on the file name alone. A DICOM parse failure is logged and gives null. For other
	 * formats an IOException is logged, yet a JaiImageContainer is still returned, wrapping a null
	 * operation.
	 */
	public static final ImageContainer loadImageContainer(final byte[] imgData, final String fileName) {
		switch (PictureFileFormat.detect(fileName)) {
		case DCM:
			final DicomImageReader reader;
			try {
				reader = new DicomImageReader(imgData);
			} catch (final InvalidDataFormatException e) {
				LogHelper.warn(JAIUtils.class, e, "Error when loading %s", fileName);
				return null;
			}
			
			return new DicomImageContainer(reader);
			
		default:
			RenderedOp renderedOp = null;
			try {
				renderedOp = JAI.create("stream", new ByteArraySeekableStream(imgData));
			} catch (final IOException e) {
				LogHelper.error(JAIUtils.class, e, "Error when loading %s", fileName);
			}
			return new JaiImageContainer(renderedOp);
		}
	}
    
    /**
     * BufferedImage inputs are returned as they are. Otherwise the ImageIcon step waits for the
     * image to load so its size is known, and a screen-compatible opaque image is tried first. On
     * a headless system the failure is logged and a plain RGB image is used instead.
     */
    public static BufferedImage toBufferedImage(final Image img){
        if (img instanceof BufferedImage){
            return (BufferedImage)img;
        }

        final Image image = new ImageIcon(img).getImage();

        // Create a buffered image with a format that's compatible with the screen
        BufferedImage bimage = null;


        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            // Create the buffered image
            final GraphicsDevice gs = ge.getDefaultScreenDevice();
            final GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        } catch (final HeadlessException e) {
            LogHelper.error(JAIUtils.class, e, "Error when creating buffered image.");
        }

        if (bimage == null) {
            // Fall back to a plain RGB buffered image
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        }

        // Copy image to buffered image
        final Graphics2D g = bimage.createGraphics();

        // Paint the image onto the buffered image
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return bimage;
    }
    
    /**
     * The DICOM branch passes a fixed .dcm name so that loadImageContainer takes its DICOM path
     * too. Colour DICOM images get no colour model; grey ones get a factory model that maps their
     * stored bit depth to 8 bits. IOExceptions, a null container and a null image all end in the
     * same InvalidDataFormatException. The exception from getImage and the unchecked one from
     * getTiffImage pass straight through.
     */
    private static Image createImage(final String fileName, final byte[] imageData) throws InvalidDataFormatException {
        Image image = null;

        try {
            switch (PictureFileFormat.detect(fileName)) {
            case DCM:
                final ImageContainer container = loadImageContainer(imageData, "dummy.dcm");
                if (container == null) {
                	break;
                }
                if (container.isColorImage()) {
                	image = container.getImage(null);
                } else {
                	final int inputDepth = container.getBitDepth();
                	image = container.getImage(ColorModelFactory.getInstance(inputDepth, ColorDepth._8BIT));
                }
                break;
            case TIF:
            case TIFF:
                image = getTiffImage(new ByteArraySeekableStream(imageData));
                break;
            default:
                ImageIO.setUseCache(false);
                image = ImageIO.read(new ByteArrayInputStream(imageData));
                break;
            }
        } catch (final IOException e) {
            LogHelper.error(JAIUtils.class, e, "Error reading image.");
        }
        
        if (image == null) {
            throw new InvalidDataFormatException("Supplied image data not recognized.");
        }
        return image;
    }
    
    /**
     * Decodes the TIFF with JAI. Byte images pass through unchanged, unsigned-short images go
     * through the lookup below, and any other sample type throws an ImagingException, which is
     * unchecked because the method declares none.
     */
    private static Image getTiffImage(final SeekableStream stream) {
        Image tiff = null;

        final ParameterBlock params = new ParameterBlock();
        params.add(stream);

        final TIFFDecodeParam decodeParam = new TIFFDecodeParam();
        decodeParam.setDecodePaletteAsShorts(true);

        final RenderedOp sourceImage = JAI.create("tiff", params);
        final int dataType = sourceImage.getSampleModel().getDataType();

        RenderedOp lookedUpImage = null;
        switch (dataType) {
        case DataBuffer.TYPE_BYTE: 
            lookedUpImage = sourceImage;
            break;
        case DataBuffer.TYPE_USHORT:

            // 16-bit samples go through a 65536-entry unsigned table that shifts each value left by
            // 4, spreading 12-bit input over 16 bits: 4095 becomes 65520. Larger values clip to 65535.
            final short[] lut = new short[65536];
            for (int i = 0; i < 65536; i++) {
                lut[i] = (short)Math.min(i << 4, 0xFFFF);
            }

            // The true flag marks the table data as unsigned shorts, so entries above 32767 are
            // not read as negative.
            final LookupTableJAI table = new LookupTableJAI(lut, true);
            lookedUpImage = JAI.create("lookup", sourceImage, table);
            break;
        default:
            throw new ImagingException("TIFF image is type " + dataType + ", and can not be displayed.");
        }
        // Rendering happens here, when the chained JAI operations are pulled into a BufferedImage.
        tiff = lookedUpImage.getAsBufferedImage();
        return tiff;
    }
    
    /**
     * Result holder for createThumbnail: the original and thumbnail sizes plus the JPEG bytes,
     * which are null if encoding failed. Its private constructor means only JAIUtils creates and
     * fills it.
     */
    public static final class RenderedImageData {

        private int imageWidth;
        private int imageHeight;
        private int thumbWidth;
        private int thumbHeight;
        private byte[] thumbnailData;
        
        private RenderedImageData() {
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getThumbHeight() {
            return thumbHeight;
        }

        public byte[] getThumbnailData() {
            return thumbnailData;
        }

        public int getThumbWidth() {
            return thumbWidth;
        }
    }
}
