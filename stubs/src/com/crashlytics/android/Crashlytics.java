// Stand-in for the Crashlytics SDK: a kit to hand to Fabric.with, doing nothing; it is not the
// real library and reports no crashes.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
