/*
 * Loads base path plus asset path into the manager's pool, then closes the descriptor.
 */
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Small replacement for AndEngine's SoundFactory (no registry serves AndEngine): loads a sound
 * file from the app's assets, under the base path, into a SoundManager's SoundPool.
 */
public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String assetBasePath) {
		sAssetBasePath = assetBasePath;
	}

	public static Sound createSoundFromAsset(SoundManager soundManager, Context context,
			String assetPath) throws IOException {
		AssetFileDescriptor descriptor = context.getAssets().openFd(sAssetBasePath + assetPath);
		try {
			return new Sound(soundManager, soundManager.mSoundPool.load(descriptor, 1), assetPath);
		} finally {
			descriptor.close();
		}
	}
}
