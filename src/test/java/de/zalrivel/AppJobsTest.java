/*
 * Robolectric tests that drive NavDrawerActivity through whole user tasks: start-up from splash to
 * normal, the two-tab drawer, and menu entries for pages, e-paper, feedback and external links.
 * They also cover share, back, offline reload, pull to refresh, tablet pages, toolbar hiding,
 * restart after a long pause, onboarding and tooltips. TestApp helpers start the activity and wait
 * for page loads and menus, and lastStarted reads which intents the activity fired. The expected
 * addresses show prepareUrl at work: an address gains "?x-client=app" unless it already carries
 * it.
 */
package de.zalrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.zalrivel.ui.MainWebView;
import de.zalrivel.ui.NavDrawerActivity;
import de.zalrivel.ui.OnboardingActivity;
import de.zalrivel.util.EpaperAction;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Already carries the client parameter, so it is expected unchanged wherever it loads. POLITIK
     * has no parameter and comes back with "?x-client=app" appended.
     */
    private static final String HOME = "http://mobil.news.example/wrapper-app-mobile?x-client=app";
    private static final String POLITIK = "http://mobil.news.example/politik";

    @Test
    public void startGoesFromSplashToNormalWithToolbarLogo() throws Exception {
        ActivityController<NavDrawerActivity> controller = TestApp.controller(null);
        NavDrawerActivity activity = controller.get();
        // Right after start, the shared state is still INITIAL_LOADING, and the splash covers the
        // page while the home page loads.
        assertEquals(AppState.INITIAL_LOADING, AppState.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));
        // turned, the new screen shows the retained web view
        activity = controller.recreate().get();
        assertSame(activity.getWebViewFragment().getWebView(), activity.findViewById(R.id.web_view));
        // Recreation loads no other page; the address is still the home page.
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));

        // Once the first page is done, the splash is hidden and the toolbar shows the logo, which
        // is found by its tag.
        activity = TestApp.startToNormal();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNotNull(toolbar.findViewWithTag("toolbar_logo"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void drawerShowsSectionsLeftAndLocalMenuRightInTwoTabs() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        TestApp.waitForMenus(activity);
        // Six section rows and seven local rows are expected from the menu. The local list starts
        // hidden because the section tab comes first.
        assertEquals(6, TestApp.entries(activity, R.id.drawer_list_rubriken));
        assertEquals(7, TestApp.entries(activity, R.id.drawer_list_locales));
        View locales = activity.findViewById(R.id.drawer_list_locales);
        assertEquals(View.GONE, locales.getVisibility());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.drawer_tabs)).getChildAt(0);
        // Both tab labels are joined so that one assertion checks their text and their order.
        assertEquals("Rubriken|Lokales", ((TextView) tabs.getChildAt(0)).getText() + "|" + ((TextView) tabs.getChildAt(1)).getText());
        showLocalesTab(activity);
        assertEquals(View.VISIBLE, locales.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_list_rubriken).getVisibility());
    }

    @Test
    public void tappingADrawerEntryOpensItsPageAndClosesTheDrawer() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        TestApp.waitForMenus(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // Entry 0 loads the home page unchanged and entry 2 loads the politics page with the
        // parameter added. The closed drawer is checked only after settle has let its animation
        // finish.
        TestApp.tapEntry(activity, R.id.drawer_list_rubriken, 0);
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));
        TestApp.tapEntry(activity, R.id.drawer_list_rubriken, 2);
        assertEquals(POLITIK + "?x-client=app", TestApp.lastLoadedUrl(activity));
        TestApp.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * The tab strip is the first child of the tab host. Its second child is the local tab, and
     * clicking it swaps which list is visible.
     */
    private static void showLocalesTab(NavDrawerActivity activity) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.drawer_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
    }

    @Test
    public void ePaperEntryOffersTheReaderAppsAndOpensTheStorePage() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        TestApp.waitForMenus(activity);
        showLocalesTab(activity);
        // Entry 4 of the local list opens the e-paper dialog. The reader app is not installed, so
        // choosing it closes the dialog and opens the store page for it.
        TestApp.tapEntry(activity, R.id.drawer_list_locales, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.abeig_reader).performClick();
        assertFalse(dialog.isShowing());
        Intent store = lastStarted(activity, Intent.ACTION_VIEW);
        assertEquals("market://details?id=de.abeig.areader", store.getDataString());

        ComponentName reader = new ComponentName(EpaperAction.SHZ_READER, EpaperAction.SHZ_READER + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the other reader's package lets the package manager
        // find it, so choosing that reader now starts it directly.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, launcher);
        TestApp.tapEntry(activity, R.id.drawer_list_locales, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.szh_reader).performClick();
        assertEquals(reader, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void feedbackEntryWritesAMailToTheMenusAddress() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        TestApp.waitForMenus(activity);
        showLocalesTab(activity);
        // Entry 5 must start a chooser that wraps an ACTION_SENDTO mail, whose mailto address
        // carries the subject "Feedback zur App".
        TestApp.tapEntry(activity, R.id.drawer_list_locales, 5);
        Intent chooser = lastStarted(activity, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:leserservice@news.example?subject=Feedback zur App", mail.getData().toString());
    }

    /**
     * Drains every intent the activity started since the last drain and returns the latest one
     * with the given action, or null. Because it drains, later calls see only newer starts, and
     * intents with other actions are discarded.
     */
    private static Intent lastStarted(NavDrawerActivity activity, String action) {
        Intent intent;
        Intent found = null;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void shareSendsTheCurrentPage() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.renderPage(activity);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = lastStarted(activity, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the page address without the client parameter.
        assertEquals(POLITIK, send.getStringExtra(Intent.EXTRA_TEXT));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh start without an active network offers nothing to share, so no chooser is
        // started.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = TestApp.start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertNull(lastStarted(activity, Intent.ACTION_CHOOSER));
    }

    @Test
    public void logoGoesToTheHomePage() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.renderPage(activity);
        TestApp.idleFor(1000);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Tapping the logo while another page is shown must load the home page again.
        toolbar.findViewWithTag("toolbar_logo").performClick();
        TestApp.idleFor(500);
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));
    }

    @Test
    public void backClosesTheDrawerFirstThenGoesBackInTheWebHistory() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.renderPage(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        MainWebView webView = activity.getWebViewFragment().getWebView();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is consumed by closing the drawer and does not touch the web
        // history. Only the second press calls goBack, exactly once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        TestApp.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void withoutNetworkTheReloadButtonShowsAndReloadsWhenTheNetworkIsBack() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        activity.getWebViewFragment().loadUrl(POLITIK);
        // One load succeeds, then the network is cut and the same page is loaded again. That must
        // end in NETWORK_UNREACHABLE, with the reload button shown and the toolbar hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.idleFor(1000);
        assertEquals(AppState.NETWORK_UNREACHABLE, AppState.getState());
        View reload = activity.findViewById(R.id.reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, reload starts over from the home page, not the failed one,
        // returns to INITIAL_LOADING and hides the button.
        reload.performClick();
        assertEquals(AppState.INITIAL_LOADING, AppState.getState());
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsThePageOrShowsTheReloadButtonWithoutNetwork() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        MainWebView webView = activity.getWebViewFragment().getWebView();
        pull(activity);
        // With a network, a pull reloads the web view once. Without one, the count stays at one
        // and the offline state and the reload button appear instead.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(activity);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(AppState.NETWORK_UNREACHABLE, AppState.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reload).getVisibility());
    }

    /** A pull ends, once the spinner has been drawn in place, in the refresher's listener. */
    private static void pull(NavDrawerActivity activity) throws Exception {
        // Reads the refresher's private listener field by its support library name, so a library
        // version that renames the field makes this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refresher))).onRefresh();
        TestApp.idle();
    }

    @Test
    public void blacklistedMenuLinkOpensOutsideTheApp() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        TestApp.waitForMenus(activity);
        String loaded = TestApp.lastLoadedUrl(activity);
        showLocalesTab(activity);
        // Local entry 6 is on the black list: it opens outside the app with ACTION_VIEW and leaves
        // the web view's address as it was. Entry 1 loads inside the app with the parameter.
        TestApp.tapEntry(activity, R.id.drawer_list_locales, 6);
        Intent external = lastStarted(activity, Intent.ACTION_VIEW);
        assertEquals("http://mobil.news.example/anzeigen", external.getDataString());
        assertEquals(loaded, TestApp.lastLoadedUrl(activity));

        TestApp.tapEntry(activity, R.id.drawer_list_locales, 1);
        assertEquals("http://mobil.news.example/lokales/mitte?x-client=app", TestApp.lastLoadedUrl(activity));
    }

    @Test
    public void intentsOpenTheGivenPage() throws Exception {
        Intent start = new Intent().putExtra("myURL", POLITIK);
        ActivityController<NavDrawerActivity> controller = TestApp.controller(start);
        assertEquals(POLITIK + "?x-client=app", TestApp.lastLoadedUrl(controller.get()));

        // A later intent whose address already has the parameter loads as given, without a second
        // parameter.
        controller.newIntent(new Intent().putExtra("myURL", "http://mobil.news.example/artikel/101?x-client=app"));
        assertEquals("http://mobil.news.example/artikel/101?x-client=app", TestApp.lastLoadedUrl(controller.get()));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTabletGetsTheTabletPageAndMenus() throws Exception {
        // On a wide landscape screen the "myURLTablet" extra wins over "myURL", and the tablet
        // menus have four rows in each list.
        Intent start = new Intent().putExtra("myURL", POLITIK).putExtra("myURLTablet", "http://www.news.example/politik");
        NavDrawerActivity activity = TestApp.controller(start).get();
        assertEquals("http://www.news.example/politik?x-client=app", TestApp.lastLoadedUrl(activity));
        TestApp.waitForMenus(activity);
        assertEquals(4, TestApp.entries(activity, R.id.drawer_list_rubriken));
        assertEquals(4, TestApp.entries(activity, R.id.drawer_list_locales));
    }

    @Test
    public void toolbarHidesWhenScrollingUpAndShowsWhenScrollingDown() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getHeight() > 0);
        MainWebView webView = activity.getWebViewFragment().getWebView();

        scroll(webView, 0, 600);
        TestApp.idleFor(500);
        // Scrolling 600 pixels into the page moves the toolbar up by its full height, within half
        // a pixel.
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0.5f);

        scroll(webView, 600, 0);
        TestApp.idleFor(500);
        // Scrolling back to the top returns the toolbar to 0, within half a pixel.
        assertEquals(0, toolbar.getTranslationY(), 0.5f);
    }

    /**
     * Imitates a drag: a down event at y 300, the content scrolled to toY, then an up event where
     * the finger would end. For 0 to 600 the up event is at -300, a 600-pixel upward drag; for 600
     * to 0 it is at 900.
     */
    private static void scroll(MainWebView webView, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        webView.scrollTo(0, toY);
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300 - (toY - fromY), 0));
    }

    @Test
    public void returningAfterTwoHoursStartsAfresh() throws Exception {
        ActivityController<NavDrawerActivity> controller = TestApp.controller(null);
        NavDrawerActivity activity = controller.get();
        TestApp.renderPage(activity);
        activity.getWebViewFragment().loadUrl(POLITIK);

        controller.pause();
        // One minute short of REFRESH_TIME, the current page survives the pause. One minute past
        // it, the app restarts from the home page in INITIAL_LOADING.
        TestApp.idleFor(NavDrawerActivity.REFRESH_TIME - 60000);
        controller.resume();
        assertEquals(POLITIK + "?x-client=app", TestApp.lastLoadedUrl(activity));

        controller.pause();
        TestApp.idleFor(NavDrawerActivity.REFRESH_TIME + 60000);
        controller.resume();
        assertEquals(AppState.INITIAL_LOADING, AppState.getState());
        assertEquals(HOME, TestApp.lastLoadedUrl(activity));
    }

    @Test
    public void onboardingShowsOnceOnTheFirstNormalState() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        // The first normal state starts OnboardingActivity, and its close button finishes it.
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        OnboardingActivity screen = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        screen.findViewById(R.id.onboarding_close).performClick();
        assertTrue(screen.isFinishing());

        activity = TestApp.startToNormal();
        // A second start to normal starts no activity at all, so onboarding appears only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tooltipsForDrawerAndShareShowOnceEach() throws Exception {
        NavDrawerActivity activity = TestApp.startToNormal();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.tooltip);
        // The home page shows no tooltip.
        assertNull(container.findViewWithTag("tooltip"));

        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.renderPage(activity);
        TextView tooltip = (TextView) container.findViewWithTag("tooltip");
        assertEquals(activity.getString(R.string.tooltip_home_menu), tooltip.getText().toString());
        long now = SystemClock.uptimeMillis();
        // On the next page the drawer tooltip appears, and a touch on it removes it. The page
        // after that shows the share tooltip, and a new start shows neither again.
        tooltip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(container.findViewWithTag("tooltip"));

        activity.getWebViewFragment().loadUrl("http://mobil.news.example/sport");
        TestApp.renderPage(activity);
        tooltip = (TextView) container.findViewWithTag("tooltip");
        assertEquals(activity.getString(R.string.tooltip_share), tooltip.getText().toString());

        activity = TestApp.startToNormal();
        activity.getWebViewFragment().loadUrl(POLITIK);
        TestApp.renderPage(activity);
        assertNull(activity.findViewById(R.id.tooltip).findViewWithTag("tooltip"));
    }

    @Test
    public void drawerTopImageAndSplashSponsorImageComeFromTheImagesMenu() throws Exception {
        final NavDrawerActivity activity = TestApp.start();
        // Waits until both image views have a drawable; after that, the splash's sponsor image
        // must be visible.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.drawer_top_image)).getDrawable() != null
                        && ((ImageView) activity.findViewById(R.id.sponsor_image)).getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sponsor_image).getVisibility());
    }
}
