/*
 * Contract for turning a menu XML document and its source URL into drawer rows.
 */
package de.zalrivel.menuxml;

import java.util.ArrayList;

import org.w3c.dom.Document;

public abstract class XmlMenuParserAbstract {


    public abstract ArrayList<XmlMenuItem> parseMenuStr(Document doc, String url);

}
