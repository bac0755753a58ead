/*
 * Turns a parsed menu XML document into a flat list of XmlMenuItem rows for the navigation drawer.
 * parseMenuStr picks one of two layouts. When any app element exists, it reads every menu element
 * as a category header followed by its entries, and it pushes comma-joined blacklist and whitelist
 * values to MyApplication. Otherwise it reads only the first menu element as one section with
 * optional submenus. Each row carries a running position and a cell type, and property elements
 * become key-value props on the row.
 */
package de.zalrivel.menuxml;

import android.util.Log;

import de.zalrivel.MyApplication;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMenuParser extends XmlMenuParserAbstract {
    /**
     * Returns the attribute called propertyName from the first property descendant that has any
     * child node, or null when there is none; if that element lacks the attribute, namedItem is
     * null and the call throws.
     */
    private String getPropertyName(Element element, String propertyName) {
        NodeList properties = element.getElementsByTagName("property");
        if (properties != null) {
            for (int i=0; i < properties.getLength(); i++) {
                Node itm = properties.item(i);
                NodeList childNodes = itm.getChildNodes();
                if (childNodes.getLength() > 0) {
                    childNodes.item(0).getNodeValue();
                    Node namedItem = itm.getAttributes().getNamedItem(propertyName);
                    return namedItem.getNodeValue();
                }
            }
        }
        return null;
    }

    /**
     * Joins with commas the text of every element child of every node in lists, in document order
     * and across all nodes; a whitelist element whose two children hold a and b gives "a,b".
     * Returns null when no element child is found.
     */
    private String getValues(NodeList lists) {
        String joinedValues = null;
        for (int i=0; i < lists.getLength(); i++) {
            NodeList values = lists.item(i).getChildNodes();
            for (int j=0; j < values.getLength(); j++) {
                Node node = values.item(j);
                // Text and comment nodes between elements are skipped, so indentation whitespace
                // adds no empty entries.
                if (node instanceof Element) {
                    Element element = (Element) node;
                    String value = element.getTextContent();
                    if (value != null) {
                        if (joinedValues == null) {
                            joinedValues = value;
                        } else {
                            joinedValues = joinedValues + "," + value;
                        }
                    }
                }
            }
        }
        return joinedValues;
    }

    private void setWhiteList(Document doc) {
        NodeList whitelist = doc.getElementsByTagName("whitelist");

        String valueOfWhite = getValues(whitelist);

        // Only a non-null result overwrites the stored whitelist, so a document without whitelist
        // entries leaves the previous value in place.
        if (valueOfWhite != null) {
            MyApplication.setWhitelist(valueOfWhite);
        }
    }

    private void setBlackList(Document doc) {
        NodeList blacklist = doc.getElementsByTagName("blacklist");

        String valueOfBlack = getValues(blacklist);

        // The same rule applies here: no blacklist entries keeps the old blacklist.
        if (valueOfBlack != null) {
            MyApplication.setBlacklist(valueOfBlack);
        }
    }

    @Override
    public ArrayList<XmlMenuItem> parseMenuStr(Document doc ,String givenurl) {

        // A null document yields null rather than an empty list, so callers must handle both.
        if(doc == null) return null;

        NodeList appNodeList = doc.getElementsByTagName("app");

        // Any app element anywhere in the document selects the categorized layout; documents
        // without one go to the else branch.
        if (appNodeList != null && appNodeList.getLength() > 0) {
            {
                NodeList configurations = doc.getElementsByTagName("configurations");

                // The lists are applied only when a configurations element exists, but blacklist
                // and whitelist elements are searched in the whole document, not just inside it.
                if (configurations != null && configurations.getLength() > 0) {
                    setBlackList(doc);
                    setWhiteList(doc);
                }
            }
            ArrayList<XmlMenuItem> menu = new ArrayList<XmlMenuItem>();
            NodeList menuNodeList = doc.getElementsByTagName("menu");
            // elementCount runs across all menus, so positions are global: two menus with two
            // entries each give header 0, entries 1 and 2, header 3, entries 4 and 5.
            int elementCount = 0;
            for (int i=0; i < menuNodeList.getLength(); i++) {
                String categorieName = null;
                NodeList nodeList = menuNodeList.item(i).getChildNodes();
                Node menunode = menuNodeList.item(i);
                if (menunode instanceof Element) {
                    Element element = (Element) menunode;
                    // A menu element without a name attribute leaves namedItem null, and the next
                    // line throws.
                    Node namedItem = element.getAttributes().getNamedItem("name");
                    categorieName = namedItem.getNodeValue();
                    // The header row holds only the category, with no name or url, so
                    // DrawerAdapter.setItems later drops it as invalid.
                    XmlMenuItem item = new XmlMenuItem(categorieName, null, null, elementCount, 0);
                    item.setBaseURL(givenurl);
                    elementCount++;
                    menu.add(item);
                }
                // Only direct children of the menu are entries, and each one becomes a row tagged
                // with this menu's category.
                for (int j=0; j < nodeList.getLength(); j++) {

                    Node node = nodeList.item(j);
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        // getElementsByTagName searches all descendants, so this takes the first
                        // name in document order. An entry with no name element, or an empty one,
                        // throws a NullPointerException that is not caught here.
                        String name = element.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
                        NodeList urlNode = element.getElementsByTagName("url");
                        String url = null;
                        // The url is optional: a missing or empty url element leaves it null,
                        // which DrawerAdapter treats as an invalid row.
                        if (urlNode != null && urlNode.getLength() > 0) {
                            Node item = urlNode.item(0).getChildNodes().item(0);
                            if (item != null) {
                                url = item.getNodeValue();
                            }
                        }
                        XmlMenuItem item = new XmlMenuItem(categorieName, name, url, elementCount, 0);
                        item.setBaseURL(givenurl);
                        elementCount++;
                        // This is a descendant search again, so property elements nested deeper in
                        // the entry are added too. Each needs a name attribute, and its first
                        // child's value becomes the prop value.
                        NodeList properties = element.getElementsByTagName("property");
                        if (properties != null) {
                            for (int k=0; k < properties.getLength(); k++) {
                                Node itm = properties.item(k);
                                NodeList childNodes = itm.getChildNodes();
                                // Empty property elements are skipped, so only ones with content
                                // add a prop.
                                if (childNodes.getLength() > 0) {
                                    String nodeValue = childNodes.item(0).getNodeValue();
                                    Node namedItem = itm.getAttributes().getNamedItem("name");
                                    String v = namedItem.getNodeValue();
                                    item.addProp(v, nodeValue);
                                }
                            }
                        }
                        menu.add(item);
                    }
                }
            }
            return menu;
        } else {
            // No app element: parse a single flat menu
            NodeList mainNodeList = doc.getElementsByTagName("menu");

            if (mainNodeList != null && mainNodeList.getLength() > 0) {
                // Only the first menu element is read; any further menu elements are ignored.
                NodeList nodeList = mainNodeList.item(0).getChildNodes();
                ArrayList<XmlMenuItem> menu = new ArrayList<XmlMenuItem>();
                String categorieName = "SERVICE";
                // givenurl must be non-null here, since contentEquals is called on it. Matching
                // the fixed navigation URL switches the section title and gives every row cell
                // type 0 instead of 1.
                if (givenurl.contentEquals("http://m.newsportal.example/wrapper-navigation-mobile")) {
                    categorieName="RUBRIKEN";
                }
                int elementCount = 0;
                XmlMenuItem sectionHeader;
                if (givenurl.contentEquals("http://m.newsportal.example/wrapper-navigation-mobile"))
                    sectionHeader= new XmlMenuItem(categorieName, null, null, elementCount, 0);
                else
                    sectionHeader= new XmlMenuItem(categorieName, null, null, elementCount, 1);
                menu.add(sectionHeader);
                for (int i=0; i < nodeList.getLength(); i++) {

                    Node node = nodeList.item(i);
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        String name = element.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
                        NodeList urlNode = element.getElementsByTagName("url");
                        String url = null;
                        if (urlNode != null && urlNode.getLength() > 0) {
                            Node item = urlNode.item(0).getChildNodes().item(0);
                            if (item != null) {
                                url = item.getNodeValue();
                            }
                        }
                        // The position comes from the child index, which also counts whitespace
                        // text nodes. Children text, entry, text, entry give positions 2 and 4,
                        // while the header keeps 0.
                        elementCount=i+1;
                        XmlMenuItem item;
                        if (givenurl.contentEquals("http://m.newsportal.example/wrapper-navigation-mobile"))
                            item= new XmlMenuItem(null, name, url, elementCount, 0);
                        else
                            item= new XmlMenuItem(null, name, url, elementCount, 1);
                        NodeList properties = element.getElementsByTagName("property");
                        if (properties != null) {
                            for (int j=0; j < properties.getLength(); j++) {
                                Node itm = properties.item(j);
                                NodeList childNodes = itm.getChildNodes();
                                if (childNodes.getLength() > 0) {
                                    String nodeValue = childNodes.item(0).getNodeValue();
                                    String v = itm.getAttributes().getNamedItem("name").getNodeValue();
                                    item.addProp(v, nodeValue);
                                }
                            }
                        }
                        // Only the first submenu descendant is used. Its direct element children
                        // become sub items, each positioned by its child index j.
                        NodeList submenu = element.getElementsByTagName("submenu");
                        if (submenu != null && submenu.getLength() > 0) {
                            submenu = submenu.item(0).getChildNodes();
                            for (int j=0; j < submenu.getLength(); j++) {
                                Node subNode = submenu.item(j);
                                if (subNode instanceof Element) {
                                    Element subElement = (Element) subNode;
                                    // Unlike top-level entries, a sub item missing its name or url
                                    // is logged and skipped, so one bad sub item does not abort
                                    // the parse.
                                    try{
                                        String name2 = subElement.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
                                        String url2 = subElement.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();
                                        if (givenurl.contentEquals("http://m.newsportal.example/wrapper-navigation-mobile"))
                                            item.addSubMenu(new XmlMenuItem(null, name2, url2, j, 0));
                                        else
                                            item.addSubMenu(new XmlMenuItem(null, name2, url2, j, 1));
                                    }
                                    catch(Exception e)
                                    {
                                        Log.d("Parsing Error", "XMLMenuParser: "+ e.getLocalizedMessage());
                                    }
                                }
                            }
                        }
                        menu.add(item);
                    }
                }
                return menu;
            }
        }
        // Reached when the document has neither an app element nor any menu element.
        return null;
    }

}
