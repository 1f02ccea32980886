/*
 * Serializable bean for one event, carried inside EventoDate's list; each field is null until it
 * is set.
 */
package com.quamevan.baseapplication.model;

import java.io.Serializable;

/**
 * One event. data holds its date as EventoDate.getDateFormatted gives it.
 */
public class Evento implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Written only through setHoraInicio; no getter reads it back here.
	 */
	private String horaInicio;
	private String data;
	private String detalhe;

	public Evento() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDetalhe() {
		return detalhe;
	}

	public void setDetalhe(String detalhe) {
		this.detalhe = detalhe;
	}
}
