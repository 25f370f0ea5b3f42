package com.garrolor.radics5.egdBackupRestoreData;

/**
 * A checked exception carrying a Reason, so callers can tell an execution error, user cancel or
 * file access problem apart without parsing the message.
 */
public class BackupRestoreException extends Exception {

	public enum Reason {
		ERROR_EXECUTE, ERROR_UNKNOWN, USERCANCEL, FILE_ACCESS
	}

	// Serial version UID
	private static final long serialVersionUID = 1L;
	// Fields
	private Reason reason;

	/**
	 * Constructs a new backup/restore exception with null as its detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to {@link #initCause}.
	 */
	public BackupRestoreException(final Reason reason) {
		super();
		// reason is stored as given, even if null, and getReason returns it unchanged.
		this.reason = reason;
	}

	/**
	 * Constructs a new backup/restore exception with the specified detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to {@link #initCause}.
	 */
	public BackupRestoreException(final Reason reason, final String message) {
		super(message);
		this.reason = reason;
	}	

	/**
	 * Constructs a new backup/restore exception with the specified cause.
	 */
	public BackupRestoreException(final Reason reason, final Throwable cause) {
		super(cause);
		this.reason = reason;
	}

	/**
	 * Constructs a new backup/restore exception with the specified detail message and cause.
	 */
	public BackupRestoreException(final Reason reason, final String message, final Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}
	
	public Reason getReason() {
		return reason;
	}
}
