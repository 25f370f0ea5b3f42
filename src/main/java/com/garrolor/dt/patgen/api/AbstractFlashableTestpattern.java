package com.garrolor.dt.patgen.api;

import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Pattern that records flash areas per TPAreas while drawing. The recorded areas are reset at the
 * start of each draw.
 */
public abstract class AbstractFlashableTestpattern extends AbstractTestpattern implements FlashableTestpattern {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Contains a list of all flash areas of this test pattern. It can be
	 * accessed by the {@link #get(TPAreas)} method.
	 */
	private final Map<TPAreas, Collection<Shape>> areasMap = new HashMap<TPAreas, Collection<Shape>>();
	
	/**
	 * Generates an {@link AbstractFlashableTestpattern} with the specified
	 * {@code ident}.
	 * 
	 * @param ident the identifier of this test pattern
	 */
	protected AbstractFlashableTestpattern(TestpatternIdent ident) {
		super(ident);
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.Testpattern#draw(com.garrolor.dt.
	 * patgen.api.ExtGraphics)
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		/* reset all current flash areas. */
		for (Map.Entry<TPAreas, Collection<Shape>> entry : getAreasMap().entrySet()) {
			// Values are cleared but keys kept. getPossibleAreas therefore still lists areas from
			// earlier draws, even when doDraw does not set them again.
			entry.setValue(new HashSet<Shape>());
		}
		doDraw(graphics);
	}
	
	/*
	 * @see com.garrolor.dt.patgen.api.FlashableTestpattern#get(com.garrolor.dt.patgen.
	 * api.TPAreas)
	 */
	@Override
	public final Collection<Shape> get(TPAreas area) {
		// For an area that was never set, wrapping fails with a NullPointerException.
		return Collections.unmodifiableCollection(getAreasMap().get(area));
	}
	
	/*
	 * @see com.garrolor.dt.patgen.api.FlashableTestpattern#getPossibleAreas()
	 */
	@Override
	public final Collection<TPAreas> getPossibleAreas() {
		return Collections.unmodifiableSet(getAreasMap().keySet());
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.Testpattern#useColorCorrection()
	 */
	@Override
	public final boolean useColorCorrection() {
		return false;
	}
	
	/**
	 * Adds a copy of a rectangle to a flash area. The collection of the flash
	 * area is created if it does not exist yet.
	 * 
	 * @param rect AWT rectangle defining the flash area, measured in internal
	 *        coordinates
	 * @param areas enumeration entity of the {@link TPAreas} class which
	 *        represents the flash area
	 * @see #putFlashAreas(TPAreas, Shape...)
	 */
	@Deprecated
	protected final void addFlashRect(Rectangle rect, TPAreas areas) {
		Collection<Shape> flashshapes = getAreasMap().get(areas);
		// For an area not set yet, a fresh set is created. An area filled by
		// putFlashAreas holds an unmodifiable list, so adding to it fails.
		if (flashshapes == null) {
			flashshapes = new HashSet<Shape>();
			getAreasMap().put(areas, flashshapes);
		}
		// A copy is stored so later changes to rect do not move the area. Equal rectangles are
		// kept only once.
		flashshapes.add((Rectangle) rect.clone());
	}
	
	/**
	 * This method must implement the drawing logic of this test pattern. For
	 * drawing, instances of {@link ExtGraphics} must be used. In some test
	 * pattern implementation, not all areas would be flashed but only specific
	 * areas of the test pattern (e.g. the upper left and lower right corner of
	 * each test pattern).
	 * 
	 * @param graphics instance {@link ExtGraphics} class to use for drawing
	 */
	protected abstract void doDraw(ExtGraphics graphics);
	
	/**
	 * Put an area of flash rectangles into the "areas map" of this test
	 * pattern.
	 * 
	 * @param area area which shall get that areas of flash rectangles
	 * @param areas areas of flash rectangles to be set
	 * @see #get(TPAreas)
	 */
	protected final void putFlashAreas(TPAreas area, Shape... areas) {
		// Replaces any earlier shapes for the area. The list is backed by the passed array, and
		// the shapes are not copied.
		getAreasMap().put(area, Collections.unmodifiableList(Arrays.asList(areas)));
	}
	
	/**
	 * @return the areasMap
	 */
	private final Map<TPAreas, Collection<Shape>> getAreasMap() {
		return areasMap;
	}
	
}
