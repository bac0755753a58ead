/*
 * Exercises the widget side: the interval picker in WidgetConfigActivity, and UpdateWidgetService
 * fetching the feed from NewsServer, storing it and sending it to the watch through
 * Wearable.DataApi. It also covers the service's replies to watch messages, the widget's view and
 * taps, and the tracking of a drawer tap. Wearable.DataApi.items serves as the record of what was
 * sent, so tests clear it and wait until the "/wearable_data" key shows up again.
 */
package de.zalrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import de.zalrivel.ui.NavDrawerActivity;
import de.zalrivel.util.SelectTimeDialogFragment;
import de.zalrivel.wrapperlib.News;
import de.zalrivel.wrapperlib.NewsStorage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    @Test
    public void widgetSettingsPickTheUpdateInterval() {
        WidgetConfigActivity activity = Robolectric.setupActivity(WidgetConfigActivity.class);
        TextView period = (TextView) activity.findViewById(R.id.settings_period_text);
        // Unset, the period shows the 30-minute default.
        assertEquals("30 Minuten", period.getText().toString());

        activity.findViewById(R.id.settings_period).performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the 3-minute entry, the same position 1 that SelectTimeDialogFragment maps to
        // 3 minutes; the choice is then confirmed with the positive button.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("3 Minuten", period.getText().toString());
        assertEquals(SelectTimeDialogFragment.INTERVAL_3MIN, SelectTimeDialogFragment.getUpdateInterval(activity));
    }

    @Test
    public void serviceStoresTheFeedNewestFirstWithImagesAndSendsItToTheWatch() throws Exception {
        NewsServer.start();
        // Empty storage, so only the feed's news are counted.
        RulesTest.freshStorage();
        Wearable.DataApi.items.clear();
        // Creating the service starts the fetch in the background; waiting for the send to the
        // watch means storage is read only after that send.
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class).create();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Wearable.DataApi.items.containsKey("/wearable_data");
            }
        });
        List<News> news = NewsStorage.getInstance().getNews();
        assertEquals(7, news.size());
        long[] ids = new long[news.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = news.get(i).getNewsId();
            assertNotNull(news.get(i).getImage());
        }
        // Stored ids, newest first; every item also got an image.
        assertEquals("[102, 104, 101, 106, 107, 103, 105]", Arrays.toString(ids));
        DataMap sent = Wearable.DataApi.items.get("/wearable_data");
        // Slot 0 holds the newest news, id 102; slot 4 carries an image asset.
        assertEquals("Neue Buslinie ab Januar", sent.get("/wearable_data/news_0/title"));
        assertNotNull(sent.get("/wearable_data/news_4/image"));
        service.destroy();
    }

    @Test
    public void watchMessagesOpenTheAppAndAskForData() throws Exception {
        NewsServer.start();
        Wearable.DataApi.items.clear();
        // The first send must finish before any message is sent, so each later wait sees only the
        // send that message caused.
        ServiceController<UpdateWidgetService> controller = Robolectric.buildService(UpdateWidgetService.class).create();
        UpdateWidgetService service = controller.get();
        final Callable<Boolean> dataSent = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Wearable.DataApi.items.containsKey("/wearable_data");
            }
        };
        TestApp.waitFor(dataSent);
        // "/phone_open" carries an address as bytes; the service opens NavDrawerActivity with it
        // in the "myURL" extra.
        service.onMessageReceived(new MessageEvent("/phone_open", "http://mobil.news.example/artikel/102".getBytes()));
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(NavDrawerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://mobil.news.example/artikel/102", open.getStringExtra("myURL"));

        // Clearing before each message lets the wait detect a new send: "/phone_update" with no
        // payload and "/phone_force_update" with an empty one both lead to one.
        Wearable.DataApi.items.clear();
        service.onMessageReceived(new MessageEvent("/phone_update", null));
        TestApp.waitFor(dataSent);
        Wearable.DataApi.items.clear();
        service.onMessageReceived(new MessageEvent("/phone_force_update", new byte[0]));
        TestApp.waitFor(dataSent);
        controller.destroy();
    }

    @Test
    public void widgetShowsTheNewestNewsOpensItAndOffersSettings() throws Exception {
        RulesTest.freshStorage();
        // Two stored news, the second one newer.
        NewsStorage.getInstance().putNews(Arrays.asList(RulesTest.news(1, 1000), RulesTest.news(2, 2000)));
        Application app = RuntimeEnvironment.getApplication();
        // Adding the widget starts UpdateWidgetService.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        TextView title = (TextView) widget.findViewById(R.id.widget_title);
        // The widget shows the newest title, id 2 with time 2000.
        assertEquals("Titel 2", title.getText().toString());
        title.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NavDrawerActivity.class.getName(), open.getComponent().getClassName());
        // The opened address carries the client marker, which the stored one lacks.
        assertEquals("http://mobil.news.example/artikel/2?x-client=app", open.getStringExtra("myURL"));

        widget.findViewById(R.id.widget_settings).performClick();
        assertEquals(WidgetConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionsAreTracked() throws Exception {
        NavDrawerActivity activity = TestApp.start();
        TestApp.waitForMenus(activity);
        // Taps the third Rubriken entry, which the assertion below expects to be the politik page.
        TestApp.tapEntry(activity, R.id.drawer_list_rubriken, 2);
        boolean tracked = false;
        // Tracker hits are read from the log under Tracker.TAG; at least one must name the
        // navigation action and the tapped address as its label.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            tracked |= item.msg.contains("action=Navigation item selected") && item.msg.contains("label=http://mobil.news.example/politik");
        }
        assertTrue(tracked);
    }
}
