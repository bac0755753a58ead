/*
 * Runs the app end to end and prints what it shows instead of asserting. It starts NewsServer,
 * resolves the launcher activity from the manifest and takes it through its lifecycle, then
 * reports a page load. It waits until AppState is NORMAL and the Rubriken list has entries, then
 * prints the state, splash, toolbar, both drawer lists and any activity started next.
 */
package de.zalrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * The start (README: mvn test -Dtest=StartApp), not one of the tests: starts the app as Android
 * would under Robolectric, with the stand-in server, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher entry, so the manifest's entry point is what
        // starts, not a named class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        System.out.println("launcher activity: " + info.activityInfo.name);
        // The launcher intent reaches the activity as on a real start; setup runs create through
        // resume.
        final Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        TestApp.idle();
        System.out.println("state: " + AppState.getState() + ", splash shown: " + isShown(activity, R.id.splash));

        // The web view only records the address, so renderPage reports its start and finish to let
        // the app reach NORMAL.
        String url = TestApp.renderPage(activity);
        System.out.println("web view loads: " + url);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppState.getState() == AppState.NORMAL && TestApp.entries(activity, R.id.drawer_list_rubriken) > 0;
            }
        });
        // A further second of looper time lets delayed UI steps run before the screen is read.
        TestApp.idleFor(1000);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        System.out.println("state: " + AppState.getState() + ", splash shown: " + isShown(activity, R.id.splash));
        System.out.println("toolbar shown: " + (toolbar.getVisibility() == View.VISIBLE) + ", logo: " + (toolbar.findViewWithTag("toolbar_logo") != null));
        printEntries(activity, "drawer tab Rubriken", R.id.drawer_list_rubriken);
        printEntries(activity, "drawer tab Lokales", R.id.drawer_list_locales);
        // Null when the start stayed on one activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    private static boolean isShown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void printEntries(Activity activity, String name, int listId) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < TestApp.entries(activity, listId); i++) {
            // The list isn't laid out, so each entry is bound into a fresh holder with a throwaway
            // parent; the title view's text is what the entry shows.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            shown.append(i == 0 ? "" : " | ").append(((TextView) holder.itemView.findViewById(R.id.title)).getText());
        }
        System.out.println(name + ": " + shown);
    }
}
