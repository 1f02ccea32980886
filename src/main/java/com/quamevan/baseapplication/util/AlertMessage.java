/*
 * Static helper that builds and shows an AlertDialog in one call. It returns nothing, so the
 * caller cannot dismiss the dialog later.
 */
package com.quamevan.baseapplication.util;

import android.app.AlertDialog;
import android.content.Context;

public class AlertMessage {

	/**
	 * Shows a dialog with the title, the message and an OK button that closes it. The context
	 * must be an Activity.
	 */
	public static void showAlertMessage(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener is enough, because AlertDialog buttons dismiss the dialog after any
		// click.
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
