/*
 * Hosts a single web view fragment under a toolbar and a navigation drawer, and keeps both in step
 * with the shared AppState value. Page-load callbacks from WebViewFragment set that state, and
 * syncState with its helpers turns it into toolbar contents, toolbar visibility and drawer
 * locking. Touch and scroll callbacks slide the toolbar and the web view container together, using
 * heights measured once after the first layout. A background LoadXmlMenu task fills the drawer and
 * image URLs from the XML menu; it runs at creation, on reload and after a pause longer than
 * REFRESH_TIME.
 */
package de.zalrivel.ui;

import android.animation.Animator;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import de.zalrivel.AppState;
import de.zalrivel.MyApplication;
import de.zalrivel.R;
import de.zalrivel.menuxml.XmlMenu;
import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.util.ActionFactory;
import de.zalrivel.util.AnalyticsTracker;
import de.zalrivel.util.ItemAction;

import java.util.ArrayList;

/**
 * Receives callbacks from the drawer fragment, the web view fragment, the scrolling web view and
 * the search manager. All views it touches are created in onCreate, so the callbacks assume
 * onCreate has finished.
 */
public class NavDrawerActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, WebViewFragment.PageLoadedListener, MainWebView.ScrollCallbacks, SearchManager.OnDismissListener, SearchManager.OnCancelListener, ObservableScrollViewCallbacks {

    public static final int TOOLBAR_ANIM_DURATION = 100;

    private static final String TAG = "NavDrawerActivity";

    private static final String PROGRESS_BAR = "progress_bar";


    private NavigationDrawerFragment navigationDrawerFragment;

    private CircleProgressBar progressBar;

    private Toolbar toolbar;

    private Tooltip tooltip;

    private Tracker tracker;


    private View webViewCont;

    /**
     * Starts as MATCH_PARENT while the logo's layout params are built, then holds the action bar
     * size in pixels, and after the first layout pass the measured toolbar height.
     */
    private int toolbarHeight = 0;

    private int webViewHeight;

    /**
     * Container height plus toolbar height, measured once after the first layout pass; it stays 0
     * until then, and the sync methods skip resizing while it is 0.
     */
    private int fullWebViewHeight;
    private MainWebView webView;
    private static final String WEB_VIEW_FRAGMENT = "WebViewFragment";
    private DrawerLayout drawerLayout;
    private View toolbarLogo;
    private static final String TOOLBAR_LOGO = "toolbar_logo";
    private boolean isPaused = false;
    /**
     * Null until a page starts loading, and isHomepageLoaded treats null as the home page.
     */
    private String lastLoadedUrl;

    /**
     * Two hours in milliseconds: 1000 × 60 × 60 × 2 = 7,200,000.
     */
    public static final int REFRESH_TIME = (int)(1000L * 60L * 60L * 2L);
    /**
     * Set to the elapsed-realtime clock on every pause and resume and kept across recreation, so
     * onResume can measure how long the app was away.
     */
    private long resumeTime;
    public static final String STATE_EXTRA = "state";
    public static final String LAST_LOADED_URL_EXTRA = "last_loaded_url";
    /**
     * Y of the last ACTION_DOWN; showOrHideToolbar measures each later move against it.
     */
    float startPoint;
    boolean scrollUp;

    /**
     * True between onScrollStarted and onScrollStopped; the toolbar follows the finger only while
     * this is set.
     */
    private boolean inScroll;
    private SharedPreferences sharedPreferences;

    public static final String ONBOARDING_WAS_SHOWN = "onboarding_was_shown";
    /**
     * Set only while showToolbar's toolbar animation runs, so onScrollChanged does not queue
     * another show during it.
     */
    private boolean animInProgress;
    Handler handler;

    public
    boolean isTablet(){
        // Uses the physical screen diagonal in inches, not a resource qualifier. Example: 1080 ×
        // 1920 px at 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.6, so this returns
        // false; 6.5 inches or more counts as a tablet.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches= dm.heightPixels/dm.ydpi;
        float xInches= dm.widthPixels/dm.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        return diagonalInches>=6.5;

    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        Log.v( "onCreate", "onCreate" );
        super.onCreate( savedInstanceState );
           handler = new Handler();
        sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // Restores the global AppState from its saved enum name; valueOf throws if the saved name
        // is not a constant of AppState.
        if(savedInstanceState!=null)    {
            String state = savedInstanceState.getString( STATE_EXTRA );
            if (state != null) {
                AppState s = AppState.valueOf( state );
                AppState.setState( s );
            }
            resumeTime = savedInstanceState.getLong( "resumeTime" );
            lastLoadedUrl = savedInstanceState.getString( LAST_LOADED_URL_EXTRA );
        }

        // The init calls depend on this order: initToolbar must run before initNavDrawer and
        // initToolTip, which both receive the toolbar. syncState comes last so the views match the
        // restored or current AppState from the start.
        setContentView( R.layout.activity_nav_drawer );
        initToolbar();
        initNavDrawer();
        initWebViewFragment();
        initToolTip();
        initTracker();
        LoadXmlMenu initTask = new LoadXmlMenu();
        initTask.execute( true );
        syncState();
        }

    private
    void initTracker() {
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getDefaultTracker();
    }

    private ArrayList<XmlMenuItem> getImageItems(XmlMenu xmlMenu) {

        // Picks the tablet or mobile image section by screen size, using the same test as
        // LoadXmlMenu.
        ArrayList<XmlMenuItem> imageItems = xmlMenu.getItems( isTablet() ? "http://www.newsportal.example/wrapper-images-tablet" : "http://m.newsportal.example/wrapper-images-mobile" );
        // the first entry is the parser's section header; the images follow it
        if(imageItems!=null && !imageItems.isEmpty()){
            // Example: three entries give a two-entry copy. A null or empty result is returned
            // unchanged, so callers must check for null.
            imageItems = new ArrayList<>( imageItems.subList( 1, imageItems.size() ) );
        }
        return imageItems;
    }




    private
    void initToolTip() {
        ViewGroup tooltipContainer = (ViewGroup)findViewById(R.id.tooltip);
       tooltip = new Tooltip(this, toolbar,tooltipContainer);
    }

    private
    void initWebViewFragment() {
        // After recreation the fragment manager already holds the tagged fragment, so a second one
        // is added only on the first creation. The launching intent's extras are handed over as
        // its arguments.
        if(getWebViewFragment()==null){
            Bundle args = getIntent().getExtras();
            if(args==null){
                args = new Bundle(  );
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments( args );
            ft.add( R.id.container,fragment,WEB_VIEW_FRAGMENT ).
                    commit();
        }
    }

    private
    void initNavDrawer() {
        navigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById( R.id.navigation_drawer );


        // Set up the drawer.
        drawerLayout = ((DrawerLayout)findViewById( R.id.drawer_layout ));
        // Needs the toolbar from initToolbar to attach the drawer toggle.
        navigationDrawerFragment.setUp( R.id.navigation_drawer,
                drawerLayout, toolbar
                );

    }


    public
    WebViewFragment getWebViewFragment() {
        return (WebViewFragment)getFragmentManager().findFragmentByTag( WEB_VIEW_FRAGMENT );
    }

    public
    int getToolbarHeight() {
        return toolbarHeight;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById( R.id.toolbar );
        webViewCont = findViewById(R.id.tooltip);
        // Builds the centred toolbar logo, which syncToNormalState later adds to and
        // syncToPageLoadingState removes from the toolbar; the tag lets those methods find it.
        if("LOGO".equals( "TITLE_TEXT" )){
            toolbarLogo = new TextView( this );
            ((TextView)toolbarLogo).setText( "Übersicht" );
            ((TextView)toolbarLogo).setTextColor( Color.WHITE );
            ((TextView)toolbarLogo).setTextSize( 16 );
            ((TextView)toolbarLogo).setPadding( 0,toolbarHeight/4,0,0);
        } else{
            toolbarLogo = new ImageView( this );
            Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.logo_up_bar);
            ((ImageView)toolbarLogo).setImageDrawable( buttonDrawable );
            toolbarLogo.setPadding( 10,0,10,0 );
        }

        toolbarHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        Toolbar.LayoutParams params = new Toolbar.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, toolbarHeight );
        params.gravity = Gravity.CENTER_HORIZONTAL;

        toolbarLogo.setLayoutParams( params );
        toolbarLogo.setTag( TOOLBAR_LOGO );




        // Replaces the MATCH_PARENT placeholder with the theme's action bar size in pixels; if the
        // attribute does not resolve, the placeholder stays.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());

        }
        final int finalToolbarHeight = toolbarHeight;
        // Runs once on the first layout pass and then unregisters itself. It records the container
        // height and the real toolbar height. fullWebViewHeight adds the action bar size, e.g.
        // container 1000 px + toolbar 56 px = 1056 px, the height used when the toolbar is gone.
        webViewCont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public
            void onGlobalLayout() {
                webViewHeight = webViewCont.getHeight();
                toolbarHeight = toolbar.getHeight();
                fullWebViewHeight = webViewHeight + finalToolbarHeight;
                webViewCont.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                int padding = finalToolbarHeight;
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                    padding+= (int) ( 8 *getResources().getDisplayMetrics().density);
                }

            }
        } );

        if(Build.VERSION.SDK_INT>21){
            Drawable bg = ContextCompat.getDrawable( this,R.drawable.toolbar_item_bg );

            toolbarLogo.setBackgroundDrawable( bg );
        }

        toolbarLogo.setOnClickListener( new View.OnClickListener() {
            @Override
            public
            void onClick( View view ) {
                // Records the tap, then opens the home page 400 ms later on the main thread.
                AnalyticsTracker.trackAction( tracker, "Toolbar Logo", null );
                Handler handler = new Handler();
                handler.postDelayed( new Runnable() {
                    @Override
                    public
                    void run() {
                        goToHomePage();
                    }
                },400 );
            }
        } );
        toolbar.setTitle( "" );
        // Inflated without attaching; the sync methods add it to or remove it from the toolbar,
        // and its tag lets them check whether it is already there.
        progressBar = ((CircleProgressBar) LayoutInflater.from(this).inflate(R.layout.toobar_progress_bar, toolbar, false));
        progressBar.setTag(PROGRESS_BAR);
        progressBar.getLayoutParams();

        setSupportActionBar( toolbar );

    }

    public
    void goToHomePage() {
       // Does nothing if the web view fragment has not been added yet.
       WebViewFragment f = getWebViewFragment();
        if(f!=null){
            f.goToHomePage();
        }
    }

    public static boolean isSHZ(){
        return "one_menu".equals( "double_menu" );
    }


    @Override
    public void onNavigationDrawerItemSelected(Object item) {

        if(item instanceof XmlMenuItem){
            String url = ((XmlMenuItem)item).getUrl();
            AnalyticsTracker.trackAction( tracker, "Navigation item selected", url );
            if("LOGO".equals("TITLE_TEXT")){
                ((TextView)toolbarLogo).setText( ((XmlMenuItem)item).getName() );
            }

            // ActionFactory picks what the selected item does; a null action means the item is
            // ignored after it has been tracked.
            ItemAction action = ActionFactory.getItemAction( this, (XmlMenuItem)item );
            if(action!=null){
                action.execute();
            }

        }
    }

   @Override
   public void onSaveInstanceState( Bundle outState) {
       Log.d( TAG, "onSaveInstanceState: ");
       // These three values are what onCreate reads back when the activity is recreated.
       outState.putLong( "resumeTime", resumeTime );
       outState.putString( STATE_EXTRA, AppState.getState().name() );
       outState.putString( LAST_LOADED_URL_EXTRA, lastLoadedUrl );
       super.onSaveInstanceState( outState);

   }

    @Override
    public void onStartLoading(String url) {
        // Any load started without network moves the app to NETWORK_UNREACHABLE instead of
        // recording the URL.
        if (!MainWebView.isNetAvailable( this )) {
            setNoNetworkState();

        } else {
            lastLoadedUrl = url;
            // Rebuilds the options menu so the share icon's visibility follows the new URL; see
            // initShareIcon.
            supportInvalidateOptionsMenu();
            // During INITIAL_LOADING the toolbar stays hidden. Later loads show it with the
            // progress spinner.
            if (AppState.getState() != AppState.INITIAL_LOADING) {

                showToolbar();

                AppState.setState( AppState.PAGE_LOADING );
                getWebViewFragment().syncState();

            }

            // Clears the drawer selection when the home page loads, so no section stays
            // highlighted.
            if(isHomepageLoaded()){
                navigationDrawerFragment.clearSelection();
            }
        }
    }

    @Override
    public
    void onPageLoaded(String currentUrl) {
        if (!MainWebView.isNetAvailable( this )) {
            setNoNetworkState();

        } else {
            lastLoadedUrl = currentUrl;
        }
    }

    private
    void setNoNetworkState() {
        AppState.setState( AppState.NETWORK_UNREACHABLE );
        getWebViewFragment().syncState();
    }

    @Override
    public
    void onDismiss() {
        Log.v( "searchManager", "onDismiss" );
    }

    @Override
    public
    void onCancel() {
        Log.v( "searchManager", "onCancel" );
    }

    private
    void setImageUrls(XmlMenu instance) {

        // Index 0 supplies the drawer's top image, index 1 the sponsor image; missing entries are
        // skipped.
        ArrayList<XmlMenuItem> imagesList = getImageItems( instance );
        if(imagesList!=null){
            if(imagesList.size()>=1){
                XmlMenuItem imageItem = imagesList.get( 0 );
                navigationDrawerFragment.downloadTopImage( imageItem.getProp( "src" ) );
            }
            if(imagesList.size()>=2){
                XmlMenuItem sponsor = imagesList.get( 1 );
                WebViewFragment webViewFragment = getWebViewFragment();
                if (webViewFragment != null) {
                    webViewFragment.setSponsorUrl( sponsor.getProp( "sponsorimage" ) );
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back first closes an open drawer, then steps back in the web view's history, and only
        // then falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(navigationDrawerFragment.isDrawerOpen()){
                navigationDrawerFragment.closeDrawer();
                return true;
            }else{
                WebViewFragment webViewFragment = getWebViewFragment();
                if(webViewFragment!=null){
                    if(webViewFragment.goBack()){
                        return true;
                  }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            // Fills the menu only when it is empty, so repeated calls do not inflate the items
            // twice.
            if(menu.size()==0){
                Log.v( "searchManager", "menu == 0" );

                getMenuInflater().inflate( R.menu.menu_main, menu );
                initShareIcon( menu );
                if(isSHZ()){
                    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
                    setupSearchView( searchView,menu );

                }else{
                    final SearchView actionView = (SearchView) menu.findItem( R.id.action_search ).getActionView();

                }

                // The tooltip is shown only while the drawer is closed, so it does not cover the
                // open drawer.
                if(!navigationDrawerFragment.isDrawerOpen()){

                    tooltip.showIfRequired( menu );


                }else{
                    tooltip.hide();
                }

            }
        return super.onCreateOptionsMenu( menu );
    }


    private
    void setupSearchView(SearchView searchView, Menu menu) {

        // Links the search view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent to onNewIntent.
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchManager.setOnDismissListener( this );
        searchManager.setOnCancelListener( this );
        // style the magnifier icon
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        magImage.setBackgroundResource(R.drawable.ic_search_white);
        EditText textView  = (EditText) searchView.findViewById(R.id.search_src_text);

        textView.setTextColor( Color.BLACK);
        final String hint = getString(R.string.search_query_hint);
        searchView.setQueryHint(hint);
        searchView.setIconified(true);
        textView.setHintTextColor(0xffaaaaaa);
        // MULTIPLY tints the magnifier grey to match the hint colour.
        magImage.getDrawable().setColorFilter(0xffaaaaaa, PorterDuff.Mode.MULTIPLY);
        ViewGroup searchPlate = (ViewGroup)searchView.findViewById( R.id.search_plate );
        searchPlate.setBackgroundColor( Color.WHITE );
         searchView.findViewById( R.id.submit_area ).setBackgroundColor( Color.TRANSPARENT );
    }
    private
    void initShareIcon(Menu menu) {
        MenuItem item = menu.findItem( R.id.action_share );
        // Sharing is hidden on the home page, including before any URL has loaded.
        item.setVisible( !isHomepageLoaded() );

    }

    private
    boolean isHomepageLoaded() {
       // Compares against the home URL after MainWebView.prepareUrl, so it matches the form in
       // which loaded URLs are reported.
       return (lastLoadedUrl == null ||lastLoadedUrl.equals( MainWebView.prepareUrl( "http://mobil.news.example/wrapper-app-mobile" ) ));
    }

    @Override
    protected void onNewIntent( Intent intent) {
        WebViewFragment fragment = getWebViewFragment();
       // Search queries are loaded with spaces turned into '+', e.g. "city news" becomes
       // "city+news". Loads are skipped while the fragment is not added.
       if(Intent.ACTION_SEARCH.equals( intent.getAction() )){
           String query = intent.getStringExtra( SearchManager.QUERY );
           if(fragment.isAdded()){
               fragment.loadUrl("" + query.replace(" ","+"));
           }
       } else if(intent.hasExtra( "myURL" )){
           // On tablets, a tablet-specific URL replaces the normal one inside the intent itself
           // before it is loaded.
           if (isTablet() && intent.hasExtra( "myURLTablet" )) {
               intent.putExtra( "myURL", intent.getStringExtra( "myURLTablet" ) );
           }
           if (fragment.isAdded()) {
               fragment.loadUrl( intent.getStringExtra( "myURL" ) );
           }
       }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.action_share:
                WebViewFragment webViewFragment = getWebViewFragment();

                webViewFragment.shareCurrentUrl();
                break;


        }
       // Any menu item selection dismisses the tooltip.
       tooltip.hide();

        return super.onOptionsItemSelected(item);
    }

    public
    void onReloadClick(View view) {
        // Without network the button does nothing. Otherwise it reloads the menu, reloads the last
        // URL or the home page, and goes back to INITIAL_LOADING.
        if(MainWebView.isNetAvailable( this )){

            LoadXmlMenu initNavDrawerTask = new LoadXmlMenu();
            initNavDrawerTask.execute( true );

            String url = lastLoadedUrl != null ? lastLoadedUrl:"http://mobil.news.example/wrapper-app-mobile";
            WebViewFragment f = getWebViewFragment();
            if(f!=null) {
                f.loadUrl( url );
                AppState.setState( AppState.INITIAL_LOADING );
                f.syncState();
            }

        }
    }

public
void syncState() {
    // Applies the current global state to the toolbar and the drawer; a state without a case
    // leaves the views as they are.
    switch (AppState.getState()){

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


    }

}

    private
    void syncToInitialLoadingState() {
        // Hides the toolbar, removes both of its custom views and locks the drawer shut. The
        // container then fills the full height, if that height has been measured.
        toolbar.setVisibility( View.GONE );
        toolbar.removeView( progressBar );
        toolbar.removeView( toolbarLogo );
        drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
        if(fullWebViewHeight !=0){
            setWebViewHeight( fullWebViewHeight);
        }
    }

        private
    void syncToNoNetworkState(){
        toolbar.setVisibility( View.GONE );
        if(fullWebViewHeight !=0){
            setWebViewHeight( fullWebViewHeight);
        }
        toolbar.removeView( progressBar );
        toolbar.removeView( toolbarLogo );
        drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
    }
    private
    void syncToPageLoadingState() {
        toolbar.setVisibility( View.VISIBLE );
        toolbar.removeView( toolbarLogo );
        toolbarLogo.setVisibility( View.GONE );
        // The tag lookup keeps the progress bar from being added twice; adding a view that already
        // has a parent throws.
        if(toolbar.findViewWithTag( PROGRESS_BAR )==null){
            toolbar.addView( progressBar );
            if ( this.progressBar.getVisibility() != View.VISIBLE )
            {
                this.progressBar.setVisibility( View.VISIBLE );
            }
        }
        drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
    }
    private
    void syncToNormalState() {
        // Onboarding is checked on each switch to NORMAL, but the stored flag shows it only once
        // per install.
        showOnboardingIfRequired();

        Handler h = new Handler();
        // The toolbar switches to the logo one second later, and only if the state is still
        // NORMAL, so a page load starting in that second keeps its spinner.
        h.postDelayed( new Runnable() {
            @Override
            public
            void run() {
                if (AppState.getState() == AppState.NORMAL) {
                    toolbar.setVisibility( View.VISIBLE );
                    toolbar.removeView( progressBar );
                    progressBar.setVisibility( View.GONE );
                    if ( toolbar.findViewWithTag( TOOLBAR_LOGO ) == null ) {
                        toolbar.addView( toolbarLogo );
                        toolbarLogo.setVisibility( View.VISIBLE );
                    }
                    drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
                }
            }
        },1000);

    }

    @Override
    public
    boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Every touch reaches showOrHideToolbar before normal dispatch, so the toolbar can follow
        // the finger even while the web view consumes the event.
        showOrHideToolbar(ev);
        return super.dispatchTouchEvent( ev );
    }
    public
    void showOrHideToolbar(MotionEvent ev) {
        switch (ev.getAction()){

                // get first y position on ACTION_DOWN event
            case MotionEvent.ACTION_DOWN:
                startPoint = ev.getY();

                break;

            // if finger still moving
            // get the difference of y between first position and current position
            case MotionEvent.ACTION_MOVE:
                // Moves the toolbar by the finger's travel since ACTION_DOWN, limited to between
                // fully shown (0) and fully hidden (-barHeight). The container's top and height
                // follow the toolbar's bottom edge.
                if(inScroll){
                    float y = ev.getY();
                    float dif = y - startPoint;

                    int barHeight = toolbar.getHeight();
                    float currentToolbarY = toolbar.getY();
                    if (dif >= 0) {

                        // Dragging down: if the toolbar is already at 0 it stays there; otherwise
                        // it is placed one bar height above the travel, capped at 0. Example: bar
                        // 56 px, travel +20 gives -36, so the toolbar shows 20 px.
                        if(currentToolbarY == 0){
                            dif = 0;
                        } else{
                            dif = dif - barHeight;
                            dif = Math.min( 0, dif );
                        }

                        scrollUp = false;

                    } else if (dif < 0) {
                        // Dragging up: travel -40 with a 56 px bar gives -40; travel -90 is capped
                        // at -56. A fully hidden toolbar stays hidden.
                        dif = Math.max( -barHeight, dif );
                        if (currentToolbarY == -barHeight) {
                            dif = currentToolbarY;
                        }
                        scrollUp = true;
                    }

                    toolbar.setY( dif );
                    // Example: bar 56 px, dif -40 gives barBottom 16, so the container starts at y
                    // 16 and is fullWebViewHeight - 16 tall.
                    int barBottom = (int) (barHeight+dif);
                    int webViewHeight  = fullWebViewHeight - barBottom;
                    setWebViewHeight( webViewHeight);
                    webViewCont.setY(barBottom);

                }
                break;
        }
    }

    @Override
    public
    void onScrollStarted() {
        inScroll = true;

    }

    @Override
    public
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Near the top of the page (scrollY below 10), the toolbar is shown 200 ms later if
        // scrolling has stopped by then and no show animation is running.
        if(scrollY<10&&!animInProgress) {
               new Handler().postDelayed( new Runnable() {
                   @Override
                   public
                   void run() {
                       if(!inScroll) {
                           showToolbar();
                       }
                   }
               }, 200 );
           }

    }
    private
    void setWebViewHeight(int webViewHeight) {
        // Resizes the container and places it just below the toolbar, at toolbarHeight.
        webViewCont.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,webViewHeight) );
        webViewCont.requestLayout();
        webViewCont.setY( toolbarHeight );
    }

    @Override
    public
    void onScrollStopped() {
        inScroll = false;

    }

    @Override
    public
    void onDownMotionEvent() {

    }

    @Override
    public
    void onUpOrCancelMotionEvent(ScrollState scrollState) {

        // A finished upward scroll hides the toolbar and a downward one shows it; any other state
        // leaves it where the drag put it.
        if(scrollState == ScrollState.UP){
            hideToolbar();
        } else if(ScrollState.DOWN == scrollState)   {
            showToolbar();

        }


    }
    private
    void showToolbar() {
        // Each animation is started only if its view is not already in place. animInProgress is
        // cleared on both end and cancel, so a cancelled animation does not leave it set.
        if ( toolbar.getY() != 0 ) {
            toolbar.animate().setDuration( TOOLBAR_ANIM_DURATION ).setInterpolator( new AccelerateDecelerateInterpolator() ).setListener( new Animator.AnimatorListener() {
                @Override
                public
                void onAnimationStart( Animator animator ) {
                    animInProgress = true;

                }

                @Override
                public
                void onAnimationEnd( Animator animator ) {
                    animInProgress = false;

                }

                @Override
                public
                void onAnimationCancel( Animator animator ) {
                    animInProgress = false;

                }

                @Override
                public
                void onAnimationRepeat( Animator animator ) {

                }
            } ).translationY( 0 );
        }

        if ( webViewCont.getY() != toolbar.getHeight() ) {
            webViewCont.animate().setDuration( TOOLBAR_ANIM_DURATION ).setInterpolator( new AccelerateDecelerateInterpolator() ).translationY( toolbar.getHeight() );
        }
    }

    public Tracker getTracker(){
        return tracker;
    }
    private
    void hideToolbar() {
        // Slides the toolbar up by its own height and the container to the top.
        if(toolbar.getY()!=-toolbar.getHeight()){
                       toolbar.animate().
                               setDuration(
                                       TOOLBAR_ANIM_DURATION ).
                                setInterpolator( new AccelerateDecelerateInterpolator() ).
                                translationY(-toolbar.getHeight());
        }
        if(webViewCont.getY()!=0){
                webViewCont.animate().setDuration( TOOLBAR_ANIM_DURATION ).
                    setInterpolator(new AccelerateDecelerateInterpolator()).
                    translationY( 0 );
        }


        webView = getWebViewFragment().getWebView();
        final int scrollY = webView.getScrollY();
        // If the page is scrolled no further than the toolbar height, it is scrolled to exactly
        // that height, e.g. toolbar 56 px and scrollY 20 becomes scrollY 56.
        if(scrollY<=toolbar.getHeight()){
            webView.scrollTo( 0, toolbar.getHeight() );
        }
     }
    @Override
    protected
    void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState( savedInstanceState);

    }

    @Override
    protected
    void onResume() {
        super.onResume();
        final long l = SystemClock.elapsedRealtime();

        // onPause stores the pause time, so this measures time away from the app. Example: paused
        // at 1,000,000 ms and resumed at 8,300,000 ms; 1,000,000 + 7,200,000 is less than
        // 8,300,000, so the app restarts. A zero resumeTime means nothing has been recorded yet.
        if(resumeTime!=0 && (resumeTime+REFRESH_TIME)<l){
            restart();
        }
        resumeTime = l;
    }

    private
    void restart() {
        // Restarts as if freshly launched: clears the fragment's initial-timeout flag, returns to
        // INITIAL_LOADING, reloads the menu and loads the home page.
        getWebViewFragment().setInitialTimeoutExpired( false );
        AppState.setState( AppState.INITIAL_LOADING );
        LoadXmlMenu initTask = new LoadXmlMenu();
        initTask.execute( true );
        getWebViewFragment().loadUrl( "http://mobil.news.example/wrapper-app-mobile" );
    }

    @Override
    protected
    void onPause() {
        super.onPause();
        isPaused = true;
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected
    void onDestroy() {
        super.onDestroy();
        // AppState is global, so it is reset here to let the next instance start from initial
        // loading.
        AppState.setState( AppState.INITIAL_LOADING ); //make initial config when app is destroyed
    }

    @Override
    public
    void onBackPressed() {

        super.onBackPressed();
    }

        private
    void showOnboardingIfRequired() {
            // The flag is written right after the onboarding screen is started, so it is not shown
            // again even if the user leaves it at once.
            boolean onboardingWasShown = sharedPreferences.getBoolean(ONBOARDING_WAS_SHOWN, false);
            if(!onboardingWasShown){
                showOnboarding();
                sharedPreferences.edit().putBoolean( ONBOARDING_WAS_SHOWN, true ).apply();
            }

        }
    private
    void showOnboarding() {
        Intent intent = new Intent( this, OnboardingActivity.class );
        startActivity( intent );

    }

private
Bitmap getScreenshot() {
    // Reads the drawer layout's drawing cache and returns a copy scaled to one sixth in each
    // dimension, e.g. 1080 × 1920 becomes 180 × 320.
    drawerLayout.setDrawingCacheEnabled(true);
    Bitmap b = drawerLayout.getDrawingCache();
    return Bitmap.createScaledBitmap( b, b.getWidth() / 6, b.getHeight() / 6, true );
}

    /**
     * Loads the XML menu in the background and fills the navigation drawer with it.
     */
    private class LoadXmlMenu extends AsyncTask<Boolean, Void, Void>

    {

        /**
         * A true first parameter forces a reload of the menu, while false or no parameter calls
         * load; the menu is read in the background with the tablet flag.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            boolean reload = false;
            if(params.length>0){
                reload = params[0];
            }

            if(reload){
                MyApplication.getXmlMenu( ).reload( isTablet() );
            }else{
                MyApplication.getXmlMenu( ).load( isTablet() );
            }
            return null;
        }

        /**
         * Runs on the main thread after the menu has been read. It fills the drawer's lists from
         * the section that matches the device type, then passes on the image URLs.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            XmlMenu instance = MyApplication.getXmlMenu( );
            if (isSHZ()) {
                navigationDrawerFragment.setLocalesMenuItems( instance.getItems( "http://m.newsportal.example/wrapper-service-navigation-mobile" ) );
                navigationDrawerFragment.setRubrikenMenuItems( instance.getItems( "http://m.newsportal.example/wrapper-navigation-mobile" ) );
                navigationDrawerFragment.setFooterMenuItems( instance.getItems( "" ) );
            } else {


                if (isTablet()) {
                    navigationDrawerFragment.setRubrikenMenuItems( instance.getItems( "http://www.newsportal.example/wrapper-navigation-tablet" ) );
                    navigationDrawerFragment.setLocalesMenuItems( instance.getItems( "http://www.newsportal.example/wrapper-service-navigation-tablet" ) );
                } else {

                    navigationDrawerFragment.setRubrikenMenuItems( instance.getItems( "http://m.newsportal.example/wrapper-navigation-mobile" ) );
                    navigationDrawerFragment.setLocalesMenuItems( instance.getItems( "http://m.newsportal.example/wrapper-service-navigation-mobile" ) );
                }
            }
            setImageUrls( instance );
            super.onPostExecute( aVoid );
        }
    }
}
