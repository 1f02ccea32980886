package com.quamevan.baseapplication.host;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Lets Robolectric run Android's own AbsSpinner (the playlist's Gallery), as a device does:
 * Robolectric's default shadow reports a setSelection to the listener at once with the position
 * as given, where a device first keeps it within the adapter's items on the next layout. Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView {
}
