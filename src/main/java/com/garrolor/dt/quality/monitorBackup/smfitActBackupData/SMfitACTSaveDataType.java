package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

/**
 * <code>SMfitACTSaveDataType</code> defines the type of backup data written inside a file during save operation.
 */
public enum SMfitACTSaveDataType {
    REGISTER_DATA("Register Data"),
    DATAMANAGER_DATA("DataManager Data"),
    SELECTION_EDIT("Selection Edit");

    /**
     * This text is both the display name and the key that fromName matches, so changing it changes
     * which strings parse.
     */
    private String name;

    SMfitACTSaveDataType(final String name) {
        this.name = name;
    }

    /**
     * Returns the name of this data type.
     *
     * @return the name
     */
    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Looks for a data type with the passed name.
     *
     * @param nameToParse the name to parse.
     * @return the data type with the passed name or <b>null</b> if not present.
     */
    public static SMfitACTSaveDataType fromName(final String nameToParse) {
        // The match is exact and case-sensitive; a null or unknown name returns null.
        for (SMfitACTSaveDataType dataType : values()) {
            if (dataType.getName().equals(nameToParse)) {
                return dataType;
            }
        }
        return null;
    }

}
