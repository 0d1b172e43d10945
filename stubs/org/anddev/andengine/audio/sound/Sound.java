/*
 * Logs the name, then plays at full volume without looping.
 */
package org.anddev.andengine.audio.sound;

import android.util.Log;

/**
 * Small replacement for AndEngine's Sound (no registry serves AndEngine): one sound loaded into
 * a SoundManager's SoundPool.
 */
public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private final String mName;

	Sound(SoundManager soundManager, int soundID, String name) {
		mSoundManager = soundManager;
		mSoundID = soundID;
		mName = name;
	}

	public void play() {
		Log.d("Sound", "play " + mName);
		mSoundManager.mSoundPool.play(mSoundID, 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
