/*
 * Wraps the Vitamio player so that each lifecycle call first runs the library method and then
 * records the resulting state through setState. setState also pushes the state's text and value to
 * the registered listener. The state is read back through getState and the is* checks, and the
 * error reason is a separate int that only its setter changes. Because each override calls super
 * before setState, a library call that throws leaves the recorded state as it was, except in
 * setDataSource, which catches the failure.
 */
package br.com.privarel.mediacomponent;

import android.content.Context;
import android.util.Log;

import br.com.privarel.mediacomponent.util.MPStates;
import br.com.privarel.mediacomponent.util.OnStateChangeListener;

import io.vov.vitamio.MediaPlayer;

/**
 * The live-stream twin of MediaPlayerWithState: a Vitamio MediaPlayer that records its own
 * lifecycle state and reports every setState to an optional listener.
 */
public class MediaPlayerWithStateLive extends MediaPlayer {

    /**
     * Set to IDLE in the constructor, so reset can call equals on it without a null check.
     */
    private MPStates mState;
    /**
     * Zero until setErrorReason is called, and no method in this class sets it.
     */
    private int mErrorReason;
    private OnStateChangeListener mListener;

    public MediaPlayerWithStateLive(Context context) {
        super(context);
        // This goes through setState, but mListener is still null at this point, so no listener
        // hears this IDLE.
        setState(MPStates.IDLE);
    }

    /**
     * Failures are not thrown. They surface as the ERROR state instead.
     */
    public void setDataSource(String url) {
        try {
            super.setDataSource(url);
            setState(MPStates.INITIALIZED);
        } catch (Exception e) {
            setState(MPStates.ERROR);
            Log.e("MediaPlayerWithStateLive", "SetDataSource failed. Error: " + e.getMessage());
        }
    }

    /**
     * END stays final. IDLE is assigned directly, so the listener is not told.
     */
    public void reset() {
        if (mState.equals(MPStates.END)) {
            return;
        } else {
            super.reset();
            mState = MPStates.IDLE;
        }
    }

    public void start() {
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

    /**
     * PREPARING is recorded only after the call returns. No method here records PREPARED, the
     * state isPrepared checks, so it can only arrive through setState called from outside.
     */
    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        setState(MPStates.PREPARING);
    }

    public MPStates getState() {
        return mState;
    }

    /**
     * Every transition goes through here so the listener sees both the text and the state value.
     */
    public void setState(MPStates state) {
        // The field is written before the listener is told, so a listener that calls getState sees
        // the new state.
        mState = state;
        if (mListener != null) {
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
