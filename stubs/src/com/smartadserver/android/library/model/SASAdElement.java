// Stand-in for the SmartAdServer SDK: the loaded ad handed to AdResponseHandler; never made here,
// since no ad loads. It is not the real library.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
