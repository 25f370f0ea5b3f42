/*
 * Reports which video input feeds window 0 by reading the WINDOW_0_CONFIG register. Each query
 * reads the register value anew, so results follow input changes without any caching here. The
 * interface checks each test whether the current source is one of the matching inputs.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.SourceProvider;

import java.io.IOException;

public class LaDisProMainSourceProvider implements SourceProvider {

    private final Register<LaDisProWindowConfigParameter> configRegister;

    public LaDisProMainSourceProvider(final LaDisPro monitor) throws IOException {
        // The register object is looked up once; its value is read on every later call.
        configRegister = monitor.getRegister(RegisterIdent.WINDOW_0_CONFIG);
    }

    @Override
    public final String getVideoSourceString() throws IOException {
        LaDisProWindowConfigParameter.VideoSource videoSource = configRegister.getValue().getVideoSource();
        // A register value without a video source is reported as the text "unknown".
        return (videoSource == null) ? "unknown" : videoSource.toString();
    }

    @Override
    public final boolean isDisplayPort1dot2() throws IOException {
        return isVideoSource(LaDisProWindowConfigParameter.VideoSource.DISPLAYPORT1DOT2);
    }

    @Override
    public final boolean isDvi() throws IOException {
        return isVideoSource(LaDisProWindowConfigParameter.VideoSource.DVI1,
                LaDisProWindowConfigParameter.VideoSource.DVI2);
    }

    @Override
    public final boolean isHdmi() throws IOException {
        return isVideoSource(LaDisProWindowConfigParameter.VideoSource.HDMI1,
                LaDisProWindowConfigParameter.VideoSource.HDMI2);
    }

    @Override
    public final boolean isSdi() throws IOException {
        return isVideoSource(LaDisProWindowConfigParameter.VideoSource.SDI1,
                LaDisProWindowConfigParameter.VideoSource.SDI2);
    }

    private LaDisProWindowConfigParameter.VideoSource getVideoSource() throws IOException {
        LaDisProWindowConfigParameter value = configRegister.getValue();
        // A missing register value is turned into an IOException rather than treated as "no
        // match".
        if (value == null) {
            throw new IOException("Failed to read register 'WINDOW_0_CONFIG'");
        }
        return value.getVideoSource();
    }

    /**
     * Enum constants are compared by identity; the result is true if any listed source matches,
     * and a null current source matches none.
     */
    private boolean isVideoSource(final LaDisProWindowConfigParameter.VideoSource... videoSources) throws IOException {
        LaDisProWindowConfigParameter.VideoSource videoSource = getVideoSource();
        for (LaDisProWindowConfigParameter.VideoSource vs : videoSources) {
            if (vs == videoSource) {
                return true;
            }
        }
        return false;
    }

}
