/*
 * Holds monitor backup data that adds a general-purpose byte array and an ordered list of
 * MonitorBackupLutData to the register and firmware data of MonitorBackupData. The array is
 * persisted as a LOB. The list is persisted as a one-to-many join keyed by
 * EIZO_DT_LCD_BACKUP_DATA_ID, with an index column that keeps element order. writeExternal and
 * readExternal must stay mirror images: the superclass section, this class's version long, an int
 * length plus raw bytes, then an int count plus each element through ExternalizableWrapper.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

import org.hibernate.annotations.IndexColumn;

/**
 * 通用的Lut/OSD相关数据と{@link MonitorBackupLutData}のリストを保持するモニタバックアップデータ.
 *
 */
@Entity
public class EizoDtLcdBackupData extends MonitorBackupData {
  
  /**
   * {@link #serialVersionUID}
   */
  private static final long serialVersionUID = 1L;

  /**
   * 通用的Lut/OSD相关数据
   */
  private byte[] generalPurposeRawData;
  
  /**
   * Lut/OsdData's.
   */
  private List<MonitorBackupLutData> monitorBackupLutDataList;
  
  /**
   * コンストラクタ.
   */
  public EizoDtLcdBackupData() {
    // A public no-argument constructor is what Externalizable reconstruction needs; both fields
    // stay null until they are set or read from a stream.
    super();
  }
  
  /**
   * コンストラクタ.
   * @param monitorInfo モニタ情報
   * @param qualityDataType 品質データ種別
   */
  public EizoDtLcdBackupData(MonitorInfo monitorInfo, QualityDataType qualityDataType) {
    super(monitorInfo, qualityDataType);
  }
  
  /**
   * {@link #getGeneralPurposeRawData() generalPurposeRawData}を返す.
   * @return 通用点校正表用rawデータ
   */
  @Lob
  public byte[] getGeneralPurposeRawData() {
    return generalPurposeRawData;
  }

  /**
   * {@link MonitorBackupLutData}のリストを返す. 未設定の場合は空のリストを生成する.
   * @return LutDataList
   */
  @OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
  @JoinColumn(name="EIZO_DT_LCD_BACKUP_DATA_ID")
  @IndexColumn(name="index")  
  public List<MonitorBackupLutData> getMonitorBackupLutDataList() {
    // Creates and keeps an empty list on first access, so callers can add to the returned list
    // directly and writeExternal never sees null.
    if (this.monitorBackupLutDataList == null) {
      this.monitorBackupLutDataList = new ArrayList<MonitorBackupLutData>();
    }
    return this.monitorBackupLutDataList;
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
    // Only a version above this class's 1 is rejected; 1 and lower are read with the same layout.
    if (serialVersionUID > EizoDtLcdBackupData.serialVersionUID) {
      throw new UnsupportedSerialVersionUIDException("serialVersionUID " + serialVersionUID + " is not supported.");
    }
    
    //generalPurposeRawDataの読み込み.
    int generalPurposeRawDataSize = in.readInt();
    // A written length of 0 gives an empty array rather than null, so a null array saved by
    // writeExternal comes back as new byte[0].
    byte[] readGeneralPurposeRawData = new byte[generalPurposeRawDataSize];
    for (int i = 0; i < generalPurposeRawDataSize; i++) {
      readGeneralPurposeRawData[i] = in.readByte();
    }
    this.setGeneralPurposeRawData(readGeneralPurposeRawData);
    
    //luts.
    this.monitorBackupLutDataList = null;  
    int lutDataListSize = in.readInt();
    for (int i = 0; i < lutDataListSize; i++) {
      //各要素はexternalizableとしてstreamから復元する。
      MonitorBackupLutData lutData = (MonitorBackupLutData)ExternalizableWrapper.createExternalizableFromStream(in);
      this.getMonitorBackupLutDataList().add(lutData);
    }
  }

  /**
   * {@link #generalPurposeRawData}をセットする.
   * @param generalPurposeRawData 通用点校正表用rawデータ
   */
  public void setGeneralPurposeRawData(byte[] generalPurposeRawData) {
    this.generalPurposeRawData = generalPurposeRawData;
  }

  /**
   * {@link #monitorBackupLutDataList}をセットする.
   * @param monitorBackupLutDataList LutDataList
   */
  public void setMonitorBackupLutDataList(List<MonitorBackupLutData> monitorBackupLutDataList) {
    this.monitorBackupLutDataList = monitorBackupLutDataList;
  }

  @Override
  public final boolean valueEquals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.valueEquals(obj)) {
      return false;
    }
    if (!(this.getClass().equals(obj.getClass()))) {
      return false;
    }
    final EizoDtLcdBackupData other = (EizoDtLcdBackupData)obj;
    // Fields are compared directly, not through the lazy getter, so an object whose list is still
    // null differs from one holding an empty list. Arrays compare by content, so two separate
    // {1,2} arrays are equal.
    if (this.generalPurposeRawData == null) {
      if (other.generalPurposeRawData != null) {
        return false;
      }
    } else if (!Arrays.equals(this.generalPurposeRawData, other.generalPurposeRawData)) {
      return false;
    }
    if (this.monitorBackupLutDataList == null) {
      if (other.monitorBackupLutDataList != null) {
        return false;
      }
    } else if (!this.monitorBackupLutDataList.equals(other.monitorBackupLutDataList)) {
      return false;
    }
    return true;
  }  

  /**
   * @see QualityData#writeExternal(java.io.ObjectOutput)
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out); //QualityDataInfo#writeExternalNested
    //serialVersionUIDは独自で埋め込む。
    out.writeLong(serialVersionUID);

    //generalPurposeRawDataの書き込み.
    //int binaryのため追加.
    byte[] rawData = this.getGeneralPurposeRawData() != null ? this.getGeneralPurposeRawData() : new byte[0];
    out.writeInt(rawData.length);    
    out.write(rawData);

    //Luts.
    out.writeInt(this.getMonitorBackupLutDataList().size());
    for (MonitorBackupLutData each : this.getMonitorBackupLutDataList()) {
      //各要素はexternalizableとしてstreamに書き込む。
      ExternalizableWrapper.writeExternalizableToStream(each, out);
    }
  }
}
