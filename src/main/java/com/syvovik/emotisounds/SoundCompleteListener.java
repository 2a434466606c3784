package com.syvovik.emotisounds;

import android.media.MediaPlayer;

/**
 * Chains playback, so the head of the queue must be the sound that just finished.
 */
public class SoundCompleteListener implements MediaPlayer.OnCompletionListener {
	private SoundList sounds;

	public SoundCompleteListener(SoundList s) {
		this.sounds = s;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Drop the finished sound and continue with the rest of the queue
		sounds.remove(0);
		sounds.playMultipleSounds();
	}

}
