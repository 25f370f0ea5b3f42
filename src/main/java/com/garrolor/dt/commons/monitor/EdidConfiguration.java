package com.garrolor.dt.commons.monitor;

/**
 * Lookup is a case-insensitive substring match. A file name that matches templates of several
 * constants resolves to the earliest declared one.
 */
public enum EdidConfiguration {
    /**
     * Each constant matches one or more EDID file names and stores their labels.
     * The element order defines the order used by {@link #getConfiguration(String)}.
     */
    BYPASS2_SXGA("Bypass2 SXGA", "BYPASS_2_SXGA_EDID"),
    BYPASS2_UXGA("Bypass2 UXGA", "BYPASS_2_UXGA_EDID"),
    DISPLAYPORT("Displayport", "DP_EDID_"),
    DISPLAYPORT1_DP1_1_PORTRAIT("Displayport1 (1.1) Portrait", "DPORT_1_DP1.1_EDID_P_"),
    DISPLAYPORT1_DP1_2_LANDSCAPE("Displayport1 (1.2) Landscape", "DPORT_1_DP1.2_EDID_L_"),
    DISPLAYPORT1_LANDSCAPE("Displayport1 Landscape", "DPORT_1_EDID_L_"),
    DISPLAYPORT1_PORTRAIT("Displayport1 Portrait", "DPORT_1_EDID_P_"),
	DISPLAYPORT2_DP1_1_PORTRAIT("Displayport2 2K Portrait", "DPORT_2_DP1.1_EDID_P_"),
	DISPLAYPORT2_LANDSCAPE("Displayport2 Landscape", "DPORT_2_EDID_L_"),
	DISPLAYPORT2_PORTRAIT("Displayport2 Portrait", "DPORT_2_EDID_P_"),
    DVI_ANALOG("DVI Analog", "DVI_A_EDID"),
    DVI_ANALOG_DIGITAL("DVI Analog & Digital", "DVI_AD_EDID"),
    DVI_DIGITAL("DVI Digital", "DVI_D_EDID"),
    DVI1_LANDSCAPE("DVI1 Landscale", "DVI_1_EDID_L_"),
    DVI1_PORTRAIT("DVI1 Portrait", "DVI_1_EDID_P_"),
    DVI2_LANDSCAPE("DVI2 Landscape", "DVI_2_EDID_L_"),
    DVI2_PORTRAIT("DVI2 Portrait", "DVI_2_EDID_P_"),
    HDMI1_BYPASS1_LANDSCAPE("HDMI1 or Bypass1 Landscape", "HDMI_1_EDID_L_", "BYPASS_1_EDID_L_"),
    HDMI1_BYPASS1_PORTRAIT("HDMI1 or Bypass1 Portrait", "HDMI_1_EDID_P_", "BYPASS_1_EDID_P_"),
    /**
     * One constant covers three file templates, and any one of them selects it.
     */
    HDMI2_BYPASS2_LANDSCAPE_WUXGA("HDMI2 Landscape, Bypass2 Landscape or Bypass2 WUXGA", "HDMI_2_EDID_L_", "BYPASS_2_EDID_L_", "BYPASS_2_WUXGA_EDID"),
	HDMI2_BYPASS2_PORTRAIT_HD("HDMI2 Portrait, Bypass2 Portrait or Bypass2 HD", "HDMI_2_EDID_P_", "BYPASS_2_EDID_P_", "BYPASS_2_HD_EDID"),
    ;

    private final String label;
    private final String[] fileTemplates;

    /**
     * The varargs array is stored as given and later returned unchanged by getFileTemplates.
     */
    private EdidConfiguration(final String label, final String... fileTemplates) {
        this.label = label;
        this.fileTemplates = fileTemplates;
    }

    /**
     * Return an {@link EdidConfiguration} constant for the given {@code fileName}.
     * If the given {@code fileName} does not represent an EDID configuration, {@code null} is returned.
     */
    public static EdidConfiguration getConfiguration(final String fileName) {
        // A null fileName throws NullPointerException. Upper-casing uses the default locale.
        final String fileNameInUpperCase = fileName.toUpperCase();
        for (final EdidConfiguration configuration : values())
            for (final String fileTemplate : configuration.getFileTemplates())
                if (fileNameInUpperCase.contains(fileTemplate.toUpperCase()))
                    return configuration;
        return null;
    }

    /**
     * Return all EDID file template for the specific EDID configuration.
     * <br><b>!!! The returned array must not be modified !!!</b>
     */
    public final String[] getFileTemplates() {
        // Returns the internal array. Changing it would alter every later getConfiguration lookup,
        // since enum constants are shared.
        return this.fileTemplates;
    }

    /**
     * Return The label for this EDID configuration.
     */
    public String getLabel() {
        return this.label;
    }
}
