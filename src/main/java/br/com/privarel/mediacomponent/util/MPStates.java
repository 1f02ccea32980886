/*
 * Lists the playback states a media player can be in.
 */
package br.com.privarel.mediacomponent.util;

public enum MPStates {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, END;
}
