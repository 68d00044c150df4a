/*
 * Shows a static about screen whose only behaviour is a back button that finishes the activity;
 * errors while setting up the layout are printed and swallowed, leaving the screen as far as it
 * got.
 */
package com.daldevia.app.people;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;

public class AboutActivity extends BaseActivity {
	private static final String LOG_TAG = AboutActivity.class.getName();
	private Button btnback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_about);
			initButton();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initButton() {
		btnback = (Button) findViewById(R.id.about_title_back);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
