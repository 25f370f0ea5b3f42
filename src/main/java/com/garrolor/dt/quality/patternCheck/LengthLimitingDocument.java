/*
 * A plain text document that truncates each insertion so the total length stays within a maximum;
 * a negative maximum, the default, turns truncation off.
 */
package com.garrolor.dt.quality.patternCheck;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LengthLimitingDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    // Variables
    private int maxlen;

    /**
     * No Length Limit.
     */
    public LengthLimitingDocument() {
        this(-1);
    }

    public LengthLimitingDocument(final int maxlen) {
        this.maxlen = maxlen;
    }

    public final int getMaxLength() {
        return maxlen;
    }

    @Override
    public final void insertString(final int offs, final String text, final AttributeSet attr) throws BadLocationException {

        if (text == null) {
            return;
        }

        if (maxlen < 0) {
            super.insertString(offs, text, attr);
            return;
        }

        // Example: with a maximum of 255 and 250 characters already present, inserting a
        // 10-character string keeps only its first 5.
        final int leftCount = maxlen - getLength();
        final char[] chars = text.toCharArray();

        final StringBuffer fixed = new StringBuffer();
        fixed.append(chars, 0, Math.min(leftCount, chars.length));

        super.insertString(offs, fixed.toString(), attr);
    }

    /**
     * A new limit only affects later inserts; text already in the document is not trimmed.
     */
    public final void setMaxLength(final int maxLength) {
        this.maxlen = maxLength;
    }

}
