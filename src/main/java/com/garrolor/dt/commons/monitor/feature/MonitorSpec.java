/*
 * Groups the specs of a monitor's stages: a required panel spec, an optional rear LUT spec, an
 * optional colour gamut matrix spec and any number of front LUT specs.
 */
package com.garrolor.dt.commons.monitor.feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MonitorSpec {

  private final PanelSpec panelSpec;
  private final LUTSpec rearLUTSpec;
  private final ColorMatrixSpec colorGamutMatrixSpec;
  private final List<LUTSpec> frontLUTSpecs;

  public MonitorSpec(final PanelSpec panelSpec, final LUTSpec... frontLUTSpec) {
    // The short form leaves both the rear LUT spec and the colour matrix spec null.
    this(panelSpec, null, null, frontLUTSpec);
  }

  public MonitorSpec(final PanelSpec panelSpec,
      final LUTSpec rearLUTSpec,
      final ColorMatrixSpec colorGamutMatrixSpec,
      final LUTSpec... frontLUTSpec) {

    // Only an assertion guards this, so with assertions disabled a null panel spec is accepted.
    assert panelSpec != null;

    this.panelSpec = panelSpec;
    this.rearLUTSpec = rearLUTSpec;
    this.colorGamutMatrixSpec = colorGamutMatrixSpec;
    // The varargs array is copied into an unmodifiable list, so later changes to the caller's
    // array do not show here; a null array yields an empty list.
    this.frontLUTSpecs = frontLUTSpec != null
        ? Collections.unmodifiableList(new ArrayList<LUTSpec>(Arrays.asList(frontLUTSpec)))
        : Collections.<LUTSpec> emptyList();
  }

  public ColorMatrixSpec getColorGamutMatrixSpec() {
    return colorGamutMatrixSpec;
  }

  public List<LUTSpec> getFrontLUTSpecs() {
    return frontLUTSpecs;
  }

  public PanelSpec getPanelSpec() {
    return panelSpec;
  }

  public LUTSpec getRearLUTSpec() {
    return rearLUTSpec;
  }

}
