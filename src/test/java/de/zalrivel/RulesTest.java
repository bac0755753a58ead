/*
 * Checks the app's rules one at a time under Robolectric: how XmlMenuParser turns navigation and
 * app menu XML into drawer items and domain lists, and how NewsStorage orders, caps and hands news
 * to the watch. It also covers how addresses are prepared and routed in or out of the web views,
 * how the update interval is stored, how AppState moves on a load, and how the drawer fills its
 * lists. Several tests change process-wide state (the NewsStorage singleton, MyApplication's
 * lists, AppState), so each resets what it reads first, through freshStorage, the setters or
 * TestApp.start.
 */
package de.zalrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.menuxml.XmlMenuParser;
import de.zalrivel.ui.DrawerAdapterWrapper;
import de.zalrivel.ui.MainWebView;
import de.zalrivel.ui.NavDrawerActivity;
import de.zalrivel.ui.NavigationDrawerFragment;
import de.zalrivel.ui.URLCatchWebView;
import de.zalrivel.util.ActionFactory;
import de.zalrivel.util.EpaperAction;
import de.zalrivel.util.FeedbackAction;
import de.zalrivel.util.OpenUrlAction;
import de.zalrivel.util.SelectTimeDialogFragment;
import de.zalrivel.wrapperlib.News;
import de.zalrivel.wrapperlib.NewsStorage;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The parser reads this address as the sections menu: the assertions below show it yields a
     * "RUBRIKEN" header, while the service-navigation address yields "SERVICE".
     */
    private static final String SECTIONS = "http://m.newsportal.example/wrapper-navigation-mobile";

    /** Replaces the process-wide store with an empty one. */
    static void freshStorage() throws Exception {
        // The singleton field is private, so reflection swaps in a new NewsStorage; tests here and
        // in WidgetJobsTest call this first so news stored by an earlier test can't change counts
        // or order.
        Field instance = NewsStorage.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new NewsStorage());
    }

    /**
     * Title and address carry the id, so other tests can name the item ("Titel 2",
     * ".../artikel/2"); the time is the sort key, while equality goes by id alone.
     */
    static News news(long id, long time) {
        News news = new News(id, "Titel " + id, "Text");
        news.setUpdateTime(time);
        news.setNewsURL("http://mobil.news.example/artikel/" + id);
        return news;
    }

    private static List<XmlMenuItem> parse(String xml, String url) throws Exception {
        // parseMenuStr takes a Document, so the string is parsed into a W3C DOM with the JDK's
        // default builder; the address passed along decides which section header the items get.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return new XmlMenuParser().parseMenuStr(doc, url);
    }

    @Test
    public void flatMenuGetsOneHeaderSectionsByAddressAndDomIndexes() throws Exception {
        // Flat layout: only the first menu's items are read ("ignored" never shows), and the
        // submenu entry without a url ("kaputt") is left out, so B keeps one sub item.
        String flat = "<navigation><menu> <item><name>A</name><url>http://origin.publisher.example/a</url></item>"
                + " <item><name>B</name><url>http://x.example/b</url><property name=\"icon\">i.png</property>"
                + "<submenu><item><name>B1</name><url>http://x.example/b1</url></item><item><name>kaputt</name></item></submenu></item>"
                + "</menu><menu><item><name>ignored</name></item></menu></navigation>";
        List<XmlMenuItem> sections = parse(flat, SECTIONS);
        // The header plus A and B.
        assertEquals(3, sections.size());
        assertEquals("RUBRIKEN", sections.get(0).getCategorieName());
        assertNull(sections.get(0).getUrl());
        assertEquals(0, sections.get(1).getCellType());
        assertEquals("http://publisher.example/a", sections.get(1).getUrl());
        assertEquals("i.png", sections.get(2).getProp("icon"));
        assertEquals(1, sections.get(2).getSubNavMenuItems().size());

        // Under the service address the same XML gets a "SERVICE" header, and cell type 1 for the
        // header and for B, where SECTIONS gave A cell type 0.
        List<XmlMenuItem> service = parse(flat, "http://m.newsportal.example/wrapper-service-navigation-mobile");
        assertEquals("SERVICE", service.get(0).getCategorieName());
        assertEquals(1, service.get(0).getCellType());
        assertEquals(1, service.get(2).getCellType());
    }

    @Test
    public void appMenuGetsAHeaderPerMenuAndSetsTheListsFromItsConfigurations() throws Exception {
        // Both lists are seeded so the test can see which parse changes them.
        MyApplication.setWhitelist("old.example");
        MyApplication.setBlacklist("old.example");
        // App layout: each named menu becomes a header item with the menu's name and a null item
        // name, followed by its items; an empty url element yields a null url.
        String app = "<app><menu name=\"EINS\"><item><name>A</name><url>http://x.example/a</url>"
                + "<property name=\"mailto\">a@x.example</property></item></menu>"
                + "<menu name=\"ZWEI\"><item><name>B</name><url></url></item></menu></app>";
        List<XmlMenuItem> items = parse(app, SECTIONS);
        // Two headers plus one item each gives four.
        assertEquals(4, items.size());
        assertEquals("EINS", items.get(0).getCategorieName());
        assertNull(items.get(0).getName());
        assertEquals("a@x.example", items.get(1).getProp("mailto"));
        assertEquals("ZWEI", items.get(2).getCategorieName());
        assertNull(items.get(3).getUrl());
        // Menus without a configurations element leave the whitelist as it was.
        assertEquals("old.example", MyApplication.getWhitelist());

        // The whitelist entries are joined with commas; the empty blacklist element keeps the
        // earlier blacklist instead of clearing it.
        parse("<app><configurations><whitelist><e>a.example</e><e>b.example</e></whitelist><blacklist/></configurations></app>", SECTIONS);
        assertEquals("a.example,b.example", MyApplication.getWhitelist());
        assertEquals("old.example", MyApplication.getBlacklist());

        // A root that is neither navigation nor app, and a null document, both give null rather
        // than an empty list.
        assertNull(parse("<other/>", SECTIONS));
        assertNull(new XmlMenuParser().parseMenuStr(null, SECTIONS));
    }

    @Test
    public void storageKeepsTheNewestFirstOnceEachAndAtMostNewsCount() throws Exception {
        freshStorage();
        NewsStorage storage = NewsStorage.getInstance();
        // Ids 3 and 4 share time 200, so the id breaks the tie; the second put repeats id 2, which
        // must not be stored twice.
        storage.putNews(Arrays.asList(news(1, 100), news(2, 300), news(3, 200), news(4, 200)));
        storage.putNews(Arrays.asList(news(2, 300)));
        List<News> stored = storage.getNews();
        // Expected order by time, newest first: 2 (300), then 3 and 4 (200), then 1 (100). The
        // expected items carry time 0, which matches because equals compares ids only.
        assertEquals(Arrays.asList(news(2, 0), news(3, 0), news(4, 0), news(1, 0)), stored);

        List<News> many = new ArrayList<News>();
        // Adds NEWS_COUNT + 3 items with times i * 1000, all newer than the four above; a list
        // kept newest first and cut at NEWS_COUNT then starts with the last one added, id 10 +
        // NEWS_COUNT + 2.
        for (int i = 10; i < 10 + NewsStorage.NEWS_COUNT + 3; i++) {
            many.add(news(i, i * 1000));
        }
        storage.putNews(many);
        stored = storage.getNews();
        assertEquals(NewsStorage.NEWS_COUNT, stored.size());
        assertEquals(10 + NewsStorage.NEWS_COUNT + 2, stored.get(0).getNewsId());
    }

    @Test
    public void watchGetsTheNewestFiveOnlyOnceFiveAreStored() throws Exception {
        freshStorage();
        NewsStorage.getInstance().putNews(Arrays.asList(news(1, 1), news(2, 2), news(3, 3), news(4, 4)));
        // With four stored the map stays empty: it is filled only once at least five news are
        // stored.
        assertEquals(0, NewsStorage.getDataMap().size());

        // With six stored, the map carries the five newest, ids 6 down to 2, under news_0 to
        // news_4, and there is no news_5.
        NewsStorage.getInstance().putNews(Arrays.asList(news(5, 5), news(6, 6)));
        DataMap map = NewsStorage.getDataMap();
        assertEquals(6L, (long) map.<Long>get("/wearable_data/news_0/news_id"));
        assertEquals(2L, (long) map.<Long>get("/wearable_data/news_4/news_id"));
        assertNull(map.get("/wearable_data/news_5/news_id"));
        // The watch gets the address with "?x-client=app" appended, the same form prepareUrl
        // produces.
        assertEquals("http://mobil.news.example/artikel/6?x-client=app", map.get("/wearable_data/news_0/news_url"));
    }

    @Test
    public void watchImagesAreScaledToCoverAndCroppedToTheMiddle() {
        // Expected sizes trace cover scaling: 1280x480 scaled by max(320/1280, 160/480) = 1/3
        // gives 427x160, cropped in the middle to 320x160; 400x400 scaled by 0.8 gives 320x320,
        // cropped to 320x160. Smaller images aren't enlarged: 200x100 stays, and 200x300 only
        // loses height down to 160.
        assertSize(320, 160, Bitmap.createBitmap(1280, 480, Bitmap.Config.ARGB_8888));
        assertSize(320, 160, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        assertSize(200, 100, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertSize(200, 160, Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // The check goes through the asset's JPEG bytes, so it sees the size actually sent to the
        // watch.
        byte[] jpeg = NewsStorage.createAssetFromBitmap(bitmap).getData();
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(width + "x" + height, sent.getWidth() + "x" + sent.getHeight());
    }

    @Test
    public void newsSortNewestFirstThenByIdAndAreEqualById() {
        // A later update time sorts first whatever the ids; at equal times the lower id comes
        // first; equals ignores the time.
        assertTrue(news(1, 200).compareTo(news(2, 100)) < 0);
        assertTrue(news(1, 100).compareTo(news(2, 100)) < 0);
        assertTrue(news(2, 100).compareTo(news(1, 100)) > 0);
        assertEquals(news(1, 100), news(1, 999));
        assertFalse(news(1, 100).equals(news(2, 100)));
    }

    @Test
    public void actionFactoryChoosesByAddress() {
        // The action is chosen by the item's address: a web address opens as a URL, the two
        // native-function names map to their actions, and an unknown native-function name gives
        // null. The context is null, so the choice runs without one.
        assertTrue(ActionFactory.getItemAction(null, item("http://mobil.news.example/a")) instanceof OpenUrlAction);
        assertTrue(ActionFactory.getItemAction(null, item("native-function-epaper")) instanceof EpaperAction);
        assertTrue(ActionFactory.getItemAction(null, item("native-function-feedback")) instanceof FeedbackAction);
        assertNull(ActionFactory.getItemAction(null, item("native-function-unknown")));
    }

    private static XmlMenuItem item(String url) {
        // Only the address matters to the factory; the item has no category.
        return new XmlMenuItem(null, "Eintrag", url, 1, 0);
    }

    @Test
    public void addressesAreLoadedAsTheAppClientAndListsDecideWhatOpensOutside() {
        // The client marker is added after "?" or "&" depending on an existing query, and never
        // added twice.
        assertEquals("http://a.example/x?x-client=app", MainWebView.prepareUrl("http://a.example/x"));
        assertEquals("http://a.example/x?p=1&x-client=app", MainWebView.prepareUrl("http://a.example/x?p=1"));
        assertEquals("http://a.example/x?x-client=app", MainWebView.prepareUrl("http://a.example/x?x-client=app"));

        MainWebView webView = new MainWebView(RuntimeEnvironment.getApplication());
        // The lists are process-wide on MyApplication, so they are cleared first.
        MyApplication.setWhitelist(null);
        MyApplication.setBlacklist(null);
        // With no whitelist nothing opens outside.
        assertFalse(webView.openLinkExternal("http://anything.example/"));
        // With a whitelist, hosts on it stay in the app and others open outside.
        MyApplication.setWhitelist("news.example,publisher.example");
        assertFalse(webView.openLinkExternal("http://publisher.example/a"));
        assertTrue(webView.openLinkExternal("http://other.example/a"));
        // A blacklist entry can be a path; a matching address opens outside.
        MyApplication.setBlacklist("/anzeigen");
        assertTrue(webView.openLinkExternal("http://mobil.news.example/anzeigen"));
    }

    @Test
    public void addressesMarkedOpenExternalGoToAnotherApp() {
        // The activity is only built, with no lifecycle calls, so the web view is tested without
        // the activity's own setup.
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).get();
        URLCatchWebView webView = new URLCatchWebView(activity);
        // The openExternal=1 marker hands the unchanged address to another app by ACTION_VIEW, and
        // the web view loads nothing.
        webView.loadUrl("http://mobil.news.example/a?openExternal=1");
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://mobil.news.example/a?openExternal=1", external.getDataString());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Without the marker the address loads as given.
        webView.loadUrl("http://mobil.news.example/b");
        assertEquals("http://mobil.news.example/b", shadowOf(webView).getLastLoadedUrl());

        // From here Robolectric throws on starting an intent that no activity handles; nothing
        // handles the zeitung scheme, so the test holds only if loadUrl then starts nothing and
        // doesn't throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        webView.loadUrl("zeitung://a?openExternal=1");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void intervalListPositionsMapToMinutesAndBack() {
        Context context = RuntimeEnvironment.getApplication();
        // With no stored choice the interval is 30 minutes.
        assertEquals(SelectTimeDialogFragment.INTERVAL_30MIN, SelectTimeDialogFragment.getUpdateInterval(context));
        // List positions 0 to 4 stand for these minutes and read back as milliseconds, e.g.
        // position 1 gives 3 * 60000 = 180000; the position itself reads back unchanged.
        int[] minutes = {1, 3, 5, 10, 30};
        for (int position = 0; position < minutes.length; position++) {
            SelectTimeDialogFragment.setUpdateIntervalItem(context, position);
            assertEquals(minutes[position] * 60000, SelectTimeDialogFragment.getUpdateInterval(context));
            assertEquals(position, SelectTimeDialogFragment.getUpdateIntervalItem(context));
        }
        // A position past the list falls back to one minute.
        SelectTimeDialogFragment.setUpdateIntervalItem(context, 7);
        assertEquals(SelectTimeDialogFragment.INTERVAL_1MIN, SelectTimeDialogFragment.getUpdateInterval(context));
    }

    @Test
    public void aLoadReloadsFromNormalOrPageLoadingElseStartsFromTheSplash() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        // Each state in turn: a load from NORMAL or PAGE_LOADING counts as a reload and moves to
        // PAGE_LOADING; from any other state it goes to INITIAL_LOADING.
        for (AppState from : AppState.values()) {
            AppState.setState(from);
            activity.getWebViewFragment().loadUrl("http://mobil.news.example/a");
            boolean reload = from == AppState.NORMAL || from == AppState.PAGE_LOADING;
            assertEquals(from.name(), reload ? AppState.PAGE_LOADING : AppState.INITIAL_LOADING, AppState.getState());
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load stops at NETWORK_UNREACHABLE and never reaches the web
        // view, whose last address is still "a" with the client marker, from the loop.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getWebViewFragment().loadUrl("http://mobil.news.example/b");
        assertEquals(AppState.NETWORK_UNREACHABLE, AppState.getState());
        assertEquals("http://mobil.news.example/a?x-client=app", TestApp.lastLoadedUrl(activity));
    }

    @Test
    public void reloadingTheMenusDoesNotDoubleTheDrawerEntries() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        TestApp.waitForMenus(activity);
        // New menus come with a new adapter, so the old one is kept to wait until the reload has
        // set a different one.
        final Object before = ((RecyclerView) activity.findViewById(R.id.drawer_list_rubriken)).getAdapter();
        activity.onReloadClick(activity.findViewById(R.id.reload));
        final NavDrawerActivity reloaded = activity;
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) reloaded.findViewById(R.id.drawer_list_rubriken)).getAdapter() != before;
            }
        });
        // Fixed counts, not twice them, show the reload replaced the entries instead of adding to
        // them.
        assertEquals(6, TestApp.entries(activity, R.id.drawer_list_rubriken));
        assertEquals(7, TestApp.entries(activity, R.id.drawer_list_locales));
    }

    @Test
    public void aDrawerWrapperFillsAListViewAndDropsItsFooters() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // A header and one entry under RUBRIKEN, then a single footer under SERVICE.
        List<XmlMenuItem> items = Arrays.asList(new XmlMenuItem("RUBRIKEN", null, null, 0, 0), new XmlMenuItem("RUBRIKEN", "Politik", "http://x.example/politik", 1, 0));
        ListView list = new ListView(activity);
        DrawerAdapterWrapper wrapper = new DrawerAdapterWrapper(drawer, list);
        wrapper.setItems(items);
        wrapper.setFooterItems(Arrays.asList(new XmlMenuItem("SERVICE", "Impressum", "http://x.example/impressum", 0, 0)));
        // With the footer set, the list's adapter counts two entries.
        assertEquals(2, list.getAdapter().getCount());
        // The list is measured before the footers are cleared and laid out after, so the drop is
        // checked across a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        wrapper.setFooterItems(null);
        list.layout(0, 0, 480, 800);
        // With null footers the count falls to one.
        assertEquals(1, list.getAdapter().getCount());

        // A wrapper over a plain FrameLayout instead of a list must take items without throwing.
        new DrawerAdapterWrapper(drawer, new FrameLayout(activity)).setItems(items);
    }
}
