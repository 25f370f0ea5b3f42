/*
 * Stand-in for com.sun.media.jai.codec.SeekableStream of Java Advanced Imaging (JAI), which Maven
 * Central does not serve. Only what the project and the other JAI stand-ins use.
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

/**
 * An input stream holding encoded image data, handed to the JAI stand-in's decoding operations.
 */
public abstract class SeekableStream extends InputStream {

	/**
	 * Unlike JAI's class, this declares no seek or readFully.
	 */
	protected SeekableStream() {
	}
}
