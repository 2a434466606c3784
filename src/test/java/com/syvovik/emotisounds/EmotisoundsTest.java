/*
 * Checks the launcher start: only the two fixed tabs appear, Sounds is selected, and its list
 * holds all 50 sounds ordered by keyword.
 */
package com.syvovik.emotisounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmotisoundsTest {

	@Before
	public void clearSharedList() {
		// Clears the static list so this test's activity builds it afresh instead of reusing one
		// left by an earlier test.
		Emotisounds.soundList = null;
	}

	@Test
	public void launcherShowsTabsAndAllSoundsInKeywordOrder() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.syvovik.emotisounds", Emotisounds.class.getName());
		Emotisounds activity = Robolectric.buildActivity(Emotisounds.class, launch).setup().get();

		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Sounds", bar.getSelectedTab().getText());
		assertEquals("Settings", bar.getTabAt(1).getText());

		// Going to Settings and back covers the detach/attach path. Idling lets each fragment
		// transaction run. The null Settings row then shows that Settings was detached.
		bar.selectTab(bar.getTabAt(1));
		ShadowLooper.idleMainLooper();
		bar.selectTab(bar.getTabAt(0));
		ShadowLooper.idleMainLooper();
		assertNull(activity.findViewById(R.id.lay_disable_all));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("applause", list.getAdapter().getItem(0).toString());
		assertEquals("boo", list.getAdapter().getItem(1).toString());
		assertEquals("yoohoo", list.getAdapter().getItem(49).toString());
		// Each keyword must compare strictly below the next, so this checks both ascending order
		// and that no keyword appears twice.
		for (int i = 1; i < 50; i++) {
			String before = list.getAdapter().getItem(i - 1).toString();
			assertTrue(before.compareTo(list.getAdapter().getItem(i).toString()) < 0);
		}
	}
}
