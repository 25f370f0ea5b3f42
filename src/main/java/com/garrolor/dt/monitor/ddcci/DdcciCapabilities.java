/*
 * Parses a raw DDC/CI capabilities string into a lookup of advertised VCP codes. The bytes are
 * decoded as UTF-8 on the first lookup, the text inside vcp( ... ) is scanned into a map keyed by
 * code, and the map is cached for later lookups. A code that is not listed yields properties
 * marked unavailable, with zero code, minimum and maximum.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.HashMap;
import java.util.Map;

public class DdcciCapabilities {
	private final byte[] rawData;
	private Map<Integer, VcpCommand> vcpCommandMap;

	public DdcciCapabilities(byte[] capabilities) {
		rawData = capabilities;
	}

	/**
	 * True for any non-null, non-empty array; it does not check that the text parses.
	 */
	public final boolean isValid() {
		if (getRawData() != null && getRawData().length > 0)
			return true;
		else
			return false;
	}

	public CapabilityProperties getCapabilityProperties(int vcpCode) throws ResourceException {
		long data[] = new long[3];
		VcpCommand vcpCommand;
		try {
			// Parsing runs here on first use; a ResourceException from it propagates and leaves
			// the map unset, so the next lookup parses again.
			vcpCommand = getVcpCommandMap().get(vcpCode);
			if (vcpCommand != null)
				return new CapabilityProperties(true, vcpCommand.getVcpCode().intValue(),
						vcpCommand.getMinimum() != null ? vcpCommand.getMinimum().longValue() : 0L,
						vcpCommand.getMaximum() != null ? vcpCommand.getMaximum().longValue() : 0L);
		} catch (CloneNotSupportedException _ex) {
			return new CapabilityProperties(false, data);
		}
		return new CapabilityProperties(false, data);
	}

	private Map<Integer, VcpCommand> getVcpCommandMap() throws CloneNotSupportedException, ResourceException {
		if (vcpCommandMap == null)
			vcpCommandMap = parseRawData();
		return vcpCommandMap;
	}

	/**
	 * A repeated code replaces the earlier entry; null commands or codes are ignored.
	 */
	private void addVcpCommand(VcpCommand vcpCommand, Map<Integer, VcpCommand> vcpMap) {
		if (vcpCommand == null)
			return;
		if (vcpCommand.getVcpCode() == null)
			return;
		vcpMap.put(vcpCommand.getVcpCode(), vcpCommand);
	}

	private Map<Integer, VcpCommand> parseRawData() throws ResourceException {
		Map<Integer, VcpCommand> resultMap = new HashMap<Integer, VcpCommand>();
		String capabilityString = null;
		try {
			capabilityString = new String(rawData, "UTF-8");
		} catch (Exception e1) {
			throw new ResourceException("failed to read capabilities string");
		}
		// Parsing fails when there is no vcp( section, or when neither )mswhql nor )mccs_ver is
		// found; when both are found, the earlier one ends the section.
		int vcpBeginPoint = capabilityString.indexOf("vcp(");
		if (vcpBeginPoint != -1) {
			int mswhqlPoint = capabilityString.indexOf(")mswhql");
			int mccsPoint = capabilityString.indexOf(")mccs_ver");
			int vcpEndPoint = 0;
			if (mswhqlPoint != -1 && mccsPoint != -1)
				vcpEndPoint = mswhqlPoint >= mccsPoint ? mccsPoint : mswhqlPoint;
			else if (mswhqlPoint != -1 && mccsPoint == -1)
				vcpEndPoint = mswhqlPoint;
			else if (mswhqlPoint == -1 && mccsPoint != -1)
				vcpEndPoint = mccsPoint;
			else
				throw new ResourceException("failed to read capabilities string");
			// The closing parenthesis is kept so the last code is flushed by the RIGHT_PARENTHESIS
			// case. For vcp(10 14(05 06) 16)mccs_ver(2.1) the buffer is 10 14(05 06) 16) and the
			// map gets 0x10, 0x14 and 0x16, that is 16, 20 and 22.
			String buf = capabilityString.substring(vcpBeginPoint + 4, vcpEndPoint + 1);
			int state = 0;
			Integer vcpCode = Integer.valueOf(0);
			String tempVcpCode = com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER.ToString();
			for (int i = 0; i < buf.length(); i++) {
				String word = buf.substring(i, i + 1);
				// State 0 collects code characters; state 1 skips a code's value list up to its
				// closing parenthesis, so the values are not stored.
				if (state == 0)
					switch (com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.ToCapabilitiesCharactor(word)) {
					case LEFT_PARENTHESIS:
						try {
							// A code directly followed by its value list is stored before state 1
							// skips the list; if the collected text is not hex, it is dropped and
							// the state stays 0.
							vcpCode = Integer.valueOf(Integer.parseInt(tempVcpCode, 16));
							addVcpCommand(new VcpCommand(vcpCode), resultMap);
							tempVcpCode = com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER.ToString();
							state = 1;
						} catch (NumberFormatException _ex) {
							tempVcpCode = com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER.ToString();
						}
						break;

					case SPACE:
					case RIGHT_PARENTHESIS:
						// The collected text still holds the reset marker after a separator or a
						// value list, so consecutive separators add nothing.
						if (tempVcpCode != com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER
								.ToString())
							try {
								vcpCode = Integer.valueOf(Integer.parseInt(tempVcpCode, 16));
								addVcpCommand(new VcpCommand(vcpCode), resultMap);
								tempVcpCode = com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER
										.ToString();
							} catch (NumberFormatException _ex) {
								tempVcpCode = com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.OTHER
										.ToString();
							}
						break;

					case OTHER:
						tempVcpCode = (new StringBuilder(String.valueOf(tempVcpCode))).append(word).toString();
						break;
					}
				else if (state == 1)
					switch (com.garrolor.dt.monitor.ddcci.DdcciCapabilities.CapabilitiesCharacter.ToCapabilitiesCharactor(word)) {
					case RIGHT_PARENTHESIS:
						state = 0;
						break;
					}
			}
		} else {
			throw new ResourceException("failed to read capabilities string");
		}
		return resultMap;
	}

	public byte[] getRawData() {
		return rawData;
	}

	enum CapabilitiesCharacter {
		SPACE(" "), LEFT_PARENTHESIS("("), RIGHT_PARENTHESIS(")"), OTHER("");

		private final String charactor;

		private CapabilitiesCharacter(String string) {
			charactor = string;
		}

		private String ToString() {
			return charactor;
		}

		/**
		 * Any character other than a space or parenthesis, including each hex digit, maps to
		 * OTHER.
		 */
		public static CapabilitiesCharacter ToCapabilitiesCharactor(String word) {
			CapabilitiesCharacter returnValue = null;
			for (CapabilitiesCharacter capabilitiesCharacter : values())
				if (capabilitiesCharacter.ToString().equals(word)) {
					returnValue = capabilitiesCharacter;
					break;
				}

			return returnValue != null ? returnValue : OTHER;
		}
	}

	private class VcpCommand implements Cloneable {
		private Long maximum;
		private Long minimum;
		private Integer vcpCode;

		private VcpCommand() {
		}

		private VcpCommand(Integer vcpCode) {
			this.vcpCode = vcpCode;
		}

		public final Long getMaximum() {
			return maximum;
		}

		public final Long getMinimum() {
			return minimum;
		}

		public final Integer getVcpCode() {
			return vcpCode;
		}
	}
}
