/*
 * Turns three lists of XML elements into one map of layout settings. Each layout element becomes a
 * QMLayout, filled from its icon, order and id attributes and stored under its id. Each splash or
 * background element becomes a small map that holds only its portrait attribute, stored under the
 * fixed key "splash" or "background". All three kinds share one key space, so a later entry
 * replaces an earlier one with the same key. A failure stops the parse, and the caller gets
 * whatever was collected before it.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.tools.log.QL;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMLayout {
    private static String TAG = QMLayout.class.getName();

    private static final String ICON = "icon";
    private static final String ORDER = "order";
    private static final String ID = "id";
    private static final String PORTRAIT = "portrait";
    private static final String SPLASH = "splash";
    private static final String BACKGROUND = "background";

    private String id;
    private int order;
    private String icon;

    /**
     * The defaults are an empty id and icon and order 0, so a layout element with no recognized
     * attributes still gets stored, under the key "".
     */
    public QMLayout() {
        id = "";
        order = 0;
        icon = "";
    }

    public QMLayout(String id, int order, String icon) {
        this.id = id;
        this.order = order;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Null gives "" and leaves the field null. Otherwise every ".png" is removed and the stripped
     * value is written back into the field, so later calls return it unchanged; for example,
     * "home.png" becomes "home".
     */
    public String getIcon() {
        if (icon == null) {
            return "";
        }
        if (icon.contains(".png")) {
            icon = icon.replace(".png", "");
        }
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Parses the layout, splash and background node lists into a map
     */
    public static HashMap<String, ?> parse(NodeList layoutList, NodeList splashList, NodeList backgroundList) {
        // The values have mixed types: a QMLayout under each layout id, and a HashMap of String to
        // String under "splash" and "background". Callers must cast according to the key.
        HashMap<String, Object> layouts = new HashMap<String, Object>();
        try {
            for (int i = 0; i < layoutList.getLength(); i++) {
                QL.tag(TAG).i(" - Layout number : " + i);
                Element component = (Element) layoutList.item(i);
                NamedNodeMap attributes = component.getAttributes();
                QMLayout qmlayout = new QMLayout();
                for (int x = 0; x < attributes.getLength(); x++) {
                    Node node = attributes.item(x);
                    QL.tag(TAG).i(" ------- Layout Key :" + node.getNodeName() + " -> Value :" + node.getNodeValue());
                    if (node.getNodeName().equals(ICON)) {
                        qmlayout.icon = node.getNodeValue();
                    } else if (node.getNodeName().equals(ORDER)) {
                        // A non-numeric order such as "two" makes parseInt throw
                        // NumberFormatException. The outer catch then skips every remaining
                        // layout, splash and background element.
                        String val = node.getNodeValue();
                        qmlayout.order = Integer.parseInt(val);
                    } else if (node.getNodeName().equals(ID)) {
                        qmlayout.id = node.getNodeValue();
                    }
                }
                // Layouts with the same id overwrite each other, so the last one in list order
                // wins.
                layouts.put(String.valueOf(qmlayout.id), qmlayout);
            }
            for (int i = 0; i < splashList.getLength(); i++) {
                QL.tag(TAG).i(" - Splash number : " + i);
                HashMap<String, String> splashAttr = new HashMap<String, String>();
                Element component = (Element) splashList.item(i);
                NamedNodeMap attributes = component.getAttributes();
                for (int x = 0; x < attributes.getLength(); x++) {
                    Node node = attributes.item(x);
                    QL.tag(TAG).i(" ------- Splash Key :" + node.getNodeName() + " -> Value :" + node.getNodeValue());
                    if (node.getNodeName().equals(PORTRAIT)) {
                        splashAttr.put(PORTRAIT, node.getNodeValue());
                    }
                }
                // Each splash element replaces the previous map, so only the last splash element's
                // portrait is kept. An element without a portrait attribute still stores an empty
                // map.
                layouts.put(SPLASH, splashAttr);
            }
            for (int i = 0; i < backgroundList.getLength(); i++) {
                QL.tag(TAG).i(" - background number : " + i);
                HashMap<String, String> backgroundAttr = new HashMap<String, String>();
                Element component = (Element) backgroundList.item(i);
                NamedNodeMap attributes = component.getAttributes();
                for (int x = 0; x < attributes.getLength(); x++) {
                    Node node = attributes.item(x);
                    QL.tag(TAG).i(" ------- Background Key :" + node.getNodeName() + " -> Value :" + node.getNodeValue());
                    if (node.getNodeName().equals(PORTRAIT)) {
                        backgroundAttr.put(PORTRAIT, node.getNodeValue());
                    }
                }
                // As with splash, only the last background element's map remains under this key.
                layouts.put(BACKGROUND, backgroundAttr);
            }
        } catch (Exception e) {
            // Entries collected before the failure stay in the returned map, so the result can be
            // partial rather than empty.
            QL.tag(TAG).e("Failed Parsing 'Layouts' in the methode 'parse'", e);
            Globals.killAppInDebug();
        }
        return layouts;
    }
}
