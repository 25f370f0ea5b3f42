/*
 * Builds image blobs from PNG, TIFF and DICOM bytes, then checks their size, thumbnail, drawing
 * and rejection of bad data. PNG and TIFF inputs are encoded at run time with ImageIO. The DICOM
 * inputs are assembled byte by byte by dicomHeader and element, and each test appends its own
 * pixel data element. Each test makes its own data and shares nothing except the helpers.
 */
package com.garrolor.dt.patgen.jai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.patgen.api.BufferedImageGraphicsAdapter;
import com.garrolor.dt.patgen.testpattern.ImageBasedTestpattern;
import com.garrolor.dt.patgen.testpattern.ImageBlob;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Image blobs (user defined test patterns): reading image files of the supported formats, their
 * size and thumbnail, and drawing them.
 */
class ImageBlobTest {

	/**
	 * JUnit injects a fresh temporary directory for each test, because the field is not static.
	 */
	@TempDir
	Path dir;

	/**
	 * ImageIO.write returns false when no writer exists for the format, so a missing TIFF or PNG
	 * writer fails here with the format name as the message.
	 */
	private static byte[] encode(final BufferedImage image, final String format) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, format, out), format);
		return out.toByteArray();
	}

	/**
	 * Masks the low byte of the packed ARGB value, which is the blue channel; on the grey, white
	 * and black images used here that equals the grey level.
	 */
	private static int grey(final BufferedImage image, final int x, final int y) {
		return image.getRGB(x, y) & 0xff;
	}

	@Test
	void pngFileBecomesABlobWithSizeAndThumbnailAndIsDrawnCentred() throws Exception {
		final BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 200);
		g.dispose();
		final File file = dir.resolve("white.png").toFile();
		// The PNG bytes go through a real file so that the File constructor of ImageBlob is
		// exercised.
		Files.write(file.toPath(), encode(image, "png"));

		final ImageBlob blob = new ImageBlob(file);
		assertEquals("white.png", blob.getFileName());
		assertEquals(400, blob.getWidth());
		assertEquals(200, blob.getHeight());
		// Landscape images keep the thumbnail width of 320.
		final BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(blob.getThumbnailData()));
		// Scaling is taken from the width: 200 × 320 / 400 gives the thumbnail height of 160.
		assertEquals(320, thumbnail.getWidth());
		assertEquals(160, thumbnail.getHeight());

		final ImageBasedTestpattern testpattern = new ImageBasedTestpattern(blob);
		assertEquals("white.png", testpattern.getTestpatternInfo().getIdentifier());
		assertEquals("white.png\n400 x 200", testpattern.getTestpatternInfo().getLabel());
		final BufferedImage screen = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		final BufferedImageGraphicsAdapter graphics = new BufferedImageGraphicsAdapter(screen, ColorDepth._8BIT);
		testpattern.draw(graphics);
		graphics.dispose();
		// The 400 × 200 image is centred on 600 × 400, so it is offset by (600 − 400) / 2 = 100
		// and (400 − 200) / 2 = 100. It covers x 100–499 and y 100–299. Column 99 is left black,
		// (499, 299) is its last white pixel, and row 300 is black again.
		assertEquals(0, grey(screen, 99, 200));
		assertEquals(255, grey(screen, 100, 200));
		assertEquals(255, grey(screen, 499, 299));
		assertEquals(0, grey(screen, 300, 300));
	}

	@Test
	void tiffImagesAreReadWithTwelveBitSamplesSpreadOverSixteen() throws Exception {
		// A 12-bit grey TIFF: left half at full 12-bit scale, right half at half scale.
		final BufferedImage image = new BufferedImage(100, 300, BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 100; x++) {
				// TYPE_USHORT_GRAY has 16-bit samples, but only values up to 4095 are written, so
				// the file holds 12-bit data in 16-bit storage.
				image.getRaster().setSample(x, y, 0, x < 50 ? 4095 : 2048);
			}
		}
		final byte[] tiff = encode(image, "tiff");

		// The upper-case extension in the name is still read as TIFF here.
		final ImageBlob blob = new ImageBlob("scan.TIF", tiff);
		assertEquals(100, blob.getWidth());
		assertEquals(300, blob.getHeight());
		// Portrait images keep the thumbnail height of 256.
		final BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(blob.getThumbnailData()));
		// Scaling is taken from the height: 100 × 256 / 300 = 85.3, which truncates to 85.
		assertEquals(85, thumbnail.getWidth());
		assertEquals(256, thumbnail.getHeight());
		// Thumbnail x 10 maps back to source x of about 12, in the 4095 half, which shows near
		// white only if the 12-bit range is stretched over 16 bits. The margin allows for
		// rounding.
		assertTrue(grey(thumbnail, 10, 128) > 240, "full scale " + grey(thumbnail, 10, 128));
		// Thumbnail x 75 maps to source x of about 88, in the 2048 half: 2048 / 4095 of 255 is
		// about 128, within ±8.
		assertEquals(128, grey(thumbnail, 75, 128), 8);

		// As an image container the 16-bit samples count as 12-bit grey.
		final ImageContainer container = JAIUtils.loadImageContainer(tiff, "scan.tiff");
		assertEquals(12, container.getBitDepth());
		assertFalse(container.isColorImage());
		assertEquals(100, container.getImage(null).getWidth(null));
		final ImageContainer png = JAIUtils.loadImageContainer(
				encode(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png"), "c.png");
		assertEquals(8, png.getBitDepth());
		assertTrue(png.isColorImage());
	}

	@Test
	void unreadableImageDataIsRejected() {
		// Three bytes match no image format, so construction must fail rather than yield an empty
		// blob.
		assertThrows(InvalidDataFormatException.class, () -> new ImageBlob("broken.png", new byte[] { 1, 2, 3 }));
	}

	@Test
	void jpegCompressedDicomIsRejected() throws Exception {
		// Explicit VR little endian: the JPEG baseline transfer syntax, a 4 x 4 12-bit image and
		// its compressed pixel data.
		final ByteArrayOutputStream out = dicomHeader("1.2.840.10008.1.2.4.50", 4, 4, 16, 12, 11);
		// Pixel data element (7FE0,0010) with VR OB is written in the long explicit form: two
		// reserved bytes, then length 0xFFFFFFFF (undefined), as used for encapsulated pixel data.
		out.write(new byte[] { (byte) 0xe0, 0x7f, 0x10, 0, 'O', 'B', 0, 0, -1, -1, -1, -1 });
		out.write(new byte[64]);
		assertThrows(InvalidDataFormatException.class, () -> new ImageBlob("scan.dcm", out.toByteArray()));
	}

	@Test
	void eightBitDicomIsReadOneBytePerPixel() throws Exception {
		// Explicit VR little endian: a 2 x 2 image, 8 bits allocated, stored and high bit 7.
		final ByteArrayOutputStream out = dicomHeader("1.2.840.10008.1.2.1\0", 2, 2, 8, 8, 7);
		// The same element with a defined length of 4 bytes, one byte for each pixel of the 2 × 2
		// image.
		out.write(new byte[] { (byte) 0xe0, 0x7f, 0x10, 0, 'O', 'B', 0, 0, 4, 0, 0, 0 });
		out.write(new byte[] { 10, 20, 30, (byte) 200 });
		// 200 must come back as 200, not −56, because the header sets pixel representation 0
		// (unsigned).
		assertArrayEquals(new int[] { 10, 20, 30, 200 }, new DicomImageReader(out.toByteArray()).getPixelsInt());
	}

	/**
	 * The preamble, the transfer syntax and the image elements: rows, columns, bits allocated, bits
	 * stored, high bit and unsigned pixel representation.
	 */
	private static ByteArrayOutputStream dicomHeader(final String transferSyntax, final int rows, final int columns,
			final int bitsAllocated, final int bitsStored, final int highBit) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A DICOM file starts with a 128-byte preamble followed by the "DICM" marker.
		out.write(new byte[128]);
		out.write("DICM".getBytes());
		// Transfer syntax (0002,0010); DICOM values must have even length, which is why the
		// 19-character UID in the 8-bit test carries a trailing NUL.
		element(out, 0x2, 0x10, "UI", transferSyntax.getBytes());
		final int[][] image = { { 0x10, rows }, { 0x11, columns }, { 0x100, bitsAllocated }, { 0x101, bitsStored },
				{ 0x102, highBit }, { 0x103, 0 } };
		for (final int[] e : image) {
			// Each US value is written little endian with only its low byte set, so rows, columns
			// and bit counts above 255 cannot be expressed.
			element(out, 0x28, e[0], "US", new byte[] { (byte) e[1], 0 });
		}
		return out;
	}

	private static void element(final ByteArrayOutputStream out, final int group, final int element,
			final String vr, final byte[] value) throws IOException {
		// Short explicit VR header: group and element little endian, two VR characters, then a
		// 16-bit length. It suits UI and US only; OB needs the 4-byte length form, which is why
		// pixel data is written by hand.
		out.write(new byte[] { (byte) group, (byte) (group >> 8), (byte) element, (byte) (element >> 8),
				(byte) vr.charAt(0), (byte) vr.charAt(1), (byte) value.length, (byte) (value.length >> 8) });
		out.write(value);
	}
}
