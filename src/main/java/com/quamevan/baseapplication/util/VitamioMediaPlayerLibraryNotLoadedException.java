/*
 * Exception type signalling that the Vitamio player library is not loaded; it adds nothing beyond
 * the two standard constructors.
 */
package com.quamevan.baseapplication.util;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class VitamioMediaPlayerLibraryNotLoadedException extends Exception {

	public VitamioMediaPlayerLibraryNotLoadedException() {
		super();
	}
	
	public VitamioMediaPlayerLibraryNotLoadedException(String message) {
		super(message);
	}
}
