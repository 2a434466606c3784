/*
 * Test helper that gives every created media player the same media info and records each player's
 * shadow in creation order. Record setup must run before the code under test creates players. The
 * query methods then read the recorded shadows: which data sources got past the prepared state,
 * whether all players for a resource reached END, and the last player's volume.
 */
package com.syvovik.emotisounds;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the device's audio: every sound lasts 100 ms, and the sounds that are started are
 * recorded in order.
 */
final class PlayedSounds {
	/**
	 * Static, so a new `record()` call has to clear it, or players from earlier tests would show
	 * up.
	 */
	private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	static void record() {
		players.clear();
		// Every source gets the same info, so every sound is 100 ms long and nothing is loaded
		// from real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The sounds started so far, as their raw resource data sources. */
	static List<DataSource> started() {
		List<DataSource> sources = new ArrayList<DataSource>();
		for (ShadowMediaPlayer p : players) {
			// Counts a player only if it has a source and has left PREPARED. A player that was
			// prepared but never started is left out.
			if (p.getDataSource() != null && p.getState() != ShadowMediaPlayer.State.PREPARED) {
				sources.add(p.getDataSource());
			}
		}
		return sources;
	}

	static float lastVolume() {
		// Reads only the most recently created player, so call it right after the sound of
		// interest was created; with no players it throws.
		return players.get(players.size() - 1).getLeftVolume();
	}

	/** Whether every player made for the sound has been released. */
	static boolean released(int rawId) {
		for (ShadowMediaPlayer p : players) {
			// Returns true as well when no player was ever made for the sound.
			if (sound(rawId).equals(p.getDataSource()) && p.getState() != ShadowMediaPlayer.State.END)
				return false;
		}
		return true;
	}

	static DataSource sound(int rawId) {
		// Builds the resource URI the same way the app is expected to load raw sounds, so these
		// sources compare equal to the players' sources.
		return DataSource.toDataSource("android.resource://com.syvovik.emotisounds/" + rawId);
	}
}
