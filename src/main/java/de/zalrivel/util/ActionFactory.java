/*
 * Maps a menu item's URL string to the ItemAction that runs it. A URL that URLUtil accepts opens
 * in the web view, two fixed marker strings pick the epaper or feedback action, and any other
 * value yields null.
 */
package de.zalrivel.util;

import android.webkit.URLUtil;

import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.ui.NavDrawerActivity;

public class ActionFactory
{
    private ActionFactory()
    {
    }


    public static ItemAction getItemAction(NavDrawerActivity activity, XmlMenuItem item)
    {
        if (URLUtil.isValidUrl(item.getUrl()))
        {
            return new OpenUrlAction(activity, item);
        }
        else if (item.getUrl().equals("native-function-epaper"))
        {
            return new EpaperAction(activity, item);
        }
        else if (item.getUrl().equals("native-function-feedback"))
        {
            return new FeedbackAction(activity, item);
        }
        else
        {
            return null;
        }
    }
}
