/*
 * Serializable bean for one weekly show, so it can be passed in a Bundle; every field is set
 * through a setter.
 */
package com.quamevan.baseapplication.model;

import java.io.Serializable;

/**
 * One show of the weekly schedule. ativo stays null until the local copy sets it.
 */
public class Programming implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Weekday and hour are kept as the text received, not parsed.
	 */
	private String weekday;
	private String hour;
	private String title;
	private String sinopse;
	private String emissora;
	/**
	 * A boxed Boolean, so it has three values: null when never set, then true or false.
	 */
	private Boolean ativo;

	public Programming() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinopse() {
		return sinopse;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public String getEmissora() {
		return emissora;
	}

	public void setEmissora(String emissora) {
		this.emissora = emissora;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
}
