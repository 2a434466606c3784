/*
 * Drives the Sounds tab as a user would. It covers tapping rows, long-press menus, and renaming
 * through the Rename screen, then checks the results. Checks look at the shown keywords, the
 * shared preferences and the players recorded by `PlayedSounds`. `restart` rebuilds the activity
 * and the sound list to mimic a new process, which shows what survives in preferences. The helpers
 * find a row by its shown keyword, so each step works on the keyword currently displayed.
 */
package com.syvovik.emotisounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	private Emotisounds activity;
	private ListView list;

	@Before
	public void start() {
		// Recording has to be set up before the activity starts, so that every player created
		// after that is captured.
		PlayedSounds.record();
		restart();
	}

	/** A fresh start of the app, as after the process was ended. */
	private void restart() {
		// With the static list cleared, `onCreate` rebuilds it from resources and stored
		// preferences.
		Emotisounds.soundList = null;
		activity = Robolectric.setupActivity(Emotisounds.class);
		list = (ListView) activity.findViewById(android.R.id.list);
	}

	private List<String> keywords() {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(list.getAdapter().getItem(i).toString());
		return shown;
	}

	private AlertDialog longPress(String keyword) {
		// `indexOf` gives -1 for a keyword not shown, and the child lookup below then fails.
		int position = keywords().indexOf(keyword);
		// Scrolling the row into view first matters because only visible rows have child views.
		// Child indexes count from the first visible row: position 40 with row 35 first visible is
		// child 5.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> titles(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			titles.add(menu.getListView().getAdapter().getItem(i).toString());
		return titles;
	}

	/**
	 * Dismissing first keeps the dialog from piling up under later ones; the titles stay readable
	 * from the adapter.
	 */
	private List<String> menu(String keyword) {
		AlertDialog menu = longPress(keyword);
		menu.dismiss();
		return titles(menu);
	}

	private void choose(String keyword, String title) {
		AlertDialog menu = longPress(keyword);
		shadowOf(menu).clickOnItem(titles(menu).indexOf(title));
	}

	/** Opens Rename from the menu, types the keyword and taps the button; returns the screen. */
	private Rename rename(String keyword, String custom, int button) {
		choose(keyword, "Rename");
		// Rename is started for a result, so the test takes that request and builds the Rename
		// screen from it itself.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Rename rename = Robolectric.buildActivity(Rename.class, request).setup().get();
		((EditText) rename.findViewById(R.id.rename_keyword)).setText(custom);
		rename.findViewById(button).performClick();
		// The caller always gets RESULT_CANCELED with no data, whether Save or Cancel was tapped.
		// Later checks therefore rest on what Rename stored, not on returned data.
		if (rename.isFinishing())
			shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		return rename;
	}

	@Test
	public void tappingARowPlaysItsSound() {
		// Loading "yes" fails, so no player starts for it. Only hello and laugh are recorded, and
		// "lol" plays the laugh resource.
		ShadowMediaPlayer.addException(PlayedSounds.sound(R.raw.yes), new IOException());
		shadowOf(list).performItemClick(keywords().indexOf("yes"));
		shadowOf(list).performItemClick(keywords().indexOf("hello"));
		shadowOf(list).performItemClick(keywords().indexOf("lol"));
		assertEquals(Arrays.asList(PlayedSounds.sound(R.raw.hello), PlayedSounds.sound(R.raw.laugh)),
				PlayedSounds.started());
		assertTrue(PlayedSounds.released(R.raw.hello));
	}

	@Test
	public void longPressMenuDisablesPlaysAndSendsTheKeyword() {
		// The order of the four items matters, because `choose` looks items up by title and `menu`
		// returns the list in order.
		assertEquals(Arrays.asList("Disable", "Rename", "Play", "Send keyword to..."), menu("lol"));

		choose("lol", "Disable");
		assertFalse(Emotisounds.soundList.prefs.getBoolean("lol", true));
		// The first item is the toggle; after disabling, its title turns to "Enable".
		assertEquals("Enable", menu("lol").get(0));
		choose("lol", "Enable");
		assertTrue(Emotisounds.soundList.prefs.getBoolean("lol", false));

		choose("lol", "Play");
		assertEquals(Arrays.asList(PlayedSounds.sound(R.raw.laugh)), PlayedSounds.started());

		choose("lol", "Send keyword to...");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, send.getAction());
		assertEquals("sms:", send.getDataString());
		// The keyword is sent wrapped in asterisks, the same form the keywords take in
		// `TextReceiverTest`'s messages.
		assertEquals("*lol*", send.getStringExtra("sms_body"));
	}

	@Test
	public void renameSavesTheKeywordInItsSortedPlaceAndCancelChangesNothing() {
		choose("hello", "Rename");
		assertEquals("hello", shadowOf(activity).getNextStartedActivityForResult().intent
				.getStringExtra("soundName"));

		// Saving "aaa" places it first in the sorted list. The pair is stored under index 0: the
		// built-in keyword under the playtext key, the new one under the custom key.
		assertTrue(rename("hello", "aaa", R.id.save).isFinishing());
		assertEquals("aaa", keywords().get(0));
		assertEquals("hello", Emotisounds.soundList.prefs.getString("customs_keyword_playtext0", ""));
		assertEquals("aaa", Emotisounds.soundList.prefs.getString("customs_keyword_custom0", ""));

		List<String> before = keywords();
		// Cancel must leave both the shown order and the stored keywords untouched.
		assertTrue(rename("yes", "zzz", R.id.cancel).isFinishing());
		assertEquals(before, keywords());
	}

	@Test
	public void renameRejectsBadKeywordsAndStaysOpen() {
		// Each case pairs input with the toast it must raise. "HeLLo" shows that the duplicate
		// check ignores case against the existing "hello".
		String[][] cases = { { " ", "Keyword cannot be blank!" },
				{ "a b", "Keyword cannot contain spaces!" },
				{ "a*b", "Keyword cannot contain asterisks!" },
				{ "a?b", "Keyword cannot contain question marks!" },
				{ "a#b", "Keyword cannot contain special characters!" },
				{ "HeLLo", "Keyword already exists!" } };
		for (String[] c : cases) {
			Rename rename = rename("yes", c[0], R.id.save);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(c[0], rename.isFinishing());
		}
		assertTrue(keywords().contains("yes"));
		// After all six rejections, no custom keyword was counted as stored.
		assertEquals(0, Emotisounds.soundList.prefs.getInt(SoundList.CUSTOMS_KEYWORD_SIZE, 0));
	}

	@Test
	public void revertBringsTheBuiltInKeywordBack() {
		// "Revert to ..." is offered only for a keyword that was renamed, and names the built-in
		// one.
		assertFalse(menu("hello").contains("Revert to hello"));
		rename("hello", "greeting", R.id.save);
		assertTrue(menu("greeting").contains("Revert to hello"));

		choose("greeting", "Send keyword to...");
		assertEquals("*greeting*", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

		choose("greeting", "Revert to hello");
		assertTrue(keywords().contains("hello"));
		assertFalse(keywords().contains("greeting"));
		assertTrue(Emotisounds.soundList.getCustomKeywords().isEmpty());
		assertFalse(menu("hello").contains("Revert to hello"));
	}

	/**
	 * Takes pairs of built-in keyword and shown keyword. Restarting twice checks that loading
	 * stored customs does not itself change what is stored. The count of 50 would catch an entry
	 * that was dropped or duplicated.
	 */
	private void assertAfterTwoStarts(String... builtInAndShown) {
		for (int start = 0; start < 2; start++) {
			restart();
			assertEquals(50, keywords().size());
			for (int i = 0; i < builtInAndShown.length; i += 2) {
				Sound s = Emotisounds.soundList.getSoundByActualPlayText(builtInAndShown[i]);
				assertEquals(builtInAndShown[i + 1], s.toString());
				assertTrue(keywords().contains(builtInAndShown[i + 1]));
			}
		}
	}

	@Test
	public void customKeywordsComeBackAtTheNextStart() {
		rename("hello", "ax", R.id.save);
		rename("yes", "bx", R.id.save);
		assertAfterTwoStarts("hello", "ax", "yes", "bx");

		// After a revert, only the other custom must come back; "hello" shows its own name again.
		choose("ax", "Revert to hello");
		assertAfterTwoStarts("hello", "hello", "yes", "bx");

		rename("no", "cx", R.id.save);
		assertAfterTwoStarts("hello", "hello", "yes", "bx", "no", "cx");

		// Renaming "ax" again to "ay" must replace the mapping for hello, not add a second one. So
		// hello shows "ay" and the total stays 50.
		rename("hello", "ax", R.id.save);
		rename("ax", "ay", R.id.save);
		assertAfterTwoStarts("hello", "ay", "yes", "bx", "no", "cx");
	}
}
