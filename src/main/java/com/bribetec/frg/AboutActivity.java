/*
 * Shows the about layout and starts the update screen when its check-for-updates button is tapped.
 */
package com.bribetec.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// opens the update screen
		Button checkForUpdatesButton = (Button) findViewById(R.id.checkForUpdatesButton);
		checkForUpdatesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The intent needs AboutActivity.this, because inside the listener plain this is
				// the listener and not a Context.
				startActivity(new Intent(AboutActivity.this, UpdateActivity.class));
			}
		});
	}
}
