/*
 * Holds one playlist entry. getMusicaFormatted and getInterpreteFormatted percent-encode the song
 * and the artist with Uri.encode so that they can be placed in a URL, and they pass null through
 * unchanged.
 */
package com.quamevan.baseapplication.model;

import android.net.Uri;

/**
 * One played song. The formatted getters give the artist and song URL-encoded, for the album
 * image lookup.
 */
public class PlayList {

	/**
	 * A boxed Integer so a missing id stays null; it has only a setter here.
	 */
	private Integer id;
	private String musica;
	private String interprete;
	private String album;
	private String hora;
	private String thumb;

	public PlayList() {
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMusica() {
		return musica;
	}

	public void setMusica(String musica) {
		this.musica = musica;
	}

	public String getInterprete() {
		return interprete;
	}

	public void setInterprete(String interprete) {
		this.interprete = interprete;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Null when there is no song name.
	 */
	public String getMusicaFormatted() {
		// Uri.encode escapes spaces and reserved characters, e.g. "Blue Moon" becomes
		// "Blue%20Moon".
		return musica != null ? Uri.encode(musica) : null;
	}

	/**
	 * Null when there is no artist.
	 */
	public String getInterpreteFormatted() {
		return interprete != null ? Uri.encode(interprete) : null;
	}
}
