/*
 * Sends an analytics event with category "Action", the given action and an optional label through
 * a Google Analytics Tracker. A null tracker makes the call do nothing.
 */
package de.zalrivel.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker
{
    private AnalyticsTracker()
    {
    }

    public static void trackAction(Tracker tracker, String action, String label)
    {
        if (tracker != null)
        {
            HitBuilders.EventBuilder event_builder = new HitBuilders.EventBuilder();
            event_builder.setCategory("Action").setAction(action);

            if (label != null)
            {
                event_builder.setLabel(label);
            }

            tracker.send(event_builder.build());
        }
    }
}
