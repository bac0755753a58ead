package de.zalrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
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

    private TestApp() {
    }

    public static NavDrawerActivity start() throws Exception {
        NewsServer.start();
        AppState.setState(AppState.INITIAL_LOADING);
        NavDrawerActivity activity = Robolectric.setupActivity(NavDrawerActivity.class);
        idle();
        return activity;
    }

    /** Reports the start and the finish of the page that the web view was last told to load. */
    public static String renderPage(Activity activity) {
        MainWebView webView = (MainWebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, url, null);
        idle();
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
            idle();
        }
    }
}
