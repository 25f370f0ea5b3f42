/*
 * Static helpers that read the input and output ranges of a chain of features from their specs.
 * The input range comes from the last feature whose spec has a maximum input, and falls back to
 * the panel. The output range comes from the first feature whose spec has a maximum output.
 */
package com.garrolor.dt.commons.monitor.feature;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public final class MonitorFeatures {
  private MonitorFeatures() {
  }

  public static int maxInput(final PanelSpec panelSpec, final List<MonitorFeature<?, ?>> features) {
    // Starting the iterator at the end makes the walk run from the last feature backwards; the
    // double cast only adjusts the wildcard type.
    ListIterator<MonitorFeature<? extends ImageSignalBlock, ?>> iter = (ListIterator<MonitorFeature<? extends ImageSignalBlock, ?>>) (ListIterator<?>) features
        .listIterator(features.size());

    while (iter.hasPrevious()) {
      MonitorFeature<?, ?> monitorFeature = iter.previous();
      Object spec = monitorFeature.getSpec();
      if (spec instanceof MaxInput) {
        return ((MaxInput) spec).maxInput();
      }
    }

    return panelSpec.maxInput();
  }

  public static int maxInput(final PanelSpec panelSpec, final MonitorFeature<?, ?>... features) {
    return maxInput(panelSpec, Arrays.asList(features));
  }

  public static int maxOutput(final List<MonitorFeature<?, ?>> features) {
    for (MonitorFeature<?, ?> monitorFeature : features) {
      // Null entries are skipped here.
      if (monitorFeature == null) {
        continue;
      }

      Object spec = monitorFeature.getSpec();
      if (spec instanceof MaxOutput) {
        return ((MaxOutput) spec).maxOutput();
      }
    }

    // -1 means no feature spec defines a maximum output, which includes an empty list.
    return -1;
  }

  public static int maxOutput(final MonitorFeature<?, ?>... features) {
    return maxOutput(Arrays.asList(features));
  }
}
