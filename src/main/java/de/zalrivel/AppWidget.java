/*
 * Fills every placed copy of the home screen widget on each update: a settings button that opens
 * WidgetConfigActivity and, when stored news exist, the first one's title, which opens that news
 * in NavDrawerActivity through the "myURL" extra. Each update also asks UpdateWidgetService to
 * start.
 */
package de.zalrivel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import de.zalrivel.ui.NavDrawerActivity;
import de.zalrivel.wrapperlib.News;
import de.zalrivel.wrapperlib.NewsStorage;

import java.util.List;

/**
 * Home screen widget: shows the newest stored news and keeps UpdateWidgetService running.
 */
public class AppWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Runs on every update; starting a service that already runs calls it again but creates no
		// second instance.
		context.startService(new Intent(context, UpdateWidgetService.class));

		List<News> news = NewsStorage.getInstance().getNews();
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);

			Intent settingsIntent = new Intent(context, WidgetConfigActivity.class);
			// The widget id is the request code, so each widget gets its own PendingIntent, and
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			views.setOnClickPendingIntent(R.id.widget_settings,
					PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// With no stored news, the title keeps the layout's text and gets no click action.
			if (!news.isEmpty()) {
				News newest = news.get(0);
				views.setTextViewText(R.id.widget_title, newest.getTitle());
				Intent openIntent = new Intent(context, NavDrawerActivity.class);
				openIntent.putExtra("myURL", newest.getNewsURL());
				views.setOnClickPendingIntent(R.id.widget_title,
						PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
