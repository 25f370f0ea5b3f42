/*
 * Number register properties that add per-bit BitInfo descriptions and a bit-order-reversed flag.
 */
package com.garrolor.dt.monitor.api;

import java.util.List;

public interface BitInfoRegisterProperties<PROTOCOLL extends CommProtocol> extends NumberRegisterProperties<PROTOCOLL> {

  List<BitInfo> getBitInfos();

  boolean isBitOrderReversed();

}
