/*
 * Creates Monitor objects for a given MonitorSetting class over DDC, serial port or USB, finds
 * connected monitors, and closes the communication of monitors it is handed. Each create method
 * follows the same path: it checks the Session0 flag against the RestoreInformation stored through
 * PlatformFunctionsSession0, builds the setting by reflection, checks that the screen index is
 * available, attaches a comm setting, then binds the screen index and returns ms.getMonitor(). The
 * Session0 flag is kept in a field and is also passed to PlatformFunctions, so it should be set
 * before any create or detection call. Detection reads all connected monitors, narrows the
 * interface by EDID vendor IDs, and runs a freshly built full-search MonitorDetection.
 * closeEizoMonitor leases each monitor's comm from the shared CommManager, closes it, releases it,
 * and then empties the list.
 */
package com.garrolor.dt.device.controller.monitor_device;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.ati.windows.AtiDDCWindows;
import com.garrolor.dt.comm.ddc.matrox.windows.MatroxDDCWindows;
import com.garrolor.dt.comm.ddc.nvidia.windows.NvidiaDDCWindows;
import com.garrolor.dt.comm.ddc.pci.I2cInterfaceDdcWindows;
import com.garrolor.dt.comm.ddc.pci.PciDdc;
import com.garrolor.dt.comm.ddc.tritec.windows.TritecDDCWindowsSetting;
import com.garrolor.dt.comm.ddc.universal.windows.UniversalDDCWindowsSetting;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.comm.serialport.CascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.PlatformFunctionsSession0;
import com.garrolor.dt.commons.environment.RestoreInformation;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.device.controller.monitor_detection.AllConnectedMonitorDetection;
import com.garrolor.dt.device.controller.monitor_detection.MonitorDetection;
import com.garrolor.dt.device.controller.monitor_detection.MonitorDetectionRefiningInfo;
import com.garrolor.dt.device.controller.monitor_detection.MonitorDetectionResult;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoRegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g4.NanaoG4MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorUsbUtils;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Eizoのモニタを生成、検出、解放するためのクラスです。<br>
 * Session0モードではモニタの検索結果は常に空になります。<br>
 * またSession0モードでは、RestoreInformationが設定されていないScreenIndexに対する
 * モニタの生成は行いません。<br>
 */
public class EizoMonitorDevice {

  /** Session0モードを無効にしてクラスを初期化します。 **/
  public EizoMonitorDevice() {
    // Goes through setSession0Mode rather than setting the field directly, so the
    // PlatformFunctions Session0 setting is also reset to false, not only this instance's field.
    setSession0Mode(false);
  }

  /**
   * Session0モードでの制御をするか否かの設定を行ってクラスを初期化します。<br>
   * @param session0 Session0モードで制御をする場合はtrue
   * @see #setSession0Mode(boolean)
   */
  public EizoMonitorDevice(boolean session0) {
    // The flag reaches both the field that gates the create and detection methods and the static
    // PlatformFunctions.setSession0 call.
    setSession0Mode(session0);
  }

  /**
   * 指定されたモニタの通信をクローズし、リストを空にします。<br>
   * @param eizoMonitors モニタのリスト 処理後にクリアされます。
   * @return 全ての解放に成功した場合はtrue
   */
  public boolean closeEizoMonitor(final List<Monitor> eizoMonitors) {
    // Stays true for a null or empty list. Any single failure turns it false, but the loop still
    // goes on to close the remaining monitors.
    boolean isClose = true;
    if (eizoMonitors != null && !eizoMonitors.isEmpty()) {
      final CommManager commManager = CommManagerFactory.getCommManager();
      for (final Monitor eizoProtocolMonitor : eizoMonitors) {
        try {
          Comm comm = null;
          // For a cascaded serial setting, the leased comm is the port provider's comm setting
          // rather than the monitor's own, so the underlying provider port is the one closed.
          if (eizoProtocolMonitor.getCommSetting() instanceof CascadingProvidedSerialPortSetting) {
            final CascadingProvidedSerialPortSetting commSetting =
                (CascadingProvidedSerialPortSetting) eizoProtocolMonitor.getCommSetting();
            comm = commManager.leaseComm(commSetting.getPortProviderSetting().getCommSetting());
          } else {
            comm = commManager.leaseComm(eizoProtocolMonitor.getCommSetting());
          }
          // A null lease is skipped. The finally block returns the comm to the manager even when
          // close throws.
          if (comm != null) {
            try {
              comm.close();
            } finally {
              commManager.releaseComm(comm);
            }
          }
        } catch (ResourceException e) {
          // A ResourceException from leasing or closing is printed to stderr and marks the overall
          // result false, and processing moves on to the next monitor.
          System.err.println(e.getClass().getSimpleName() + " occured. May be we're talking to "
              + "a wrong monitor:" + e.getMessage());
          isClose = false;
        } catch (NullPointerException npe) {
          // Covers, for example, a cascaded setting whose getPortProviderSetting() returns null;
          // the monitor is counted as a failure instead of aborting the loop.
          System.err.println(npe.getClass().getSimpleName() + " occured.  " + npe.getMessage());
          isClose = false;
        }
      }
      // クローズ処理を終えたモニタはリストから外す
      eizoMonitors.clear();
    }
    return isClose;
  }

  /** Windows向けの関数です。<br>
   * DDCを宛先としてMonitorインスタンスを作成します。<br>
   * @param clazz 作成対象Monitorの制御クラス
   * @param screenIndex スクリーンインデックス
   * @param deviceid グラフィックスデバイス識別ID
   * @return 対象モニタ 作成できない場合はnull
   */
  public Monitor createDdcMonitor(final Class<? extends MonitorSetting> clazz,
      final ScreenIndex screenIndex, final GraphicsCardId deviceid) {
    //restoreIdが設定されていない場合、処理を行わない
    if (isSession0 && !isRestoreInformationAlreadySet(screenIndex)) {
      // In Session0 mode, screens without stored RestoreInformation get no monitor; the check
      // prints its own message before this null is returned.
      return null;
    }

    try {
      // newInstance needs an accessible no-argument constructor. Its two checked failures are
      // caught below and turn into a null result.
      final MonitorSetting ms = clazz.newInstance();
      if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
        return null;
      }
      final DisplayNumber dn = screenIndex.getDisplayNumber();

      // Picks the comm setting by graphics card type. False means no DDC setting exists for this
      // display, so no Monitor is built.
      if (!setSpecifiedDdcSetting(ms, deviceid, dn)) {
        return null;
      }

      // The comm setting is attached before the screen index is bound, and the Monitor is taken
      // from the setting only after both are in place.
      ms.setScreenIndex(screenIndex, true);
      return ms.getMonitor();
    } catch (InstantiationException ex) {
      System.err.println(ex.getMessage());
      return null;
    } catch (IllegalAccessException ex) {
      System.err.println(ex.getMessage());
      return null;
    }
  }

  /** Windows向けの関数です。<br>
   * DDCを宛先としてMonitorインスタンスを作成します。<br>
   * PCIインターフェースを使う場合、モデル名とシリアルナンバーをDDC設定の絞り込みに利用します。<br>
   * @param clazz 作成対象Monitorの制御クラス
   * @param screenIndex スクリーンインデックス
   * @param deviceid グラフィックスデバイス識別ID
   * @param modelName モデル名
   * @param serialNumber シリアルナンバー
   * @return 対象モニタ 作成できない場合はnull
   */
  public Monitor createDdcMonitor(final Class<? extends MonitorSetting> clazz,
      final ScreenIndex screenIndex, final GraphicsCardId deviceid, final String modelName,
      final String serialNumber) {
    //restoreIdが設定されていない場合、処理を行わない
    if (isSession0 && !isRestoreInformationAlreadySet(screenIndex)) {
      return null;
    }

    try {
      final MonitorSetting ms = clazz.newInstance();
      if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
        return null;
      }
      final DisplayNumber dn = screenIndex.getDisplayNumber();

      // The model name and serial number only affect the CARD_ID_PCI_WINDOWS branch; other card
      // types behave as in the shorter overload.
      if (!setSpecifiedDdcSetting(ms, deviceid, dn, modelName, serialNumber)) {
        return null;
      }

      ms.setScreenIndex(screenIndex, true);
      return ms.getMonitor();
    } catch (InstantiationException ex) {
      System.err.println(ex.getMessage());
      return null;
    } catch (IllegalAccessException ex) {
      System.err.println(ex.getMessage());
      return null;
    } catch (Exception ex) {
      // Unlike the shorter overload, any other exception, such as one raised during PCI refinement
      // or setScreenIndex, is also printed and becomes null instead of propagating.
      System.err.println(ex.getMessage());
      return null;
    }
  }


  /** Windows向けの関数です。<br>
   * シリアルポート番号とバスアドレスをもとにMonitorインスタンスを作成します。<br>
   * Realtekのモニタの場合はUSBで検出したモニタから物理ポートIDが一致するものを利用します。<br>
   * @param clazz Monitorの制御クラス
   * @param screenIndex スクリーンインデックス
   * @param portNumber シリアルポート番号
   * @param address BUSのアドレス
   * @param deviceId Realtekのモニタを照合する物理ポートID
   * @return 対象モニタ 作成できない場合はnull
   */
  public Monitor createSerialMonitor(final Class<? extends MonitorSetting> clazz,
      final ScreenIndex screenIndex, final int portNumber, final byte address, final String deviceId) {
    //restoreIdが設定されていない場合、処理を行わない
    if (isSession0 && !isRestoreInformationAlreadySet(screenIndex)) {
      return null;
    }

    try {
      final MonitorSetting ms = clazz.newInstance();
      // オフラインモニタとNanaoのモニタは対象外
      if (ms instanceof OfflineMonitorSetting || ms instanceof AbstractNanaoMonitorSetting) {
        return null;
      }
      if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
        return null;
      }
      // Realtekのモニタは物理ポートIDで照合する
      if (ms instanceof RealtekMonitorSetting) {
        // For RealtekMonitorSetting, portNumber and address are ignored. The USB enumeration
        // result is scanned, and the first entry whose physical port ID equals deviceId lends its
        // comm setting. If nothing matches or enumeration fails, the result is null.
        try {
          final RealtekMonitorUsbUtils usbUtils = new RealtekMonitorUsbUtils();
          final Collection<RealtekMonitorSetting> realtekmonitors = usbUtils.findRealtekMonitors();
          for (final MonitorSetting monSetting : realtekmonitors) {
            // equals is called on the found setting's port ID, so a null deviceId never matches
            // and ends in the null return below.
            if (!(monSetting.getCommSetting().getPhysicalPortId().equals(deviceId))) {
              continue;
            }
            ms.setCommSetting(monSetting.getCommSetting());
            ms.setScreenIndex(screenIndex, true);
            return ms.getMonitor();
          }
          return null;
        } catch (ResourceException re) {
          return null;
        }
      }

      // Example: portNumber 3 becomes "COM3", while -1 or 256 is logged and rejected.
      if (portNumber < 0 || portNumber > 255) {
        LogHelper.warn(this,
            " The specified port number : " + portNumber + " need to be 0 to 255");
        return null;
      }
      ms.setCommSetting(new SerialPortSetting("COM" + portNumber));

      // address is a signed byte, so negative values and 11 to 127 are logged and rejected. The
      // serial setting attached just above is then discarded together with ms.
      if (address < 0 || address > 10) {
        LogHelper.warn(this, " The specified bus address : " + address + " need to be 0 to 10");
        return null;
      }
      ((BusMonitorSetting) ms).setBusAddress(address);
      // The preceding cast requires every class that reaches this point to implement
      // BusMonitorSetting.
      ms.setScreenIndex(screenIndex, true);
      return ms.getMonitor();
    } catch (InstantiationException ex) {
      System.err.println(ex.getMessage());
      return null;
    } catch (IllegalAccessException ex) {
      System.err.println(ex.getMessage());
      return null;
    }
  }

  /**
   * USBを宛先としてMonitorインスタンスを作成します。<br>
   * Nanao系およびHiRes系のモニタのみ対象です。<br>
   * @param clazz モニタの制御クラス
   * @param physicalPortId 物理ポートID
   * @param screenIndex スクリーンインデックス
   * @return 対応モニタ 作成できない場合はnull
   */
  public Monitor createUsbMonitor(final Class<? extends MonitorSetting> clazz,
      final String physicalPortId, final ScreenIndex screenIndex) {
    //restoreIdが設定されていない場合、処理を行わない
    if (isSession0 && !isRestoreInformationAlreadySet(screenIndex)) {
      return null;
    }

    try {
      final MonitorSetting ms = clazz.newInstance();
      if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
        return null;
      }

      // Only the two setting families get a USB comm setting built from the physical port ID; any
      // other class returns null without further work.
      if (ms instanceof AbstractNanaoMonitorSetting) {
        ms.setCommSetting(new NanaoUsbSetting(physicalPortId));
      } else if (ms instanceof AbstractHiresSetting) {
        ms.setCommSetting(new HiResUsbSetting(physicalPortId));
      } else {
        return null;
      }
      // Runs after the comm setting is attached, because the replacement register takes its
      // protocol from the monitor. It has an effect only for NanaoG4MonitorSetting on the listed
      // models.
      rewriteLutSelectorIdent(ms, physicalPortId);
      ms.setScreenIndex(screenIndex, true);
      return ms.getMonitor();
    } catch (InstantiationException ex) {
      System.err.println(ex.getMessage());
      return null;
    } catch (IllegalAccessException ex) {
      System.err.println(ex.getMessage());
      return null;
    }
  }

  /**
   * Session0モードが有効な場合は空リストが帰ってきます。<br>
   * 検出に失敗した場合も空リストが帰ってきます。<br>
   * @param removeInvalidEdid 無効なEDIDのモニタを除外するか否か 何も指定しない場合trueとなります。
   * @return 接続された全てのMonitor
   */
  public List<Monitor> getAllConnectedMonitor(final Boolean... removeInvalidEdid) {
    if (isSession0) {
      return new ArrayList<Monitor>();
    }

    List<Monitor> connectedMonitorList = null;
    try {
      final AllConnectedMonitorDetection detection = AllConnectedMonitorDetection.getInstance();
      // Example: a call with no argument uses true, getAllConnectedMonitor(false) uses false, and
      // any arguments after the first are ignored.
      final boolean flag = (removeInvalidEdid == null || removeInvalidEdid.length == 0)
          ? true : removeInvalidEdid[0];
      // Any exception from detection becomes an empty list, so callers cannot tell a failure apart
      // from having no monitors.
      connectedMonitorList = detection.getAllConnectedMonitor(flag);
    } catch (Exception e) {
      connectedMonitorList = new ArrayList<Monitor>();
    }

    return connectedMonitorList;
  }

  /**
   * Session0モードが有効な場合は空リストが帰ってきます。<br>
   * コネクションインターフェースを指定してモニタを検出します。<br>
   * 接続されたモニタのEDIDのベンダーIDからEGD系のモニタの有無を判定し、
   * EGD系のモニタが無い場合は以下のようにします。
   * <ul>
   *    <li>CommId.COMM_ID_ALLではRS232-C系を排除して検出</li>
   *    <li>EGD系またはDDCの指定では空リストを返却</li>
   * </ul>
   * @param commId 検出対象のインターフェース
   * @return 接続されたモニタ
   */
  public List<Monitor> getEizoMonitor(final CommId commId) {
    if (isSession0) {
      return new ArrayList<Monitor>();
    }

    // Uses the default behaviour of removing monitors with invalid EDID.
    final List<Monitor> connectedList = getAllConnectedMonitor();
    CommId userCommId = commId;
    // Vendor narrowing runs only when at least one monitor is connected and commId is one of these
    // five IDs; any other ID is passed to detection unchanged.
    if (connectedList.size() > 0 && (commId.equals(CommId.COMM_ID_ALL)
        || commId.equals(CommId.COMM_ID_EGD_ALL)
        || commId.equals(CommId.COMM_ID_EGD_USB)
        || commId.equals(CommId.COMM_ID_DDC)
        || commId.equals(CommId.COMM_ID_EGD_RS232))) {
      try {
        Boolean isRTK = null;
        for (final Monitor clientMonitor : connectedList) {
          // The flag ends true only if some monitor's EDID vendor ID is in the list; the loop
          // stops at the first match. Example: with monitors whose IDs are an unlisted one and
          // then "EGD", it becomes true on the second.
          isRTK = false;
          final String vendorId = clientMonitor.getDeviceSetting().getEdidData()
              .getStringFromEDIDItem(EDIDItem.VENDOR_ID);
          if (vendorId.equals("EGD") || vendorId.equals("SDT") ||
              vendorId.equals("SIE") || vendorId.equals("SMD")  ||
              vendorId.equals("SMM") || vendorId.equals("WKC") ||
              vendorId.equals("RTK")) {
            isRTK = true;
            break;
          }
        }
        // With no listed vendor, COMM_ID_ALL is narrowed to COMM_ID_ALL_EXCEPT_RS232 and the other
        // four IDs return an empty list. An exception anywhere in this block leaves userCommId as
        // passed.
        if (!isRTK) {
          if (!commId.equals(CommId.COMM_ID_ALL)) {
            return new ArrayList<Monitor>();
          } else {
            userCommId = CommId.COMM_ID_ALL_EXCEPT_RS232;
          }
        }
      } catch (Exception e) { }
    }
    // A new detector with full-search refining info replaces the field on every call, so no
    // detection state carries over between calls.
    startDetection();
    final MonitorDetectionResult result =
        monitorDetection.detectMonitors(userCommId, connectedList);

    // The found settings are copied and each one is mapped to its Monitor, keeping the order in
    // which the detection result returned them.
    final List<MonitorSetting> availableMonitorSettingsList =
        new ArrayList<MonitorSetting>(result.getFoundMonitors());

    final List<Monitor> availableMonitorList = new ArrayList<Monitor>();
    for (final MonitorSetting ms : availableMonitorSettingsList) {
      availableMonitorList.add(ms.getMonitor());
    }
    return availableMonitorList;
  }

  /**
   * Session0モードで制御するか否かの設定をします。<br>
   * @param session0 Session0モードで接続するか否か
   *
   */
  public void setSession0Mode(final boolean session0) {
    // The field gates every create method and both detection methods; the static platform setting
    // is updated together with it.
    this.isSession0 = session0;
    PlatformFunctions.setSession0(session0);
  }

  /**
   * Session0モードで利用するRestoreInformationを設定します。<br>
   * Session0モードでは、RestoreInformationが設定されたScreenIndexに対してのみモニタを作成します。<br>
   * @param restoreInformation 設定するRestoreInformation
   */
  public void setRestoreInformation(final RestoreInformation restoreInformation) {
    // Stored where isRestoreInformationAlreadySet looks it up. In Session0 mode this must be
    // called for a screen before the create methods will build a monitor for it.
    PlatformFunctionsSession0.setRestoreInformation(restoreInformation);
  }


  // 全検索を行う検出条件
  private MonitorDetectionRefiningInfo getRefiningInfo() {
    // Starts from the default conditions and switches them to full search; startDetection is the
    // only caller.
    final MonitorDetectionRefiningInfo monitorDetectionRefiningInfo =
        MonitorDetectionRefiningInfo.createDefault();
    monitorDetectionRefiningInfo.setToFullSearch();
    return monitorDetectionRefiningInfo;
  }

  /**
   * The stderr message explains the null that the calling create method returns next.
   */
  private boolean isRestoreInformationAlreadySet(final ScreenIndex screenIndex) {
    if (PlatformFunctionsSession0.existsRestoreInformation(screenIndex)) {
      return true;
    } else {
      System.err.println("RestoreInformation for the specified screenIndex doesn't exist.");
      return false;
    }
  }

  // 物理ポートIDに対象のモデル名が含まれるかで判定する
  private boolean isSingleCalMonochromeMonitor(final String physicalPortId) {
    // The model list is built on the first call and cached in the field, so later calls reuse it.
    if (singleCalMonochromeMonitorList == null || singleCalMonochromeMonitorList.size() == 0) {
      final List<String> targetList = new ArrayList<String>();
      targetList.add("G20");
      targetList.add("G31");
      targetList.add("G51");
      targetList.add("G22");
      targetList.add("GS510");
      targetList.add("G11");
      targetList.add("G21");
      singleCalMonochromeMonitorList = targetList;
    }

    // Matching is by substring anywhere in the port ID. Example: an ID containing "G210" matches
    // the "G21" entry, and one containing "G200" matches "G20".
    for (final String portId : singleCalMonochromeMonitorList) {
      if (physicalPortId.indexOf(portId) != -1) {
        return true;
      }
    }

    return false;
  }

  private void rewriteLutSelectorIdent(final MonitorSetting ms, final String physicalPortId) {
    // Applies only when both the setting class and the model match. The new register carries
    // RegisterIdent.LUT_SELECTOR and uses the NanaoProtocol taken from the same monitor.
    if (ms instanceof NanaoG4MonitorSetting && isSingleCalMonochromeMonitor(physicalPortId)) {
      final NumberRegister lutSelectorRegister =
          new DefaultNumberRegister<>(new NanaoRegisterProperties(0xFF00, 0x7B, true, true,
              ms.getMonitor().getCommProtocol(NanaoProtocol.class), false),
              RegisterIdent.LUT_SELECTOR);

      // The register is handed to the Monitor obtained from ms, which is the same object the
      // caller later returns after binding the screen index.
      ms.getMonitor().rewriteNumberRegister(lutSelectorRegister);
    }
  }

  /**
   * GraphicsCardIdとDisplayNumberに対応するDdcSettingをsetCommSettingでセットし、
   * セットできた場合はtrue, できなかった場合はfalseを戻り値にする関数です。<br>
   */
  private boolean setSpecifiedDdcSetting(final MonitorSetting ms, final GraphicsCardId deviceId,
      final DisplayNumber dn) {
    // The Tritec and Universal cases build their setting directly and return true without any
    // lookup. Other known cards query the settings available for the display, and an unknown card
    // leaves the list empty, so the result is false.
    List<? extends DDCSetting> ddcSettings = new ArrayList<DDCSetting>();

    boolean isComplete  = false;

    switch (deviceId) {
      case CARD_ID_ATI_WINDOWS:
        ddcSettings = AtiDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_TRITEC_WINDOWS:
        ms.setCommSetting(new TritecDDCWindowsSetting(dn));
        return true;
      case CARD_ID_UNIVERSAL_WINDOWS:
        ms.setCommSetting(new UniversalDDCWindowsSetting(dn));
        return true;
      case CARD_ID_I2C_WINDOWS:
        ddcSettings = I2cInterfaceDdcWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_MATROX_WINDOWS:
        ddcSettings = MatroxDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_NVIDIA_WINDOWS_DVI_ONLY:
      case CARD_ID_NVIDIA_WINDOWS_DVI_AND_DP:
        ddcSettings = NvidiaDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_PCI_WINDOWS:
        ddcSettings = PciDdc.getAvailableSettings(dn);
        break;
      default:
        isComplete = false;
        break;
    }

    // Only the first available setting is used. Example: if two NVIDIA settings are returned for
    // the display, the first one becomes the comm setting.
    if (ddcSettings.size() != 0) {
      ms.setCommSetting(ddcSettings.get(0));
      isComplete = true;
    } else {
      isComplete = false;
    }

    return isComplete;
  }

  /**
   * GraphicsCardIdとDisplayNumberに対応するDdcSettingをsetCommSettingでセットし、
   * セットできた場合はtrue, できなかった場合はfalseを戻り値にする関数です。<br>
   * PCIの場合はモデル名、シリアルナンバー、制御クラス名で設定を絞り込みます。<br>
   * 制御クラスがAbstractNanaoMonitorSettingまたはOfflineMonitorSettingの場合は
   * EGD系モニタではないものとして扱います。<br>
   */
  private boolean setSpecifiedDdcSetting(final MonitorSetting ms, final GraphicsCardId deviceId,
      final DisplayNumber dn, final String modelName, final String serialNumber) {
    List<? extends DDCSetting> ddcSettings = new ArrayList<DDCSetting>();

    boolean isComplete  = false;

    switch (deviceId) {
      case CARD_ID_ATI_WINDOWS:
        ddcSettings = AtiDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_TRITEC_WINDOWS:
        ms.setCommSetting(new TritecDDCWindowsSetting(dn));
        return true;
      case CARD_ID_UNIVERSAL_WINDOWS:
        ms.setCommSetting(new UniversalDDCWindowsSetting(dn));
        return true;
      case CARD_ID_I2C_WINDOWS:
        ddcSettings = I2cInterfaceDdcWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_MATROX_WINDOWS:
        ddcSettings = MatroxDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_NVIDIA_WINDOWS_DVI_ONLY:
      case CARD_ID_NVIDIA_WINDOWS_DVI_AND_DP:
        ddcSettings = NvidiaDDCWindows.getAvailableSettings(dn);
        break;
      case CARD_ID_PCI_WINDOWS:
        // For PCI, the lookup is narrowed by model name, serial number and the setting class's
        // simple name, and isEgd is false for the Nanao and offline setting classes.
        boolean isEgd = true;
        if (ms instanceof AbstractNanaoMonitorSetting || ms instanceof OfflineMonitorSetting) {
          isEgd = false;
        }
        ddcSettings = PciDdc.getAvailableSettings(dn,
            modelName, serialNumber, ms.getClass().getSimpleName(), isEgd);
        break;
      default:
        isComplete = false;
        break;
    }

    // As in the shorter overload, the first remaining setting wins, and an empty list means
    // failure.
    if (ddcSettings.size() != 0) {
      ms.setCommSetting(ddcSettings.get(0));
      isComplete = true;
    } else {
      isComplete = false;
    }

    return isComplete;
  }

  /**
   * Called only from getEizoMonitor, just before detectMonitors, so the field is never used before
   * it is assigned.
   */
  private void startDetection() {
    monitorDetection = new MonitorDetection(getRefiningInfo());
  }

  /**
   * Holds the detector built by the most recent getEizoMonitor call.
   */
  private MonitorDetection monitorDetection;

  /**
   * Lazily filled model-name list used by isSingleCalMonochromeMonitor.
   */
  private List<String> singleCalMonochromeMonitorList;
  /**
   * Every constructor sets this through setSession0Mode.
   */
  private boolean isSession0;
}
