/*
 * Opens the Settings tab on a freshly built activity and works its controls. It checks that each
 * of the three switches can be toggled from either its check box or its row. It checks that each
 * toggle writes its boolean preference, and that a new activity shows the stored values again. The
 * volume dialog must mark the stored stream and store the one tapped.
 */
package com.syvovik.emotisounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Emotisounds activity;

	@Before
	public void openSettings() {
		// Clearing the static list makes the new activity build the sound list, and its
		// preferences, again.
		Emotisounds.soundList = null;
		activity = Robolectric.setupActivity(Emotisounds.class);
		ActionBar bar = activity.getSupportActionBar();
		// Idling runs the pending fragment transaction, so the Settings views exist before tests
		// look them up.
		bar.selectTab(bar.getTabAt(1));
		ShadowLooper.idleMainLooper();
	}

	private CheckBox box(int id) {
		return (CheckBox) activity.findViewById(id);
	}

	@Test
	public void switchesToggleFromTheBoxOrTheRowAndShowWhatWasStored() {
		SharedPreferences prefs = Emotisounds.soundList.prefs;
		// Each row pairs a check box with its surrounding row layout; `keys` lists the matching
		// preference names in the same order.
		int[][] switches = { { R.id.chk_disable_all, R.id.lay_disable_all },
				{ R.id.chk_disable_notifications, R.id.lay_disable_notifications },
				{ R.id.chk_use_black_icon, R.id.lay_use_black_icon } };
		String[] keys = { "masterSound", "disable_notifications", "use_black_icon" };
		for (int i = 0; i < keys.length; i++) {
			assertFalse(box(switches[i][0]).isChecked());
			// A box click stores true; the following row click must flip both the box and the
			// stored value back to false.
			box(switches[i][0]).performClick();
			assertTrue(keys[i], prefs.getBoolean(keys[i], false));
			activity.findViewById(switches[i][1]).performClick();
			assertFalse(keys[i], box(switches[i][0]).isChecked());
			assertFalse(keys[i], prefs.getBoolean(keys[i], true));
		}
		// Leaves only disable_notifications on, so the rebuilt screen below must show exactly that
		// one box checked.
		activity.findViewById(R.id.lay_disable_notifications).performClick();

		// Rebuilding the activity forces the boxes to be set from stored preferences, not from
		// leftover view state.
		openSettings();
		assertFalse(box(R.id.chk_disable_all).isChecked());
		assertTrue(box(R.id.chk_disable_notifications).isChecked());
		assertFalse(box(R.id.chk_use_black_icon).isChecked());
	}

	@Test
	public void volumeDialogShowsTheStoredChoiceAndStoresATap() {
		activity.findViewById(R.id.lay_choose_volume).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick volume", shadowOf(dialog).getTitle());
		// With nothing stored, the first item is checked; index 3 then stores "Ringer" and index 0
		// stores "Music".
		assertEquals(0, dialog.getListView().getCheckedItemPosition());

		shadowOf(dialog).clickOnItem(3);
		assertEquals("Ringer", Emotisounds.soundList.prefs.getString("volume", null));
		// A single tap both stores the choice and closes the dialog.
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.lay_choose_volume).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("Music", Emotisounds.soundList.prefs.getString("volume", null));
	}
}
