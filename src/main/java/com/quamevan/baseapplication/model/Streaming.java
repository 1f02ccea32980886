/*
 * Holds what is on air and joins the non-empty parts into one line through getFormattedMessage.
 * album and useAlternativeStream are stored but not read here.
 */
package com.quamevan.baseapplication.model;

/**
 * What is on air now.
 */
public class Streaming {

	private String program;
	private String music;
	private String artistName;
	private String album;
	private boolean useAlternativeStream;

	public Streaming() {
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setUseAlternativeStream(boolean useAlternativeStream) {
		this.useAlternativeStream = useAlternativeStream;
	}

	/**
	 * The program, artist and song joined by " - ", leaving out the empty ones. Never null: with
	 * none of them the text is empty.
	 */
	public String getFormattedMessage() {
		String message = "";
		// The order of this array sets the order in the text: program first, then artist, then
		// song.
		String[] parts = {program, artistName, music};
		for (String part : parts) {
			// Blank parts are skipped, so {"Show", null, "Song"} gives "Show - Song" with no
			// doubled separator.
			if (part != null && part.trim().length() > 0) {
				if (message.length() > 0) {
					message += " - ";
				}
				message += part.trim();
			}
		}
		return message;
	}
}
