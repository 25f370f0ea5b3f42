/*
 * Builds the macOS list of connected monitors and works out how one physical monitor's screens are
 * split. getAllConnectedEdidList reads the EDIDs from the OS, optionally drops display numbers
 * carrying more than two EDIDs, and flags EDIDs whose monitor also appears under another display
 * number. It then pairs the flagged entries by manufacturer, model and serial and assigns
 * left/right, top/bottom or picture-in-picture roles from their rectangles.
 * doGetAllConnectedMonitor turns each resulting EDID into an offline monitor and records a package
 * name for EIZO monitors with the accepted vendor ids. The EDIData objects are changed in place
 * throughout.
 */
package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllConnectedMonitorDetectionMacOsX extends AllConnectedMonitorDetection {

    /**
     * Limit for every vendor-name lookup in this class; the manufacturer field and the pairing key
     * both use it.
     */
    private final static int MAX_VENDOR_NAME_LENGTH = 16;

    @Override
    protected List<Monitor> doGetAllConnectedMonitor(boolean removeInvalidEdid) {
        List<Monitor> connectedMonitorList = new ArrayList<Monitor>();
        for (EDIData edid : getAllConnectedEdidList(removeInvalidEdid)) {
            OfflineMonitorSetting monitorSetting = new OfflineMonitorSetting();
            String vendor = edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID);
            String manufacturerName = EDIData.getVendorNameFromId(vendor, MAX_VENDOR_NAME_LENGTH);
            monitorSetting.setManufacturer(manufacturerName);
            monitorSetting.setDeviceType(getActualModelName(edid, manufacturerName));
            monitorSetting.setMonitorColorType(edid.isColorMonitor() ? ColorType.COLOR : ColorType.GRAYSCALE);
            monitorSetting.setSerialNumber(edid.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER));
            monitorSetting.setScreenIndex(edid.getDisplayNumber().getScreenIndex());
            monitorSetting.setScreenType(edid.getScreenType());
            // The device type is read back from the setting, so the package name is the cleaned
            // model name, not the raw EDID name.
            edid.setEstimatedPackageName(getEstimatedPackageName(vendor, manufacturerName.equals("EIZO"), monitorSetting.getDeviceType()));
            monitorSetting.setEdidData(edid);
            connectedMonitorList.add(new OfflineMonitor(monitorSetting));
        }
        return connectedMonitorList;
    }

    /**
     * For EIZO, replace removes every occurrence of the markers, for example " ABC_L " becomes
     * "ABC", so both halves of a split screen share one model name. Other manufacturers only get
     * the trim.
     */
    private String getActualModelName(EDIData edid, String manufacturerName) {
        return manufacturerName.equals("EIZO") ? edid.getMonitorName().trim().replace("_L", "").replace("_R", "") : edid.getMonitorName().trim();
    }

    /**
     * EIZOモニタかつベンダーIDがEIZ/NAN/ENCの場合、モニタ名をパッケージ名として返却する
     * それ以外はnullを返却
     */
    private String getEstimatedPackageName(String vendor, boolean isEizoMonitor, String monitorName) {
        if (monitorName == null) {
            return null;
        }
        if (!isEizoMonitor) {
            return null;
        }

        // vendor is the raw EDID id, not the looked-up manufacturer name. A package name is
        // returned only when the manufacturer is EIZO and the id is one of these three.
        if (!vendor.equals("EIZ")
                && !vendor.equals("NAN")
                && !vendor.equals("ENC")) {
            return null;
        }

        return monitorName;
    }

    /**
     * OSから接続モニタのEDIDを取得し、PbyP/PinPの画面構成をセットする
     * @param removeInvalidEdid
     * @return
     */
    private List<EDIData> getAllConnectedEdidList(boolean removeInvalidEdid) {
        List<EDIData> allEdidList = new ArrayList<EDIData>();

        // A failure on the retry is not caught and reaches the caller; the empty list created
        // above is overwritten by whichever call succeeds.
        try {
            allEdidList = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList();
        } catch (Exception e) {
            // マルチディスプレイ構成時、取得に失敗する場合があるため、リトライする
            // マルチディスプレイ構成時、取得に失敗する場合があるため、リトライ時は直前とは異なる値が返る場合がある
            allEdidList = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList();
        }

        List<EDIData> searchedEdidList = new ArrayList<EDIData>();

        // The filter works in place on allEdidList and runs before classification, so dropped
        // EDIDs are never paired below.
        if (removeInvalidEdid) {
            removeUnsupportEdidList(allEdidList);
        }

        // 異なる表示番号に同一モニター情報のEDIDがある場合
        // PbyP-Independentにセット.それ以外はIndependentにセット
        if (allEdidList.size() > 0) {
            // Each EDID is compared with every other one. Only a match under a different display
            // number flags it, so two matching EDIDs on the same display number both stay
            // INDEPENDENT.
            for (int i = 0; i < allEdidList.size(); i++) {
                EDIData virtualEdid = allEdidList.get(i);
                // PbyP-Independentをセット
                if (isExistSameEdid(i, allEdidList, false)) {
                    virtualEdid.setMonitorType("PbyP-Independent(MacOS) or PinP");
                    virtualEdid.setScreenType(ScreenType.PBYP_INDEPENDENT);
                    searchedEdidList.add(virtualEdid);
                }
                // Independentをセット
                else {
                    virtualEdid.setMonitorType("Independent(MacOS)");
                    virtualEdid.setScreenType(ScreenType.INDEPENDENT);
                    searchedEdidList.add(virtualEdid);
                }
            }
        }

        // 同一のモニター情報でPbyPを構成している場合のscreenInfoを修正する
        List<EDIData> mappedEdidList = new ArrayList<EDIData>();
        // モニター名と座標・サイズのMap　これがある場合はPbyPの画面
        Map<String, Rectangle> monitorNameRectangleMap = new HashMap<String, Rectangle>();
        // モニター名とEDIDのMap
        Map<String, EDIData> monitorNameEdidMap = new HashMap<String, EDIData>();

        // Independent EDIDs go to the result in list order. A flagged EDID waits in the two maps
        // until a second one with the same key arrives, and then both are added together. A
        // flagged EDID that never meets a partner stays in the maps and is not returned.
        for (EDIData edid : searchedEdidList) {
            if (edid.getScreenType() == ScreenType.PBYP_INDEPENDENT) {
                Rectangle rect = edid.getRectangle();
                String manufacturerName = EDIData.getVendorNameFromId(edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID), MAX_VENDOR_NAME_LENGTH);
                String actualMonitorName = getActualModelName(edid, manufacturerName);
                // メーカー名_モデル名_シリアル番号のモニタ名
                String monitorName = String.format("%s_%s_%s", manufacturerName, actualMonitorName.trim(), edid.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER));

                Rectangle anotherRect = monitorNameRectangleMap.get(monitorName);
                EDIData anotherEdid = monitorNameEdidMap.get(monitorName);

                if (anotherRect != null) {
                    // PbyP位置関係を更新する
                    // 幅と高さが等しい場合はPbyP
                    if (anotherRect.width == rect.width && anotherRect.height == rect.height) {
                        // Y座標の差が一方の画面の高さより小さい場合は左右
                        if (Math.abs(anotherRect.y - rect.y) < anotherRect.height) {
                            // 左右　X座標が小さいほうが左
                            if (anotherRect.x > rect.x) {
                                // Example: the earlier half is at x=1920 and the current one at
                                // x=0, both 1920x2160 at y=0. The offset 0 is below 2160, so they
                                // sit side by side, and the earlier half at the larger x becomes
                                // RIGHT.
                                anotherEdid.setScreenType(ScreenType.PBYP_RIGHT);
                                edid.setScreenType(ScreenType.PBYP_LEFT);
                            } else {
                                anotherEdid.setScreenType(ScreenType.PBYP_LEFT);
                                edid.setScreenType(ScreenType.PBYP_RIGHT);
                            }
                        }
                        // Y座標の差が一方の画面の高さ以上ある場合は上下の構成
                        else {
                            // 上下　Y座標が大きいほうが下
                            if (anotherRect.y > rect.y) {
                                // Example: 3840x1080 halves with the earlier one at y=1080 and the
                                // current one at y=0. The offset 1080 is not below the height, so
                                // they are stacked, and the earlier, lower one becomes BOTTOM.
                                anotherEdid.setScreenType(ScreenType.PBYP_BOTTOM);
                                edid.setScreenType(ScreenType.PBYP_TOP);
                            }
                            else {
                                anotherEdid.setScreenType(ScreenType.PBYP_TOP);
                                edid.setScreenType(ScreenType.PBYP_BOTTOM);
                            }
                        }
                    }
                    // サイズが異なる場合はPinP
                    else if (anotherRect.height > rect.height) {  // 高さが大きい方がPinP本画面
                        // The taller rectangle is the main screen and gets INDEPENDENT. When the
                        // heights are equal but the widths differ, the else branch makes the
                        // earlier EDID the sub screen.
                        anotherEdid.setScreenType(ScreenType.INDEPENDENT);
                        edid.setScreenType(ScreenType.PINP_SUB);
                    } else {
                        anotherEdid.setScreenType(ScreenType.PINP_SUB);
                        edid.setScreenType(ScreenType.INDEPENDENT);
                    }
                    // Clearing the key lets a later EDID with the same key start a new pair
                    // instead of matching this finished one.
                    monitorNameRectangleMap.remove(monitorName);
                    monitorNameEdidMap.remove(monitorName);
                    // 両方のEDIDリストに追加
                    mappedEdidList.add(anotherEdid);
                    mappedEdidList.add(edid);
                }
                // 他にPbyPが存在しないモニター
                else {
                    monitorNameRectangleMap.put(monitorName, rect);
                    monitorNameEdidMap.put(monitorName, edid);
                }
            }
            // PbyP以外のモニター
            else {
                mappedEdidList.add(edid);
            }
        }

        return mappedEdidList;
    }

    /**
     * 同一の表示番号を持つEDIDが3つ以上ある場合、その表示番号のEDIDを除去する
     * @param allEdidList
     */
    private void removeUnsupportEdidList(List<EDIData> allEdidList) {
        // 表示番号をキーにもつMap
        Map<DisplayNumber, List<EDIData>> nominatedIndependentEdidMap = new HashMap<DisplayNumber, List<EDIData>>();
        // 表示番号ごとにEDIDをまとめる
        Iterator<EDIData> ite = allEdidList.iterator();
        // EDIDs without a display number are never grouped, so they always survive this filter.
        while (ite.hasNext()) {
            EDIData edid = ite.next();
            DisplayNumber displayNumber = edid.getDisplayNumber();
            if (displayNumber != null) {
                List<EDIData> edidList = nominatedIndependentEdidMap.get(displayNumber);
                if (edidList == null) {
                    edidList = new ArrayList<EDIData>();
                }
                edidList.add(edid);
                nominatedIndependentEdidMap.put(displayNumber, edidList);
            }
        }

        List<DisplayNumber> removeDisplayNumberList = new ArrayList<DisplayNumber>();
        for (Map.Entry<DisplayNumber, List<EDIData>> entry : nominatedIndependentEdidMap.entrySet()) {
            // Example: display number A has three EDIDs and B has two. Only A is listed, and all
            // three of A's EDIDs are removed, not just the extra one.
            if (entry.getValue().size() > 2) {
                removeDisplayNumberList.add(entry.getKey());
            }
        }

        if (!removeDisplayNumberList.isEmpty()) {
            // The iterator's remove lets the list shrink while it is walked, and continue outer
            // moves to the next EDID once the current one is removed.
            ite = allEdidList.iterator();
            outer: while( ite.hasNext() ) {
                EDIData edid = ite.next();
                final DisplayNumber displayNumber = edid.getDisplayNumber();
                for (final DisplayNumber removeDisplayNumber : removeDisplayNumberList) {
                    if (displayNumber != null && displayNumber.equals(removeDisplayNumber)) {
                        ite.remove();
                        continue outer;
                    }
                }
            }
        }
    }

    /**
     * EDIDリスト内に基準のEDIDと同一モニタのEDIDが存在するかどうかの判断
     * isSameDisplayNumberがtrueの場合は同じ表示番号、falseの場合は異なる表示番号のEDIDを対象とする
     * @param baseIndex
     * @param edidList
     * @param isSameDisplayNumber
     * @return
     */
    private final boolean isExistSameEdid(int baseIndex, List<EDIData> edidList, boolean isSameDisplayNumber) {
        // Returns at the first other index that meets both the display-number condition and
        // EDIData.isSameEdid. The base index is never compared with itself, so a one-element list
        // gives false.
        EDIData baseEdid = edidList.get(baseIndex);
        DisplayNumber baseDisplNum = baseEdid.getDisplayNumber();
        for (int i = 0; i < edidList.size(); i++) {
            // 基準のEDID以外
            if (i != baseIndex) {
                final EDIData compEdid = edidList.get(i);
                final DisplayNumber compDisplNum = compEdid.getDisplayNumber();
                if (isSameDisplayNumber) {
                    // 対となる判断は、ターゲットと同じ番号のスクリーンナンバーが存在しかつ、同一モニタリソースIndependentScreenがある場合はtrue
                    if (baseDisplNum.equals(compDisplNum) && EDIData.isSameEdid(baseEdid, compEdid) ) {
                        return true;
                    }
                } else {
                    // 対となる判断は、ターゲットと異なる番号でスクリーンナンバーが存在しかつ、同一モニタリソースIndependentScreenがある場合はtrue
                    if (!baseDisplNum.equals(compDisplNum) && EDIData.isSameEdid(baseEdid, compEdid) ) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

}
