package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ecb160x;

import com.garrolor.dt.commons.io.Selector;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorDepth;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProVideoInputInformation;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * @overview
 *    A {@link ECB160xColorDepthSelector} is a selector for
 *    the color bit depth on {@link AbstractECB160xMonitor}.
 *    I/O Access to the device happens by using the {@link RegisterIdent#VIDEO_INPUT_INFORMATION} and
 *    {@link RegisterIdent#VIDEO_SOURCE_OR_DISPLAY_WINDOW} register.
 */
class ECB160xColorDepthSelector implements Selector.Select<ColorDepth> {

  private final LaDisPro monitor;

  /**
   * Creates an instance of this class.
   *
   *
   * @param monitor which will be the used for accessing the device.
   */
  public ECB160xColorDepthSelector(LaDisPro monitor) {
    this.monitor = monitor;
  }

  @Override
  public final Collection<ColorDepth> getAvailableElements(Void context) {
    // These are the only two values read can return.
    return Arrays.asList(ColorDepth._8BIT, ColorDepth._10BIT_MODE5);
  }

  @Override
  public ColorDepth read(Void context) throws IOException {

    // A DVI source is always reported as 8-bit without touching the video registers.
    if(monitor.getSourceProvider().isDvi()) {
      return ColorDepth._8BIT;
    }

    final Register<LaDisProVideoInputInformation> inputInformation = monitor.getRegister(RegisterIdent.VIDEO_INPUT_INFORMATION);
    final Register<Integer> videoSource = monitor.getRegister(RegisterIdent.VIDEO_SOURCE_OR_DISPLAY_WINDOW);

    // probe the inputs until one of them reports a valid signal
    for (int input=0; input<6; input++) {
      // Selecting the input makes the next read describe that input; the register is left at the
      // last input probed.
      videoSource.setValue(input);

      final LaDisProVideoInputInformation value = inputInformation.read();

      // The first valid input with an 8-bit or 10-bit depth wins; an unsupported depth is logged
      // and probing moves on to the next input.
      if (value.isValid()) {
        final LaDisProVideoInputInformation.ColorBitDepth colorDepth = value.getColorDepth();
        switch (colorDepth) {
          case COLOR_DEPTH_8_BIT:
            return ColorDepth._8BIT;
          case COLOR_DEPTH_10_BIT:
            return ColorDepth._10BIT_MODE5;
          default:
            LogHelper.warn(this, "Unsupported ColorBitDepth: %s", colorDepth);
            break;
        }
      }
    }

    // Reached only when none of inputs 0 to 5 reports a valid signal with a supported depth.
    throw new IOException("Error reading the ColorDepth! Is there a valid video signal connected?");
  }

  @Override
  public void write(Void context, ColorDepth value) {
    // Writing is not possible here, so the value is only logged and the device is left unchanged.
    LogHelper.info(this, "ECB1601ColorDepthSelector#write(value=%s) not supported", value);
  }
}
