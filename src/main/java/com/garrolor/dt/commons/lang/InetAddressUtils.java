package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.logging.LogHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class contains static methods for retrieving address / name of local
 * host.
 * 
 * 
 */
public final class InetAddressUtils {
	private static String bufferedHostname;

	private InetAddressUtils() {
	}

	/**
	 * This method returns the address of the local host as IP string.
	 * 
	 * @return String, address of the local host <i>example: 192.168.0.1<i>
	 */
	public static String getLocalHostAddress() {
		try {
			// Not cached: the local host is resolved on every call.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (final UnknownHostException e) {
			LogHelper.warn(InetAddressUtils.class, e,
					"Could not determine hostAddress! Will return '127.0.0.1'.");
			return "127.0.0.1";
		}
	}

	/**
	 * This method returns the name of the local host.
	 * 
	 * @return String, name of the local host
	 */
	public static String getLocalHostName() {
		// Cached only after a successful lookup or a parsed message. The localhost fallback is not
		// stored, so the next call retries.
		if (bufferedHostname == null) {
			try {
				bufferedHostname = InetAddress.getLocalHost().getHostName();
			} catch (final UnknownHostException e) {
				// the exception message may carry the host name after a colon,
				// otherwise fall back to localhost
				final String msg = e.getMessage();

				// The message should be splited by a colon
				final String[] msgWords = msg.split(":");
				// The message is used only if it has exactly one colon and more than one character
				// after it once trimmed. For example, "a: bc" yields "bc".
				if (msgWords.length == 2 && msgWords[1].trim().length() > 1) {
					bufferedHostname = msgWords[1].trim();
					LogHelper.warn(InetAddressUtils.class, e,
							"Asuming hostname is %s", bufferedHostname);
				} else {
					LogHelper
							.warn(InetAddressUtils.class, e,
									"Could not determine hostName! Will return 'localhost'.");
					return "localhost";
				}
			}
		}
		return bufferedHostname;
	}

}
