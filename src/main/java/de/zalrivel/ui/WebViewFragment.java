/*
 * Hosts one retained MainWebView inside a pull-to-refresh layout and drives a splash, progress,
 * sponsor and reload overlay from the shared AppState. Loads go through loadWithHeaders, which
 * checks the network, hands links the web view marks as external to a browser intent, and
 * otherwise moves AppState to PAGE_LOADING or INITIAL_LOADING. Each setState writes AppState, then
 * syncState asks the activity to sync and redraws the overlay. The listener closes the loop:
 * onStartLoading arms a one-second timer during initial loading, and onLoadFinished waits on a
 * shared lock for that timer before switching to NORMAL. The host activity is cast to
 * NavDrawerActivity, PageLoadedListener and both scroll callback interfaces, so it must implement
 * all of them.
 */
package de.zalrivel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.gc.materialdesign.views.ButtonRectangle;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import de.zalrivel.AppState;
import de.zalrivel.MyApplication;
import de.zalrivel.R;
import de.zalrivel.UpdateWidgetService;
import de.zalrivel.util.AnalyticsTracker;
import de.zalrivel.util.FontManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebViewFragment extends Fragment {

    private static final String TAG                 = "WebViewFragment";
    /**
     * Guarded by lock: the timer armed in onStartLoading sets it true, and onLoadFinished reads it
     * to choose between switching to NORMAL at once or waiting. It starts false, so a successful
     * load that finishes before the timer fires waits.
     */
    private              boolean initialTimeoutExpired = false;
    private MainWebView   webView;
    private View          progressBar;
    private View          splash;
    private View          reloadButton;
    private View          fragment_web_view;
    private SwipeRefreshLayout refresher;
    private String        startUrl;
    private String        startUrlTablet;
    private MyNetworkImageView sponsorImage;
    private ImageLoader        imageLoader;
    /**
     * Monitor shared by the timer task and the waiting thread; the timer's notify wakes the thread
     * blocked in lock.wait.
     */
    private final Object       lock = new Object();

    /**
     * Setting true makes the next successful load switch to NORMAL at once instead of waiting for
     * the timer.
     */
    public void setInitialTimeoutExpired(boolean initialTimeoutExpired) {
        this.initialTimeoutExpired = initialTimeoutExpired;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        initArguments();
        imageLoader = MyApplication.getImageLoader();
        // Keeps this instance, and with it webView and the start URLs, across configuration
        // changes; onCreate then runs only once, so the arguments are read only the first time.
        setRetainInstance(true);
    }

    /**
     * Both keys are optional; a missing key leaves its field null, and initWebView then falls back
     * to the device's home URL.
     */
    private void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("myURL")) {
                startUrl = args.getString("myURL");
            }
            if (args.containsKey("myURLTablet")) {
                startUrlTablet = args.getString("myURLTablet");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_web_view = inflater.inflate(R.layout.fragment_web_view, container, false);
        Log.d(TAG, "onCreateView()");
        // A refresher left from an earlier view still holds the retained webView; emptying it
        // detaches webView from that old parent so initWebView can add it to the new layout.
        if (refresher != null) {
            Log.d(TAG, "onCreateView(), remove views from refresher");
            refresher.removeAllViews();
        }
        splash = fragment_web_view.findViewById(R.id.splash);
        reloadButton = fragment_web_view.findViewById(R.id.reload);
        reloadButton.setVisibility(View.GONE);
        Typeface typeface = FontManager.getInstance(getActivity().getAssets()).getFont("Fonts/PragatiNarrow-Regular.ttf");
        ((ButtonRectangle)reloadButton).setTypeface(typeface);
        progressBar = fragment_web_view.findViewById(R.id.progressBar);
        sponsorImage = (MyNetworkImageView) fragment_web_view.findViewById(R.id.sponsor_image);
        initRefresher(fragment_web_view);
        // The host must be a NavDrawerActivity; its isTablet answer picks the URL set for the
        // whole setup.
        NavDrawerActivity activity = (NavDrawerActivity)getActivity();
        initWebView(fragment_web_view, activity.isTablet());
        return fragment_web_view;
    }

    private void initRefresher(View view) {
        refresher = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
        // Hidden until syncState runs; each of the four handled states makes it visible.
        refresher.setVisibility(View.GONE);
        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared right away; a reload happens only when the network
                // check passes, otherwise the no-network overlay is shown.
                refresher.setRefreshing(false);
                webView.stopLoading();
                if (MainWebView.isNetAvailable(getActivity())) {
                    webView.reload();
                }
                else {
                    setState(AppState.NETWORK_UNREACHABLE);
                }
            }
        });

        // The resource offset sets where the pull spinner ends, measured from the top of the
        // layout.
        int offset = getActivity().getResources().getDimensionPixelOffset(R.dimen.refresher_offset);
        refresher.setProgressViewOffset(false, 0, offset);
    }

    /**
     * Only forwards to UpdateWidgetService's watch messaging; no state of this fragment is used.
     */
    public void sendData() {
        UpdateWidgetService.sendMessageToWear("Hello");
        UpdateWidgetService.forceSendDataToWatch();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        // Applies the current AppState to the freshly inflated views, so after rotation the
        // overlay matches the state the retained web view is in.
        syncState();
    }

    private void initWebView(View view, Boolean isTablet) {
        // Because the instance is retained, the web view is set up only once; a recreated view
        // after rotation takes the existing webView in place of its own and skips loading again.
        if (webView == null) {
            webView = (MainWebView) fragment_web_view.findViewById(R.id.web_view);

            // init receives the device's home URL, the shared listener and a per-device identifier
            // string.
            if (isTablet) {
                webView.init("http://www.news.example/wrapper-app-tablet", listener, "Acme-Android-Tablet-Wrapper-App");
            }
            else {
                webView.init("http://mobil.news.example/wrapper-app-mobile", listener, "Acme-Android-Phone-Wrapper-App");
            }

            // Below API level 21 the web view is drawn in a software layer instead of a hardware
            // one.
            if (Build.VERSION.SDK_INT < 21) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // URL choice, e.g. myURL "a" and myURLTablet "b": a tablet loads "b" and also
            // overwrites startUrl with it, a phone loads "a"; with neither argument the device's
            // home URL is used.
            String url="";
            if (isTablet) {
                if (startUrlTablet != null) {
                    startUrl = startUrlTablet;
                }
                if (startUrl != null) {
                    url = startUrl;
                }
                else {
                    url = "http://www.news.example/wrapper-app-tablet";
                }
            }
            else {
                if (startUrl != null) {
                    url = startUrl;

                }
                else {
                    url = "http://mobil.news.example/wrapper-app-mobile";
                }
            }

            if (MainWebView.isNetAvailable(getActivity())) {
                loadWithHeaders(url);
            }
            else {
                setState(AppState.NETWORK_UNREACHABLE);
            }
        }
        else {
            // The new layout's own web_view is removed from the refresher and the retained one is
            // put in its place.
            refresher.removeView(view.findViewById(R.id.web_view));
            refresher.addView(webView);
        }
        // Set on every call so the callbacks point at the current activity, not one destroyed by
        // rotation.
        webView.setCallbacks((MainWebView.ScrollCallbacks) getActivity());
        webView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
    }

    /**
     * Worked case: from NORMAL or PAGE_LOADING a load moves to PAGE_LOADING, while from
     * INITIAL_LOADING, NETWORK_UNREACHABLE or any other state it moves to INITIAL_LOADING, so
     * after a network failure the splash shows again. An external link starts no load and leaves
     * the state unchanged.
     */
    private void loadWithHeaders(String url) {
        if (MainWebView.isNetAvailable(getActivity())) {
            if (!webView.openLinkExternal(url)) {
                webView.loadWithHeaders(url);
                AppState state = AppState.getState();
                if (state == AppState.NORMAL || state == AppState.PAGE_LOADING) {
                    setState(AppState.PAGE_LOADING);
                }
                else {
                    setState(AppState.INITIAL_LOADING);
                }
            }
            else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed because the intent may start outside the fragment's own task; the browser
                // opens in its own task.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(browserIntent);
            }
        }
        else {
            setState(AppState.NETWORK_UNREACHABLE);
        }
    }

    /**
     * Public entry point; takes the same network, external-link and state path as the fragment's
     * internal loads.
     */
    public void loadUrl(String url) {
        loadWithHeaders(url);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        destroyWebView();
    }

    /**
     * Requires onCreateView to have run, since refresher is used without a null check. The web
     * view is first taken out of the layout, then stopped, cleared, blanked and destroyed; webView
     * is nulled so a later initWebView builds and loads a new one.
     */
    public void destroyWebView() {
        refresher.removeAllViews();
        if (webView != null) {
            Log.d(TAG, "destroying webView");
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Returns whether the press was consumed by the web view's history, so the caller can handle
     * back itself when false.
     */
    public boolean goBack() {
        boolean goBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            goBack = true;
        }
        return goBack;
    }

    /**
     * Always loads the device's home URL, never the start URL from the arguments.
     */
    public void goToHomePage() {
        NavDrawerActivity activity = (NavDrawerActivity)getActivity();
        if (activity.isTablet()) {
            loadWithHeaders("http://www.news.example/wrapper-app-tablet");
        }
        else {
            loadWithHeaders("http://mobil.news.example/wrapper-app-mobile");
        }
    }

    /**
     * Touches only these three views; neither the splash nor AppState changes.
     */
    public void moveToSplashState() {
        progressBar.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
    }

    public MainWebView getWebView() {
        return webView;
    }


    /**
     * Implemented by the host activity, which the listener notifies of load starts and successful
     * loads.
     */
    public interface PageLoadedListener {
        public void onPageLoaded(String url);
        public void onStartLoading(String url);
    }

    /**
     * Callbacks from MainWebView that turn load events into AppState changes.
     */
    private MainWebView.WebViewListener listener = new MainWebView.WebViewListener() {
        @Override
        public void onLoadFinished(boolean wasSuccessful, String url) {
            // Worked case: success before the timer fires starts a waiting thread; success after
            // it sets NORMAL at once; failure sets NETWORK_UNREACHABLE. The activity hears only of
            // successful loads.
            refresher.setRefreshing(false);
            if (wasSuccessful) {
                synchronized (lock) {
                    if (!initialTimeoutExpired) {
                        waitToInitialTimeout();
                    }
                    else {
                        setState(AppState.NORMAL);
                    }
                }
            }
            else {
                setState(AppState.NETWORK_UNREACHABLE);
            }

            PageLoadedListener activity = (PageLoadedListener) getActivity();
            if (activity != null && wasSuccessful) {
                activity.onPageLoaded(url);
            }
        }

        // Switches to the normal state only after the initial splash timeout has run out.
        private void waitToInitialTimeout() {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The flag is tested again under lock; only while still unset does the
                            // thread block until the timer's notify and then post NORMAL.
                            synchronized (lock) {
                                if (!initialTimeoutExpired) {
                                    try {
                                        lock.wait();
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // After waking, the activity may be gone; a null or finishing
                                    // activity skips the change, and runOnUiThread is needed
                                    // because setState touches views.
                                    final Activity activity = getActivity();
                                    if (activity != null) {
                                        if (!activity.isFinishing()) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setState(AppState.NORMAL);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
        }

        @Override
        public void onShareRequest(String url) {
        }

        @Override
        public void onStartLoading(String url) {
            PageLoadedListener activity = (PageLoadedListener) getActivity();
            if (activity != null) {
                activity.onStartLoading(url);
            }
            // The timer is armed only while in INITIAL_LOADING, so later page loads start no new
            // timer; one second after that start the flag flips.
            if (AppState.getState() == AppState.INITIAL_LOADING) {
                // A new single-thread executor is created for each initial-loading start; shut
                // down at once, it still runs the timer and then lets its thread end.
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                executor.schedule(new Runnable() {
                    public void run() {
                        // Sets the flag and wakes one waiting thread under the same lock, so a
                        // waiter cannot miss the change between its check and its wait.
                        synchronized (lock) {
                            initialTimeoutExpired = true;
                            Log.d(TAG, "timeout expired");
                            lock.notify();
                        }
                    }
                }, 1L, TimeUnit.SECONDS);
                executor.shutdown();
            }
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            // Only a failed network check changes state here; other errors leave the outcome to
            // onLoadFinished.
            Log.d(TAG, "onReceivedError, errorCode: " + errorCode);
            if (!MainWebView.isNetAvailable(getActivity())) {
                setState(AppState.NETWORK_UNREACHABLE);
            }
        }
    };

    public void onShareURL(String url) {
        // Before any page has loaded there is nothing to share.
        if (url == null) {
            return;
        }
        NavDrawerActivity activity = (NavDrawerActivity) getActivity();
        // The action is tracked with the URL as received, before the client marker is removed.
        AnalyticsTracker.trackAction(activity.getTracker(), "Share", url);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The app's client marker is taken out and a trailing "?" left over is trimmed,
        // e.g. "a/b?x-client=app" becomes "a/b".
        url = url.replace("x-client=app", "");
        if (url.endsWith("?")) {
            url = url.substring(0, url.length() -1);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        String sendTo = getActivity().getString(R.string.send_to);
        // The chooser title comes from the send_to string resource.
        startActivity(Intent.createChooser(sendIntent, sendTo));
    }

    public void shareCurrentUrl() {
        // getOriginalUrl is null before any page has loaded; onShareURL then shares nothing.
        onShareURL(webView.getOriginalUrl());
    }

    /**
     * Nothing extra is saved; the retained instance keeps the web view and URLs itself.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The sponsor image is shown only in portrait; in landscape the call is ignored and the URL is
     * not kept.
     */
    public void setSponsorUrl(String url) {
        Log.d(TAG, "setSponsorUrl: " + url);
        final int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            sponsorImage.setImageUrl(url, imageLoader);
            sponsorImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The activity syncs first, when attached, then this fragment's views; states other than the
     * four handled ones leave the views as they are.
     */
    public void syncState() {
        Log.d(TAG, "syncState: " + AppState.getState());
        if (getActivity() != null) {
            ((NavDrawerActivity) getActivity()).syncState();
        }
        switch (AppState.getState()) {
            case INITIAL_LOADING:
                syncToInitialLoadingState();
                break;
            case NETWORK_UNREACHABLE:
                syncToNoNetworkState();
                break;
            case PAGE_LOADING:
                syncToPageLoadingState();
                break;
            case NORMAL:
                syncToNormalState();
                break;
            default:
                break;
        }
    }

    /**
     * Splash with spinner only; no reload button or sponsor image yet.
     */
    private void syncToInitialLoadingState() {
        splash.setVisibility(View.VISIBLE);
        refresher.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        sponsorImage.setVisibility(View.GONE);
    }

    /**
     * Same splash as initial loading, plus the reload button and a stopped pull spinner.
     */
    private void syncToNoNetworkState() {
        splash.setVisibility(View.VISIBLE);
        refresher.setVisibility(View.VISIBLE);
        refresher.setRefreshing(false);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.GONE);
    }

    private void syncToPageLoadingState() {
        // Hiding the splash is delayed by one second on the UI thread, so the page gets time to
        // draw; the Handler uses the calling thread's looper, so this must be called on the UI
        // thread.
        // A state that follows within that second keeps its own views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppState.getState() != AppState.PAGE_LOADING) {
                    return;
                }
                splash.setVisibility(View.GONE);
                refresher.setVisibility(View.VISIBLE);
                refresher.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                sponsorImage.setVisibility(View.GONE);
            }

        }, 1000L);
    }

    /**
     * Same delayed reveal as page loading, skipped if the state has moved away from NORMAL within
     * the second.
     */
    private void syncToNormalState() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppState.getState() != AppState.NORMAL) {
                    return;
                }
                splash.setVisibility(View.GONE);
                refresher.setVisibility(View.VISIBLE);
                refresher.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                sponsorImage.setVisibility(View.GONE);
            }

        }, 1000L);
    }

    /**
     * AppState is written before syncState, which reads it back, so the views always follow the
     * new value.
     */
    private void setState(AppState state) {
        Log.d(TAG, "setState: " + state);
        AppState.setState(state);
        syncState();
    }
}
