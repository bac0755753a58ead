/*
 * Shows the onboarding layout until its close button is tapped. The tap finishes the activity and
 * returns to the screen below it; nothing is stored here.
 */
package de.zalrivel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.zalrivel.R;

/**
 * Shown once on the first start: tells where the sections are.
 */
public class OnboardingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        findViewById(R.id.onboarding_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
