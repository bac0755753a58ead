/*
 * Base for menu-item actions. Each one holds the drawer activity and the XmlMenuItem it was built
 * for, and subclasses do their work in execute.
 */
package de.zalrivel.util;

import de.zalrivel.menuxml.XmlMenuItem;
import de.zalrivel.ui.NavDrawerActivity;

public abstract class ItemAction
{
    protected final XmlMenuItem item;
    protected NavDrawerActivity navDrawerActivity;

    public ItemAction(NavDrawerActivity activity, XmlMenuItem item)
    {
        this.navDrawerActivity = activity;
        this.item = item;
    }

    public abstract void execute();
}
