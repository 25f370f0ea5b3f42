/*
 * Maps the device's integer gamma model codes 0 to 7 to gamma model types and back, with both
 * switches using the same table so that a code survives a round trip.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;

public class PixwareGammaModelTypeConverter implements GammaModelTypeConverter
{
  @Override
  public final GammaModelType fromInt(int modelTypeNumber)
  {
    // Unknown codes, including negatives and anything from 8 up, are logged as a warning and yield
    // null rather than an exception, so callers must check the result; for example 3 gives
    // CIE_1976 and 9 gives null.
    switch(modelTypeNumber)
    {
      case 0:
        return GammaModelType.CRT;
      case 1:
        return GammaModelType.DICOM;
      case 2:
        return GammaModelType.USERDEFINED;
      case 3:
        return GammaModelType.CIE_1976;
      case 4:
        return GammaModelType.ORIGINAL;
      case 5:
        return GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR;
      case 6:
        return GammaModelType.GAMMA_FUNCTION;
      case 7:
        return GammaModelType.CIE_DIN6174;
      default:
        LogHelper.warn(this, "Illegal modelTypeNumber %s -> returning 'null'!", modelTypeNumber);
        return null;
    }
  }

  @Override
  public final int toInt(GammaModelType gammaModelType)
  {
    // This direction is stricter: a type without a code throws IllegalArgumentException, and a
    // null argument fails on the enum switch with a NullPointerException before any case is
    // reached.
    switch(gammaModelType)
    {
      case CRT:
        return 0;
      case DICOM:
        return 1;
      case USERDEFINED:
        return 2;
      case CIE_1976:
        return 3;
      case ORIGINAL:
        return 4;
      case LOGARITHMIC_LUMINANCE_LINEAR:
        return 5;
      case GAMMA_FUNCTION:
        return 6;
      case CIE_DIN6174:
        return 7;
      default:
        throw new IllegalArgumentException("No mapping for gammaModelType " + gammaModelType + ".");
    }
  }
}
