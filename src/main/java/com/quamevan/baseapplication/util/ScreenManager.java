/*
 * Keeps a static map of fragments by tag and swaps the chosen one into the tab content container
 * with no transition. It also records the last fragment shown and whether the switch came from the
 * calendar. Because all of this state is static, every ScreenManager object works on the same map
 * and flags.
 */
package com.quamevan.baseapplication.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public class ScreenManager {

	private static boolean fromCalendar;
	
	private static ScreenManager instance;
	
	private static HashMap<String, Fragment> availableFragments;
	
	private static Fragment lastFragment;
	
	private ScreenManager() {
		
	}
	
	public void addFragmentAvailable(String tag, Fragment fragment) {
		if(availableFragments == null) {
			availableFragments = new HashMap<String, Fragment>();
		}
		availableFragments.put(tag, fragment);
		
	}
	
	/**
	 * The tag must already be registered through addFragmentAvailable. The calendar flag is reset
	 * on every call and is set only from the "CALENDAR" entry of args.
	 */
	public void showFragment(FragmentTransaction frag, String tag, Bundle args) {
		frag.setTransition(FragmentTransaction.TRANSIT_NONE);
		Fragment fragment = availableFragments.get(tag);
		lastFragment = fragment;
		fromCalendar = false;
		
		if(args != null) {
			fromCalendar = args.getBoolean("CALENDAR");
			// A fragment that already holds a non-empty Bundle gets that same Bundle cleared and
			// refilled, rather than replaced by args.
			if(fragment.getArguments() == null || fragment.getArguments().isEmpty()) {
				fragment.setArguments(args);
			} else {
				fragment.getArguments().clear();
				fragment.getArguments().putAll(args);
			}
		}
		frag.replace(android.R.id.tabcontent, fragment);
		
		// Committing consumes the transaction, so each call needs a fresh one from the fragment
		// manager.
		frag.commit();
	}
	
	public static ScreenManager getInstance() {
		return (instance!= null ? instance : new ScreenManager());
	}
	
	public static boolean isFromCalendar() {
		return fromCalendar;
	}
	
	public static void setFromCalendar(boolean fromCalendar) {
		ScreenManager.fromCalendar = fromCalendar;
	}
	
	public static Fragment getLastFragment() {
		// While the calendar flag is set, the fragment registered under "CALENDAR" is returned
		// instead of the one shown last.
		return fromCalendar ? availableFragments.get("CALENDAR") : lastFragment;
	}
}
