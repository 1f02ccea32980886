/*
 * Callbacks the media service sends to its client for the live and on-demand players:
 * initializing, started, stopped and state changes.
 */
package br.com.privarel.mediacomponent.interfaces;

import br.com.privarel.mediacomponent.util.MPStates;

public interface IMediaComponentService {
    void livePlayerInitializing();

    void livePlayerStarted();

    void livePlayerStopped();

    void onDemandPlayerInitializing();

    void onDemandPlayerStarted();

    void onDemandPlayerStopped();

    void livePlayerStateChanged(MPStates state);

    void onDemandPlayerStateChanged(MPStates state);
}
