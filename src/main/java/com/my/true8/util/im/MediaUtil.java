/*
 * Plays one audio file at a time through a single shared MediaPlayer.
 */
package com.my.true8.util.im;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音消息的播放，同一时间只播放一条
 */
public class MediaUtil {

    private static MediaUtil instance = new MediaUtil();
    private MediaPlayer player;

    public static MediaUtil getInstance() {
        return instance;
    }

    public void play(String path) {
        // Releasing the previous player first cuts off any clip that is still playing.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A path that cannot be read leaves no player behind.
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
