// Stand-in for the Fabric SDK: the base type of the kits handed to Fabric.with; it is not the
// real library.
package io.fabric.sdk.android;

public abstract class Kit {
}
