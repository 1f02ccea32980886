package com.quamevan.baseapplication.util;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ViatiomioMediaPlayerLibraryNotLoadedException extends Exception {

	public ViatiomioMediaPlayerLibraryNotLoadedException() {
		super();
	}
	
	public ViatiomioMediaPlayerLibraryNotLoadedException(String message) {
		super(message);
	}
}
