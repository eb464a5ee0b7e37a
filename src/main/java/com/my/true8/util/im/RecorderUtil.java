/*
 * Records microphone audio to a timestamped AMR file. startRecording and stopRecording are called
 * as a pair, after which the file path and the duration in whole seconds can be read.
 */
package com.my.true8.util.im;

import android.media.MediaRecorder;
import android.os.Environment;

/**
 * 录制语音消息
 */
public class RecorderUtil {

    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/true8/";

    private String filePath;
    private MediaRecorder recorder;
    private long startTime;
    private long timeInterval;

    public void startRecording() {
        // Creates the folder if needed and leaves an existing one as it is.
        new java.io.File(PATH).mkdirs();
        filePath = PATH + "voice_" + System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The clock starts even if prepare or start failed, so stopRecording still computes a
        // duration.
        startTime = System.currentTimeMillis();
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Integer division truncates, so 2999 ms reports 2 seconds and anything under one second
        // reports 0.
        timeInterval = (System.currentTimeMillis() - startTime) / 1000;
    }

    /** 录音时长，单位秒 */
    public long getTimeInterval() {
        return timeInterval;
    }

    public String getFilePath() {
        return filePath;
    }
}
