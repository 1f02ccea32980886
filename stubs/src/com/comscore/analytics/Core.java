// Stand-in for the comScore SDK: the object comScore.getCore() returns, with the one member this
// app calls; it is not the real library and does nothing.
package com.comscore.analytics;

public class Core {

	public void setCurrentActivityName(String name) {
	}
}
