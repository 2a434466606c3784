/*
 * Launcher activity that builds the shared sound list once and sets up the tabs. The static
 * `soundList` outlives a single activity instance, and tests set it to null to force a rebuild. A
 * Sounds tab and a Settings tab are always added. A Play tab is added only when the starting
 * intent carries the keyword array. The `TabListener` objects then swap each tab's single fragment
 * in and out of the content area.
 */
package com.syvovik.emotisounds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Launcher activity. Holds the shared sound list and, when opened from the notification, the
 * received message and its keywords.
 */
public class Emotisounds extends SherlockFragmentActivity {
	/**
	 * Static, so every activity instance and fragment reads the same list until the process ends
	 * or something sets it back to null.
	 */
	public static SoundList soundList;
	public static String message;
	public static String[] emotisounds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences reads soundList.prefs, so the list must exist before any tab opens
		if (soundList == null) {
			soundList = new SoundList();
			soundList.initSounds(this);
			soundList.addSounds();
		}

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText("Sounds")
				.setTabListener(new TabListener(new PlayList())));
		bar.addTab(bar.newTab().setText("Settings")
				.setTabListener(new TabListener(new Preferences())));

		// Opened from TextReceiver's notification
		Bundle extras = getIntent().getExtras();
		// A plain launcher intent has no extras, so only the two tabs exist and Sounds stays
		// selected.
		if (extras != null && extras.containsKey("incomingEmotiTones")) {
			emotisounds = extras.getStringArray("incomingEmotiTones");
			message = extras.getString("message");
			// Passing true selects this tab at once, so the opened screen shows Play instead of
			// Sounds.
			bar.addTab(bar.newTab().setText("Play")
					.setTabListener(new TabListener(new FragmentPlay())), true);
		}
	}

	/**
	 * Shows its fragment while its tab is selected.
	 */
	private static class TabListener implements ActionBar.TabListener {
		/**
		 * One fragment instance per tab, kept for the tab's life and reused on every selection.
		 */
		private Fragment fragment;

		public TabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The first selection adds the fragment. Later selections find it detached by
			// `onTabUnselected` and attach it again, keeping its state without a second add.
			if (fragment.isDetached()) {
				ft.attach(fragment);
			} else {
				ft.add(android.R.id.content, fragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.detach(fragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
