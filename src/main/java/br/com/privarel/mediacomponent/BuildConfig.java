package br.com.privarel.mediacomponent;

/**
 * Automatically generated build configuration.
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "br.com.privarel.mediacomponent";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "cbn";
	public static final boolean DEBUG = false;
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0";
}
