/*
 * Converts capabilities to and from text as space-separated tokens, one per raw byte, each
 * formatted and parsed by ByteStringConverter.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.commons.converter.ByteStringConverter;
import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;

public class DdcciCapabilitiesConverter implements StringConverter<DdcciCapabilities> {
	private static final String DELIMITER = " ";

	private static final long serialVersionUID = 1L;

	@Override
	public String convertToString(DdcciCapabilities object) throws ConversionException {
		StringBuilder sb = new StringBuilder();
		byte[] val;

		// Every byte is followed by a space, so two bytes give two tokens and a trailing space; a
		// null object or null raw data throws NullPointerException.
		int len = (val = object.getRawData()).length;

		for (int i = 0; i < len; i++) {
			byte b = val[i];
			sb.append(ByteStringConverter.instance().convertToString(Byte.valueOf(b)));
			sb.append(DELIMITER);
		}

		return sb.toString();
	}

	@Override
	public DdcciCapabilities createFromString(String string) throws ConversionException {
		// String.split drops trailing empty tokens, so the trailing space written by
		// convertToString adds no extra byte.
		String[] split = string.split(DELIMITER);
		byte[] capabilities = new byte[split.length];
		int cnt = 0;

		String[] parts = split;
		int length = split.length;

		for (int i = 0; i < length; i++) {
			String s = parts[i];
			capabilities[cnt++] = ByteStringConverter.instance().createFromString(s).byteValue();
		}

		return new DdcciCapabilities(capabilities);
	}

}
