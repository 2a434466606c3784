/*
 * Lets the user give a sound a new keyword. It receives the sound's original keyword in the
 * soundName extra and validates the typed text. On success it sets the custom keyword on the
 * matching Sound in Emotisounds.soundList, persists it with addCustomKeyword, re-sorts the shared
 * list and closes. Invalid input keeps the screen open and shows a centred toast.
 */
package com.syvovik.emotisounds;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class Rename extends SherlockActivity {
	private String playText;
	private Button btnCancel;
	private Button btnSave;
	private EditText tvCustom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename);
		// The caller must put the soundName extra, and it must be the original playText, not a
		// custom keyword.
		playText = getIntent().getExtras().getString("soundName");
		setListeners();
	}

	private void setListeners() {
		btnCancel = (Button) findViewById(R.id.cancel);
		btnSave = (Button) findViewById(R.id.save);
		tvCustom = (EditText) findViewById(R.id.rename_keyword);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancel) {
					finishActivity(4);
					finish();
				} else if (v.getId() == R.id.save) {
					if (validateCustom(tvCustom.getText().toString())) {
						// If no sound matches, nothing is stored, but the list is still sorted and
						// the screen still closes.
						Sound s = Emotisounds.soundList.getSoundByActualPlayText(playText);
						
						if (s != null) {
							s.setCustomKeyword(tvCustom.getText()
									.toString());
							// The keyword is persisted under the original playText, which is also
							// the key that PlayList's revert action removes.
							Emotisounds.soundList.addCustomKeyword(s.playText, tvCustom.getText()
									.toString());
						}
						
						PlayList.sort();
						finishActivity(4);
						finish();
					}
				}
			}
		};
		btnCancel.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false: blank or
	 * whitespace only, a space, '*', '?', any listed special character, then a case-insensitive
	 * clash with a current keyword. For example, "Yay!" fails on '!', and "HAPPY" fails if any
	 * sound's keyword is "happy".
	 */
	protected boolean validateCustom(String customKeyword) {
		boolean valid = false;
		if (customKeyword.trim().equals("")) {
			Toast t = Toast.makeText(getBaseContext(),
					"Keyword cannot be blank!", Toast.LENGTH_LONG);
			// Every toast here is centred and offset by 17 pixels on each axis.
			t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
					17, 17);
			t.show();
		} else if (customKeyword.contains(" ")) {
			Toast t = Toast.makeText(getBaseContext(),
					"Keyword cannot contain spaces!", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
					17, 17);
			t.show();
		} else if (customKeyword.contains("*")) {
			Toast t = Toast.makeText(getBaseContext(),
					"Keyword cannot contain asterisks!", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
					17, 17);
			t.show();
		} else if (customKeyword.contains("?")) {
			Toast t = Toast.makeText(getBaseContext(),
					"Keyword cannot contain question marks!", Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
					17, 17);
			t.show();
		} else {
			String specialChars = "|\\!<\"@#$%^&':>+,.;=[]()" + "/'";
			// Each character of specialChars is tested on its own as a one-character substring.
			for (int i = 0; i < specialChars.length(); i++) {
				if (customKeyword.contains(specialChars.substring(i, i + 1))) {
					Toast t = Toast.makeText(getBaseContext(),
							"Keyword cannot contain special characters!",
							Toast.LENGTH_LONG);
					t.setGravity(
							Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
							17, 17);
					t.show();
					return valid;
				}
			}
			// Reject keywords that already exist, ignoring case
			String temp = customKeyword.toLowerCase();
			// The check compares getPlayText, so a custom keyword counts as taken, and the
			// original keyword it replaced does not. Renaming a sound to its own current keyword
			// is also rejected.
			for (Sound s : Emotisounds.soundList) {
				if (temp.equals(s.getPlayText().toLowerCase())) {
					Toast t = Toast.makeText(getBaseContext(), "Keyword already exists!",
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL,
							17, 17);
					t.show();
					return valid;
				}
			}
			return true;
		}
		return valid;
	}

}
