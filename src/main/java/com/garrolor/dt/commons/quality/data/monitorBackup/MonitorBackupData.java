/*
 * Forms the base monitor backup record: a firmware version string and a RegisterValueMap holding
 * every register, on top of the QualityData fields. Externalization appends three things to the
 * superclass section: a version long (1), the firmware string as an object, and the register map
 * through ExternalizableWrapper. Subclasses call super first and then append their own versioned
 * section, so the sections read back in the same order. clone gives the copy its own register map,
 * and valueEquals compares registers but not the firmware version. main dumps every backup file
 * found in one directory.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * モニタ情報バックアップデータクラス。
 * 本クラスを継承し、モニタフレームワークごとにバックアップデータのデータ構造の差異を吸収することを想定している。
 * 内部で保有するハードウェアアクセスレジスタはロングレジスタ／ショートレジスタに分けずに保持するものとする。
 *
 */
@Entity
public class MonitorBackupData extends QualityData {

  /**
   * {@link #serialVersionUID}
   */
  private static final long serialVersionUID = 1L;

  /**
   * ファームウェアバージョン
   */
  private String firmwareVersion = "";

  /**
   * このモニタが保有するモニタレジスタ
   */
  private RegisterValueMap registerValueMap = new RegisterValueMap();

  /**
   * コンストラクタ
   * @param monitorInfo モニタ情報
   * @param qualityDataType 品質データ種別
   */
  public MonitorBackupData(MonitorInfo monitorInfo, QualityDataType qualityDataType) {
    super(monitorInfo, null, qualityDataType);
  }
  
  /**
   * コンストラクタ
   */
  @Deprecated
  public MonitorBackupData() {
    super();
  }
  
  /**
   * 指定ディレクトリ内のバックアップファイルを読み込み、内容を出力する.
   * @param args 未使用
   * @throws IOException 入出力例外
   */
  public static void main(String[] args) throws IOException {
    // Each file is read on its own; an IOException is printed and the loop goes on to the next
    // file.
    File directory = new File("y:/monitorbackup/");
    for (File file : directory.listFiles()) {
      try {
        //旧パッケージのクラス名を現在のクラスに読み替えるストリーム.
        class OwnStream extends ObjectInputStream {
          private final Map<String, Class<?>> classNameMap = new HashMap<String, Class<?>>();

          public OwnStream(InputStream in) throws IOException {
            super(in);
            classNameMap.put("com.garrolor.dt.commons.environment.OSType", OSType.class);
            classNameMap.put("com.garrolor.dt.commons.quality.data.color.ColorDepth", ColorDepth.class);
          }

          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            Class<?> clazz = classNameMap.get(name);
            if (clazz != null) {
              return clazz;
            }
            return super.resolveClass(desc);
          }
        }
        ObjectInputStream objectInputStream = new OwnStream(new FileInputStream(file));
        MonitorBackupData data = (MonitorBackupData)ExternalizableWrapper.createExternalizableFromStream(objectInputStream);
        System.out.println(file.getName());
        System.out.println(data);
        System.out.println();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * @param register appended register.
   * @return pre register includes map (if before register exists).
   */
  public final RegisterValue<?> addRegisterValue(RegisterValue<?> register) {
    // Delegates to the map's put, which chooses the key. Per the contract above, the result is the
    // register it replaced, if there was one.
    return (RegisterValue<?>)this.getRegisterValueMap().put(register);
  }
  
  @Override
  public MonitorBackupData clone() {
    // The copy from super.clone would share the register map, so it is replaced with a new map
    // filled with a reflective clone of each register. Changing registers on the copy therefore
    // leaves this object's registers untouched. A null map stays null in the copy.
    MonitorBackupData result = (MonitorBackupData)super.clone();
    try {
      //Clone all elements.
      if (this.registerValueMap != null) {
        result.registerValueMap = new RegisterValueMap();
        for (RegisterValue<?> registerValue : this.getRegisterValueMap().values()) {
          result.registerValueMap.put((RegisterValue<?>)ReflectionUtils.clone(registerValue));
        }
      }
      return result;
    } catch (CloneNotSupportedException e) {
      // clone declares no checked exception, so a CloneNotSupportedException from ReflectionUtils
      // is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public final State doGetState() {
    // Backup data reports OK whatever it holds, and because the method is final no subclass can
    // change that.
    return State.OK;
  }
  
  /**
   * {@link #getFirmwareVersion() firmwareVersion}を返す。
   * @return ファームウェアバージョン
   */
  @Lob
  public String getFirmwareVersion() {    
    // A null version, e.g. from setFirmwareVersion(null) or a stream that held null, reads as an
    // empty string. The field itself stays null, and writeExternal writes it as null.
    if (firmwareVersion == null) {
      return "";
    }
    return firmwareVersion;
  }
  
  /**
   * {@link #getRegisterValueMap() registerValueMap}を返す。
   * @return モニタ状態アクセス用レジスタマップ
   */
  @Embedded
  public RegisterValueMap getRegisterValueMap() {
    return registerValueMap;
  }
  
  /**
   * @see QualityData#readExternal(java.io.ObjectInput)
   * @see UnsupportedSerialVersionUIDException 在读取serialVersion时,当前读取值比期望的版本值还大上就抛出该例外.
   */
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in); //QualityDataInfo#writeExternalNested
    //serialVersionUIDは本書き込みでの方のことなので、このオブジェクト独自で埋め込む。
    long serialVersionUID = in.readLong();
    // Only a version above 1 is rejected; the layout that follows is read the same way for 1 and
    // lower.
    if (serialVersionUID > MonitorBackupData.serialVersionUID) {
      throw new UnsupportedSerialVersionUIDException("serialVersionUID " + serialVersionUID + " is not supported.");
    }
    
    // Must match writeExternal's order: the firmware string object first, then the register map as
    // an externalizable.
    this.setFirmwareVersion((String)in.readObject());
    
    //オブジェクト情報は再現するようにexternalizableとして保持する。
    this.setRegisterValueMap((RegisterValueMap)ExternalizableWrapper.createExternalizableFromStream(in));
  }

  /**
   * {@link #setFirmwareVersion(String) firmwareVersion}をセットする.
   * @param firmwareVersion ファームウェアバージョン
   */
  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  /**
   * {@link #setRegisterValueMap(RegisterValueMap) registerValueMap}をセットする.
   * @param registerValueMap レジスタ値マップ
   */
  public void setRegisterValueMap(RegisterValueMap registerValueMap) {
    this.registerValueMap = registerValueMap;
  }

  @Override
  public final String toString() {
    // Puts this class's fields on a new line after the superclass text; the method is final, so
    // subclasses add nothing to it.
    return String.format("%s\nMonitorBackupData [firmwareVersion=%s, registerValueMap=%s]",
        super.toString(),
        firmwareVersion,
        registerValueMap);
  }
  
  @Override
  public boolean valueEquals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.valueEquals(obj)) {
      return false;
    }
    // Exact class equality means a MonitorBackupData never equals a subclass instance, even with
    // equal registers. firmwareVersion is not part of the comparison.
    if (!(this.getClass().equals(obj.getClass()))) {
      return false;
    }
    MonitorBackupData other = (MonitorBackupData)obj;
    if (registerValueMap == null) {
      if (other.registerValueMap != null) {
        return false;
      }
    } else if (!registerValueMap.equals(other.registerValueMap)) {
      return false;
    }
    return true;
  }
  
  /**
   * @see QualityData#writeExternal(java.io.ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // The order here is the one that readExternal, and every subclass's readExternal after it,
    // depends on.
    super.writeExternal(out); //QualityDataInfo#writeExternalNested
    //serialVersionUIDは独自で埋め込む。
    out.writeLong(serialVersionUID);
    
    //serialVersion 1.
    //string.
    out.writeObject(firmwareVersion);
    
    //オブジェクト情報は再現するようにexternalizableとして保持する。
    ExternalizableWrapper.writeExternalizableToStream(registerValueMap, out);
  }

}
