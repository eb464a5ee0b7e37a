/*
 * Holds process-wide background music and short sound effects, each switched by a flag seeded from
 * the saved mute preference. init must run before any other method, since it stores the Context
 * and builds the MediaPlayer and SoundPool the rest rely on.
 */
package com.my.true8.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.my.true8.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SoundPlayerUtil {

	private static SoundPool soundPool;
	private static MediaPlayer music;
	private static boolean musicSt = true;// 开关状态
	private static boolean soundSt = true;
	private static Map<Integer, Integer> soundMap;
	private static final int[] musicId = new int[] { R.raw.music_bg };
	private static Context context;

	public static void init(Context c) {
		context = c;
		boolean mute = (Boolean) SPUtils.get(context, "mute", false);
		if (mute) {
			musicSt = false;
			soundSt = false;
		} else {
			musicSt = true;
			soundSt = true;
		}
		initMusic();
		initSound();
	}

	private static void initSound() {
		// Up to 10 streams play at once on the music stream; each sound is loaded once and keyed
		// by its raw resource id so playSound can take R.raw ids directly.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap<>();
		soundMap.put(R.raw.music_click, soundPool.load(context, R.raw.music_click, 1));
		soundMap.put(R.raw.music_icon_selected, soundPool.load(context, R.raw.music_icon_selected, 1));
		soundMap.put(R.raw.music_player_selected, soundPool.load(context, R.raw.music_player_selected, 1));
		soundMap.put(R.raw.music_question_show, soundPool.load(context, R.raw.music_question_show, 1));
	}

	private static void initMusic() {
		Random random = new Random();
		// With one entry in musicId the index is always 0.
		int index = random.nextInt(musicId.length);
		music = MediaPlayer.create(context, musicId[index]);
		music.setLooping(true);
	}

	/**
	 * Resource ids not loaded in initSound are ignored.
	 */
	public static void playSound(int resId) {
		if (soundSt) {
			Integer soundId = soundMap.get(resId);
			if (soundId != null) {
				soundPool.play(soundId, 1, 1, 1, 0, 1f);
			}
		}
	}

	/**
	 * 暂停音乐
	 */
	public static void pauseMusic() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	/**
	 * 开启音乐
	 */
	public static void startMusic() {
		if (musicSt) {
			music.start();
		}
	}

	/**
	 * 切换并播放音乐
	 */
	public static void changeAndPlayMusic() {
		if (music != null) {
			// Releasing first frees the old player before initMusic replaces it.
			music.release();
		}
		initMusic();
		startMusic();
	}

	public static boolean isMusicSt() {
		return musicSt;
	}

	/**
	 * Changes only the in-memory flag and the player state; the mute preference that init reads is
	 * not written.
	 */
	public static void setMusicSt(boolean musicSt) {
		SoundPlayerUtil.musicSt = musicSt;
		if (musicSt) {
			music.start();
		} else {
			music.pause();
		}
	}

	public static boolean isSoundSt() {
		return soundSt;
	}

	public static void setSoundSt(boolean soundSt) {
		SoundPlayerUtil.soundSt = soundSt;
	}

}
