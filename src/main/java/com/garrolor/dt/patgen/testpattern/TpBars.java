/*
 * Draws full-height vertical colour bars across the test pattern area, one per list entry, from
 * left to right in list order. The list holds black, mid gray, dark and full versions of red,
 * green, yellow, blue, magenta and cyan, then light gray and white, sixteen bars in all. Colour
 * correction is off unless a system property enables it.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Erzeugt Farbbalken.
 */
public class TpBars extends AbstractTestpattern {
	
	/** Serialisierungs-ID. */
	private static final long serialVersionUID = 2869592739213168571L;
	
	public TpBars() {
		super(TestpatternIdent.BARS);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.patgen.api.Testpattern#draw(com.garrolor.dt.patgen.api.ExtGraphics)
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		Rectangle rectBar = new Rectangle();
		
		// List order is the left-to-right bar order, and the list size sets both the bar count and
		// each bar's width.
		List<ColorValue> colorValues = new ArrayList<ColorValue>();
		colorValues.add(new ColorValueRGB(0, 0, 0));	// black
		colorValues.add(new ColorValueRGB(127, 127, 127));  //PC50
		colorValues.add(new ColorValueRGB(128, 0, 0));	// dark red
		colorValues.add(new ColorValueRGB(255, 0, 0));	// red
		colorValues.add(new ColorValueRGB(0, 128, 0));	// dark green (0)
		colorValues.add(new ColorValueRGB(0, 255, 0));	// green
		colorValues.add(new ColorValueRGB(128, 128, 0));	// dark yellow (0)
		colorValues.add(new ColorValueRGB(255, 255, 0));	// yellow
		colorValues.add(new ColorValueRGB(0, 0, 128));	// dark blue (0)
		colorValues.add(new ColorValueRGB(0, 0, 255));	// blue
		colorValues.add(new ColorValueRGB(128, 0, 128));	// dark magenta (0)
		colorValues.add(new ColorValueRGB(255, 0, 255));	// magenta
		colorValues.add(new ColorValueRGB(0, 128, 128));	// dark cyan (0)
		colorValues.add(new ColorValueRGB(0, 255, 255));	// cyan
		colorValues.add(new ColorValueRGB(192, 192, 192));  //PC75
		colorValues.add(new ColorValueRGB(255, 255, 255));	// white
		
		final Rectangle rectClient = graphics.getTestPatternAreaRectangle();
		
		// Berechnet groesse und startposition der Farbbalken
		rectBar.x = rectClient.x;
		rectBar.y = rectClient.y;
		rectBar.height = rectClient.height;
		// Integer division: an area 1000 pixels wide gives bars of 62, covering 992, so the
		// rightmost 8 columns are not painted here.
		rectBar.width = rectClient.width / colorValues.size();  // Farbbalkenbreite  // 128 is dark, 255 is light
		
		// Zeichnet die Farbbalken.
		for (ColorValue colorValue: colorValues) {
			graphics.drawFilledRect(rectBar.x, rectBar.y, rectBar.width, rectBar.height, colorValue);  // Balken malen
			// Each bar starts exactly where the previous one ended.
			rectBar.x += rectBar.width;	// Start von naechsten
		}
	}

	@Override
	public final boolean useColorCorrection() {
	    // The property key is the runtime class's full name plus ".colorCorrection", e.g.
	    // com.garrolor.dt.patgen.testpattern.TpBars.colorCorrection; only the exact value "1"
	    // enables it, and an unset property counts as "0".
	    return System.getProperty(getClass().getName() + ".colorCorrection", "0").equals("1");
	}	
}
