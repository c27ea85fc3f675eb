/*
 * main runs Run through JUnitCore, prints each failure trace and exits 0 on success, else 1. Run
 * drives StartActivity step by step against the stub server and prints each distinct text it
 * shows. It then opens the MainActivity that StartActivity starts, prints the five tab titles, and
 * waits for and prints the home screen numbers.
 */
package com.talvebex;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's start: launches the app from StartActivity against the server stand-in and prints its screens. */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		/**
		 * The text printed last, so print skips a repeat of it.
		 */
		private String last = "";

		@Test
		public void start() {
			System.out.println("server stand-in on port " + AppTestSupport.stub().port());
			// Only created here, so the watcher below is attached before start() and catches every
			// loading message.
			ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
			final StartActivity start = controller.get();
			print("StartActivity", start, R.id.tv_loading_info);
			((TextView) start.findViewById(R.id.tv_loading_info)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					print("StartActivity", start, R.id.tv_loading_info);
				}
			});
			controller.start().postCreate(null).resume().visible();
			AppTestSupport.idleUntil("the start image", 30000, () -> {
				// The loading texts are done once the skip button shows.
				return start.findViewById(R.id.btn_skip).isShown();
			});
			print("StartActivity skip button", start, R.id.btn_skip);
			MainActivity main = AppTestSupport.open(start, MainActivity.class).get();
			FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
			// Five tabs are read, tagged "0" to "4".
			for (int i = 0; i < 5; i++)
				System.out.println("MainActivity tab " + i + ": " + AppTestSupport.tabTitle(tabHost, i));
			final TextView number = (TextView) main.findViewById(R.id.tv_text1);
			AppTestSupport.idleUntil("the home numbers", 30000, () -> number.getText().length() > 0
					&& !"\u6b63".contentEquals(number.getText()));
			print("Home title", main, R.id.tv_title);
			StringBuilder numbers = new StringBuilder();
			int[] ids = { R.id.tv_text1, R.id.tv_text2, R.id.tv_text3, R.id.tv_text4, R.id.tv_text5,
					R.id.tv_text6, R.id.tv_text7 };
			for (int id : ids)
				numbers.append(((TextView) main.findViewById(id)).getText()).append(' ');
			System.out.println("Home numbers: " + numbers.toString().trim());
			main.finish();
		}

		private void print(String where, Activity activity, int id) {
			String text = AppTestSupport.text(activity, id);
			// Empty texts are skipped as well as repeats.
			if (!TextUtils.isEmpty(text) && !last.contentEquals(text)) {
				last = text;
				System.out.println(where + ": " + text);
			}
		}
	}
}
