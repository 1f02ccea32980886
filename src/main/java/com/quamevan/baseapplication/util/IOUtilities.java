/*
 * Static helper that closes any Closeable quietly, so it can sit in a finally block without
 * throwing.
 */
package com.quamevan.baseapplication.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

	/**
	 * Closes the stream, ignoring null and any error on closing.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
