package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

public class NanaoSelfQCAccess implements SelfQCAccess {

  private boolean setSelectedMode(Long mode) throws ResourceException {
    boolean result = false;
    // Only modes below 5 reach the monitor. Larger values are rejected without any register
    // access, and a null mode throws on unboxing.
    if (mode < 5) {
      RegisterIdent modeFlg_cls = null;
      // The SELECT_MODE register takes priority. The FLAT target register is used only when the
      // first one is absent.
      if (getMonitor().hasRegister(RegisterIdent.NANAO_SELECT_MODE_FOR_SELFCAL)) {
        modeFlg_cls = RegisterIdent.NANAO_SELECT_MODE_FOR_SELFCAL;
      }
      else if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL)) {
        modeFlg_cls = RegisterIdent.NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL;
      }

      if (modeFlg_cls != null) {
        getMonitor().getNumberRegister(modeFlg_cls).write(mode);
        // Reads the register back after writing. Success means the monitor holds the requested
        // mode, not merely that the write returned.
        if (mode.equals(getMonitor().getNumberRegister(modeFlg_cls).read())) {
          result = true;
        }
        else {
          System.err.println("Missed set mode : " + mode.toString());
        }
      }
      else {
        System.err.println("This monitor doesn't support NANAO_SELECT_MODE_FOR_SELFCAL!");
      }
    }
    else {
      System.err.println("The specified mode is invalid");
    }
    return result;
  }

  private boolean setSelfCalibrationTargetValue(SelfCalibrationTargetValue selfCalibrationTargetValue) throws ResourceException {
    if (selfCalibrationTargetValue == null)
      return false;

    // The VER2 register takes priority and is written as a sequence of chunks sized to the
    // register. The per-parameter path below is used only without it.
    if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
      DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2);
      for (byte[] setData : selfCalibrationTargetValue.convertToSetDataForVer2(register.getSize())) {
        register.write(setData);
      }
      return true;
    }
    else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE)) {
      RegisterIdent ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE;

      /* setting parameter */
      if (isSupportCommad(ident, 0)) {
        setParameters(ident, 0, selfCalibrationTargetValue.getAccuracy());
      }

      if (isSupportCommad(ident, 1)) {
        // Luminance is sent as a fixed-point int scaled by 100000 and rounded. For example,
        // 1.23456 becomes 123456.
        byte[] lmaxArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLmax() * 100000), true);
        setParameters(ident, 1, lmaxArray);
      }

      if (isSupportCommad(ident, 2)) {
        byte lminFlg = selfCalibrationTargetValue.getLminFlag() ? (byte) 0x01 : (byte) 0x00;
        setParameters(ident, 2, lminFlg);
      }

      if (isSupportCommad(ident, 3)) {
        byte[] lminArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLmin() * 100000), true);
        setParameters(ident, 3, lminArray);
      }

      if (isSupportCommad(ident, 4)) {
        if (selfCalibrationTargetValue.getColorTemperature() != null) {
          byte[] colorTemperatureArray = Converter.shortToByteArray(selfCalibrationTargetValue.getColorTemperature().getNanaoColorTemperaturePosition(), true);
          setParameters(ident, 4, colorTemperatureArray);
        }
      }

      if (isSupportCommad(ident, 5)) {
        if (isExpSelected(selfCalibrationTargetValue.getDisplayFunc())) {
          // The exponent is scaled by 100 and truncated, not rounded, to one byte. For example,
          // 2.2 becomes 220, stored as 0xDC.
          setParameters(ident, 5, new Double(selfCalibrationTargetValue.getExp() * 100).byteValue());
        }
      }

      if (isSupportCommad(ident, 6)) {
        // Byte fields longer than 16 are silently skipped rather than truncated.
        if ((selfCalibrationTargetValue.getUserFile() != null) && (selfCalibrationTargetValue.getUserFile().length <= 16)) {
          setParameters(ident, 6, selfCalibrationTargetValue.getUserFile());
        }
      }

      if (isSupportCommad(ident, 7)) {
        setParameters(ident, 7, (byte) selfCalibrationTargetValue.getDisplayFunc().getFuncNamePosition());
      }

      if (isSupportCommad(ident, 8)) {
        byte lambFlag = selfCalibrationTargetValue.getLambFlag() ? (byte) 0x01 : (byte) 0x00;
        setParameters(ident, 8, lambFlag);
      }

      if (isSupportCommad(ident, 9)) {
        if (isCustomColorTemperatureSelected(selfCalibrationTargetValue.getColorTemperature())) {
          // x occupies bytes 0 to 3 and y bytes 4 to 7, each scaled by 100000. For example, x
          // 0.3127 becomes 31270.
          byte[] white_xy = new byte[8];
          byte[] white_x = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getWhite_x() * 100000), true);
          byte[] white_y = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getWhite_y() * 100000), true);
          System.arraycopy(white_x, 0, white_xy, 0, white_x.length);
          System.arraycopy(white_y, 0, white_xy, 4, white_y.length);
          setParameters(ident, 9, white_xy);
        }
      }

      // The LUT is sent only if all four parameters 10 to 13 are supported and it has exactly 256
      // entries. Otherwise no block is sent.
      if (isSupportCommad(ident, 10)) {
        if (isSupportCommad(ident, 11)) {
          if (isSupportCommad(ident, 12)) {
            if (isSupportCommad(ident, 13)) {
              if ((selfCalibrationTargetValue.getTargetLut() != null) && (selfCalibrationTargetValue.getTargetLut().length == 256)) {
                // the 256-entry LUT is sent as 4 blocks of 64 entries, parameters 10 to 13
                for (int i = 0; i < 4; i++) {
                  // Each block holds 64 entries of 4 bytes each, giving 256 bytes.
                  byte[] lutArray = new byte[256];
                  int k = 0;
                  for (int j = i * 64; j < 64 * (i + 1); j++) {
                    // LUT entries are truncated toward zero, unlike the rounded scalar fields.
                    byte[] lutIndexArray = Converter.intToByteArray((int) (selfCalibrationTargetValue.getTargetLut()[j] * 100000), true);
                    System.arraycopy(lutIndexArray, 0, lutArray, 4 * k, lutIndexArray.length);
                    k++;
                  }
                  setParameters(ident, 10 + i, lutArray);
                }
              }
            }
          }
        }
      }

      if (isSupportCommad(ident, 14)) {
        // A negative value means the parameter is left unset.
        if (selfCalibrationTargetValue.getLamb() >= 0) {
          byte[] lambArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLamb() * 100000), true);
          setParameters(ident, 14, lambArray);
        }
      }

      if (isSupportCommad(ident, 15)) {
        if ((selfCalibrationTargetValue.getSensor() != null) && (selfCalibrationTargetValue.getSensor().length <= 16)) {
          setParameters(ident, 15, selfCalibrationTargetValue.getSensor());
        }
      }

      if (isSupportCommad(ident, 16)) {
        if (selfCalibrationTargetValue.getAmbient() >= 0) {
          byte[] ambientArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getAmbient() * 100000), true);
          setParameters(ident, 16, ambientArray);
        }
      }

      if (isSupportCommad(ident, 17)) {
        if ((selfCalibrationTargetValue.getSensorSerialNumber() != null) && (selfCalibrationTargetValue.getSensorSerialNumber().length <= 16)) {
          setParameters(ident, 17, selfCalibrationTargetValue.getSensorSerialNumber());
        }
      }

      // Returns true even when individual parameters were skipped as unsupported or invalid.
      return true;
    }
    else {
      System.err.println("This monitor doesn't support NANAO_SELFCALIBRATION_TARGET_VALUE");
      return false;
    }
  }

  private boolean isExpSelected(DisplayFunc displayFunc) {
    return DisplayFunc.EXP.equals(displayFunc);
  }

  private boolean isCustomColorTemperatureSelected(NanaoColorTemperature temperature) {
    return NanaoColorTemperature.COLORTEMPERATURE_OFF_USER.equals(temperature);
  }

  private boolean setSelfQCSchedule(RegisterIdent ident, SelfQCSchedule schedule) throws ResourceException {
    // Fails both when the register is missing and when the schedule is null. Both cases produce
    // the same message.
    if (getMonitor().hasRegister(ident) && (schedule != null)) {

      byte[] value = convertScheduleToByteArray(schedule);

      DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
      register.write(value);
      return true;

    }
    else {
      System.err.println("Couldn't set SelfQC schedule.");
      return false;
    }
  }

  private Long toLongValue(ExecuteState executeState) {
    Long value;
    switch (executeState) {
      case CANCEL:
        value = 0L;
        break;

      case EXEC:
        value = 1L;
        break;

      case MANUAL:
        value = 2L;
        break;

      // States outside CANCEL, EXEC and MANUAL map to null, so callers must check before unboxing.
      default:
        value = null;
        break;
    }
    return value;
  }

  private byte[] pickUpData(byte[] rawData, int startIndex, int dataLength) {
    byte[] data = new byte[dataLength];
    // Throws if startIndex plus dataLength exceeds rawData.
    System.arraycopy(rawData, startIndex, data, 0, dataLength);

    return data;
  }

  private int getNotImplementedCode(int length) {
    // The result depends only on whether the length is 4. Every other length yields the same code.
    return length == 0x04 ? -1 : 0xFFFF;
  }

  private int getCancelCode(int length) {
    return length == 0x04 ? 0x172 : 0x187;
  }

}
