package com.garrolor.dt.autodetection;

/**
 * This class can be used to group {@link CommSetting} in order to notify them together to the {@link DetectionObserver}. <br>
 * If for some reason a given {@link CommSetting} should belong to group A and some other ones belong to group B, the {@link DetectionObserver} does not need to wait<br>
 * until all {@link CommSetting} of group A finish before checking the {@link MeasurementDeviceSetting} of group B. <br>
 * This object is just a marker and serves as puzzle piece for the auto detection framework.
 * 
 */
public class CommDetectionGroup {

}
