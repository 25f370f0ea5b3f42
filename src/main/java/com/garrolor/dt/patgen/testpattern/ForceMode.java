/*
 * Draws a fixed gray-scale test image on a white background, with all geometry taken from the
 * test-pattern area rectangle. The steps run in a set order, and each later step paints over the
 * earlier ones. First come two gray half-height blocks (level 50 on top, 127 below). Then come
 * nested L-shaped corner marks, then a central band of one-pixel alternating black and white
 * columns framed by white lines. Last come two rows of five squares: black squares with near-black
 * centers above, white squares with near-white centers below.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * 'ForceMode' : Force-Mode-Testbild.
 */
public class ForceMode extends AbstractTestpattern {

    /**
     * Konstruktor Force Mode (ForceMode) Darstellung
     */
    public ForceMode() {
        super(TestpatternIdent.FORCEMODE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void draw(ExtGraphics graphics) {
        // Hintergrund Weiss.
        graphics.fillTestpatternArea(ColorValue.WHITE);
        
        
        // Testmuster zeichnen.
        drawBigRectangles(graphics);
        // Must follow drawBigRectangles, because the corner lines, stripe and squares are meant to
        // show on top of the gray blocks, not be covered by them.
        drawCorners(graphics);
        drawMiddleStripe(graphics);
        drawSquares(graphics);
    }

    @Override
    public final boolean useColorCorrection() {
        // Always false for this pattern, unlike nothing else in the class that varies.
        return false;
    }
    
    /**
     * Zeichne die beiden grossen Rechtecke
     * 
     * @param graphics
     */
    private void drawBigRectangles(ExtGraphics graphics){
        // Cloned before being shrunk, so the area rectangle itself is not changed by the edits
        // below.
        Rectangle topRectangle = (Rectangle) graphics.getTestPatternAreaRectangle().clone();
        // Example for 1920x1080: the top block becomes x=1, y=1, 1918 wide and 538 high, covering
        // rows 1 to 538.
        topRectangle.height /= 2;
        // jeweils 1 Pixel an allen Seiten Abstand zum Rand lassen.
        topRectangle.width -= 2;
        topRectangle.height -= 2;
        topRectangle.x++;
        topRectangle.y++;
        
        graphics.drawFilledRect(topRectangle.x, topRectangle.y, topRectangle.width, topRectangle.height, ColorValueMonochrome.createFrom8Bit(50l));
        
        Rectangle bottomRectangle = (Rectangle) topRectangle.clone();
        // Same size, placed at height/2 + 1. In the 1080 example that is y=541, so rows 539 and
        // 540 stay white between the two blocks.
        bottomRectangle.y = (graphics.getTestPatternAreaRectangle().height / 2) + 1;
        
        graphics.drawFilledRect(bottomRectangle.x, bottomRectangle.y, bottomRectangle.width, bottomRectangle.height, ColorValueMonochrome.createFrom8Bit(127l));
        
    }
    
    /**
     * Zeichne die vier Ecken
     * 
     * @param graphics
     */
    private void drawCorners(ExtGraphics graphics){
        // Read only: all changes go to the clone made below.
        Rectangle rectangle = graphics.getTestPatternAreaRectangle();
        
        // Zwei Linien pro Ecke. Länge soll ein 16tel der Breite sein.
        int lineSize = rectangle.width / 16;
        
        Rectangle cornerRectangle = (Rectangle) rectangle.clone();
        ColorValueMonochrome cornerColor = ColorValueMonochrome.createFrom8Bit(255l);
        int Corners = 0;
        
        // At most 8 passes, and fewer if lineSize drops to 1. With width 1920, lineSize starts at
        // 120, and the passes draw legs of 119 down to 112 pixels, each pass one pixel further in.
        // At width 32 only one pass with a 1-pixel leg runs, and below 32 none runs.
        while((Corners < 8) && (lineSize > 1)){
            Corners++;
            lineSize -= 1;
        
            // Je Durchgang 1 Pixel weiter nach innen rücken.
            cornerRectangle.width -= 2;
            cornerRectangle.height -= 2;
            cornerRectangle.x += 1;
            cornerRectangle.y += 1;
            
            // Farbe pro Durchgang alternierend setzen.
            if(cornerColor.toBitDepth(8) == 255l){
                cornerColor = ColorValueMonochrome.createFrom8Bit(127l);
            }else{
                cornerColor = ColorValueMonochrome.createFrom8Bit(255l);
            }
            
            Point start = new Point(cornerRectangle.x, cornerRectangle.y);
            Point end = new Point(start.x + lineSize, start.y);
            
            // obere linke Ecke.
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            end.x = start.x;
            end.y = start.y + lineSize;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            
            // obere rechte Ecke.
            start.x = cornerRectangle.x + cornerRectangle.width-1;
            start.y = cornerRectangle.y;
            end.x = start.x - lineSize;
            end.y = start.y;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            end.x = start.x;
            end.y = start.y + lineSize;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            
            // Untere linke Ecke.
            start.x = cornerRectangle.x;
            start.y = cornerRectangle.y + cornerRectangle.height-1;
            end.x = start.x + lineSize;
            end.y = start.y;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            end.x = start.x;
            end.y = start.y - lineSize;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);    
            
            // Untere rechte Ecke.
            start.x = cornerRectangle.x + cornerRectangle.width-1;
            start.y = cornerRectangle.y + cornerRectangle.height-1;
            end.x = start.x - lineSize;
            end.y = start.y;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            end.x = start.x;
            end.y = start.y - lineSize;
            graphics.drawLine(start.x, start.y, end.x, end.y, cornerColor, 1);
            
        }
    }
    
    /**
     * Mittelstreifen
     * 
     * @param graphics
     */
    private void drawMiddleStripe(ExtGraphics graphics){
        Rectangle rectangle = graphics.getTestPatternAreaRectangle();
        
        // Höhe des Mittelstreifens
        int nSize = (int)(((rectangle.height / 12.0) + 0.5));

        ColorValue lineColor = ColorValue.BLACK;
        
        // For 1080 the band starts at y=495 and the vertical lines end at y=585.
        Point start = new Point(rectangle.x, (rectangle.height - nSize) / 2);
        Point end = new Point(rectangle.x, start.y + nSize);
        
        // One vertical line per pixel column. Because the color flips before each draw, the first
        // column is white and the columns then alternate.
        for(int i=0; i<rectangle.width; i++){
            // Farbe wechseln, Farbenfolge soll equidistant verteilt sein
            if(lineColor == ColorValue.WHITE){ 
                lineColor = ColorValue.BLACK;
            }else{
                lineColor = ColorValue.WHITE;
            }
            
            graphics.drawLine(start.x, start.y, end.x, end.y, lineColor, 1);
            
            // Auf nächste Position springen.
            start.x++;
            end.x++;
        }
        
        // weiße Randlinien oben und unten
        start.x = rectangle.x;
        end.x = rectangle.x + rectangle.width - 1;
        // After the loop end.y is start.y + nSize, so subtracting nSize brings it back to start.y
        // and makes this a horizontal line along the top of the band.
        end.y -= nSize;

        graphics.drawLine(start.x, start.y, end.x, end.y, ColorValue.WHITE, 1);
        // Moves both ends down by nSize - 1, to y=584 in the 1080 example, for the bottom frame
        // line.
        start.y += nSize - 1;
        end.y += nSize - 1;

        graphics.drawLine(start.x, start.y, end.x, end.y, ColorValue.WHITE, 1);
    }
    
    /**
     * Quadrate, graue Facetten
     * 
     * @param graphics
     */
    private void drawSquares(ExtGraphics graphics){
        Rectangle rectangle = graphics.getTestPatternAreaRectangle();
        
        Rectangle squareRectangle = (Rectangle) rectangle.clone();
        
        // Höhe des Mittelstreifens.
        int nSize = (int)( rectangle.height / 12.0 + 0.5);
        int distanceY = rectangle.height - nSize;                   // Abstand vom oberen und unteren Rand.
        int size = (int)(rectangle.width / 6.4);                    // Seitenlänge der grossen Quadrate.
        distanceY -= 2*size;                                        // Oben und unten kommen Quadrate, deren Höhe abziehen.
        distanceY /= 4;                                             // Abstand vom Quadrat zum Rand.
        // For 1920x1080: size = 300, distanceY = (990 - 600) / 4 = 97, distanceX = (1920 - 1500) /
        // 8 = 52, and distanceSquare = 100.
        int distanceX = (rectangle.width - 5*size) / 8;     // Horizontaler Abstand der Quadrate.
        int distanceSquare = (int) (size / 3.0);                    // Seitenlänge und Versatz des kleinen Quadrats
        int colorLittleSquare = 0;
        
        for(int i=0; i<5; i++){
            for(int j=0; j<2; j++){
                // Grosse Quadrate zeichnen.
                squareRectangle.x = rectangle.x + 2 * distanceX + i * (distanceX + size);
                squareRectangle.width = size;
                ColorValue colorBigSquare;
                if (j==0){
                    // Quadrate oben
                    squareRectangle.y = rectangle.y + distanceY;
                    squareRectangle.height = size;
                    // Die Farbe des kleinen Quadrats variiert bei jedem Quadrat (leicht)
                    colorBigSquare = ColorValue.BLACK;
                    // Top centers use levels 2, 4, 6, 8 and 10. Bottom centers use 253, 251, 249,
                    // 247 and 245.
                    colorLittleSquare = 2 * (i + 1);
                }else{
                    // Quadrate unten
                    squareRectangle.height = size;
                    // Measured up from the area height: 1080 - 97 - 300 = 683 in the example. The
                    // top row sits at y = 97.
                    squareRectangle.y = rectangle.height - distanceY - size;
                    colorBigSquare = ColorValue.WHITE;
                    colorLittleSquare = 255 - 2 * (i + 1);
                }
                
                graphics.drawFilledRect(squareRectangle.x, squareRectangle.y, squareRectangle.width, squareRectangle.height, colorBigSquare);
                
                // Kleines Rechteck in der Mitte einzeichnen.
                squareRectangle.x += distanceSquare;
                squareRectangle.width = distanceSquare;
                squareRectangle.y += distanceSquare;
                squareRectangle.height = distanceSquare;

                graphics.drawFilledRect(squareRectangle.x, squareRectangle.y, squareRectangle.width, squareRectangle.height, ColorValueMonochrome.createFrom8Bit(colorLittleSquare));
            }
        }
    }

}
