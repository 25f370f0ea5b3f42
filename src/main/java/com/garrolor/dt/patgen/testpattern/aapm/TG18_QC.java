package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Draws the TG18-QC test pattern into the largest square centred in the test pattern area.
 * Positions are given as a percentage of that square, in steps of 1/256 %, on a grid of ten cells
 * with grid lines 1 to 9.
 */
public class TG18_QC extends AbstractTestpattern {
   /**
    * The order matters. drawQCBox picks an entry by index, with bit 0 set for the right side and
    * bit 1 set for the upper side, so ll, lr, ul and ur must stay at indexes 0 to 3.
    */
   private static final String[] CXSML_1K = new String[] { "cxsml_ll_1k.png", "cxsml_lr_1k.png",
         "cxsml_ul_1k.png", "cxsml_ur_1k.png" };
   private static final String[] CXSML_2K = new String[] { "cxsml_ll_2k.png", "cxsml_lr_2k.png",
         "cxsml_ul_2k.png", "cxsml_ur_2k.png" };

   /**
    * Holds one image per fiducial cell. Index i pairs with fidPosX[i], fidPosY[i] and FID_TEXT[i]
    * in draw, and all four must keep 12 entries because the loop there is fixed at 12.
    */
   private static final String[] FILE_CX_FID = new String[] { "cxfid00.png", "cxfid01.png", "cxfid02.png", "cxfid03.png",
         "cxfid04.png", "cxfid05.png", "cxfid06.png", "cxfid07.png", "cxfid08.png", "cxfid09.png", "cxfid10.png",
         "cxfid11.png" };

   /**
    * Single digits are padded with a space so every label has two characters.
    */
   private static final String[] FID_TEXT = new String[] { "-2", "-1", " 0", " 1", " 2", " 3", " 4", " 5", " 6", " 7",
         " 8", " 9" };

   private Image imgQcBlack; // black bar with TG18-QC text
   private Image imgQcGrey; // 50% black bar with TG18-QC text
   private Image imgQcWhite; // white bar with TG18-QC text

   /**
    * Stays true until loadImages chooses the image set. drawFrequencyBar and drawQCBox change
    * their layout on this flag.
    */
   private boolean is1k = true; // is 1K image

   private Image[] picCxfid; // fiducial images
   private Image[] picCxsml; // CX-SML images for the QC boxes

   public TG18_QC() {
      super(TestpatternIdent.TG18_QC);
   }

   /**
    * Places rect, given relative to parent, in absolute coordinates. A mirrored axis is measured
    * from the far edge. For example, with parent x=100 and width=200, and rect x=10 and width=50,
    * the mirrored x is 100+200-50-10 = 240.
    */
   private Rectangle adjustRect(Rectangle rect, Rectangle parent, boolean mirrorX, boolean mirrorY) {
      Rectangle newRect = new Rectangle();

      newRect.width = rect.width;
      newRect.height = rect.height;

      if (!mirrorX) {
         newRect.x = parent.x + rect.x;
      } else {
         newRect.x = parent.x + parent.width - rect.width - rect.x;
      }

      if (!mirrorY) {
         newRect.y = parent.y + rect.y;
      } else {
         newRect.y = parent.y + parent.height - rect.height - rect.y;
      }

      return newRect;
   }

   /**
    * Draw center border.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    * @param colLine Color of border.
    */
   private void drawCentralBorder(ExtGraphics g, double sizeGrid, double patternOfs, ColorValue colLine,
         Rectangle rectClient) {
      Rectangle rect = new Rectangle();

      // The border runs along grid lines 2 and 8, around the fiducial ring, and is drawn 3 pixels
      // wide.
      rect.x = getRectX(rectClient, patternOfs + 2 * sizeGrid);
      rect.width = getRectX(rectClient, patternOfs + 8 * sizeGrid) - rect.x;
      rect.y = getRectY(rectClient, patternOfs + 2 * sizeGrid);
      rect.height = getRectY(rectClient, patternOfs + 8 * sizeGrid) - rect.y;
      g.drawRectangle(rect.x, rect.y, rect.width, rect.height, colLine, 3);
   }

   /**
    * Draw contrast box.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    */
   private void drawContrast(ExtGraphics g, double sizeGrid, double patternOfs,
         Rectangle rectClient) {
      // Draws the centre half (0.25 to 0.75) of the black and white level cells. This must run
      // after drawLevels, or those cells paint over it.
      Rectangle rect = new Rectangle();

      rect.y = getRectY(rectClient, patternOfs + 7.25 * sizeGrid);
      rect.height = getRectY(rectClient, patternOfs + 7.75 * sizeGrid) - rect.y;
      rect.x = getRectX(rectClient, patternOfs + 3.25 * sizeGrid);
      rect.width = getRectX(rectClient, patternOfs + 3.75 * sizeGrid) - rect.x;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC05);

      rect.x = getRectX(rectClient, patternOfs + 6.25 * sizeGrid);
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC95);
   }

   /**
    * Draw horizontal lines.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    * @param colLine Color of line.
    */
   private void drawHorizontalLines(ExtGraphics g, double sizeGrid, double patternOfs, ColorValue colLine,
         Rectangle rectClient) {
      // Each line spans the full square, from 0 to 100 %, not only the grid.
      int pt1X = getRectX(rectClient, 0);
      int pt2X = getRectX(rectClient, 100);
      int pt1Y;

      for (int y = 1; y < 10; y++) {
         pt1Y = getRectY(rectClient, patternOfs + y * sizeGrid);
         g.drawLine(pt1X, pt1Y, pt2X, pt1Y, colLine, 1);
      }
   }

   /**
    * Draw horizontal Nyquist lines.
    * @param g Graphics object.
    * @param rect Draw area rectangle.
    * @param lineWidth Line width.
    * @param colOn On color.
    * @param colOff Off color.
    */
   private void drawHorizontalNyquist(ExtGraphics g, Rectangle rect, int lineWidth, ColorValue colOn, ColorValue colOff) {
      // Draws strips of lineWidth alternating between colOn and colOff, starting with colOn.
      // lineWidth must be positive, or lr.y never advances and the loop never ends. An empty or
      // negative rect draws nothing.
      boolean highLambda = true;
      Rectangle lr = new Rectangle();

      lr.x = rect.x;
      lr.y = rect.y;
      lr.width = rect.width;
      lr.height = lineWidth;

      while (lr.y < rect.height + rect.y) {
         if (lr.height > rect.height) {
            lr.height = rect.height;
         }

         g.drawFilledRect(lr.x, lr.y, lr.width, lr.height, highLambda ? colOn : colOff);

         lr.y += lr.height;
         highLambda = !highLambda;
      }
   }

   /**
    * Draw black and white color patches.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    */
   private void drawLevels(ExtGraphics g, double sizeGrid, double patternOfs,
         Rectangle rectClient ) {
      Rectangle rect = new Rectangle();

      // Draws a black cell at grid (3,7) and a white cell at (6,7). The width and height of one
      // cell are the position of one grid step minus the area origin.
      rect.y = getRectY(rectClient, patternOfs + 7 * sizeGrid);
      rect.height = getRectY(rectClient, sizeGrid) - rectClient.y;
      rect.x = getRectX(rectClient, patternOfs + 3 * sizeGrid);
      rect.width = getRectX(rectClient, sizeGrid) - rectClient.x;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.BLACK);

      rect.x = getRectX(rectClient, patternOfs + 6 * sizeGrid);
      rect.width = getRectX(rectClient, sizeGrid) - rectClient.x;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);
   }

   /**
    * Draw outer border.
    * @param g Graphics object.
    * @param insetBorder Inset of border.
    * @param colLine Color of border.
    */
   private void drawOuterBorder(ExtGraphics g, double insetBorder, ColorValue colLine,
         Rectangle rectClient) {
      Rectangle rect = new Rectangle();

      // Insets are taken from both edges, so the border is centred in the square.
      rect.x = getRectX(rectClient, insetBorder);
      rect.width = getRectX(rectClient, 100.0 - insetBorder) - rect.x;
      rect.y = getRectY(rectClient, insetBorder);
      rect.height = getRectY(rectClient, 100.0 - insetBorder) - rect.y;
      g.drawRectangle(rect.x, rect.y, rect.width, rect.height, colLine, 3);
   }

   /**
    * Draw grey-scale patches.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    */
   private void drawPatches(ExtGraphics g, double sizeGrid, double patternOfs,Rectangle rectClient ) {
      // These 16 cells trace the ring of cells 2 to 7, going up the left column, along the top row
      // and down the right column. The bottom row is left free for the level cells and the text
      // box.
      int[] patchPosX = { 2, 2, 2, 2, 2, 2, 3, 4, 5, 6, 7, 7, 7, 7, 7, 7 };
      int[] patchPosY = { 7, 6, 5, 4, 3, 2, 2, 2, 2, 2, 2, 3, 4, 5, 6, 7 };
      Rectangle rect = null;
      int patchColor;

      for (int i = 0; i < 16; i++) {
         rect = new Rectangle();

         rect.x = getRectX(rectClient, patternOfs + patchPosX[i] * sizeGrid);

         rect.width = getRectX(rectClient, sizeGrid) - rectClient.x;
         rect.y = getRectY(rectClient, patternOfs + patchPosY[i] * sizeGrid);
         rect.height = getRectY(rectClient, sizeGrid) - rectClient.y;
         // The value rises in steps of 64, from (8+0)<<2 = 32 for i=0 to (8+240)<<2 = 992 for
         // i=15.
         patchColor = ( 8 + (i * 16) ) << 2;

         drawRectangleWithCornerPatches(g, rect, patchColor, rectClient);
      }
   }

   /**
    * Draw black and white ramps.
    * @param g Graphics object.
    * @param rampLength length
    * @param rampWidth Width of the ramps.
    * @param ofsRamp Offset of the ramps.
    */
   private void drawRamps(ExtGraphics g, double rampLength, double rampWidth, double ofsRamp,
         Rectangle rectClient) {
      // The ramps cover the middle rampLength % of the height. The left ramp runs from white down
      // to black, and the right ramp from black down to white.
      int y1 = getRectY(rectClient, 50.0 - (rampLength / 2.0));
      int y2 = getRectY(rectClient, 50.0 + (rampLength / 2.0));
      double col1 = 0;
      double col2 = 100.0;
      // On a 1024 square the ramps are about 512 rows long, which gives about 0.195 % per row. The
      // accumulated value never quite reaches the far end. If y2 equals y1, the division gives
      // infinity, but the loop does not run.
      double delta = 100.0 / (double) (y2 - y1);

      int pt1X = getRectX(rectClient, ofsRamp);
      int pt2X = getRectX(rectClient, ofsRamp + rampWidth);
      int pt3X = getRectX(rectClient, 100.0 - ofsRamp - rampWidth);
      int pt4X = getRectX(rectClient, 100.0 - ofsRamp);

      for (int y = y1; y < y2; y++) {
         g.drawLine(pt1X, y, pt2X, y, ColorValueMonochrome.createFromPercental(col2), 1);
         g.drawLine(pt3X, y, pt4X, y, ColorValueMonochrome.createFromPercental(col1), 1);

         col1 += delta;
         col2 -= delta;
      }
   }

   /**
    * Draw vertical lines.
    * @param g Graphics object.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    * @param colLine Color of line.
    * @param rectClient Area rectangle.
    */
   private void drawVerticalLines(ExtGraphics g, double sizeGrid, double patternOfs, ColorValue colLine,
         Rectangle rectClient) {
      int pt1Y = getRectY(rectClient, 0);
      int pt2Y = getRectY(rectClient, 100);
      int pt1X;

      for (int x = 1; x < 10; x++) {
         pt1X = getRectX(rectClient, patternOfs + x * sizeGrid);
         g.drawLine(pt1X, pt1Y, pt1X, pt2Y, colLine, 1);
      }
   }

   /**
    * Draw vertical Nyquist lines.
    *
    * @param g Graphics object.
    * @param rect Draw area rectangle.
    * @param lineWidth Line width.
    * @param colOn On color.
    * @param colOff Off color.
    */
   private static void drawVerticalNyquist(ExtGraphics g, Rectangle rect, int lineWidth, ColorValue colOn,
         ColorValue colOff) {
      boolean highLambda = true;
      Rectangle lr = new Rectangle();

      lr.y = rect.y;
      lr.x = rect.x;
      lr.height = rect.height;
      lr.width = lineWidth;

      while (lr.x < rect.width + rect.x) {
         if (lr.width > rect.width) {
            lr.width = rect.width;
         }

         g.drawFilledRect(lr.x, lr.y, lr.width, lr.height, highLambda ? colOn : colOff);
         lr.x += lr.width;
         highLambda = !highLambda;
      }
   }

   /**
    * Draw windows.
    * @param g Graphics object.
    * @param insetBorder Border inset.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    * @param sizeBoxY Box size.
    * @param rectClient Area rectangle.
    */
   private void drawWindows(ExtGraphics g, double insetBorder, double sizeGrid, double patternOfs, double sizeBoxY,
         Rectangle rectClient ) {
      // The window band lies between the bottom of the top QC boxes and grid line 2. Its upper
      // half is PC95 and its lower half is PC05.
      int y1 = getRectY(rectClient, insetBorder + sizeBoxY) + 6;
      int y2 = getRectY(rectClient, patternOfs + 2 * sizeGrid) - 2;
      int ySizeInnerWindow = getRectY(rectClient, 375 / 256d) - getRectY(rectClient, 0);
      Rectangle rect = new Rectangle();

      rect.x = getRectX(rectClient, patternOfs + 1 * sizeGrid) + 1;
      rect.width = getRectX(rectClient, patternOfs + 9 * sizeGrid) - rect.x;
      rect.y = y1;
      rect.height = (y2 - rect.y) / 2;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC95);

      rect.y += rect.height;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC05);

      // The inner window spans cells 3 to 7 and straddles the band's midline with the colours
      // swapped, each half 375/256 % high.
      rect.x = getRectX(rectClient, patternOfs + 3 * sizeGrid) + 1;
      rect.width = getRectX(rectClient, patternOfs + 7 * sizeGrid) - rect.x;
      rect.y = ((y1 + y2) / 2) - ySizeInnerWindow;
      rect.height = ySizeInnerWindow;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC05);

      rect.y += rect.height;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC95);
   }

   @Override
   public final void draw(ExtGraphics graphics) {
      loadImages(graphics);

      // All values are in percent of the square side. patternOfs + 10 * sizeGrid = 25550/256,
      // about 99.8 %.
      double insetBorder = 250 / 256d; // inset of border (%)
      double sizeGrid = 2550 / 256d; // grid size (%)
      double patternOfs = 50 / 256d; // offset of pattern (%)
      double sizeBoxX = 4600 / 256d; // X size of the box (%)
      double sizeBoxY = 3450 / 256d; // Y size of the box (%)
      double rampLength = 50.0; // ramp length (%)
      double rampWidth = 1600 / 256d; // ramp width (%)
      double ofsRamp = 650 / 256d; // ramp offset (%)
      double freqLength = 14450 / 256d; // frequency bar length (%)
      // These 12 positions trace the ring of cells 3 to 6, starting at (4,6) and going clockwise
      // up the left side.
      int[] fidPosX = { 4, 3, 3, 3, 3, 4, 5, 6, 6, 6, 6, 5 };
      int[] fidPosY = { 6, 6, 5, 4, 3, 3, 3, 3, 4, 5, 6, 6 };
      ColorValue colLine = ColorValue.PC75;
      Rectangle rectClient = graphics.getTestPatternAreaRectangle();
      Rectangle rect = new Rectangle();
      int min;
      int ptPositionX;
      int picWidth;
      int picHeight;
      int ptPositionY;
      int xAdd;
      Font font;

      graphics.fillTestpatternArea(ColorValue.BLACK);

      // make the area square
      xAdd = rectClient.width - rectClient.height;

      // For example, a 1280x1024 area gives xAdd = 256, so the square starts at x = 128 with width
      // 1024. Note that x or y is set outright, not added to the existing origin.
      if (xAdd > 0) {
         rectClient.x = xAdd / 2;
         rectClient.width -= xAdd;
      } else if (xAdd < 0) {
         rectClient.y = -xAdd / 2;
         rectClient.height += xAdd;
      }

      graphics.drawFilledRect(rectClient.x, rectClient.y, rectClient.width, rectClient.height, ColorValue.PC50);
      min = Math.min(rectClient.width, rectClient.height);

      // On a 1024 square, sizeGrid is exactly 102 pixels, so the image is placed as if it were 95
      // pixels wide. This value is only used to centre the image in its cell.
      picWidth = (int) (sizeGrid / 100 * rectClient.width - 7);
      picHeight = (int) (sizeGrid / 100 * rectClient.height - 7);

      for (int i = 0; i < 12; i++) {
         rect.x = getRectX(rectClient, patternOfs + fidPosX[i] * sizeGrid);
         rect.width = getRectX(rectClient, sizeGrid) - rectClient.x;
         rect.y = getRectY(rectClient, patternOfs + fidPosY[i] * sizeGrid);
         rect.height = getRectY(rectClient, sizeGrid) - rectClient.y;
         ptPositionX = rect.x + (rect.width - picWidth) / 2;
         ptPositionY = rect.y + (rect.height - picHeight) / 2;
         graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.BLACK);

         // Only a square of exactly 1024 draws the fiducial at its own size. Every other size
         // clips it to the cell.
         if (min == 1024) {
            graphics.drawImage(picCxfid[i], ptPositionX, ptPositionY);
         } else {
            drawImageCenterClip(graphics, picCxfid[i], ptPositionX, ptPositionY, rect, is1k);
         }

         // The label sits near the cell's lower right corner with a fixed 10 pt font, whatever the
         // screen size.
         ptPositionY = rect.y + rect.height - 14;
         ptPositionX = rect.x + rect.width - 10;
         font = graphics.deriveFont(Font.PLAIN, 10.0f);
         graphics.drawTextWithBackground(ptPositionX, ptPositionY, ColorValue.BLACK, ColorValue.PC50, FID_TEXT[i], font);
      }

      // Each call paints over the ones before it. For example, grid lines lie on top of the
      // patches, and the QC boxes and windows lie on top of the lines and borders.
      drawPatches(graphics, sizeGrid, patternOfs, rectClient);
      drawLevels(graphics, sizeGrid, patternOfs, rectClient);
      drawContrast(graphics, sizeGrid, patternOfs, rectClient);
      drawHorizontalLines(graphics, sizeGrid, patternOfs, colLine, rectClient);
      drawVerticalLines(graphics, sizeGrid, patternOfs, colLine, rectClient);
      drawCentralBorder(graphics, sizeGrid, patternOfs, colLine, rectClient);
      drawOuterBorder(graphics, insetBorder, colLine, rectClient);
      drawBoxes(graphics, insetBorder, sizeBoxX, sizeBoxY, rectClient);
      drawWindows(graphics, insetBorder, sizeGrid, patternOfs, sizeBoxY, rectClient);
      drawFrequencyBar(graphics, insetBorder, sizeGrid, patternOfs, freqLength, rectClient);
      drawRamps(graphics, rampLength, rampWidth, ofsRamp, rectClient);
      drawGQText(graphics, min, sizeGrid, patternOfs, rectClient);
      drawWatermark(graphics, "QC");
   }

   @Override
   public final boolean useColorCorrection() {
      return false;
   }

   /**
    * Draw All QC boxes
    * @param g Graphics object.
    * @param insetBorder Border inset.
    * @param sizeBoxX Box size.
    * @param sizeBoxY Box size.
    * @param rectClient Rectangle of drawing area.
    */
   private void drawBoxes(ExtGraphics g, double insetBorder, double sizeBoxX, double sizeBoxY, Rectangle rectClient ) {
      // The small pixel offsets move each box inward, away from the 3 pixel outer border.
      Rectangle rect = new Rectangle();

      // draw upper left QC box
      rect.y = 3 + getRectY(rectClient, insetBorder);
      rect.height = (3 + getRectY(rectClient, insetBorder + sizeBoxY)) - rect.y;
      rect.x = 3 + getRectX(rectClient, insetBorder);
      rect.width = (3 + getRectX(rectClient, insetBorder + sizeBoxX)) - rect.x;
      drawQCBox(g, rect, false, false);

      // draw upper right QC box
      rect.x = -2 + getRectX(rectClient, 100.0 - insetBorder - sizeBoxX);
      // y and height still hold the upper left values, so this box must follow it.
      rect.width = (-3 + getRectX(rectClient, 100.0 - insetBorder)) - rect.x;
      drawQCBox(g, rect, true, false);

      // draw lower left QC box
      rect.y = -2 + getRectY(rectClient, 100.0 - insetBorder - sizeBoxY);
      rect.height = (-2 + getRectY(rectClient, 100.0 - insetBorder)) - rect.y;
      rect.x = 3 + getRectX(rectClient, insetBorder);
      rect.width = (3 + getRectX(rectClient, insetBorder + sizeBoxX)) - rect.x;
      drawQCBox(g, rect, false, true);

      // draw lower right QC box
      rect.x = -3 + getRectX(rectClient, 100.0 - insetBorder - sizeBoxX);
      rect.width = (-3 + getRectX(rectClient, 100.0 - insetBorder)) - rect.x;
      drawQCBox(g, rect, true, true);

      // draw center QC box
      rect.y = getRectY(rectClient, 50.0 - (sizeBoxY / 2.0));
      rect.height = getRectY(rectClient, 50.0 + (sizeBoxY / 2.0)) - rect.y;
      rect.x = getRectX(rectClient, 50.0 - (sizeBoxX / 2.0));
      rect.width = getRectX(rectClient, 50.0 + (sizeBoxX / 2.0)) - rect.x;
      drawQCBox(g, rect, false, false);
   }

   /**
    * Draw the frequency bar in the center upper position.
    * @param g Graphics object.
    * @param insetBorder Border inset.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    * @param freqLength Frequency length.
    */
   private void drawFrequencyBar(ExtGraphics g, double insetBorder, double sizeGrid, double patternOfs,
         double freqLength,
         Rectangle rectClient) {
      // The bar fills the space between the outer border and grid line 1, less 6 pixels at each
      // end. Its upper half is white and its lower half is PC05.
      int y1 = getRectY(rectClient, insetBorder) + 6;
      int y2 = getRectY(rectClient, patternOfs + sizeGrid) - 6;
      int midY = ((y2 - y1) / 2);
      Rectangle rect = new Rectangle();

      rect.x = getRectX(rectClient, 50.0 - freqLength / 2.0);
      rect.width = (getRectX(rectClient, 50.0 + (freqLength / 2.0))) - rect.x;
      rect.y = y1;
      rect.height = midY;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);

      int whiteBarX = rect.x;
      int whiteBarY = rect.y;
      int whiteBarWidth = rect.width;
      int whiteBarHeight = rect.height;

      // Draws a 150/256 % wide block in the middle of each half, at the 10-bit levels 996 and 24.
      rect.x = getRectX(rectClient, 50.0 - (75 / 256d));
      rect.width = (getRectX(rectClient, 50.0 + (75 / 256d))) - rect.x;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValueMonochrome.createFrom10Bit(996));

      rect.x = getRectX(rectClient, 50.0 - (freqLength / 2.0));
      rect.width = (getRectX(rectClient, 50.0 + (freqLength / 2.0))) - rect.x;
      rect.y += rect.height;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC05);

      int blackBarY = rect.y;
      int blackBarHeight = rect.height;

      rect.x = getRectX(rectClient, 50.0 - (75 / 256d));
      rect.width = (getRectX(rectClient, 50.0 + (75 / 256d))) - rect.x;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValueMonochrome.createFrom10Bit(24));

      // Draw box
      int rectWidth = whiteBarWidth / 2;
      int rectHeight = whiteBarHeight;

      // rectWidth is half the white bar. Each side leaves 5 % of that as a margin, so the left and
      // right bar sets are 2 * rectOffset apart.
      int rectOffset = (int) (rectWidth * 0.05);
      int barHeight;
      if (is1k) {
         barHeight = rectHeight / 12;
      } else {
         barHeight = rectHeight / 14;
      }

      int barWidth = rectWidth - (2 * rectOffset);
      int barLeftX = whiteBarX + rectOffset;
      int barRightX = (whiteBarX + rectWidth + rectOffset);
      int barUpperY = whiteBarY + (2 * barHeight);
      int barLowerY = (blackBarY + blackBarHeight) - (3 * barHeight);
      int diffWidthX;
      int barCorrectXLeft = barLeftX + barWidth;

      // Each pass draws one dark pair in the white half and one light pair in the dark half, then
      // halves the width. The upper bars step down and the lower bars step up. The do-while draws
      // at least one pass even if barWidth starts at 1 or below.
      do {
         g.drawFilledRect(barLeftX, barUpperY, barWidth, barHeight, ColorValue.PC05);
         g.drawFilledRect(barRightX, barUpperY, barWidth, barHeight, ColorValue.PC05);
         g.drawFilledRect(barLeftX, barLowerY, barWidth, barHeight, ColorValue.WHITE);
         g.drawFilledRect(barRightX, barLowerY, barWidth, barHeight, ColorValue.WHITE);

         barWidth /= 2;
         barLeftX += barWidth;
         barUpperY += barHeight;
         barLowerY -= barHeight;

         // left position might not be exactly fit (odd), so correct the difference
         diffWidthX = barCorrectXLeft - (barLeftX + barWidth);

         // This keeps the right edge of the left bars fixed. For example, a width of 101 halves to
         // 50, which ends one pixel short, so the width becomes 51. The right bars use the same
         // width.
         if (diffWidthX != 0) {
            barWidth += diffWidthX;
         }
      } while (barWidth > 1);
   }

   /**
    * Draw "TG18-QC" and black, white and grey images.
    * @param g Graphics object.
    * @param min Minimum.
    * @param sizeGrid Grid size.
    * @param patternOfs Pattern offset.
    */
   private void drawGQText(ExtGraphics g,  int min, double sizeGrid, double patternOfs,
         Rectangle rectClient) {
      // Gives 23 points on a 1024 square.
      int fontSize = (int) (min * 0.0225);
      Font font = g.deriveFont(Font.BOLD, fontSize);
      Rectangle rect = new Rectangle();
      ColorValue bgCol = ColorValue.BLACK;
      ColorValue textCol = ColorValue.PC05;

      // draw black Q box
      rect.x = getRectX(rectClient, patternOfs + 2 * sizeGrid) + 1;
      // Each box is two cells wide, less the 1 pixel inset at the left.
      rect.width = ( 2 *  (getRectX(rectClient, sizeGrid) - 1 - rectClient.x)) + 1  ;      // double X size of Q box
      rect.y = getRectY(rectClient, patternOfs + 8 * sizeGrid) + 3;
      rect.height = getRectY(rectClient, sizeGrid) - 3 - rectClient.y;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, bgCol);
      drawImageCenterClip(g, imgQcBlack, rect.x, rect.y, rect, true);

      // draw grey G color box
      rect.x = getRectX(rectClient, patternOfs + 4 * sizeGrid) + 1;
      rect.y = getRectY(rectClient, patternOfs + 8 * sizeGrid) + 3;
      bgCol = ColorValue.PC50;
      textCol = ColorValue.PC55;

      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, bgCol);
      drawImageCenterClip(g, imgQcGrey, rect.x, rect.y, rect, true);

      // draw white Q box
      rect.x = getRectX(rectClient, patternOfs + 6 * sizeGrid) + 1;
      rect.y = getRectY(rectClient, patternOfs + 8 * sizeGrid) + 3;
      bgCol = ColorValue.WHITE;
      textCol = ColorValue.PC95;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, bgCol);
      drawImageCenterClip(g, imgQcWhite, rect.x, rect.y, rect, true);

      // draw grey text box
      rect.x = getRectX(rectClient, patternOfs + 4 * sizeGrid) + 2;
      rect.width = (2 *  (getRectX(rectClient, sizeGrid) - 1 - rectClient.x));
      rect.y = getRectY(rectClient, patternOfs + 7 * sizeGrid) + 3;
      rect.height = getRectY(rectClient, sizeGrid) - 3 - rectClient.y;
      bgCol = ColorValue.PC50;
      textCol = ColorValue.BLACK;
      g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, bgCol);

      // draw center text
      fontSize = (int) (rectClient.height / 70d);
      Font smallFont = g.deriveFont(Font.BOLD, fontSize);
      int stringWidth = g.getTextRectangle(font, "TG18-QC Pattern").width;
      // Three lines are spaced a third of the box height apart, rounded to the nearest pixel.
      int nHeight = (int) ((rect.height / 3d) + 0.5);
      int ptPositionX = rect.x + (rect.width - stringWidth) / 2;
      int ptPositionY = rect.y;

      g.drawTextWithBackground(ptPositionX, ptPositionY, textCol, bgCol, "TG18-QC Pattern", font);
      stringWidth = g.getTextRectangle(smallFont, "Version 8.0 12/01").width;
      ptPositionX = rect.x + (rect.width - stringWidth) / 2;
      ptPositionY += nHeight;
      g.drawTextWithBackground(ptPositionX, ptPositionY, textCol, bgCol, "Version 8.0 12/01", smallFont);
      stringWidth = g.getTextRectangle(smallFont, "Copyright (c)2001 by AAPM").width;
      ptPositionX = rect.x + (rect.width - stringWidth) / 2;
      ptPositionY += nHeight;
      g.drawTextWithBackground(ptPositionX, ptPositionY, textCol, bgCol, "Copyright (c)2001 by AAPM", smallFont);
   }

   /**
    * Draw Nyquist lines.
    * @param g Graphics object.
    * @param rect Drawing area rectangle.
    * @param mirrorX Mirror along X axis?
    * @param mirrorY Mirror along Y axis?
    * @param lr Helper rectangle.
    * @param width Horizontal value
    * @param height Vertical resolution
    */
   private void drawNyquistLines(ExtGraphics g, Rectangle rect, boolean mirrorX, boolean mirrorY,
         Rectangle lr, int width, int height) {
      // The low-contrast set differs by only 1 %, 51 % against 50 %.
      ColorValue colHighOn = ColorValue.WHITE;
      ColorValue colHighOff = ColorValue.BLACK;
      ColorValue colLowOn = ColorValueMonochrome.createFromPercental(51.0);
      ColorValue colLowOff = ColorValue.PC50;
      Rectangle dr;

      // Overwrites the caller's lr. The columns are width/4 wide. The vertical strips fill y from
      // height/2 to height, and the horizontal strips fill the next height/2. For example, with
      // rect.height 300 in 1K mode, height is 200, which gives 100 to 200 and 200 to 300. A
      // mirrored axis measures these from the far edge.
      lr.x = 0;
      lr.width = width / 4;
      lr.height = height / 2;
      lr.y = lr.height;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);

      // draw high contrast, 1px wide lines
      drawVerticalNyquist(g, dr, 1, colHighOn, colHighOff);
      lr.y *= 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawHorizontalNyquist(g, dr, 1, colHighOn, colHighOff);

      // draw high contrast, 2 px wide lines
      lr.x = width / 4;
      lr.y = height / 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawVerticalNyquist(g, dr, 2, colHighOn, colHighOff);
      lr.y *= 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawHorizontalNyquist(g, dr, 2, colHighOff, colHighOn);

      // draw low contrast, 1px wide lines
      lr.x = width * 2 / 4;
      lr.y = height / 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawVerticalNyquist(g, dr, 1, colLowOn, colLowOff);
      lr.y *= 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawHorizontalNyquist(g, dr, 1, colLowOn, colLowOff);

      // draw low contrast, 2px wide lines
      lr.x = width * 3 / 4;
      lr.y = height / 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawVerticalNyquist(g, dr, 2, colLowOn, colLowOff);
      lr.y *= 2;
      dr = adjustRect(lr, rect, mirrorX, mirrorY);
      drawHorizontalNyquist(g, dr, 2, colLowOn, colLowOff);
   }

   /**
    * Draw single QC box
    * @param g Graphics object.
    * @param rect Drawing area rectangle.
    * @param mirrorX Mirror along X axis?
    * @param mirrorY Mirror along Y axis?
    */
   private void drawQCBox(ExtGraphics g, Rectangle rect, boolean mirrorX, boolean mirrorY ) {
      ColorValue colBorder = ColorValue.PC25;       // border color
      int width = rect.width;
      int height = rect.height;
      // The picture takes the upper third of the box, or the lower third when mirrored on Y.
      Rectangle lr = new Rectangle(0, 0, width, height / 3);
      Rectangle adjustedRect = adjustRect(lr, rect, mirrorX, mirrorY);

      // clear upper area
      if (is1k) {
         g.drawFilledRect(adjustedRect.x, adjustedRect.y, adjustedRect.width, adjustedRect.height, ColorValue.BLACK);
      }

      // get upper left. upper right, lower left or lower right typed CX-SML picture
      Image image = picCxsml[((mirrorX ? 1 : 0) | (mirrorY ? 0 : 2))];

      // 1K images are clipped to that third. 2K images are drawn at their own size over an area
      // that is not cleared first.
      if (is1k) {

         drawImageCenterClip(g, image, adjustedRect.x, adjustedRect.y, adjustedRect, is1k);

      } else {
         g.drawImage(image, adjustedRect.x, adjustedRect.y);
      }

      // draw lower area

      if (is1k) {
         height = rect.height - adjustedRect.height;
      } else {
         // Image.getHeight returns -1 while the height is still unknown. This assumes the image is
         // fully loaded.
         height = rect.height - picCxsml[0].getHeight(null);
      }

      // draw nyquist lines
      drawNyquistLines(g, rect, mirrorX, mirrorY, lr, width, height);

      // draw border
      g.drawRectangle(rect.x, rect.y, rect.width, rect.height, colBorder, 2);
   }

   /**
    * Load images from resource strings.
    *
    * @param files File names.
    *
    * @return Array of images.
    *
    * @throws IOException File read errors.
    * @throws InvalidDataFormatException Image file format not valid.
    */
   private Image[] loadImages(String[] files) throws IOException, InvalidDataFormatException {
      // Keeps the order of files. The first file that fails aborts the loop with its exception.
      Image[] images = new Image[files.length];

      for (int i = 0; i < files.length; i++) {
         images[i] = loadImage(getClass(), files[i]);
      }

      return images;
   }

   /**
    * Load all the images needed.
    * @param graphics Graphics object.
    */
   private void loadImages(ExtGraphics graphics ) {

      // Runs on every draw. After a failure, the fields keep their previous values, which are null
      // on the first call. The failure is only passed to LogHelper.assertFalse.
      try {
         @SuppressWarnings("unchecked") Class<? extends TG18_QC> thisClass = (Class<? extends TG18_QC>) getClass();

         picCxfid = loadImages(FILE_CX_FID);

         int min;

         min = Math.min(graphics.getHeight(), graphics.getWidth());

         // The choice uses the full graphics size, not the square area used for drawing.
         if (min < 2048) {
            // lower pictures
            picCxsml = loadImages(CXSML_1K);
            // text boxes
            imgQcBlack = loadImage(thisClass, "qc_black_1k.png");
            imgQcGrey = loadImage(thisClass, "qc_grey_1k.png");
            imgQcWhite = loadImage(thisClass, "qc_white_1k.png");
            is1k = true;
         } else {
            // lower pictures
            picCxsml = loadImages(CXSML_2K);
            // text boxes
            imgQcBlack = loadImage(thisClass, "qc_black_2k.png");
            imgQcGrey = loadImage(thisClass, "qc_grey_2k.png");
            imgQcWhite = loadImage(thisClass, "qc_white_2k.png");
            is1k = false;
         }
      } catch (IOException e) {
         LogHelper.assertFalse(this, e, "Could not load image.");
      } catch (InvalidDataFormatException e) {
         LogHelper.assertFalse(this, e, "Could not load image.");
      }
   }
}
