package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Sensor built into the monitor. All commands and readings go through registers of the NanaoLcd
 * returned by getNanaoLcd.
 */
public class IntegratedFrontSensor
  extends AbstractMeasurementDevice
  implements ZeroCalibrationCapability, EizoMDevCapability
{
  private NanaoLcd nanaoLcdMonitor;
  private final RegisterIdent IDENT_CORR_MXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ;
  private final RegisterIdent IDENT_CORR_KXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ;
  private final RegisterIdent IDENT_CORR_DATA_CONTROL = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL;
  private final RegisterIdent IDENT_CORR_DATA = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA;
  private static int[] $SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent;
  private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent;
  
  public final boolean setMeasuredCorrelationTable(CorrelationTable corrTable)
    throws ResourceException
  {
    boolean result = false;
    if ((getNanaoLcd().hasRegister(this.IDENT_CORR_MXYZ)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_KXYZ)))
    {
      // A table with fewer entries than the monitor currently stores is rejected, and false is
      // returned.
      if (getMeasuredCorrelationTableSize() <= corrTable.getTableSize()) {
        // The MXYZ/KXYZ register pair takes precedence over the correlation data registers. KXYZ
        // is not written if writing MXYZ fails.
        result = (setCorrTable(corrTable, this.IDENT_CORR_MXYZ)) && (setCorrTable(corrTable, this.IDENT_CORR_KXYZ));
      } else {
        System.err.println("The specified table size is shorter than length of stored data.");
      }
    }
    else if ((getNanaoLcd().hasRegister(this.IDENT_CORR_DATA_CONTROL)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA)))
    {
      if (getMeasuredCorrelationTableSize() <= corrTable.getTableSize()) {
        result = setHamaPhotoCorrelationData(corrTable);
      } else {
        System.err.println("The specified table size is shorter than length of stored data.");
      }
    }
    else
    {
      System.err.println("This IFS doesn't support setMeasuredCorrelationTable method.");
    }
    return result;
  }
  
  public final boolean setUserSensorMatrixData(double[][] matrixData)
    throws ResourceException
  {
    boolean result = false;
    if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_USER_SENSOR_MATRIX))
    {
      // The buffer is 2 leading bytes plus nine 11-character fields each followed by a comma,
      // except the ninth: 2 + 9 * 12 - 1 = 109. matrixData must be at least 3 x 3 or the loop
      // throws.
      byte[] setData = new byte[109];
      int index = 1;
      // Each matrix element is written as 11 ASCII characters ('0'-padded), separated by commas.
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++)
        {
          byte[] value = new byte[11];
          // The field is pre-filled with ASCII '0' and the digits are copied over its start, so
          // 0.5 is sent as "0.500000000". Strings longer than 11 characters are cut to 11.
          Arrays.fill(value, (byte)48);
          BigDecimal bigDecimal = BigDecimal.valueOf(matrixData[i][j]);
          byte[] elementData = bigDecimal.toPlainString().getBytes();
          int copyLength = elementData.length > 11 ? 11 : elementData.length;
          System.arraycopy(elementData, 0, value, 0, copyLength);
          System.arraycopy(value, 0, setData, 2 + (index - 1) * 12, value.length);
          if ((i != 2) || (j != 2)) {
            // With index starting at 1, field k occupies bytes 2+(k-1)*12 to 12+(k-1)*12 and its
            // comma goes at 13+(k-1)*12. Element (2,2) gets no comma, so the last write stays
            // inside the 109 bytes.
            setData[(13 + (index - 1) * 12)] = 44;
          }
          index++;
        }
      }
      getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_USER_SENSOR_MATRIX).write(setData);
      result = true;
    }
    else
    {
      System.err.println("Integrated front sensor doesn't support getting UserSensorMatrixData.");
    }
    return result;
  }
  
  protected void sleep(long millis)
  {
    ThreadHelper.uninterruptableSleep(millis);
  }
  
  @Override
  protected boolean doCheckConnection()
  {
    if (getNanaoLcd() == null) {
      return false;
    }
    return getNanaoLcd().checkConnection();
  }
  
  @Override
  protected Collection<DistanceMode> doGetSupportedDistanceModes()
  {
    Set<DistanceMode> modes = new HashSet<>();
    // Only surface measurement is offered.
    modes.add(DistanceMode.SURFACE);
    return modes;
  }
  
  @Override
  protected Collection<MonitorTechnology> doGetSupportedMonitorTechnologies()
  {
    return Arrays.asList(new MonitorTechnology[] { MonitorTechnology.LCD });
  }
  
  protected final void doPerformDarkCurrentCalibration()
    throws ResourceException
  {
    RegisterIdent registerIdentZeroCalib = RegisterIdent.NANAO_ZERO_CALIBRATION;
    if (!getNanaoLcd().hasRegister(registerIdentZeroCalib)) {
      System.err.println("This monitor unsupport zero calibration command.");
    } else {
      byte[] command = new byte[4];
      getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdentZeroCalib).write(command);
      if (waitCommandSuccessWithCalib())
      {
        byte[] value = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdentZeroCalib).read();
        // A zero in byte 2 of the readback means success. The outcome is only printed, and nothing
        // is printed if waiting for the command fails.
        if (value[2] == 0) {
          System.out.println("Zero calibration suceeded.");
        } else {
          System.out.println("Zero calibration failed.");
        }
      }
    }
  }
  
  protected NanaoLcd getNanaoLcd()
  {
    // Only doCheckConnection checks this result for null. Every other caller dereferences it and
    // so requires the monitor to be set.
    if (this.nanaoLcdMonitor == null)
    {
      System.err.println("NanaoLcd object is null!");
      return null;
    }
    return this.nanaoLcdMonitor;
  }
  
  private CorrelationTable getAvailableCorrelationTable(RegisterIdent registerIdent)
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    switch ($SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent()[registerIdent.ordinal()])
    {
    case 524: 
      // Each source is used only if its companion register also exists. Any other ident, or a
      // missing register, yields null.
      if ((getNanaoLcd().hasRegister(registerIdent)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_KXYZ))) {
        corrTable = getReferenceCorrelationData();
      }
      break;
    case 530: 
      if ((getNanaoLcd().hasRegister(registerIdent)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA))) {
        corrTable = getHamaPhotoCorrelationData();
      }
      break;
    }
    return corrTable;
  }
  
  private Double getAvailableTemperatureValueDuringCorr(boolean panel)
    throws ResourceException
  {
    Double temp = null;
    if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE))
    {
      byte[] readData = getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE).read();
      // panel selects bytes 2-3, otherwise bytes 4-5. Null when the monitor lacks the temperature
      // register.
      temp = Double.valueOf(panel ? Converter.longFromByteArray(new byte[] { readData[2], readData[3] }, true) * 1.0D : Converter.longFromByteArray(new byte[] { readData[4], readData[5] }, true) * 1.0D);
    }
    return temp;
  }
  
  private CorrelationTable getHamaPhotoCorrelationData()
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    int tableSize = getMeasuredCorrelationTableSize();
    if (tableSize != 0)
    {
      // These arrays are fixed at 256 entries, so a tableSize above 256 overflows them.
      int[] grayScale = new int[256];
      double[] maxCoefficient = new double[3];
      double[] maxMeasuredValue = new double[3];
      double[] ratioX = new double[256];
      double[] ratioY = new double[256];
      double[] ratioZ = new double[256];
      double[] mX = new double[256];
      double[] mY = new double[256];
      double[] mZ = new double[256];
      byte[] rawGraystep;
      if (isSupportForHamaphoto(SupportCommandIdent.GRAYSCALE))
      {
        rawGraystep = getRawCorrData(SupportCommandIdent.GRAYSCALE);
        if (rawGraystep != null) {
          for (int index = 0; index < rawGraystep.length; index++) {
            grayScale[index] = (rawGraystep[index] & 0xFF);
          }
        }
      }
      byte[] rawMaxCoefficientForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA))
      {
        rawMaxCoefficientForUser = getRawCorrData(SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA);
        if (rawMaxCoefficientForUser != null)
        {
          byte[] tempX = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 0, tempX, 0, tempX.length);
          // The 35-byte block holds three 11-character decimal strings at offsets 0, 12 and 24.
          maxCoefficient[0] = Double.parseDouble(new String(tempX));
          byte[] tempY = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 12, tempY, 0, tempY.length);
          maxCoefficient[1] = Double.parseDouble(new String(tempY));
          byte[] tempZ = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 24, tempZ, 0, tempZ.length);
          maxCoefficient[2] = Double.parseDouble(new String(tempZ));
        }
      }
      byte[] rawMaxMeasuredValueForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA))
      {
        rawMaxMeasuredValueForUser = getRawCorrData(SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA);
        if (rawMaxMeasuredValueForUser != null)
        {
          byte[] tempX = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 0, tempX, 0, tempX.length);
          maxMeasuredValue[0] = Double.parseDouble(new String(tempX));
          byte[] tempY = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 12, tempY, 0, tempY.length);
          maxMeasuredValue[1] = Double.parseDouble(new String(tempY));
          byte[] tempZ = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 24, tempZ, 0, tempZ.length);
          maxMeasuredValue[2] = Double.parseDouble(new String(tempZ));
        }
      }
      byte[] rawCoefficientForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA))
      {
        rawCoefficientForUser = getRawCorrData(SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA);
        if (rawCoefficientForUser != null) {
          for (int i = 0; i < tableSize; i++)
          {
            byte[] tempArray = new byte[2];
            System.arraycopy(rawCoefficientForUser, 6 * i + 0, tempArray, 0, tempArray.length);
            // Each entry is 6 bytes (X, Y, Z as 2 bytes each), so a 96-byte block holds 16
            // entries. The 16-bit value is a fraction of the maximum. Example: raw 32768 with
            // maxCoefficient 2.0 gives 2.0 * 32768 / 65535 ≈ 1.00002. The maxima must already be
            // read, or every ratio is 0.
            ratioX[i] = (maxCoefficient[0] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawCoefficientForUser, 6 * i + 2, tempArray, 0, tempArray.length);
            ratioY[i] = (maxCoefficient[1] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawCoefficientForUser, 6 * i + 4, tempArray, 0, tempArray.length);
            ratioZ[i] = (maxCoefficient[2] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
          }
        }
      }
      byte[] rawMeauredValueForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA))
      {
        rawMeauredValueForUser = getRawCorrData(SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA);
        if (rawMeauredValueForUser != null) {
          for (int i = 0; i < tableSize; i++)
          {
            byte[] tempArray = new byte[2];
            System.arraycopy(rawMeauredValueForUser, 6 * i + 0, tempArray, 0, tempArray.length);
            mX[i] = (maxMeasuredValue[0] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawMeauredValueForUser, 6 * i + 2, tempArray, 0, tempArray.length);
            mY[i] = (maxMeasuredValue[1] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawMeauredValueForUser, 6 * i + 4, tempArray, 0, tempArray.length);
            mZ[i] = (maxMeasuredValue[2] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
          }
        }
      }
      corrTable = new CorrelationTable(grayScale, maxMeasuredValue[0], maxMeasuredValue[1], maxMeasuredValue[2], mX, mY, mZ, maxCoefficient[0], maxCoefficient[1], maxCoefficient[2], ratioX, ratioY, ratioZ, tableSize);
    }
    return corrTable;
  }
  
  private int getMaxIndexForHamaphoto()
    throws ResourceException
  {
    int maxIndex = 0;
    if (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA_CONTROL))
    {
      byte[] setData = new byte[4];
      // 0xFF in byte 2 asks for the block count. The reply must echo 0xFF and carry a non-zero
      // count in byte 3. After 10 tries about 200 ms apart, 0 is returned.
      setData[2] = -1;
      DefaultByteRegister registerForControl = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA_CONTROL);
      registerForControl.write(setData);
      // Poll until the monitor echoes the request and reports a non-zero block count.
      for (int i = 0; i < 10; i++)
      {
        byte[] getData = registerForControl.read();
        if ((getData[2] == setData[2]) && ((getData[3] & 0xFF) != 0))
        {
          maxIndex = getData[3] & 0xFF;
          break;
        }
        sleep(200L);
      }
    }
    return maxIndex;
  }
  
  private byte[] getRawCorrData(SupportCommandIdent commandIdent)
    throws ClassCastException, ResourceException
  {
    DefaultByteRegister registerForSet = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA_CONTROL);
    DefaultByteRegister registerForGet = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA);
    boolean result = false;
    byte[] returnValue = new byte[0];
    switch ($SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent()[commandIdent.ordinal()])
    {
    case 1: 
    {
      byte[] setData = new byte[4];
      setData[2] = commandIdent.getCommandNum();
      if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
      {
        byte[] getData = registerForGet.read();
        returnValue = new byte[256];
        System.arraycopy(getData, 2, returnValue, 0, returnValue.length);
        result = true;
      }
      break;
    }
    case 2: 
    case 3: 
    case 6: 
    case 7: 
    {
      byte[] setData = new byte[4];
      setData[2] = commandIdent.getCommandNum();
      if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
      {
        byte[] getData = registerForGet.read();
        returnValue = new byte[35];
        System.arraycopy(getData, 2, returnValue, 0, returnValue.length);
        result = true;
      }
      break;
    }
    case 4: 
    case 5: 
    case 8: 
    case 9: 
    {
      // Data is read in blocks of 96 bytes, one block per index.
      int maxIndex = getMaxIndexForHamaphoto();
      if (maxIndex > 0)
      {
        byte[] setData = new byte[4];
        setData[2] = commandIdent.getCommandNum();
        registerForSet.write(setData);
        if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
        {
          // Each index selects one 96-byte block through byte 3 of the control data. A block that
          // fails to confirm ends the loop, and the remaining bytes stay zero, but the array is
          // still returned.
          returnValue = new byte[96 * maxIndex];
          for (int index = 0; index < maxIndex; index++)
          {
            setData = new byte[4];
            setData[2] = commandIdent.getCommandNum();
            setData[3] = ((byte)index);
            if (!setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL)) {
              break;
            }
            byte[] getData = registerForGet.read();
            System.arraycopy(getData, 2, returnValue, index * 96, 96);
          }
          result = true;
        }
      }
      break;
    }
    }
    // Null means the command was not confirmed or is not handled by this switch. An empty result
    // is never returned.
    return result ? returnValue : null;
  }
  
  private CorrelationTable getReferenceCorrelationData()
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    int tableSize = getMeasuredCorrelationTableSize();
    if (tableSize != 0)
    {
      // The same request, with the entry index in byte 3, is written to MXYZ and then to KXYZ.
      // Each reply carries the gray step in byte 4 and 11-character values at offsets 6, 18 and
      // 30.
      byte[] setData = new byte[41];
      setData[2] = 0;
      int[] grayStep = new int[tableSize];
      double[] mX = new double[tableSize];
      double[] mY = new double[tableSize];
      double[] mZ = new double[tableSize];
      double[] kX = new double[tableSize];
      double[] kY = new double[tableSize];
      double[] kZ = new double[tableSize];
      for (int index = 0; index < tableSize; index++)
      {
        setData[3] = ((byte)index);
        getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_MXYZ).write(setData);
        byte[] readData = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_MXYZ).read();
        grayStep[index] = (readData[4] & 0xFF);
        byte[] tempX = new byte[11];
        System.arraycopy(readData, 6, tempX, 0, tempX.length);
        mX[index] = Double.parseDouble(new String(tempX));
        byte[] tempY = new byte[11];
        System.arraycopy(readData, 18, tempY, 0, tempY.length);
        mY[index] = Double.parseDouble(new String(tempY));
        byte[] tempZ = new byte[11];
        System.arraycopy(readData, 30, tempZ, 0, tempZ.length);
        mZ[index] = Double.parseDouble(new String(tempZ));
        Arrays.fill(readData, (byte)0);
        getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_KXYZ).write(setData);
        readData = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_KXYZ).read();
        Arrays.fill(tempX, (byte)0);
        System.arraycopy(readData, 6, tempX, 0, tempX.length);
        kX[index] = Double.parseDouble(new String(tempX));
        Arrays.fill(tempY, (byte)0);
        System.arraycopy(readData, 18, tempY, 0, tempY.length);
        kY[index] = Double.parseDouble(new String(tempY));
        Arrays.fill(tempZ, (byte)0);
        System.arraycopy(readData, 30, tempZ, 0, tempZ.length);
        kZ[index] = Double.parseDouble(new String(tempZ));
      }
      corrTable = new CorrelationTable(grayStep, mX, mY, mZ, kX, kY, kZ, tableSize);
    }
    return corrTable;
  }
  
  private Double measureIlluminance(RegisterIdent registerIdent)
    throws ResourceException
  {
    byte[] command = new byte[6];
    getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).write(command);
    byte[] measuredValue = new byte[6];
    int count = 0;
    double illuminanceValue = 0.0D;
    while (true)
    {
      measuredValue = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read();
      // An all-0xFF payload means the monitor has no reading, and null is returned at once.
      if (Arrays.equals(measuredValue, new byte[] { 0, 0, -1, -1, -1, -1 })) {
        return null;
      }
      // Integer part in bytes 2-3, hundredths in bytes 4-5 (little endian).
      illuminanceValue = (((measuredValue[3] & 0xFF) << 8 | measuredValue[2] & 0xFF) + 0.01D * ((measuredValue[5] & 0xFF) << 8 | measuredValue[4] & 0xFF));
      // A zero reading is retried at most five times, 200 ms apart, giving up to six reads. After
      // that, 0.0 is returned rather than null.
      if ((illuminanceValue > 0.0D) || (count >= 5)) {
        break;
      }
      count++;
      sleep(200L);
    }
    return Double.valueOf(illuminanceValue);
  }
}
