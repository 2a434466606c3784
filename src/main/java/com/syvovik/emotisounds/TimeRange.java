/*
 * Declares an empty activity with no behaviour beyond the Activity base class.
 */
package com.syvovik.emotisounds;

import android.app.Activity;

public class TimeRange extends Activity {
	
}
