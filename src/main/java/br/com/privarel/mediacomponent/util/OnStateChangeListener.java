/*
 * Callback that receives media player state changes and text updates.
 */
package br.com.privarel.mediacomponent.util;

public interface OnStateChangeListener {
    public void newState(MPStates state);

    public void setText(String text);
}
