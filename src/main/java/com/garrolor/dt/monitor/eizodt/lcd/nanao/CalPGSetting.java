package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * The CalPGSetting class is the character display setting class to the character display setting of the monitor.
 */
public class CalPGSetting {
	
	/**
	 * Definition of monitor display function.
	 *
	 */
	public enum CalPGState {
		/**
		 * Invalid
		 */
		CALPG_OFF,
		/**
		 * Character display. value of the character display is a relative value with the gray scale value of Background display.
		 */
		CALPG_RELATIVE,
		/**
		 * Character display is off. The gray scale value of Background display is used.
		 */
		CALPG_RELATIVE_BLANK,
		/**
		 * Character display. Absolute value of the character display is used.
		 */
		CALPG_ABSOLUTE,
		/**
		 * Character display is off. The solid display is affected by black.
		 */
		CALPG_ABSOLUTE_BLANK
	}
	
	/** Defined as the CalPGState. */
	private CalPGState calPGState;
	
	/** CalPG aim color. */
	private Color color;
	
	/** CalPG position and size. */
	private Rectangle rect;

	/**
     * Constructor to set CalPGState.
     *
     * @param calPGState character display
     * @param color CalPG aim color
     * @param rect CalPG position and size
     */
    public CalPGSetting(CalPGState calPGState, Color color, Rectangle rect) {
        // No argument is checked: null is stored as given, and the Color and Rectangle are kept by
        // reference rather than copied.
        this.calPGState = calPGState;
        this.color = color;
        this.rect = rect;
    }

	/**
	 * @return the calPGState
	 */
	public CalPGState getCalPGState() {
		return calPGState;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @return the rect
	 */
	public Rectangle getRectangle() {
		// Returns the stored Rectangle itself, so moving or resizing the returned object changes
		// this setting too.
		return rect;
	}

	/**
	 * @param calPGState the calPGState to set
	 */
	public void setCalPGState(CalPGState calPGState) {
		this.calPGState = calPGState;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @param rect the rect to set
	 */
	public void setRectangle(Rectangle rect) {
		// Replaces the reference only; a Rectangle obtained earlier from getRectangle() is no
		// longer tied to this setting.
		this.rect = rect;
	}
}
