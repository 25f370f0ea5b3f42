/*
 * Shows a byte array as a grayscale image, one byte per pixel, where each byte picks one of 256
 * gray levels from an identity palette. Double or int input is first scaled linearly so its
 * minimum maps to 0 and its maximum to 255. draw fills the area black, then lays the bytes out row
 * by row, using dataWidth or else the drawing width, and draws each row as a one-pixel-high image.
 * The deprecated createImage builds one image of a caller-chosen size instead.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Zum Anzeigen von Daten als monochromes Bild. 
 */
public class DataTestpattern extends AbstractTestpattern {

	/**
	 * Not final so that clone can give the copy its own array.
	 */
	private byte[] data;
	/**
	 * Null means draw uses the full drawing width as the row length.
	 */
	private final Integer dataWidth;

	
	/**
	 * @param data Bilddaten
	 */
	public DataTestpattern(byte[] data) {
		this(data, null);
	}

	
	/**
	 * @param data Bilddaten
	 * @param dataWidth Breite [Pixel]
	 */
	public DataTestpattern(byte[] data, Integer dataWidth) {
		super(TestpatternIdent.DATA);
		this.data = data;
		this.dataWidth = dataWidth;
	}	
	
	
	/**
	 * Konstruktor zum Erzeugen aus artfremden Daten.
	 * 
	 * @param doubleData
	 */
	public DataTestpattern(double[] doubleData){
		this(createByteData(doubleData));
	}
	
	
    /**
     * Konstruktor zum Erzeugen aus artfremden Daten.
     * 
     * @param intData
     */
    public DataTestpattern(int[] intData){
        this(createByteData(intData));
    }

	
	/**
	 * Maps the smallest value to 0 and the largest to 255 by (val - min) * 255 / range, truncated.
	 * For example, {0, 5, 10} gives range 10 and bytes 0, 127 (from 127.5) and 255. An empty input
	 * returns an empty array.
	 */
	private static byte[] createByteData(double[] doubleData){
		byte[] data = new byte[doubleData.length];
		
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		
		// Maximum und Minimum finden.
		for (double val : doubleData) {
			if(val < min){
				min = val;
			}
			if(val > max){
				max = val;
			}
		}
		// When all values are equal the range is 0, so 0/0 gives NaN, which casts to 0 and yields
		// an all-black result.
		double range = max - min;
		
		// Aufskalieren auf 0..255
		for (int i = 0; i < doubleData.length; i++) {
			double val = doubleData[i];
			double valOffset = val - min; // Wert vom Offset bereinigen.
			double x = 255 * valOffset / range;
			// The narrowing cast turns 255.0 into byte -1, which the unsigned palette index still
			// reads as 255, i.e. white.
			data[i] = (byte) x;
		}
		
		return data;
	}
	
	
    /**
     * Works the same way as the double version, with each int widened to double for the min, max
     * and scaling.
     */
    private static byte[] createByteData(int[] intData){
        byte[] data = new byte[intData.length];
        
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        
        // Maximum und Minimum finden.
        for (double val : intData) {
            if(val < min){
                min = val;
            }
            if(val > max){
                max = val;
            }
        }
        double range = max - min;
        
        // Aufskalieren auf 0..255
        for (int i = 0; i < intData.length; i++) {
            double val = intData[i];
            double valOffset = val - min; // Wert vom Offset bereinigen.
            double x = 255 * valOffset / range;
            data[i] = (byte) x;
        }
        
        return data;
    }
    
    
    @Override
    public final DataTestpattern clone(){
        DataTestpattern clone = (DataTestpattern) super.clone();
        // Deep-copies the pixel array so the clone and the original don't share data. The Integer
        // width is immutable and can stay shared.
        if(data != null){
	        clone.data = data.clone();
        }
        return clone;
    }
	
	
	/**
	 * Erzeugt ein Image mit den Daten.
	 * 
	 * @param width
	 * @param height
	 */
	@Deprecated
	public final Image createImage(int width, int height){
		byte[] imageData;
		// If there are too few bytes, they are copied into a zero-filled buffer of width*height,
		// so the missing pixels become palette index 0, black.
		if(data.length < width*height){
			// Nicht genügend viele Daten.
			imageData = new byte[width*height];
			System.arraycopy(data, 0, imageData, 0, data.length);
		}else{
			// Array hat passende Länge
			imageData = data;
		}
		
		MemoryImageSource source = new MemoryImageSource(width, height, getColorModel(), imageData, 0, width);
		
		return Toolkit.getDefaultToolkit().createImage(source);
	}
	
	
	@Override
	public final void draw(ExtGraphics graphics) {
		
		// Hintergrund schwarz.
		graphics.fillTestpatternArea(ColorValue.BLACK);
		
		int datawidth = graphics.getWidth();
		// A fixed dataWidth larger than the drawing area is rejected. A smaller one leaves the
		// right-hand columns black from the background fill.
		if(getDataWidth() != null){
			if(getDataWidth() > datawidth){
				// Datenbreite passt nicht in die Zeichenfläche.
				throw new IllegalStateException(String.format("Datawidth [%s] exceeds width of the drawing area [%s]!", getDataWidth(), datawidth));
			}else{
				datawidth = getDataWidth();
			}
		}
		
		int dataheight = graphics.getHeight();
		
		// Only checked when assertions are enabled. Otherwise any surplus bytes are simply not
		// drawn.
		assert data.length <= datawidth * dataheight;
		
		// One image per row, covering the full drawing height. Rows past the end of the data come
		// out fully black.
		for (int y = 0; y < dataheight ; y++) {
			graphics.drawImage(createSingleRowImage(datawidth, y), 0, y);
			
		}
	}

	
    public final Integer getDataWidth() {
		return dataWidth;
	}
    
    
	@Override
	public final boolean useColorCorrection() {
		return false;
	}

	
	// Ab hier private
	private final Image createSingleRowImage(int datawidth, int row){

		// Both bounds are clipped to data.length. With 10 bytes and width 4: row 0 takes 0..4, row
		// 2 takes 8..10 and is padded with two zeros, and row 3 copies nothing.
		int starti = Math.min(data.length , (datawidth * (row )));
		int endi = Math.min(data.length , (datawidth * (row + 1)));
		
		// Zero-initialized, so any part not covered by data stays index 0, black.
		byte[] slicedData = new byte[datawidth];
		System.arraycopy(data, starti, slicedData, 0, endi-starti);
		
		MemoryImageSource source = new MemoryImageSource (datawidth, 1, getColorModel(), slicedData, 0, datawidth);
		
		return Toolkit.getDefaultToolkit().createImage(source);
	}
    
	
	/**
     * Erzeugt ein Graustufen-Farbmodell mit 256 Stufen.
     * 
     * @return Farbmodell
     */
    private ColorModel getColorModel() {
        // Identity ramp: index i gets red, green and blue equal to i. A new model is built on
        // every call.
        byte[] r = new byte[256];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) i;
        }
 
        return new IndexColorModel(8, 256, r, r, r);
    }

}
