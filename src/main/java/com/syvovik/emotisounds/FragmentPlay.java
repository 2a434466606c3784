/*
 * Shows the received message with a play button and, on tap, plays the sounds whose keywords
 * appear in Emotisounds.emotisounds. onCreate takes the shared Emotisounds.soundList, or builds a
 * local list if it is null. onClick matches each keyword against that list and hands the matches
 * to a fresh SoundList's playMultipleSounds.
 */
package com.syvovik.emotisounds;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class FragmentPlay extends SherlockFragment implements
	View.OnClickListener {
	private SoundList soundList;
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fallback list is kept only in this fragment and is not stored back into
		// Emotisounds.soundList, which stays null for other screens.
		soundList = Emotisounds.soundList;
		if (soundList == null) {
			soundList = new SoundList();
			soundList.initSounds(getActivity());
			soundList.addSounds();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_play, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// contentView was set in onCreateView, which runs before this callback.
		ImageButton playButton = (ImageButton) contentView
				.findViewById(R.id.fragment_play);
		TextView message = (TextView) contentView
				.findViewById(R.id.fragment_message);
		message.setText(Emotisounds.message);
		playButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Queue the sounds matching the received keywords, in message order
		SoundList soundsToPlay = new SoundList();
		soundsToPlay.initSounds(getActivity());
		// The outer loop over keywords sets the play order. For keywords {"a", "b"}, the sound for
		// "a" is queued first, and a keyword that repeats queues its sound again. Matching uses
		// getPlayText and a case-sensitive equals, so a renamed sound answers only to its custom
		// keyword.
		for (int i = 0; i < Emotisounds.emotisounds.length; i++) {
			for (Sound s : soundList) {
				if (s.getPlayText().equals(Emotisounds.emotisounds[i])) {
					soundsToPlay.add(s);
				}
			}
		}
		soundsToPlay.setStreamVolume(AudioManager.STREAM_MUSIC);
		soundsToPlay.playMultipleSounds();
	}
}
