/*
 * Holds one sound's keyword, enabled flag and source: either a resource id with a sound id, or a
 * file path. An optional custom keyword overrides the original playText. getPlayText and toString
 * return the custom keyword when it is set, while compareTo and the preference keys use the
 * original playText. The enabled and built-in flags are written straight to the SharedPreferences
 * passed in.
 */
package com.syvovik.emotisounds;

import android.content.SharedPreferences;

public class Sound implements Comparable<Sound> {
	private String display;
	private int file;
	private String path;
	public String playText;
	private boolean enabled;
	private boolean customKeyword;
	private String custKeyword;
	public int type;
	private int sound;

	public static int BUILT_IN = 0;
	public static int REPLACED = 1;
	public static int CUSTOM = 2;

	public Sound(int file, String play, int sound, boolean enabled, int type) {
		this.file = file;
		this.playText = play;
		this.sound = sound;
		this.enabled = enabled;
		this.type = type;
		this.customKeyword = false;
	}

	public Sound(String playText, boolean enabled, String path, int type) {
		this.file = 0;
		this.playText = playText;
		this.sound = 0;
		this.enabled = enabled;
		this.path = path;
		this.type = type;
		this.customKeyword = false;
	}

	/**
	 * This constructor leaves customKeyword false, so getPlayText still returns play until
	 * setCustomKeyword is called.
	 */
	public Sound(String play, String customKeyword) {
		this.playText = play;
		this.custKeyword = customKeyword;
	}

	public String getCustomKeyword() {
		return custKeyword;
	}

	/**
	 * Null clears the override, and any non-null string, even an empty one, makes it active.
	 */
	public void setCustomKeyword(String keyword) {
		this.custKeyword = keyword;
		this.customKeyword = (keyword != null);
	}

	public String getDisplay() {
		return display;
	}

	public String getPlayText() {
		return customKeyword ? custKeyword : playText;
	}

	public int getResource() {
		return file;
	}

	public int getSound() {
		return sound;
	}

	@Override
	public int compareTo(Sound another) {
		// Compares the original keywords and clamps the result to -1, 0 or 1.
		int result = this.playText.compareTo(another.playText);
		if (result < 0)
			return -1;
		else if (result > 0)
			return 1;
		else
			return 0;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean n, SharedPreferences prefs) {
		SharedPreferences.Editor p = prefs.edit();
		// The flag is stored under the original playText, so it survives a rename.
		p.putBoolean(playText, n);
		p.commit();
		this.enabled = n;
	}

	public boolean getBuiltIn() {
		return type == BUILT_IN;
	}

	public String getPath() {
		return path;
	}

	public void setBuiltIn(boolean n, SharedPreferences prefs) {
		SharedPreferences.Editor p = prefs.edit();
		// The key is playText followed by "builtin". Only the preference is written, and type
		// stays unchanged.
		p.putBoolean(playText + "builtin", n);
		p.commit();
	}

	@Override
	public String toString() {
		return (customKeyword && custKeyword != null) ? custKeyword : playText;
	}

	public boolean isCustomKeyword() {
		return customKeyword;
	}
}
