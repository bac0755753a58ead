/*
 * Shows the widget settings screen with the current update interval as text; tapping the interval
 * row opens SelectTimeDialogFragment, and onStart refreshes the label from the stored choice.
 */
package de.zalrivel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import de.zalrivel.util.SelectTimeDialogFragment;

public class WidgetConfigActivity extends FragmentActivity {

	private TextView periodText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_widget_settings);

		periodText = (TextView) findViewById(R.id.settings_period_text);

		View period = findViewById(R.id.settings_period);
		period.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeDialogFragment timeDialogFragment = new SelectTimeDialogFragment();
				timeDialogFragment.show(WidgetConfigActivity.this.getSupportFragmentManager(), null);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		updateActivity();
	}

	public void updateActivity() {

		String[] values = getResources().getStringArray(R.array.intervals);
		// The stored item index selects the label from the intervals string array, so it has to be
		// within that array's bounds.
		String value = values[SelectTimeDialogFragment.getUpdateIntervalItem(this)];
		periodText.setText(value);
	}
}
