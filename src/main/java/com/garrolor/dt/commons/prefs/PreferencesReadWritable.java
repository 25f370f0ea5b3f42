package com.garrolor.dt.commons.prefs;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.lang.Codec;

import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * An implementation of {@link ReadWritable} that retrieves and stores a String value from a
 * {@link Preferences} wrapped in a {@link Codec}.
 * 
 * @param <T> the type to read/write
 * @param <CONTEXT> the context type. This type is unused
 */
public class PreferencesReadWritable<T, CONTEXT> implements ReadWritable<T, CONTEXT> {

    /** The codec converting between the stored string and the value */
    private final Codec<String, T> codec;

    /** The key identifying the property to retrieve or store */
    private final String key;

    /** The {@link Preferences} to retrieve or store from */
    private final Preferences preferences;


    /**
     * Creates a new instance of {@link PreferencesReadWritable}.
     * 
     * @param preferences the preferences for retrieving and storing
     * @param key the key delivering the desired property
     * @param codec the codec to encode or decode strings
     */
    public PreferencesReadWritable(Preferences preferences, String key, Codec<String, T> codec) {

        this.preferences = preferences;
        this.key = key;
        this.codec = codec;
    }


    @Override
    public final T read(CONTEXT context) throws IOException {

        try {
            // Here encode turns the stored string into the value and decode does the reverse. A
            // missing key passes null to the codec.
            return this.codec.encode(this.preferences.get(this.key, null));
        } catch (Exception exception) {
            throw new IOException(String.format("Reading property '%s' from '%s' failed", this.key,
                this.preferences.absolutePath()), exception);
        }
    }

    @Override
    public final void write(CONTEXT context, T value) throws IOException, IllegalArgumentException {

        try {
            // Put throws for a null encoded string, an over-long key or value, or a removed node;
            // these also surface as IOException. The value reaches the backing store only when the
            // preferences are flushed.
            this.preferences.put(this.key, this.codec.decode(value));
        } catch (Exception exception) {
            throw new IOException(String.format("Writing property '%s' to '%s' failed", this.key,
                this.preferences.absolutePath()), exception);
        }
    }
}
