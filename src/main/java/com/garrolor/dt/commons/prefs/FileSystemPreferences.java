package com.garrolor.dt.commons.prefs;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.apache.commons.io.FileUtils;

/**
 * Implementation of {@link java.util.prefs.Preferences} based on plain files in a
 * directory.
 */
public class FileSystemPreferences extends AbstractPreferences {

    /** Records setting a property for later replaying. */
    private static class Put implements PropertyChange {

        private final String key, value;


        Put(String key, String value) {

            this.key = key;
            this.value = value;
        }


        public void replay(Properties prop) {

            prop.setProperty(key, value);
        }
    }

    /** Records removing a property for later replaying. */
    private static class Remove implements PropertyChange {

        private final String key;


        Remove(String key) {

            this.key = key;
        }


        public void replay(Properties prop) {

            prop.remove(key);
        }
    }

    /** Each change to the properties is written here for later replaying. */
    private List<PropertyChange> changeLog;

    /** Where stored in file system */
    private final File directory;

    /**
     * When the properties file was modified at the time the properties were read.
     */
    private long lastSyncTime;

    /**
     * Cached file content with pending changes applied; null means it is read again on next
     * access.
     */
    private Properties properties;

    /** Where stored in file system */
    private final File propertiesFile;

    public static final String PREFERENCES_FILE_NAME = "properties";

    /**
     * Children removed but not yet deleted on disk, keyed by name. They stay hidden from
     * childrenNamesSpi until this node's flush deletes them.
     */
    private Map<String, FileSystemPreferences> removedChildren;

    /**
     * For being able to replay changes to the properties after reading them.
     */
    private interface PropertyChange {

        /** Apply the change to the given properties */
        public void replay(Properties prop);
    }


    /**
     * Creates the root node.
     * 
     * @param directory directory where the preferences are stored or should be stored.
     */
    public FileSystemPreferences(File directory) {

        // A root node needs a null parent and an empty name.
        super(null, "");
        this.directory = directory;
        propertiesFile = new File(this.directory, PREFERENCES_FILE_NAME);
    }

    /**
     * Construct a new node. Called from {@link #childSpi(String)}.
     * 
     * @param parent the parent node
     * @param name the name of the node
     * @throws IllegalArgumentException if the name is not a valid node name
     */
    protected FileSystemPreferences(FileSystemPreferences parent, String name) throws IllegalArgumentException {

        super(parent, name);
        directory = new File(parent.directory, name);
        propertiesFile = new File(directory, PREFERENCES_FILE_NAME);
        // Lets AbstractPreferences know that the node did not exist in the backing store before.
        newNode = !directory.exists();
        if (parent.removedChildren != null && parent.removedChildren.containsKey(name)) {
            // The removed node's files stay on disk until the parent's flush; start empty.
            properties = new Properties();
            lastSyncTime = propertiesFile.lastModified();
        }
    }

    @Override
    public final FileSystemPreferences parent() {

        return (FileSystemPreferences)super.parent();
    }

    @Override
    protected final String[] childrenNamesSpi() {

        List<String> children = new ArrayList<>();
        File[] dirContents = getDirectory().listFiles();
        // listFiles gives null if the directory is missing or unreadable; that means no children.
        if (dirContents == null)
            return new String[0];
        for (File f : dirContents) {
            if (f.isDirectory()) {
                String name = f.getName();
                if (!(removedChildren != null && removedChildren.containsKey(name)))
                    children.add(name);
            }
        }
        return children.toArray(new String[children.size()]);
    }

    @Override
    protected final FileSystemPreferences childSpi(String name) {

        return new FileSystemPreferences(this, name);
    }

    @Override
    protected final void flushSpi() throws BackingStoreException {
        // A removed node's whole directory tree is deleted, children included. The parent's loop
        // below reaches this branch.
        if (isRemoved()) {
            try {
                FileUtils.deleteDirectory(directory);
                removedChildren = null;
                return;
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
        }

        // make sure removed (really physically) all children
        for (Iterator<FileSystemPreferences> it = getRemovedChildren().values().iterator(); it.hasNext();) {
            FileSystemPreferences child = it.next();
            child.flush();
            it.remove();
        }
        try {
            // The directory is created even with nothing to write, so an empty node still exists
            // on disk.
            if (!directory.exists()) {
                if (!directory.mkdirs())
                    throw new BackingStoreException("Could not create directory " + directory.getAbsolutePath());
            }

            // No changes since the last flush leaves the file untouched.
            if (changeLog == null)
                return;
            if (changeLog.isEmpty())
                return;

            Properties prop = getProperties();
            if (properties == null)
                throw new BackingStoreException("Could not read file " + propertiesFile);
            // With every key removed, the file is deleted instead of written empty; a missing file
            // reads back as empty properties.
            if (prop.isEmpty()) {
                if (propertiesFile.exists()) {
                    if (!propertiesFile.delete()) {
                        throw new BackingStoreException("Could not delete file " + propertiesFile);
                    }
                }
                return;
            }

            try {
                FileOutputStream out = new FileOutputStream(propertiesFile);
                try {
                    prop.store(out, absolutePath());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
        } finally {
            // The log is cleared even when writing fails, so failed changes are not written again
            // later.
            changeLog = null;
        }
    }

    @Override
    protected final String getSpi(String key) {

        return getProperties().getProperty(key);
    }

    @Override
    protected final String[] keysSpi() throws BackingStoreException {

        Set<Object> keySet = getProperties().keySet();
        return keySet.toArray(new String[keySet.size()]);
    }

    @Override
    protected final void putSpi(String key, String value) {

        if (properties != null) {
            // With no cache, only the log is updated; the change is applied when the file is next
            // read.
            getProperties().setProperty(key, value);
        }
        getChangeLog().add(new Put(key, value));
    }

    @Override
    protected final void removeNodeSpi() throws BackingStoreException {
        // don't actually remove it (until flush of parent is called); therefore is
        // possible to recreate
        if (parent() != null) {
            // The node is not deleted here, only registered with its parent, whose flush deletes
            // the directory. The root never gets here, because AbstractPreferences refuses to
            // remove it.
            parent().getRemovedChildren().put(name(), this);
        }
    }

    @Override
    protected final void removeSpi(String key) {

        if (properties != null) {
            getProperties().remove(key);
        }

        getChangeLog().add(new Remove(key));
    }

    @Override
    protected final void syncSpi() throws BackingStoreException {
        if (isRemoved())
            throw new IllegalStateException("Node has been removed");

        // In sync if nothing is cached or the file's modification time is unchanged since the
        // read.
        if (isInSync())
            return;

        // not in sync -> resynchronize
        properties = null;
    }

    private List<PropertyChange> getChangeLog() {

        if (changeLog == null) {
            changeLog = new ArrayList<>();
        }
        return changeLog;
    }

    /**
     * @return this node's directory
     */
    private File getDirectory() {

        return directory;
    }

    /**
     * @return Properties of this node. Either already present if still valid or fresh read
     *         from the file. Never returns {@code null}. Return an empty {@link Properties}
     *         as alternative to {@code null}.
     */
    private Properties getProperties() {

        if (properties == null) {
            Properties prop = new Properties();
            // Taken before reading, so a write that happens during the read changes the timestamp
            // and triggers a later resync. The value is 0 while the file does not exist.
            long fileModif = propertiesFile.lastModified();
            boolean readOk = true;

            if (propertiesFile.exists()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(propertiesFile);
                    try {
                        prop.load(fileInputStream);
                    } finally {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    // A read failure is logged; the node continues with whatever was loaded,
                    // plus the replayed changes, without caching it.
                    LogHelper.error(this, e, "Error when reading properties for %s", this.name());
                    readOk = false;
                }
            }

            if (changeLog != null) {
                for (PropertyChange change : getChangeLog()) {
                    change.replay(prop);
                }
            }

            if (!readOk)
                return prop;
            properties = prop;
            lastSyncTime = fileModif;
        }

        return properties;
    }

    private Map<String, FileSystemPreferences> getRemovedChildren() {

        if (removedChildren == null)
            removedChildren = new LinkedHashMap<>();
        return removedChildren;
    }

    private boolean isInSync() {

        return properties == null || lastSyncTime == propertiesFile.lastModified();
    }
}
