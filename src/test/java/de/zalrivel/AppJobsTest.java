package de.zalrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zalrivel.ui.NavDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void startGoesFromSplashToNormalWithToolbarLogo() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        assertEquals(AppState.INITIAL_LOADING, AppState.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        activity = TestApp.startToNormal();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNotNull(toolbar.findViewWithTag("toolbar_logo"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }
}
