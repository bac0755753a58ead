/*
 * Holds one menu entry from the menu XML: a name, a category, an optional URL with its host
 * rewritten, a cell type and a position, free-form string properties and an optional list of
 * sub-items created on the first add.
 */
package de.zalrivel.menuxml;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlMenuItem {
	private final String name;
	private final String categorieName;
	/**
	 * Set only when the constructor receives a URL.
	 */
	private String url = null; // may be null
	private int cellType = 0;

	private String baseURL;


    /**
     * A later addProp with the same key overwrites the value; getProp returns null for a missing
     * key.
     */
    private HashMap<String, String> properties = new HashMap<String, String>();

    /**
     * Stays null until the first addSubMenu, so getSubNavMenuItems returns null for an item
     * without children.
     */
    private ArrayList<XmlMenuItem> subNavMenuItems;

    private int position;

    public XmlMenuItem(final String categorieName, final String name,
			final String url, final int position, final int cellType) {

		this.name = name;
		this.categorieName = categorieName;

		// Skipping null keeps fixUrl from calling replace on a null string.
		if (url != null) {
			this.url = fixUrl(url);
		}
		this.cellType = cellType;
		this.position = position;
	}

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public int getCellType() {
            return cellType;
	}

	public String getUrl() {
		return url;
	}

	public String getCategorieName() {
		return categorieName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Replaces the legacy host in the URL with the current one.
	 *
	 * @param newUrl
	 *            the URL as delivered in the menu XML
	 *
	 * @return the fixed URL
	 */
	private String fixUrl(String newUrl) {
		// String.replace swaps every literal occurrence, not a regex match, so the dots match only
		// dots.
		newUrl = newUrl.replace("origin.publisher.example", "publisher.example");
		return newUrl;
	}
	public void addProp(final String key,final String value){
        properties.put(key, value);
    }
    public String getProp(final String key){
       return properties.get(key);
    }

    public void addSubMenu(final XmlMenuItem subNavMenuItem){
        if (subNavMenuItems == null){
            subNavMenuItems = new ArrayList<XmlMenuItem>();
        }
        subNavMenuItems.add(subNavMenuItem);
    }

    public ArrayList<XmlMenuItem> getSubNavMenuItems() {
        return subNavMenuItems;
    }
}
