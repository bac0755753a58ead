package de.zalrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import de.zalrivel.ui.MainWebView;
import de.zalrivel.ui.NavDrawerActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The host's part in the tests and the start: the server stand-in, the activity started as
 * Android would, and the page load that a renderer would report.
 */
public final class TestApp {
    private static NavDrawerActivity current;

    private TestApp() {
    }

    public static NavDrawerActivity start() throws Exception {
        return controller(null).get();
    }

    /**
     * Starts the activity with the given intent, in the state of a new process. The app has one
     * activity at a time: one that an earlier start left is finished first, so its pending work
     * doesn't post into this one.
     */
    public static ActivityController<NavDrawerActivity> controller(Intent intent) throws Exception {
        NewsServer.start();
        if (current != null) {
            current.finish();
        }
        AppState.setState(AppState.INITIAL_LOADING);
        MyApplication.setWhitelist(null);
        MyApplication.setBlacklist(null);
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class, intent).setup();
        current = controller.get();
        idle();
        return controller;
    }

    /** Lets the drawer's slide run to its end, as drawing the screen would. */
    public static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    /** Reports the start and the finish of the page that the web view was last told to load. */
    public static String renderPage(Activity activity) {
        MainWebView webView = (MainWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, url, null);
        idle();
        shadow.pushEntryToHistory(url);
        client.onPageFinished(webView, url);
        idle();
        return url;
    }

    /** Starts the app and waits until it reached the normal state with its toolbar shown. */
    public static NavDrawerActivity startToNormal() throws Exception {
        NavDrawerActivity activity = start();
        renderPage(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppState.getState() == AppState.NORMAL;
            }
        });
        idleFor(1000);
        return activity;
    }

    /** Waits for the drawer's menus, as LoadXmlMenu fills them in the background. */
    public static void waitForMenus(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.drawer_list_locales)).getAdapter();
                return adapter != null && adapter.getItemCount() > 0;
            }
        });
    }

    public static int entries(Activity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Taps the drawer entry at the position of the given list, as RecyclerView shows it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void tapEntry(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        idle();
    }

    public static String lastLoadedUrl(Activity activity) {
        return shadowOf((MainWebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
            idleFor(20);
        }
    }
}
