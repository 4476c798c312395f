package com.dorlezo.notepad.ui.notes.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio file, given as a "file://" uri or a path. The player is freed when playback
 * ends or stop is called.
 */
public class AudioPlayer {

    private final String mUri;
    private final MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer mPlayer;

    public AudioPlayer(String uri, MediaPlayer.OnCompletionListener completionListener) {
        mUri = uri;
        mCompletionListener = completionListener;
    }

    /**
     * Errors while opening the file are printed, the player is freed and nothing plays.
     */
    public void play() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                mCompletionListener.onCompletion(mp);
            }
        });
        try {
            mPlayer.setDataSource(mUri);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            stop();
        }
    }

    public void stop() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
        mPlayer = null;
    }
}
