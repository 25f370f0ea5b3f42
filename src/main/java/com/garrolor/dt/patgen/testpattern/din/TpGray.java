/*
 * Draws a linearity pattern: a black square near the top, a white square near the bottom, and a
 * centred band of gray strips running from light on the left to dark on the right. It then
 * registers the band ends, the whole band and both squares as flashable areas. Square and band
 * sizes are fractions of the area height, and strip widths are fractions of its width.
 */
package com.garrolor.dt.patgen.testpattern.din;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

/**
 * German: Lin_kalibrierung
 */
public class TpGray extends AbstractFlashableTestpattern {
    public TpGray() {
        super(TestpatternIdent.GRAY);
    }

    @Override
    final public void doDraw(ExtGraphics g) {
        Rectangle rectWhite = new Rectangle();
        Rectangle rectGray = new Rectangle();
        Rectangle rectBlack = new Rectangle();
        Rectangle rect = new Rectangle();
        Rectangle rectClient = g.getTestPatternAreaRectangle();
        int nNumGrayValues = 16;
        double fDBorder = 0.07;
        double fLRect = 0.25;
        double fLRectGray = 0.2;

        g.fillTestpatternArea(ColorValue.PC50); // screen

        int nRectLength;
        int nRectBlackTop;
        int nRectWhiteTop;

        // black and white squares
        nRectLength = (int)(rectClient.height * fLRect);
        nRectBlackTop = (int)(rectClient.height * fDBorder);
        nRectWhiteTop = (int)((1 - fDBorder) * rectClient.height - nRectLength);
        rectWhite.x = (int)((0.5 * (rectClient.width - nRectLength)));
        rectBlack.x = rectWhite.x;
        rectWhite.width = nRectLength;
        rectBlack.width = nRectLength;
        rectBlack.y = nRectBlackTop;
        rectBlack.height = nRectLength;
        rectWhite.y = nRectWhiteTop;
        rectWhite.height = nRectLength;

        // Square
        g.drawFilledRect(rectBlack.x, rectBlack.y, rectBlack.width,
                         rectBlack.width, ColorValue.BLACK);
        g.drawFilledRect(rectWhite.x, rectWhite.y, rectWhite.width,
                         rectWhite.width, ColorValue.WHITE);

        // draw gray sectors
        nRectLength = (int)(fLRectGray * rectClient.height);
        rectGray.y = (int)(0.5 * (rectClient.height - nRectLength));
        rectGray.height = nRectLength;
        double dRectLength = rectClient.getWidth() / (double)nNumGrayValues;
        // Adding 1 before truncating lets neighbouring strips overlap instead of leaving gaps;
        // width 1280 gives 80-pixel steps and 81-pixel strips.
        rectGray.width = (int)(dRectLength + 1);
        int nNr, nGrayValue;
        for (nNr = 0; nNr <= nNumGrayValues; nNr++) {
            rectGray.x = (int)((nNumGrayValues - nNr) * dRectLength);
            if (nNr != 0) {
                // Gives 16 * nNr - 1: nNr 1 yields 15 and nNr 16 yields 255 at x = 0, so the
                // brightest strip is at the left.
                nGrayValue = nNr * 256 / nNumGrayValues - 1;
            } else {
                nGrayValue = 0;
            }

            ColorValue gc = ColorValueMonochrome.createFrom8Bit(nGrayValue);
            g.drawFilledRect(rectGray.x, rectGray.y, rectGray.width,
                             rectGray.height, gc);
        }

        // show grayrelated Areas
        rect.x = rectClient.x;
        rect.y = rectGray.y;
        rect.width = rectClient.x + (int)(3.0 * dRectLength);
        rect.height = rectGray.height;
        addFlashRect(rect, TPAreas.SHOW_CONTRAST);
        rect.x = rectClient.width - (int)(3.0 * dRectLength);
        rect.width = rectClient.width;
        addFlashRect(rect, TPAreas.SHOW_CONTRAST);
        rect.x = rectClient.x;
        rect.y = rectGray.y;
        rect.width = rectClient.width;
        rect.height = rectGray.height;
        addFlashRect(rect, TPAreas.SHOW_GRADUATION);
        addFlashRect(rectBlack, TPAreas.SHOW_BLACK);
        addFlashRect(rectWhite, TPAreas.SHOW_WHITE);
    }
}
