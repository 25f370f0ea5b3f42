package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * 'Grid' : Gitter-Testbild mit Kreisen.
 */
public class Grid extends AbstractTestpattern {

    /**
     * This one width is used for every grid line and circle.
     */
    private static final int LINE_WIDTH = 1;

    /**
     * Konstruktor Gitter (Grid)-Testbild
     */
    public Grid() {
        super(TestpatternIdent.GRID);
    }

    /**
     * Kreiszeichnen für Grid
     * 
     * @param g
     *            Grafikobjekt
     * @param nSmallerSide
     *            Kürzere Seite des Rechtecks (Breite oder Höhe)
     * @param nLeft
     *            Linke Seite des Rechtecks
     * @param nTop
     *            Obere Seite des Rechtecks
     * @param nScrWidth
     *            Breite des Rechtecks
     * @param nScrHeight
     *            Höhe des Rechtecks
     * @param nSectionsH
     *            horizontale Rastereinteilung
     * @param nSectionsV
     *            vertikale Rastereinteilung
     * @param dGridLengthH
     *            Breite der Rasterzellen
     * @param dGridLengthV
     *            Höhe der Rasterzellen
     */
    private static void drawCircles(ExtGraphics g, int nSmallerSide, int nLeft,
    		int nTop, int nScrWidth, int nScrHeight,
    		int nSectionsH, int nSectionsV,
    		double dGridLengthH, double dGridLengthV){
    	
    	Rectangle rectCircle = new Rectangle(); // Rechteck für Kreiszeichnung
    	
    	//--------- Mittlerer Kreis des Gitters zeichnen -----------------------------
    	rectCircle.x = nScrWidth / 2 - nSmallerSide / 2;
    	rectCircle.width = nSmallerSide;
    	rectCircle.y = nScrHeight / 2 - nSmallerSide / 2;
    	rectCircle.height = nSmallerSide;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
    	
    	//--------- Zweiter Kreis in der Mitte zeichnen -----------------------------
    	rectCircle.x = nScrWidth / 2 - nSmallerSide / 4;
    	rectCircle.width = nSmallerSide / 2 + 1;
    	rectCircle.y = nScrHeight / 2 - nSmallerSide / 4;
    	rectCircle.height = nSmallerSide / 2 + 1;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
    	
    	//--------- Kleine Kreise an den Ecken ziehen-----------------------------
    	//--------- Obere linke Ecke ------
    	rectCircle.x = nLeft;
    	// Corner circles span two grid cells. The 0.5 rounds and the +1 includes the closing
    	// pixel, so a cell of 89.92 gives 181.
    	rectCircle.width = (int) (2 * dGridLengthH + 0.5) + 1;
    	rectCircle.y = nTop;
    	rectCircle.height = (int) (2 * dGridLengthV + 0.5) + 1;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
    
    	//--------- Untere linke Ecke ------
    	rectCircle.x = nLeft;
    	rectCircle.width = (int)(2 * dGridLengthH + 0.5) + 1;
    	// Bottom corners start two cells above the last horizontal line, so the circle ends on it.
    	rectCircle.y = nTop + (int)((nSectionsV-2) * dGridLengthV + 0.5);
    	rectCircle.height = (int)(2 * dGridLengthV + 0.5) + 1;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
    	
    	//--------- Obere rechte Ecke ------
    	rectCircle.x = nLeft + (int)((nSectionsH-2) * dGridLengthH + 0.5);
    	rectCircle.width = (int)(2 * dGridLengthH + 0.5) + 1;
    	rectCircle.y = nTop;
    	rectCircle.height = (int)(2 * dGridLengthV + 0.5) + 1;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
    	
    	//--------- Untere rechte Ecke ------
    	rectCircle.x = nLeft + (int)((nSectionsH-2) * dGridLengthH + 0.5);
    	rectCircle.width = (int)(2 * dGridLengthH + 0.5) + 1;
    	rectCircle.y = nTop + (int)((nSectionsV-2) * dGridLengthV + 0.5);
    	rectCircle.height = (int)(2 * dGridLengthV + 0.5) + 1;
    	g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width, rectCircle.height, ColorValue.WHITE, LINE_WIDTH);
	}
    

    /**
     * Linienzeichnen für Grid
     * 
     * @param g
     *            Grafikobjekt
     * @param nLeft
     *            Linke Seite des Rechtecks
     * @param nTop
     *            Obere Seite des Rechtecks
     * @param nScrWidth
     *            Breite des Rechtecks
     * @param nScrHeight
     *            Höhe des Rechtecks
     * @param nSectionsH
     *            horizontale Rastereinteilung
     * @param nSectionsV
     *            vertikale Rastereinteilung
     * @param dGridLengthH
     *            Breite der Rasterzellen
     * @param dGridLengthV
     *            Höhe der Rasterzellen
     */
    private static void drawGridLines(ExtGraphics g, int nLeft, int nTop,
    						int nScrWidth, int nScrHeight,
    						int nSectionsH, int nSectionsV,
    						double dGridLengthH, double dGridLengthV){
	    // -------------Linien in beide Richtungen einzeichnen-----------------
    	Point ptStart = new Point ();
    	Point ptStop = new Point ();
    	
	    // -------------Linien Richtung A (waagerecht) einzeichnen----
	    for (int nNr = 0; nNr <= nSectionsV; nNr++){
	    	ptStart.x = nLeft;
	    	ptStart.y = nTop + (int)(nNr * dGridLengthV + 0.5);
		
		    // Haltepunkt entspricht Startpunkt rechte Seite
		    ptStop.x = nScrWidth  - nLeft;
		    ptStop.y = ptStart.y;
	    
	        // Linie zeichnen (weiss)
	        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.WHITE, LINE_WIDTH);

	    }

	    //-------------Linien Richtung B (senkrecht) einzeichnen -----------
	    for (int nNr = 0; nNr <= nSectionsH; nNr++){
	    	//Haltepunkte bestimmen
	        ptStart.x = nLeft + (int)(nNr * dGridLengthH + 0.5);
	        ptStart.y = nTop;
	
		    // Stop ist am unteren Teil vom Rechteck
	        ptStop.x = ptStart.x;
	        // The bottom end mirrors nTop, so the margins above and below are equal.
	        ptStop.y = nScrHeight - nTop;
		
		    // Linie zeichnen (weiss)
	        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.WHITE, LINE_WIDTH);
	    }    
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void draw(ExtGraphics graphics){
		
        //---------------------Parameterdefinitionen---------------------------
    	int nNumLines=13;  // Anzahl der Linien in der kürzeren Seite des Rechtecks
    	// The tolerance is relative to the cell size of the shorter side.
    	double dMaxTolerance=0.05; // 5% Toleranz der Rasterzellengrösse zwischen beiden Seiten
    	
        // Breite Screen
        int nScrWidth = graphics.getWidth() - 1;
        // Höhe Screen
        int nScrHeight = graphics.getHeight() - 1;
		
		// Hintergrund weiss.
		graphics.fillTestpatternArea(ColorValueMonochrome.createFrom8Bit(255l));

		// Rechte und linke Grenze vom Rechteck
        int nLeft = 0; 
        // Untere und obere Grenze vom Rechteck
        int nTop = 0;
        
        double dGridLengthV ; // vertikale Rasterzellenlänge
        double dGridLengthH ; // horizontale Rasterzellenlänge
        int nSectionsV ;  // vertikale Rastereinteilung
        int nSectionsH ;  // horizontale Rastereinteilung
        
        // Kleinere Grösse von Screen-Breite und -Höhe merken
        int nSmallerSide = Math.min(nScrWidth, nScrHeight);
        
        // If width and height are equal, the height branch is taken.
        if(nSmallerSide == nScrHeight){
        	//Bei Höhe des Rechtecks als kürzere Seite: die kürzere Seite in Sektoren einteilen und
        	//dann die längere Seite entsprechend, unter Berücksichtigung der Toleranz
        	nSectionsV = 12;                         //Anzahl der Rasterzeilen
	        dGridLengthV = (double)(nSmallerSide) / (double)nSectionsV;
	        //Anzahl der Sektoren in der Breite
	        nSectionsH = (int)(0.5 + (double)(nScrWidth) / dGridLengthV);
	        // Die vertikalen und horizontalen Sektoren sollen gleiche Sektorgrösse haben,
	        // Abweichung der Sektorgrössen berechnen
	        double dDeviation = dGridLengthV - ((double) (nScrWidth) / (double) (nSectionsH));
	        if (dDeviation < 0.0) dDeviation *= -1.0;

	        if ((dDeviation / dGridLengthV) > dMaxTolerance){ // Max. tolerierte Abweichung
	        	// Bei Überschreitung wird dGridLengthV auch für dGridLengthH benutzt und die
	        	// Anzahl horizontaler Rasterzellen ggf. angepasst
	        	dGridLengthH = dGridLengthV;
	        	
	        	// Only when square cells would overrun the edge, two columns are dropped, one for
	        	// each side.
	        	if ((double)nSectionsH * dGridLengthH > nScrWidth) 
	        		nSectionsH = nSectionsH - 2; // soll nicht über Screenrand hinaus
		
	        	// Anpassen, damit links wie rechts gleicher Abstand besteht 
	        	nLeft = (nScrWidth - (int) ((double) (nSectionsH) * dGridLengthH + 0.5)) / 2;
	        	
	        }else{	        // Abweichung innerhalb der Toleranz: Breite auf die Sektoren aufteilen
	        	dGridLengthH = (double)(nScrWidth) / (double)(nSectionsH);
	        }

        }else{
        //Bei Breite des Rechtecks als kürzere Seite: die kürzere Seite in Sektoren einteilen und
        //dann die längere Seite entsprechend, unter Berücksichtigung der Toleranz
                // Standard grid width
                nSectionsH = 12;
        	// Create sectors sizes
        	dGridLengthH = (double)nSmallerSide / (double)nSectionsH;
        	//Anzahl der Sektoren in Höhenrichtung
        	nSectionsV = (int)(0.5 + (double)nScrHeight / dGridLengthH);
	        // Die vertikalen und horizontalen Sektoren sollen gleiche Sektorgrösse haben,
	        // Abweichung der Sektorgrössen berechnen
        	
	        double dDeviation = dGridLengthH - ((double)nScrHeight / (double)nSectionsV);
	        if(dDeviation < 0.0) dDeviation *= -1.0;
	        
	        if((dDeviation / dGridLengthH) > dMaxTolerance){ // Max. tolerierte Abweichung
	        	// Bei Überschreitung wird dGridLengthH auch für dGridLengthV benutzt und die
	        	// Anzahl vertikaler Rasterzellen ggf. angepasst
	        	dGridLengthV  = dGridLengthH;
	        	// Only when square cells would overrun the edge, two rows are dropped, one for
	        	// each side.
	        	if (((double)nSectionsV) * dGridLengthV > nScrHeight) 
	        		nSectionsV = nSectionsV - 2; // soll nicht über Screenrand hinaus
			
	        	// Anpassen, damit oben wie unten gleicher Abstand besteht
                    nTop = (nScrHeight - (int) ((double) nSectionsV * dGridLengthV + 0.5)) / 2;	
						
			}else{
				// Abweichung innerhalb der Toleranz: Höhe auf die Sektoren aufteilen
	        	dGridLengthV  = (double)nScrHeight / (double)nSectionsV;     
			}
        }

		
		// Rasterfläche schwarz.
		graphics.drawFilledRect(nLeft, nTop, nScrWidth-nLeft, nScrHeight-nTop, ColorValue.BLACK);
   		
        // Lines are drawn before the circles, so the circles lie on top of the grid.
        drawGridLines(graphics, nLeft, nTop, nScrWidth, nScrHeight, nSectionsH, nSectionsV, dGridLengthH, dGridLengthV);
	    drawCircles(graphics, nSmallerSide, nLeft, nTop, nScrWidth, nScrHeight, nSectionsH, nSectionsV, dGridLengthH, dGridLengthV);
	    
    }

	@Override
	public final boolean useColorCorrection() {
		return false;
	}
}
