/*
 * Shows settings rows for a master sound switch, notifications, a black icon and a choice of
 * volume stream. All of them are read from and written to the SharedPreferences held by
 * Emotisounds.soundList. onViewCreated loads each checkbox from its boolean key, then wires two
 * listeners: one saves when a checkbox changes, the other toggles the checkbox when its row is
 * tapped or opens the volume picker. Every write commits at once, and Emotisounds.soundList must
 * be non-null by the time the view is created.
 */
package com.syvovik.emotisounds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;

public class Preferences extends SherlockFragment {
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contentView = inflater
				.inflate(R.layout.preferences_fragment, null);

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final RelativeLayout layDisableAll = (RelativeLayout) contentView
				.findViewById(R.id.lay_disable_all);
		final RelativeLayout layDisableNotifications = (RelativeLayout) contentView
				.findViewById(R.id.lay_disable_notifications);
		final RelativeLayout layChooseVolume = (RelativeLayout) contentView
				.findViewById(R.id.lay_choose_volume);
		final RelativeLayout layUseBlackIcon = (RelativeLayout) contentView
				.findViewById(R.id.lay_use_black_icon);
		final CheckBox disableAll = (CheckBox) contentView
				.findViewById(R.id.chk_disable_all);
		final CheckBox disableNotifications = (CheckBox) contentView
				.findViewById(R.id.chk_disable_notifications);
		final CheckBox useBlackIcon = (CheckBox) contentView
				.findViewById(R.id.chk_use_black_icon);
		// A missing key reads as false, so all three boxes start unchecked on first run. The
		// states are set before the listeners are attached, so loading them writes nothing.
		disableAll.setChecked(getPrefBool("masterSound"));
		disableNotifications.setChecked(getPrefBool("disable_notifications"));
		useBlackIcon.setChecked(getPrefBool("use_black_icon"));
		// The three checkboxes share this listener, which tells them apart by view id and writes
		// isChecked to the matching key.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int id = buttonView.getId();
				if (id == R.id.chk_disable_all) {
					setPref("masterSound", isChecked);
				} else if (id == R.id.chk_disable_notifications) {
					setPref("disable_notifications", isChecked);
				} else if (id == R.id.chk_use_black_icon) {
					setPref("use_black_icon", isChecked);
				}
			}
		};
		// Tapping a row toggles its checkbox
		View.OnClickListener layoutListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.lay_disable_all) {
					// setChecked fires the checked-change listener when the state flips, and that
					// listener already writes this key, so the setPref after it stores the same
					// value a second time.
					boolean isChecked = !disableAll.isChecked();
					disableAll.setChecked(isChecked);
					setPref("masterSound", isChecked);
				} else if (id == R.id.lay_disable_notifications) {
					boolean isChecked = !disableNotifications.isChecked();
					disableNotifications.setChecked(isChecked);
					setPref("disable_notifications", isChecked);
				} else if (id == R.id.lay_use_black_icon) {
					boolean useBlack = !useBlackIcon.isChecked();
					useBlackIcon.setChecked(useBlack);
					setPref("use_black_icon", useBlack);
				} else if (id == R.id.lay_choose_volume) {
					getVolume();
				}
			}
		};
		disableAll.setOnCheckedChangeListener(listener);
		disableNotifications.setOnCheckedChangeListener(listener);
		useBlackIcon.setOnCheckedChangeListener(listener);
		layDisableAll.setOnClickListener(layoutListener);
		layDisableNotifications.setOnClickListener(layoutListener);
		layChooseVolume.setOnClickListener(layoutListener);
		layUseBlackIcon.setOnClickListener(layoutListener);
	}

	/**
	 * commit writes to storage before returning, so a later read sees the new value. The String
	 * overload below follows the same pattern.
	 */
	private void setPref(String key, boolean value) {
		SharedPreferences.Editor p = Emotisounds.soundList.prefs.edit();
		p.putBoolean(key, value);
		p.commit();
	}

	/**
	 * Only the volume picker uses this overload.
	 */
	private void setPref(String key, String value) {
		SharedPreferences.Editor p = Emotisounds.soundList.prefs.edit();
		p.putString(key, value);
		p.commit();
	}

	/**
	 * Keys that were never written read as false.
	 */
	private boolean getPrefBool(String key) {
		return Emotisounds.soundList.prefs.getBoolean(key, false);
	}

	/**
	 * Maps the stored string to the preselected item: "Music" is 0, "Notification" is 1, "Alarm"
	 * is 2 and "Ringer" is 3. An unset key gives "Music" and so 0. Any other stored string leaves
	 * chosen at -1, which selects no item.
	 */
	private void getVolume() {
		final CharSequence[] items = { "Music/Media", "Notification", "Alarm",
				"Ringer" };
		String currentPref = Emotisounds.soundList.prefs.getString("volume",
				"Music");
		int chosen = -1;
		if (currentPref.equals("Music")) {
			chosen = 0;
		} else if (currentPref.equals("Notification")) {
			chosen = 1;
		} else if (currentPref.equals("Alarm")) {
			chosen = 2;
		} else if (currentPref.equals("Ringer")) {
			chosen = 3;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick volume");
		builder.setSingleChoiceItems(items, chosen,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The first item is stored as "Music", the rest by label
						String chose;
						if (item == 0) {
							chose = "Music";
						} else {
							chose = (String) items[item];
						}
						// The choice is saved and the dialog closed on a single tap, with no
						// confirm button. For example, item 2 saves "Alarm", which the mapping
						// above turns back into index 2 the next time the dialog opens.
						setPref("volume", chose);
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
