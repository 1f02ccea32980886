/*
 * Multiplies sizes by one process-wide factor, which stays 1.0 until init is called. roundScale
 * truncates toward zero, so a factor of 1.5 applied to 3 gives 4.5, returned as 4.
 */
package com.quamevan.baseapplication.util;

public class Scaler {

	private static float scaleFactor = 1.0f;
	
	private Scaler(){
		
	}
	
	public static void init(float _scaleFactor){
		scaleFactor = _scaleFactor;
	}
	
	public static float scale(float value){
		return scaleFactor * value;
	}
	
	public static float scale(int value){
		return (float)value * scaleFactor;
	}
	
	public static int roundScale(float value){
		return (int)(scaleFactor * value);
	}
	
	public static int roundScale(int value){
		return (int)((float)value * scaleFactor);
	}
}
