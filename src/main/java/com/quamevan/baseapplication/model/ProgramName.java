/*
 * Bare holder for one schedule slot; its fields are public and read directly.
 */
package com.quamevan.baseapplication.model;

/**
 * One programme of the live schedule; times are minutes since midnight.
 */
public class ProgramName {

	public String name;
	public int startTime;
	public int endTime;
}
