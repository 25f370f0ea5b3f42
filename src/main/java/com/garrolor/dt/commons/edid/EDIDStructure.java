/*
 * Reads and writes the revision and version bytes of an EDID and renders the EDID_STRUCTURE item
 * group as text. Each field is one byte at the position its EDIDItem gives. Every accessor works
 * directly on the raw array of the EDIData passed in, so a change is seen by any other component
 * built over the same object.
 */
package com.garrolor.dt.commons.edid;

class EDIDStructure extends AbstractEDIDComponent {

    public EDIDStructure(final EDIData _edid) {
        super(_edid);
    }

    public final int getRevision() {
        // Masking with 0xFF turns the signed byte into 0..255, so a stored byte of -1 reads as
        // 255.
        return this.getEdid().getRawData()[EDIDItem.REVISION.getPosition()] & 0xFF;
    }

    public final String[] getRevisionStringLines() {
        return new String[] { "" + this.getRevision() };
    }

    public final int getVersion() {
        return this.getEdid().getRawData()[EDIDItem.VERSION.getPosition()] & 0xFF;
    }

    public final String[] getVersionStringLines() {
        return new String[] { "" + this.getVersion() };
    }

    public final void setRevision(final int _revision) throws WrongInputException {
        // The range check keeps the byte cast from wrapping; without it 256 would be stored as 0
        // and 300 as 44.
        if (_revision < 0 || _revision > 255) {
            throw new WrongInputException("The value of revision must be between 0 and 255");
        }
        this.getEdid().setRawDataByIndex(EDIDItem.REVISION.getPosition(), (byte) _revision);
    }

    public final void setVersion(final int _version) throws WrongInputException {
        if (_version < 0 || _version > 255) {
            throw new WrongInputException("The value of version must be between 0 and 255");
        }
        this.getEdid().setRawDataByIndex(EDIDItem.VERSION.getPosition(), (byte) _version);
    }

    @Override
    public final String toString() {
        final StringBuilder string = new StringBuilder();

        // Writes one "name: value" line per group item, taking the value text from the owning
        // EDIData.
        for (final EDIDItem item : EDIDItemGroup.EDID_STRUCTURE.getEdidItems()) {
            string.append(item.toString() + ": " + this.getEdid().getStringFromEDIDItem(item) + "\n");
        }

        return string.toString();
    }
}
