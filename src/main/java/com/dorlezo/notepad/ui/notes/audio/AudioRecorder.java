package com.dorlezo.notepad.ui.notes.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into a 3GP file at the given path, replacing any file there.
 */
public class AudioRecorder {

    private final String mPath;
    private MediaRecorder mRecorder;

    public AudioRecorder(String path) {
        mPath = path;
    }

    public void start() throws IOException {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mPath);
        mRecorder.prepare();
        mRecorder.start();
    }

    /**
     * Finishes the file and frees the recorder. A recorder that never started, or is stopped
     * before any data was written, throws on stop; that is printed and the recorder still freed.
     */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
    }
}
