package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.commons.vtg.VTGFunctions;
import com.garrolor.dt.patgen.vtg.VTGGraphicsAdapter;

import java.io.File;
import java.io.IOException;

public final class VtgPatternGenerator extends AbstractExternalPatternGenerator<VTGGraphicsAdapter> {

    /**
     * The font file used by the VTG.
     */
    public static final String FONT = "TIMB18.VTF";

    /**
     * The width for the VTG picture
     */
    private int width;

    /**
     * The height for the VTG picture
     */
    private int height;

    /**
     * Creates a VTG pattern generator and sets up its font.
     */
    public VtgPatternGenerator(int width, int height) {
        // The VTG always works with 8-bit color depth.
        super(ColorDepth._8BIT);
        this.width = width;
        this.height = height;

        // VTGFunctions is a single shared instance; font, palette and card state are shared by all
        // users.
        VTGFunctions vtgFunctions = VTGFunctions.getInstance();

        //set the font
        try {
            // The font is extracted to a file; its directory becomes the font path and its name
            // selects the font.
            File file = new File(ResourceHelper.extractResourcePath(VTGFunctions.class, FONT));
            // The extracted file must have a parent directory to serve as the font path.
            Verify.notNull("directory", file.getParent());
            vtgFunctions.setFontPath(file.getParent());
            vtgFunctions.setFont(FONT);
        } catch (IOException exception) {
            // A missing font is only logged; construction still completes.
            LogHelper.error(this, exception, "Error when getting font!");
        }
    }

    @Override
    public void dispose() throws ResourceException {
        // Closes the card of the shared VTG instance.
        VTGFunctions.getInstance().closeCard();
    }

    @Override
    public ColorType getColorType() {
        return ColorType.COLOR;
    }

    /**
     * Gets the height for the VTG picture
     *
     * @return the height
     */
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final PatternGeneratorType getPatternGeneratorType() {
        return PatternGeneratorType.VTG;
    }

    /**
     * Gets the width for the VTG picture
     *
     * @return the width
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * Sets the height for the VTG picture
     *
     * @param height
     *            the height to set
     */
    public final void setHeight(final int height) {
        this.height = height;
    }

    @Override
    public final void setMeasurementDevicePlacementActive(boolean placement) {
    }

    /**
     * Sets the width for the VTG picture
     *
     * @param width
     *            the width to set
     */
    public final void setWidth(final int width) {
        this.width = width;
    }

    @Override
    protected final void beforeDraw(VTGGraphicsAdapter vtgGraphics) {
        // 768 zeros are 256 entries of three components, reset before drawing; onDraw replaces
        // them with the real palette.
        VTGFunctions.getInstance().setPalette(new int[768]);
        VTGFunctions.getInstance().startDrawing();
        // The font is selected again before every drawing.
        VTGFunctions.getInstance().setFont(FONT);
    }

    @Override
    protected final VTGGraphicsAdapter createExtGraphics() {
        // Width and height are read on each draw, so setWidth and setHeight take effect on the
        // next draw.
        return new VTGGraphicsAdapter(getColorDepth(), width, height);
    }

    @Override
    protected final void disposeExtGraphics(VTGGraphicsAdapter graphics) {
        // Ends the drawing that beforeDraw started.
        VTGFunctions.getInstance().endDrawing();
    }

    @Override
    protected final void doSetCursorVisible(boolean visible) {
    }

    @Override
    protected final void doSetTopMost(boolean topMost) {
    }

    @Override
    protected final void doSetVisible(boolean visible) {
    }

    @Override
    protected final void onDraw(VTGGraphicsAdapter vtgGraphics) {
        int[] palette = vtgGraphics.getColorMapCreator().getPalette();
        // The palette is flat RGB triples, so 768 values give 256 entries. The check runs only
        // with assertions enabled.
        assert palette.length % 3 == 0 : "Palette length must be multiple of 3";

        VTGFunctions.getInstance().setPalette(palette);
    }

}
