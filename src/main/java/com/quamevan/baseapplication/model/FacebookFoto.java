/*
 * Bare data holder for one photo; only its public id field is kept.
 */
package com.quamevan.baseapplication.model;

/**
 * One Facebook photo, read through its fields.
 */
public class FacebookFoto {

	public String id;
}
