/*
 * Closes itself at once in onCreate, so launching it shows no screen; the isTaskRoot result is
 * discarded.
 */
package com.melrenia.yxdwatch.ble;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTaskRoot();
		finish();
	}
}
