/*
 * Loads the menu item's URL into the drawer activity's web view fragment. ActionFactory only
 * creates this action when URLUtil accepts that URL.
 */
package de.zalrivel.util;

import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.ui.NavDrawerActivity;

public class OpenUrlAction extends ItemAction
{
    public OpenUrlAction(NavDrawerActivity activity, XmlMenuItem item)
    {
        super(activity, item);
    }

    @Override
    public void execute()
    {
        navDrawerActivity.getWebViewFragment().loadUrl(item.getUrl());
    }
}
