package com.quamevan.baseapplication.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Robolectric run Android's own TabHost and TabSpec, as a device does: Robolectric's default
 * shadows of them keep the tab indicators out of the tab row. Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
