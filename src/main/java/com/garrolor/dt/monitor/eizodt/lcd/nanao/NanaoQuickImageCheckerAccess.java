/*
 * Controls the quick image checker through two number registers, one for capture and one for
 * showing the image, each looked up on first use and then reused.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;

public class NanaoQuickImageCheckerAccess
        implements QuickImageCheckerAccess {
    
    private NumberRegister captureCommand;

    private NumberRegister imageCommand;

    private NanaoLcd monitor;

    public NanaoQuickImageCheckerAccess(NanaoLcd monitor) {
        this.monitor = monitor;
    }
    
    @Override
    public QuickImageCheckerAccess.CaptureStatus getCaptureStatus() throws ResourceException {
        return CaptureStatus.convertValueToCaptureStatus(getCaptureCommand().read());
    }

    /**
     * Any exception while looking up or reading the register is reported as CANNOT_DISPLAY instead
     * of being thrown.
     */
    @Override
    public QuickImageCheckerAccess.ImageStatus getImageStatus() {
        QuickImageCheckerAccess.ImageStatus imageStatus = QuickImageCheckerAccess.ImageStatus.CANNOT_DISPLAY;
        try {
            imageStatus = ImageStatus.convertValueToImageStatus(getImageCommand().read());
        } catch (Exception ex) {
            // 読み出せない場合は表示不可とみなす
        }
        return imageStatus;
    }

    /**
     * Blocks the caller for 3000 ms after the write, through ThreadHelper.uninterruptableSleep.
     */
    @Override
    public void showImage(boolean display) throws ResourceException {
        getImageCommand().write(display?1L:0L);
        ThreadHelper.uninterruptableSleep(3000L);
    }

    /**
     * The written values are inverted relative to showImage: start writes 0 and stop writes 1.
     */
    @Override
    public void startCapture(boolean start) throws ResourceException {
        getCaptureCommand().write(start?0L:1L);
    }

    private NumberRegister getCaptureCommand() throws ResourceException {
        if (captureCommand == null) {
            captureCommand = monitor.getNumberRegister(RegisterIdent.NANAO_QUICK_IMAGE_CHECKER_CAPTURE);
        }
        return captureCommand;
    }

    private NumberRegister getImageCommand() throws ResourceException {
        if (imageCommand == null) {
            imageCommand = monitor.getNumberRegister(RegisterIdent.NANAO_QUICK_IMAGE_CHECKER_DISPLAY);
        }
        return imageCommand;
    }
    
}
