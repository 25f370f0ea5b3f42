/*
 * Reads and writes monitor backup data to files and provides path helpers for temporary names,
 * renaming and deleting. saveBackupDataToFile writes three items in order: a format marker, the
 * runtime class name, then the object's own externalized fields. loadBackupDataFromFile reads them
 * back in the same order. It checks the marker and checks that the named class is both a
 * MonitorBackupData and Externalizable, then builds an instance and lets it read its fields. The
 * load step reports every failure as a null result rather than an exception.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.quality.data.QualityDataObjectInputStream;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class FileAccess {
	
	/**
	 * Format marker, written first on save; a file whose first long differs from this value loads
	 * as null.
	 */
	private static final long backup_uid = 1;
	
	public static void saveBackupDataToFile(File fileBackup, MonitorBackupData backup) throws IOException {
		
		// The file must already exist and be writable, so callers create it first, for example
		// with createFile; otherwise an IOException with no message is thrown before anything is
		// opened.
		if ( (!fileBackup.exists()) || (!fileBackup.canWrite()) ) {
			throw new IOException();
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try {
			fos = new FileOutputStream(fileBackup);
			oos = new ObjectOutputStream(fos);
			
			// The order here (marker, class name as a String object, then externalized data) must
			// match the reads in loadBackupDataFromFile.
			oos.writeLong(backup_uid);
			oos.writeObject(backup.getClass().getName());
			backup.writeExternal(oos);
			
		} catch (IOException e) {
            throw e;
        } finally {
            // Closing the ObjectOutputStream flushes its buffered data into the FileOutputStream
            // and closes that stream as well.
            if (oos != null) {
                oos.close();
            }
            if (fos != null) {
                fos.close();
            }
		}
	}
	
	public static MonitorBackupData loadBackupDataFromFile(File fileBackup) {
		
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		try {
			
			fis = new FileInputStream(fileBackup);
			ois = new QualityDataObjectInputStream(fis);
			long uid = ois.readLong();
			if (uid != backup_uid) {
				return null;
			}
			String clazz = (String)ois.readObject();
			// A stored class name of "null" is treated as no data and yields null.
			if (clazz.equals("null")) {
				return null;
			}
			
			// The class is loaded without running its static initializers, using this class's
			// loader, and is checked before any instance is created.
			Class<?> type = Class.forName(clazz, false, FileAccess.class.getClassLoader());
			if (!MonitorBackupData.class.isAssignableFrom(type) || !Externalizable.class.isAssignableFrom(type)) {
				return null;
			}
			
			// Needs an accessible no-argument constructor; if there is none, the resulting
			// exception is caught below and the method returns null.
			Object  obj = type.newInstance();
			Externalizable externalizable = (Externalizable) obj;
			
			externalizable.readExternal(ois);
			
			return (MonitorBackupData)externalizable;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
	        } catch (IOException e) {}
		}
	}
	
	public static File getFileFromFilePath(String filePath) {
		return new File(filePath);
	}
	
	public static void createFile(File file) throws IOException {
		file.createNewFile();
	}
	
	/**
	 * If nothing exists at originalPath, that path is returned unchanged; otherwise a dated,
	 * counter-suffixed variant that does not yet exist is returned.
	 */
	public static String getTempFilePath(String originalPath) {
		
		File file = FileAccess.getFileFromFilePath(originalPath);
		String tempPath = originalPath;
		if(file.exists()){
			tempPath = getTempFilePathForRadiCS(originalPath);
		}
		
		return tempPath;
	}

	/**
	 * Equal paths count as success with no file touched. An existing target is deleted before the
	 * rename; if that delete fails, the method returns false and both files stay as they were.
	 */
	public static boolean renameFile(String currentPath, String newPath) {
		
		if(!currentPath.equals(newPath)){
			File newFile = FileAccess.getFileFromFilePath(newPath);
			if(newFile.exists()){
				if(!newFile.delete()){
					return false;
				}
			}
			
			File currentFile = FileAccess.getFileFromFilePath(currentPath);
			return currentFile.renameTo(newFile);
		}
		
		return true;
	}

	/**
	 * A path with no file present counts as a successful delete.
	 */
	public static boolean deleteFile(String path) {
		
		File file = FileAccess.getFileFromFilePath(path);
		boolean result = true;
		if(file.exists()){
			result = FileAccess.getFileFromFilePath(path).delete();
		}
		
		return(result);
	}

	/**
	 * Builds a name such as "backup.dat" -> "backup_RadiCSYYYYMMDD.dat", then
	 * "backup_RadiCSYYYYMMDD_0.dat", "_1" and so on until no file exists. The path must contain a
	 * "."; without one, lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private static String getTempFilePathForRadiCS(String originalPath) {
		
		Calendar c = Calendar.getInstance();

		int extensionStart = originalPath.lastIndexOf(".");
		String tempFilePath = originalPath.substring(0, extensionStart);
		tempFilePath += "_RadiCS";
		// Each %t conversion consumes its own argument, which is why the same date is passed three
		// times; the result is a four-digit year, two-digit month and two-digit day.
		tempFilePath += String.format("%tY%tm%td", c.getTime(), c.getTime(), c.getTime());
		tempFilePath += originalPath.substring(extensionStart);

		String newTempFilePath = tempFilePath;
		extensionStart = tempFilePath.lastIndexOf(".");
		
		int count = 0;
		
		// append a counter before the extension until the name is free
		while(true){
			
			if(!FileAccess.getFileFromFilePath(tempFilePath).exists()){
				
				break;
			}
			// extensionStart comes from the counter-free name, so each pass replaces the previous
			// counter instead of adding another.
			tempFilePath =  tempFilePath.substring(0, extensionStart);
			tempFilePath += "_" + count;
			tempFilePath += newTempFilePath.substring(extensionStart);

			count++;
		}
		
		return tempFilePath;
	}
}
