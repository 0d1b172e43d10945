/*
 * Owns one pool of five streams with game audio usage.
 */
package org.anddev.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Small replacement for AndEngine's SoundManager (no registry serves AndEngine): owns the
 * SoundPool that the sounds made by SoundFactory load into and play from.
 */
public class SoundManager {
	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	final SoundPool mSoundPool;

	public SoundManager() {
		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(MAX_SIMULTANEOUS_STREAMS)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	public void releaseAll() {
		mSoundPool.release();
	}
}
