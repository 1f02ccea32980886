/*
 * An Android MediaPlayer subclass that records each lifecycle call as an MPStates value and
 * reports every state change to an optional listener. Callers can then ask isStarted or isPaused
 * instead of tracking the state themselves. A data source moves it from IDLE to INITIALIZED, or to
 * ERROR if the call throws, and an error code is kept separately.
 */
package br.com.privarel.mediacomponent;

import android.media.MediaPlayer;
import android.util.Log;

import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

import java.io.IOException;

public class MediaPlayerWithState extends MediaPlayer {
    /**
     * Integer.MIN_VALUE serves as the unknown-error code matched in the manager's error switch.
     */
    public static final int UNKNOWN_ERROR = Integer.MIN_VALUE;
    public static final int LOST_CONNECTION = 6681;

    private MPStates mState;
    private int mErrorReason;
    private OnStateChangeListener mListener;

    /**
     * The state is IDLE from construction, before any listener can be attached, so no one is
     * notified of it.
     */
    public MediaPlayerWithState() {
        setState(MPStates.IDLE);

    }

    public void setDataSource(String url) {
        try {
            super.setDataSource(url);
            setState(MPStates.INITIALIZED);
        } catch (Exception e) {
            setState(MPStates.ERROR);
            Log.e("MediaPlayerWithStatus", "SetDataSource failed. Error: " + e.getMessage());
        }
    }

    public void reset() {

        // After release, the state is END and reset does nothing; the underlying reset is never
        // called on a released player.
        if (mState.equals(MPStates.END)) {
            return;
        } else {
            super.reset();
            // Assigns the field directly, bypassing setState, so the listener is not told of this
            // return to IDLE.
            mState = MPStates.IDLE;
        }
    }

    public void start() {
        // Each wrapper sets the state only after the super call returns, so a throwing call leaves
        // the old state.
        super.start();
        setState(MPStates.STARTED);
    }

    public void pause() {
        super.pause();
        setState(MPStates.PAUSED);
    }

    public void stop() {
        super.stop();
        setState(MPStates.STOPPED);
    }

    public void release() {
        super.release();
        setState(MPStates.END);
    }

    public void prepare() throws IOException, IllegalStateException {
        super.prepare();
        setState(MPStates.PREPARED);
    }

    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        setState(MPStates.PREPARING);

    }

    public MPStates getState() {
        return mState;
    }


    public void setState(MPStates state) {
        mState = state;
        if (mListener != null) {
            // The listener receives the state's text first, then the state value itself.
            mListener.setText(mState.toString());
            mListener.newState(mState);
        }

    }

    public int getErrorReason() {
        return mErrorReason;
    }

    public void setErrorReason(int reason) {
        mErrorReason = reason;
    }

    public boolean isInitialized() {
        return mState == MPStates.INITIALIZED;
    }

    public boolean isIdle() {
        return mState == MPStates.IDLE;
    }

    public boolean isStopped() {
        return mState == MPStates.STOPPED;
    }

    public boolean isStarted() {
        return mState == MPStates.STARTED;
    }

    public boolean isPaused() {
        return mState == MPStates.PAUSED;
    }

    public boolean isPrepared() {
        return mState == MPStates.PREPARED;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }
}
