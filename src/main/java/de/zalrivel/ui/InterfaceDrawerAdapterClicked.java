/*
 * Callback contract that reports a clicked drawer item by its id and url.
 */
package de.zalrivel.ui;

public interface InterfaceDrawerAdapterClicked {
    public int elementClicked(int itemId, String url);
}
