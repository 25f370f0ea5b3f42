package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.testpattern.FlatBlackField;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base for generators that draw through a graphics adapter. Drawing is serialized on this instance
 * and happens only when the pattern or the settings differ, or when a redraw is forced.
 */
public abstract class AbstractExternalPatternGenerator<GRAPHICSADAPTER extends ExtGraphics> extends AbstractPatternGenerator {
	
	/**
	 * Callback for transforming a test pattern image.
	 */
	public interface ImageTransformer {
		/** Performs image transformation. */
		BufferedImage transformImage(BufferedImage image);
	}
	
	/** Currently set pattern generator settings. */
	private PatternGeneratorSetting patternGeneratorSetting;
	
	/**
	 * Determines whether the {@link #patternGeneratorSetting} changed (or was
	 * just set).
	 */
	private boolean patternGeneratorSettingChanged;
	
	/** The last drawn test pattern. */
	private Testpattern testpattern;
	
	/** Color depth. */
	private ColorDepth colorDepth;
	
	/** Image transformation applying the current pattern generator settings. */
	private final ImageTransformer testpatternImageTransformer = new ImageTransformer() {
		/*
		 * @see com.garrolor.dt.patgen.api.AbstractExternalPatternGenerator.
		 * ImageTransformer#transformImage(java.awt.image.BufferedImage)
		 */
		@Override
		public BufferedImage transformImage(BufferedImage image) {
			
			/* Do nothing if there are no settings or no transformation is required. */
			final PatternGeneratorSetting patternGeneratorSetting = getPatternGeneratorSetting();
			// The input image instance itself is returned untouched when there is nothing to
			// apply.
			if (patternGeneratorSetting == null || !patternGeneratorSetting.isImageTransformationRequired()) {
				return image;
			}
			
			BufferedImage tmpImage = image;
			// Ops run in list order, and each one writes into a newly created destination because
			// the destination is null.
			for (BufferedImageOp op : createImageOps(image, patternGeneratorSetting)) {
				tmpImage = op.filter(tmpImage, null); // destination
			}
			return tmpImage;
		}
		
		/**
		 * Creates an image op performing an affine transformation (translation,
		 * mirroring, flipping, rotating) on the fly.
		 * 
		 * @param image accumulation image
		 * @param setting pattern generator setting to be applied
		 * @return image op
		 */
		private BufferedImageOp createAffineTransformationOp(BufferedImage image, PatternGeneratorSetting setting) {
			
			// Transforms are concatenated, so points pass through the last translate first. The
			// image moves to the origin, is flipped, mirrored and rotated, then moves back. This
			// turns it about its centre, for example (400,300) for 800x600, rather than its
			// top-left corner.
			final AffineTransform transform = new AffineTransform();
			/* translation. */
			transform.translate(image.getWidth() / 2.0d, image.getHeight() / 2.0d);
			
			/* setup flip. */
			if (setting.isFlipEnabled()) {
				// Scale (1,-1) about the centre turns the image upside down.
				transform.scale(1, -1);
			}
			
			/* setup mirror. */
			if (setting.isMirrorEnabled()) {
				transform.scale(-1, 1);
			}
			
			/* setup rotation. */
			final int rotateDegrees = setting.getRotateDegrees();
			if (rotateDegrees != 0) {
				// quadrantRotate takes any whole number of quarter turns, so 270 becomes 3 and -90
				// becomes -1. This avoids the rounding of sin and cos on right angles.
				if (rotateDegrees % 90 == 0) {
					/* exact rotation for right angles. */
					transform.quadrantRotate(rotateDegrees / 90);
				} else {
					/* rotation by an arbitrary angle. */
					transform.rotate(Math.toRadians(rotateDegrees));
				}
			}
			
			/* reset translation. */
			transform.translate(-image.getWidth() / 2.0d, -image.getHeight() / 2.0d);
			
			/* the concrete (affine transformation) op. */
			return new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR | AffineTransformOp.TYPE_BICUBIC);
		}
		
		/**
		 * Creates pattern generator setting specific image ops for creation of
		 * an image at the end of the filter chain.
		 * 
		 * @param image image ops accumulation image
		 * @param setting pattern generator setting to be applied
		 * @return image ops.
		 */
		private Collection<BufferedImageOp> createImageOps(BufferedImage image, PatternGeneratorSetting setting) {
			// The color op always precedes the affine op and is only added at 8 bit depth.
			final List<BufferedImageOp> ops = new ArrayList<BufferedImageOp>();
			
			/* 8 bit specific transformation: color inversion and/or assignment. */
			if (getColorDepth() == ColorDepth._8BIT) {
				/* color transmutation and color inversion. */
				ops.add(new ColorTransformationOp(
						setting.getRedChannel(),
						setting.getGreenChannel(),
						setting.getBlueChannel(),
						setting.isColorInversionEnabled()
						));
			}
			
			/* affine transformation. */
			ops.add(createAffineTransformationOp(image, setting));
			return ops;
		}
		
	};
	
	/**
	 * Creates a {@link AbstractExternalPatternGenerator} for the given color
	 * depth.
	 * 
	 * @param colorDepth the color depth to use for drawing
	 * @see #setColorDepth(ColorDepth);
	 */
	public AbstractExternalPatternGenerator(ColorDepth colorDepth) {
		// Nothing is drawn here. The depth takes effect with the next drawing.
		this.colorDepth = colorDepth;
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#getPatternGeneratorSetting
	 * ()
	 */
	@Override
	public final PatternGeneratorSetting getPatternGeneratorSetting() {
		return this.patternGeneratorSetting;
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#getPerformanceFactor()
	 */
	@Override
	public double getPerformanceFactor() {
		return 1.0;
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#isTestpatternSupported
	 * (com.garrolor.dt.patgen.api.Testpattern)
	 */
	@Override
	public final boolean isTestpatternSupported(Testpattern pattern) {
		return true;
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#setColorDepth(com.garrolor
	 * .dt.commons.color.ColorDepth)
	 */
	@Override
	public final void setColorDepth(ColorDepth colorDepth) {
		// The held pattern is redrawn at once, so the 8 bit color op is added or dropped to match.
		// An IOException is not passed on and only trips the assertion when assertions are
		// enabled.
		this.colorDepth = colorDepth;
		try {
			redrawTestPattern();
		} catch (IOException e) {
			assert false : String.format("Error (%s) when setting color depth to %s!", e, colorDepth);
		}
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.PatternGenerator#setPatternGeneratorSetting
	 * (com.garrolor.dt.patgen.api.PatternGeneratorSetting)
	 */
	@Override
	public final void setPatternGeneratorSetting(PatternGeneratorSetting patternGeneratorSetting) {
		/*
		 * must be only called if testpattern has changed (or
		 * patternGeneratorSettings) else just leave the unchanged testpattern
		 * as it is!
		 */
		if (patternGeneratorSetting == null && this.patternGeneratorSetting == null) {
			// Both null counts as unchanged.
			patternGeneratorSettingChanged = false;
		} else if ((this.patternGeneratorSetting != null) && (this.patternGeneratorSetting.equals(patternGeneratorSetting))) {
			patternGeneratorSettingChanged = false;
		} else if ((patternGeneratorSetting != null) && (patternGeneratorSetting.equals(this.patternGeneratorSetting))) {
			// Equality is tested in both directions. The stored reference is replaced only when
			// neither side reports equal.
			patternGeneratorSettingChanged = false;
		} else {
			patternGeneratorSettingChanged = true;
			// The flag set here makes the next non-forced draw repaint even an unchanged pattern.
			// It is cleared only by a later call with an equal setting.
			this.patternGeneratorSetting = patternGeneratorSetting;
		}
	}
	
	/**
	 * A chance for concrete pattern generators to prepare from drawing.
	 * 
	 * @param extGraphics
	 */
	protected abstract void beforeDraw(GRAPHICSADAPTER extGraphics);
	
	/**
	 * Creates a graphics adapter instance.
	 * 
	 * @return graphics adapter
	 */
	protected abstract GRAPHICSADAPTER createExtGraphics();
	
	/**
	 * Disposes the supplied {@link ExtGraphics} instance.
	 * 
	 * @param extGraphics resource to be disposed.
	 * @see #createExtGraphics()
	 */
	protected abstract void disposeExtGraphics(GRAPHICSADAPTER extGraphics);
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.AbstractPatternGenerator#doDraw(com.garrolor.dt.patgen
	 * .api.Testpattern)
	 */
	@Override
	protected final Testpattern doDraw(Testpattern pattern) throws ResourceException {
		try {
			// Not forced, so an equal pattern with unchanged settings is not repainted.
			draw(pattern, false /* decide on equality */);
		} catch (IOException e) {
			throw new ResourceException(e);
		}
		// Returns the held clone. This is the previous pattern when nothing was drawn, or the new
		// clone even if no adapter could be created.
		return testpattern;
	}
	
	/**
	 * Returns the currently set color depth.
	 * @return color depth
	 */
	protected final ColorDepth getColorDepth() {
		return this.colorDepth;
	}
	
	/**
	 * Returns the current test pattern.
	 * 
	 * @return current test pattern.
	 */
	protected final Testpattern getTestpattern() {
		// Lazily defaults to a black field, so a redraw before any draw still has a pattern.
		if (testpattern == null) {
			/* must not be null. */
			testpattern = new FlatBlackField();
		}
		return testpattern;
	}
	
	/**
	 * Returns the {@link ImageTransformer} instance that can be used by
	 * concrete generator implementations for taking the pattern generators
	 * settings into account.
	 * 
	 * @return image transformer
	 */
	protected final ImageTransformer getTestpatternImageTransformer() {
		return testpatternImageTransformer;
	}
	
	/**
	 * The place for concrete pattern generators to apply additional test
	 * pattern settings.
	 * 
	 * @param extGraphics test pattern has been drawn on
	 * @throws IOException if on I/O problems
	 */
	protected abstract void onDraw(GRAPHICSADAPTER extGraphics) throws IOException;
	
	/**
	 * Redraws the last test pattern that was displayed with
	 * {@link #setTestpattern(Testpattern)}. Might be called in concrete pattern
	 * generators in reaction to changes of the currently set
	 * {@link #getPatternGeneratorSetting()}
	 * 
	 * @throws IOException if on I/O problems.
	 */
	protected final void redrawTestPattern() throws IOException {
		// Forced, so the held pattern is repainted even though it equals itself.
		draw(getTestpattern(), true /* force drawing */);
	}
	
	/**
	 * Draws the supplied test pattern.
	 * 
	 * @param pattern test pattern to be drawn
	 * @param force forces drawing even if the supplied pattern equals the
	 *        set test pattern
	 * @throws IOException if on I/O problems.
	 */
	private void draw(Testpattern pattern, boolean force) throws IOException {
		// A null pattern is rejected before the lock is taken.
		Verify.notNull("pattern", pattern);
		LogHelper.debug(this, "Thread %s wants to enter synchronized block", Thread.currentThread().getName());
		// Concurrent draws are serialized here, and subclass callbacks run while holding this
		// lock. The log lines before and after show how long a thread waited.
		synchronized (this) {
			LogHelper.debug(this, "Thread %s has entered synchronized block", Thread.currentThread().getName());
			final long start = System.currentTimeMillis();
			// A clone of the pattern is stored before drawing. The caller's instance and the held
			// one are therefore separate objects for the next equality check.
			if (force || !pattern.equals(getTestpattern()) || patternGeneratorSettingChanged) {
				
				/* 1. set test pattern; */
				setTestpattern(pattern.clone());
				
				/* 2. create adapter to test pattern drawing backend. */
				final GRAPHICSADAPTER graphics = createExtGraphics();
				// Without an adapter the new pattern is still stored, but nothing is painted.
				if (graphics != null) {
					// The adapter is disposed even if beforeDraw, drawing or onDraw throws. An
					// IOException from onDraw propagates after disposal.
					try {
						/* 3. callback: let concrete generator prepare. */
						beforeDraw(graphics);
						/* 4. draw test pattern. */
						getTestpattern().draw(graphics);
						
						/* 5. callback: let concrete generator apply additional settings. */
						onDraw(graphics); // throws IOException
					} finally {
						/* dispose anyway. */
						disposeExtGraphics(graphics);
					}
				}
			}
			
			LogHelper.debug(this, "Thread %s leaves synchronized block after %s ms", Thread.currentThread().getName(), Long.valueOf(System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * @param testpattern the testpattern to set
	 */
	private void setTestpattern(Testpattern testpattern) {
		this.testpattern = testpattern;
	}
	
}
