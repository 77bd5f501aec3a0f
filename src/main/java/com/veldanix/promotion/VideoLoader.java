/*
 * Prepares a looping MediaPlayer for a video URL asynchronously and reports one outcome to its
 * Listener: prepared, error or timed out. A CountDownTimer started alongside preparation races the
 * player callbacks. videoState records which side settled first, so the timer does nothing once
 * preparation has ended. The newest instance sits in a static field so other code can reach the
 * prepared player, and release() tears down the player and timer and clears that field.
 */
package com.veldanix.promotion;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class VideoLoader implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    static final String TAG = VideoLoader.class.getSimpleName();

    private String url;
    private MediaPlayer player;
    private final long timeout;
    private long timeStamp;
    private CountDownTimer timer;
    /**
     * Overwritten by every constructor and cleared by release(), so it tracks only the most recent
     * loader.
     */
    private static VideoLoader currentInstance;
    Listener listener;
    /**
     * 0 while preparing, 1 when prepared, 2 on error, 3 on timeout.
     */
    int videoState = 0;

    public static VideoLoader getCurrentInstance() {
        return currentInstance;
    }

    public VideoLoader(long timeout, String url) {
        this.timeout = timeout;
        this.url = url;
        currentInstance = this;
    }

    public void start() {
        load(this.url);
    }

    private void load(String url) {
        videoState = 0;

        if (timer != null)
            timer.cancel();

        // Only onFinish after timeout milliseconds matters, since onTick is empty; the timer
        // starts before the player is created, so the whole preparation is covered.
        timer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Acts only while still preparing, so a timer that fires after a prepare or an
                // error is ignored.
                if (videoState == 0) {
                    videoState = 3;
                    Log.e(TAG, "Video prepare timed out");
                    releaseMediaPlayer();
                    if (listener != null)
                        listener.onVideoTimedOut(VideoLoader.this);
                }
            }
        };

        timer.start();

        // A second start() on the same loader drops the earlier player, clearing its callbacks
        // first.
        if (player != null) {
            Log.e(TAG, "Simultaneous load is not supported, will release last MediaPlayer");
            releaseMediaPlayer();
        }

        try {
            //Creates a new MediaPlayer object.
            player = new MediaPlayer();
            player.setLooping(true);

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);

            //Sets the data source (file-path or http/rtsp URL) to use.
            player.setDataSource(url);

            //Prepares the player for playback, asynchronously.
            player.prepareAsync();

            timeStamp = SystemClock.elapsedRealtime();

        } catch (IOException e) {
            e.printStackTrace();
            // A synchronous IOException from setDataSource is reported as error -1, through the
            // same listener method as a player error.
            videoState = 2;
            timer.cancel();
            releaseMediaPlayer();
            if (listener != null)
                listener.onVideoError(this, -1);
        }
    }

    public void release() {
        releaseMediaPlayer();
        if (timer != null)
            timer.cancel();
        currentInstance = null;
        listener = null;
    }


    final void releaseMediaPlayer() {
        if (player != null) {
            // Callbacks are detached before release so a late prepare or error cannot reach this
            // loader.
            player.setOnPreparedListener(null);
            player.setOnErrorListener(null);
            player.setOnBufferingUpdateListener(null);
            player.release();
            player = null;
        }
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "MediaPlayer Error " + what + " " + extra);
        videoState = 2;
        if (timer != null)
            timer.cancel();
        if (listener != null)
            listener.onVideoError(VideoLoader.this, what);
        // The listener is told before the player is released, so it still sees a live player.
        releaseMediaPlayer();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoState = 1;
        if (timer != null)
            timer.cancel();
        if (listener != null)
            listener.onVideoPrepared(VideoLoader.this);
        // After preparation the loader stops listening for errors, so later playback errors do not
        // reach this listener.
        player.setOnErrorListener(null);
        player.setOnPreparedListener(null);
    }

    public interface Listener {
        void onVideoPrepared(VideoLoader videoLoader);

        void onVideoError(VideoLoader videoLoader, int error);

        void onVideoTimedOut(VideoLoader videoLoader);
    }
}
