/*
 * Lists the sounds in the shared Emotisounds.soundList sorted by keyword and plays one on tap. A
 * long-press menu can enable, disable, rename, revert, play or send a keyword by SMS. The list is
 * built if it is null, sorted with PlayTextComparator and wrapped by the static arrayAdapter.
 * Click and menu positions index straight into Emotisounds.soundList, so that list must stay in
 * the adapter's order.
 */
package com.syvovik.emotisounds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.Collections;
import java.util.Comparator;

public class PlayList extends SherlockListFragment {
	/**
	 * This adapter is public and static, so it outlives any one fragment instance, and it is
	 * assigned only in onCreate.
	 */
	public static ArrayAdapter<Sound> arrayAdapter;

	/**
	 * Sorts by getPlayText, so a renamed sound sorts under its custom keyword, unlike
	 * Sound.compareTo. The comparison is case-sensitive, so "Zap" sorts before "apple".
	 */
	private static class PlayTextComparator implements Comparator<Sound> {

		@Override
		public int compare(Sound lhs, Sound rhs) {
			return lhs.getPlayText().compareTo(rhs.getPlayText());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (Emotisounds.soundList == null) {
				Emotisounds.soundList = new SoundList();
				Emotisounds.soundList.initSounds(getActivity());
				Emotisounds.soundList.addSounds();
			}

			Collections.sort(Emotisounds.soundList, new PlayTextComparator());

			arrayAdapter = new ArrayAdapter<Sound>(getActivity(),
					android.R.layout.simple_list_item_1, Emotisounds.soundList);
			setListAdapter(arrayAdapter);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		arrayAdapter.notifyDataSetChanged();
		try {
			if (Emotisounds.soundList == null) {
				Emotisounds.soundList = new SoundList();
				Emotisounds.soundList.initSounds(getActivity());
				Emotisounds.soundList.addSounds();
			}
			// The list is re-sorted on every resume because keywords may have changed while
			// another screen was shown, and the adapter is then told to redraw its rows.
			sort();
			arrayAdapter.notifyDataSetChanged();
		} catch (NullPointerException e) {
		}
		super.onResume();
	}

	/**
	 * Rename calls this static method after saving a keyword. It does not notify the adapter, so a
	 * refresh must follow elsewhere.
	 */
	public static void sort() {
		Collections.sort(Emotisounds.soundList, new PlayTextComparator());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is backed by this same list, so a row position is also its index in the
		// list.
		Emotisounds.soundList.playFromListBySound(Emotisounds.soundList
				.get(position));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Sound s = Emotisounds.soundList.get(info.position);

		boolean enabled = s.getEnabled();

		// The header shows the current keyword between asterisks, the same form the send action
		// puts in the SMS body.
		menu.setHeaderTitle("*" + s.getPlayText() + "*");
		if (enabled) {
			menu.add("Disable");
		} else {
			menu.add("Enable");
		}
		if (s.isCustomKeyword()) {
			// This item is offered only for renamed sounds. s.playText still holds the original
			// keyword, which the rename leaves unchanged.
			menu.add("Revert to " + s.playText);
		}
		menu.add("Rename");
		menu.add("Play");
		menu.add("Send keyword to...");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Items are told apart only by their titles, so these strings must match the ones added in
		// onCreateContextMenu exactly.
		String title = item.toString();
		Sound s = Emotisounds.soundList.get(info.position);

		if (title.contentEquals("Play")) {
			Emotisounds.soundList.playFromListBySound(s);
		} else if (title.contentEquals("Send keyword to...")) {
			// Opens an SMS composer with the keyword filled in through the sms_body extra and no
			// recipient in the sms: URI.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", "*" + s.getPlayText() + "*");
			sendIntent.setData(Uri.parse("sms:"));
			startActivity(sendIntent);
		} else if (title.contentEquals("Rename")) {
			Intent myIntent = new Intent(getActivity(), Rename.class);
			// Rename receives the original playText, not the custom keyword, and uses it to find
			// the sound.
			myIntent.putExtra("soundName", s.playText);
			startActivityForResult(myIntent, 4);
		} else if (title.startsWith("Revert to")) {
			// Clears the override in memory, then removes the stored mapping keyed by the original
			// playText. The list is re-sorted because the shown keyword changes.
			s.setCustomKeyword(null);
			Emotisounds.soundList.removeCustomKeyword(s.playText);
			Collections.sort(Emotisounds.soundList, new PlayTextComparator());
			arrayAdapter.notifyDataSetChanged();
		} else {
			// Remaining items are "Enable" and "Disable"
			s.setEnabled(title.equals("Enable"), Emotisounds.soundList.prefs);
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from Rename, saved or cancelled, only redraws the list.
		arrayAdapter.notifyDataSetChanged();

	}
}
