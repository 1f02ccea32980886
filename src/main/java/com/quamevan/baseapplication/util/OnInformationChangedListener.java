/*
 * Single-method callback interface: implementers receive the current Streaming object to show.
 */
package com.quamevan.baseapplication.util;

import com.quamevan.baseapplication.model.Streaming;

/**
 * Told what is on air whenever the on-air text changes.
 */
public interface OnInformationChangedListener {

	void setStreaming(Streaming streaming);
}
