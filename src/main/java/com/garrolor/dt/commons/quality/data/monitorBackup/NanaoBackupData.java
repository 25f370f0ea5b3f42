/*
 * Extends the base backup with the active LUT number, a list of NanaoBackupLutData and calibration
 * data held in two forms: a deserialized list and the serialized bytes of that list. Setting one
 * form discards the other, and each getter rebuilds its missing form from the other on demand and
 * caches it. Only one form therefore needs to be current at a time. The bytes are what is
 * persisted as a LOB. The stream format is version 2, which writes both forms; version 1 streams
 * carry only the bytes.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataObjectInputStream;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutNumber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

/**
 * NANAOモニタ情報バックアップデータ、製品ごとのバックアップデータクラスはこのクラスを継承し定義する。
 *
 */
@Entity
public class NanaoBackupData extends MonitorBackupData {

  /**
   * {@link #serialVersionUID}
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * 現在アクティブなルックアップテーブル
   */
  private LutNumber activeLutNumber;
  
  /**
   * キャリブレーションデータのリスト
   */
  private List<CalibrationData> calibrationDataList;

  /**
   * LUTバックアップデータのリスト
   */
  @Transient
  private List<NanaoBackupLutData> lutDataList;
  
  /**
   * キャリブレーションデータのリストを直列化したバイト配列
   */
  private byte[] rawCalibrationData;
  
  /**
   * コンストラクタ
   */
  public NanaoBackupData() {
    super();
  }
  
  /**
   * コンストラクタ.
   * @param monitorInfo モニタ情報
   * @param qualityDataType 品質データ種別
   */
  public NanaoBackupData(MonitorInfo monitorInfo, QualityDataType qualityDataType) {
    super(monitorInfo, qualityDataType);
  }
  
  @Override
  public NanaoBackupData clone() {
    // super.clone has already separated the register map, and both lists are then cloned
    // reflectively. rawCalibrationData and activeLutNumber are left as super.clone made them.
    NanaoBackupData result = (NanaoBackupData)super.clone();
    try {
      result.calibrationDataList = ReflectionUtils.clone(this.calibrationDataList);
      result.lutDataList = ReflectionUtils.clone(this.lutDataList);
      return result;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }    
  }
  
  /**
   * {@link #activeLutNumber activeLutNumber}を返す。
   * @return 現在アクティブなルックアップテーブル
   */
  public LutNumber getActiveLutNumber() {
    return activeLutNumber;
  }
  
  /**
   * {@link #calibrationDataList calibrationDataList}を返す。
   * 未復元の場合は{@link #rawCalibrationData}から復元する。
   * @return キャリブレーションデータのリスト
   * @throws IOException 入出力例外
   * @throws ClassNotFoundException クラス未定義例外
   */
  @Transient
  public final List<CalibrationData> getCalibrationDataList() throws IOException, ClassNotFoundException {
    // Decodes only when the list is missing and bytes exist, then keeps the result; with both null
    // it returns null. The bytes are kept too, so both forms are set afterwards.
    if (this.calibrationDataList == null && this.rawCalibrationData != null) {
      ByteArrayInputStream in = new ByteArrayInputStream(this.rawCalibrationData);
      ObjectInputStream oin = new QualityDataObjectInputStream(in);
      this.calibrationDataList = (List<CalibrationData>)oin.readObject();
    } 
    return this.calibrationDataList;
  }
  
  
  /**
   * {@link #getLutDataList()}を返す.
   * @return LUTデータリスト
   */
  @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
  @JoinColumn(name="NANAO_BACKUP_DATA_ID")
  @IndexColumn(name="index")  
  public List<NanaoBackupLutData> getLutDataList() {
    if (this.lutDataList == null) {
      this.lutDataList = new ArrayList<NanaoBackupLutData>();
    }
    return this.lutDataList;
  }
  
  /**
   * {@link #getRawCalibrationData()}を返す。
   * @return {@link #rawCalibrationData rawCalibrationData}
   * @throws IOException 入出力例外
   */
  @Lob
  public byte[] getRawCalibrationData() throws IOException {
    if (this.rawCalibrationData == null) {
      // Encodes only when no bytes are cached, writing the current list, or a serialized null when
      // the list is null. Once the bytes are cached, later edits inside the same list object are
      // not reflected until setCalibrationDataList clears them.
      ByteArrayOutputStream byteout = new ByteArrayOutputStream();
      ObjectOutputStream oout = new ObjectOutputStream(byteout);
      oout.writeObject(this.calibrationDataList);
      // Closing flushes the object stream's buffer into byteout; without it, toByteArray could
      // miss trailing data.
      oout.close();
      this.rawCalibrationData = byteout.toByteArray();
    }
    return this.rawCalibrationData;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // Passes this class's 2 to the helper along with the stream and keeps the version it returns,
    // so the layout can be chosen below.
    long readSerialVersionUID = ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);
    this.lutDataList = (List<NanaoBackupLutData>)in.readObject();
    
    // Version 1 has only the byte array here, and the setter also clears the list so it is decoded
    // on demand. Version 2 assigns both forms directly, because calling either setter would null
    // the other form that was just read.
    if (readSerialVersionUID == 1) {
      //ver1ではバイト配列のみが書き込まれている。
      this.setRawCalibrationData((byte[])in.readObject());
    } else {
      this.rawCalibrationData = (byte[])in.readObject();
      this.calibrationDataList = (List<CalibrationData>)in.readObject();
    }
    this.activeLutNumber = (LutNumber)in.readObject();
  }
  
  /**
   * {@link #activeLutNumber activeLutNumber}をセットする.
   * @param activeLutNumber 現在アクティブなルックアップテーブル
   */
  public void setActiveLutNumber(LutNumber activeLutNumber) {
    this.activeLutNumber = activeLutNumber;
  }
  
  /**
   * キャリブレーションデータのリストをセットし、{@link #rawCalibrationData}を破棄する.
   * @param calibrationDataList キャリブレーションデータのリスト
   */
  @Transient
  public final void setCalibrationDataList(List<CalibrationData> calibrationDataList) {
    // Dropping the bytes makes getRawCalibrationData re-encode this list instead of returning the
    // bytes of the old one.
    this.calibrationDataList = calibrationDataList;
    this.rawCalibrationData = null;
  }
  
  /**
   * LUTデータリストをセットする.
   * @param lutDataList LUTデータリスト
   */
  public void setLutDataList(List<NanaoBackupLutData> lutDataList) {
    this.lutDataList = lutDataList;
  }
  
  /**
   * rawCalibrationDataをセットし、{@link #calibrationDataList}を破棄する.
   * @param calibrationData キャリブレーションデータのリストを直列化したバイト配列
   */
  public void setRawCalibrationData(byte[] calibrationData) {
    // Dropping the list makes getCalibrationDataList decode these bytes instead of returning an
    // older list.
    this.rawCalibrationData = calibrationData;
    this.calibrationDataList = null;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);
    // Fields are written as they stand, not through the getters. A null LUT list or a null
    // calibration form is therefore written as null, and readExternal's version 2 branch restores
    // the same state.
    out.writeObject(this.lutDataList);
    out.writeObject(this.rawCalibrationData);
    out.writeObject(this.calibrationDataList);
    out.writeObject(this.activeLutNumber);
  }
}
