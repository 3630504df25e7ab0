/*
 * Turns component elements from the application XML into configuration objects: parse builds a
 * list of top-level components sorted by their order attribute, and parseDetailComponent builds a
 * table of detail components keyed by name. Both read each element's attributes into fields and
 * then call shared helpers for tabs, arguments, headers and list items; parse also keeps
 * unrecognised attributes in an extras table. During parse, a name attribute triggers a lookup
 * through QMDetailComponent.getDetailComponentByName to borrow that entry's title string key, so
 * the result depends on what that lookup holds at the time. Each helper logs its own failures
 * through throwExceptionXmlParsing and returns what it built so far, while the two public methods
 * log, call Globals.killAppInDebug and return their partial results.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.tools.log.QL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMComponentsXMLParser {
	
	/**
	 * Tag attached to every QL log line written by this class.
	 */
	private static final String TAG = QMComponentsXMLParser.class.getName();
    /**
     * Attribute names matched against each attribute node; String.equals makes the match exact and
     * case-sensitive, so "Title" would not hit TITLE.
     */
    private static String ID = "id";
    private static String ICON = "icon";
    private static String CLASSNAME = "className";
    private static String DETAILS_CLASSNAME = "detailsClassName";
    private static String TITLE = "title";
    private static String ORDER = "order";
    private static String PAGE_NUMBER = "pageNumber";
    private static String HAS_TABS = "hasTabs";
    private static String EXPORT_NOTES = "exportNotes";
    private static String NUMBER_OF_TABS = "numberOfTabs";
    private static String ANALYTICS_ID = "analyticsId";
    private static String ANALYTICS_KEY = "analyticsKeys";
    private static String TYPE = "type";
    private static String DETAILS_VIEW = "detailsView";
    private static String EXTRA = "extra";
    private static String REQUIRE_LOGIN = "requireLogin";
    private static String BACKGROUND = "background";
    private static String KEY = "key";
    private static String VALUE = "value";
    private static String NAME = "name";
    private static String TITLE_STRING_KEY = "titleStringKey";
    private static String SCAN_TYPE = "scanType";
    private static String VISIBLE = "visible";
    private static String MYSCHEDULE_TYPE = "myScheduleType";
    /**
     * These three attribute names are stored in extras under different keys, e.g. a baseUrl
     * attribute ends up as "lumiBaseURL".
     */
    private static String LUMI_BASE_URL = "baseUrl";
    private static String LUMI_LOGIN_PATH = "loginPath";
    private static String LUMI_POLL_PATH = "pollPath";
    
	/*
	 * Method that parses all the components data from the xml
	 * @param Context context gets the Application Context
	 * @param NodeList nodeList gets a NodeList of the Application.xml
	 * returns ArrayList<QMComponent> of the submitted xml file, sorted by order
	 * */
	public static ArrayList<QMComponent> parse(Context context, NodeList nodeList){

		// Returned even if parsing throws midway, holding the components finished before the
		// failure, still sorted.
		ArrayList<QMComponent> components = new ArrayList<QMComponent>();
		
		/*
		 * Parses the XML Document : Root node named 'component'
		 * */	
		try{
			// Every item is cast to Element, so nodeList must hold only element nodes; anything
			// else throws here and the outer catch ends the whole loop.
			for(int i = 0; i < nodeList.getLength(); i++) {
				Element component = (Element) nodeList.item(i);
				
				NamedNodeMap attributes = component.getAttributes();
				QMComponent qmComponent = new QMComponent();
				// Attributes without a dedicated field go into the table from getExtras, which is
				// handed back through setExtras after the loop.
				Hashtable<String, String> extras = qmComponent.getExtras();
				
				//default to false
				qmComponent.hasTabs = false;
				
				// DOM gives attributes in no guaranteed order, so if name and titleStringKey are
				// both present, whichever is visited last decides titleStringKey.
				for (int x = 0; x < attributes.getLength(); x++){
					
					Node node = attributes.item(x);

					/*
					 * Icon
					 */
					if (node.getNodeName().equals(ICON)){
						qmComponent.icon = node.getNodeValue();


					/*
					 * Id
					 */
					}else if (node.getNodeName().equals(ID)){				
						qmComponent.id = node.getNodeValue();

					/*
					 * ClassName
					 */
					}else if (node.getNodeName().equals(CLASSNAME)){
						qmComponent.className = node.getNodeValue().trim();

					/*
					 * Details Class Name
					 */
					}else if (node.getNodeName().equals(DETAILS_CLASSNAME)){
						qmComponent.detailsClassName = node.getNodeValue().trim();
						
					} else if (node.getNodeName().equals(TYPE)){
						qmComponent.type = node.getNodeValue();
						
					} else if (node.getNodeName().equals(TITLE)){
						qmComponent.title = node.getNodeValue();

					} else if (node.getNodeName().equals(ORDER)){
						String val = node.getNodeValue();
						// Integer.parseInt throws on text such as "2a", and the outer catch then
						// stops parsing every remaining component, not just this one.
						qmComponent.order = Integer.parseInt(val);
						
					} else if (node.getNodeName().equals(PAGE_NUMBER)){
						String val = node.getNodeValue();
						qmComponent.pageNumber = Integer.parseInt(val);
						
					} else if (node.getNodeName().equals(EXTRA)){
						String val = node.getNodeValue();
						qmComponent.extra = val;
						
					} else if (node.getNodeName().equals(BACKGROUND)){
						qmComponent.background = node.getNodeValue();
						
					} else if (node.getNodeName().equals(HAS_TABS)){
						// Only the exact lowercase text "true" enables tabs; "True" or "1" leave
						// it false.
						qmComponent.hasTabs = node.getNodeValue().equals("true");

					} else if (node.getNodeName().equals(NAME)){
						qmComponent.name = node.getNodeValue();
						// For name="agenda", a detail component registered under "agenda" with a
						// non-empty titleStringKey supplies that key; if there is none, or its key
						// is empty, the field keeps its current value.
						QMDetailComponent detailComponent = QMDetailComponent.getDetailComponentByName(qmComponent.name);
						if(detailComponent != null){
							if(!TextUtils.isEmpty(detailComponent.titleStringKey)){
								qmComponent.titleStringKey = detailComponent.titleStringKey;
							}
						}
					}else if (node.getNodeName().equals(SCAN_TYPE)){
						String val = node.getNodeValue();
						// Stored under the same key as the attribute name, but kept in extras
						// rather than a field.
						extras.put("scanType", val);

					}else if (node.getNodeName().equals(LUMI_BASE_URL)){
						String val = node.getNodeValue();
						extras.put("lumiBaseURL", val);

					}else if (node.getNodeName().equals(LUMI_LOGIN_PATH)){
						String val = node.getNodeValue();
						extras.put("lumiLoginPath", val);

					}else if (node.getNodeName().equals(LUMI_POLL_PATH)){
						String val = node.getNodeValue();
						extras.put("lumiPollPath", val);

					}else if(node.getNodeName().equals(TITLE_STRING_KEY)){
						qmComponent.titleStringKey = node.getNodeValue();	
					} else if (node.getNodeName().equals(REQUIRE_LOGIN)){
						qmComponent.requireLogin = node.getNodeValue().equals("true");
					} else if (node.getNodeName().equals("facebookFanPageUrl")){
						String val = node.getNodeValue();
						extras.put("url", val);	
					} else if (node.getNodeName().equals(VISIBLE)) {
						qmComponent.visible = node.getNodeValue().equals("true");
					} else if (node.getNodeName().equals(MYSCHEDULE_TYPE)) {
						// Writes a global setting rather than a field on this component, so if
						// several components carry the attribute, the last one parsed wins.
						Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.parseType(node.getNodeValue());
					} else {
						// Any other attribute is kept verbatim, e.g. color="#fff" becomes extras
						// entry "color" → "#fff".
						String nodeName = node.getNodeName();
						String val = node.getNodeValue();
						extras.put(nodeName, val);
					}

				}
				qmComponent.setExtras(extras);
				/*
				 * Parse children of the Component
				 */
				if (qmComponent.hasTabs){
					// Null type or title become "" because they are only passed on for error
					// messages.
					qmComponent.tabs = parseTabs(component, qmComponent.type == null ? "" : qmComponent.type, qmComponent.title == null ? "" : qmComponent.title);
				} 	

				// List items are parsed whether or not hasTabs is set; the helper catches its own
				// errors, so this component is still added below.
				qmComponent.setListItems(parseListItems(component, qmComponent.type == null ? "" : qmComponent.type, qmComponent.title == null ? "" : qmComponent.title));

				components.add(qmComponent);
				
			}
		} catch (Exception e){
			QL.tag(TAG).e("Failed Parsing 'application.xml' in the methode 'parse' - Can't give the Component Detail", e);
			// If this returns, execution continues to the sort, so callers get the components
			// parsed before the failure.
			Globals.killAppInDebug();
		}
		
		// Ascending by getOrder with explicit comparisons rather than subtraction, so large values
		// cannot overflow; since Collections.sort is stable, orders 3, 1, 3 become 1, 3, 3 with
		// the two 3s kept in document order.
		Comparator<QMComponent> comp = new Comparator<QMComponent>() {
			@Override
			public int compare(QMComponent lhs, QMComponent rhs) {
				return lhs.getOrder() > rhs.getOrder()  
				         ? 1 : (lhs.getOrder() < rhs.getOrder()  ? -1 : 0 );
			}
		};
		
		Collections.sort(components, comp);
		
		return components;
	}	
	/**
	 * parses the detail components and maps them by their name.
	 * 
	 * @param context
	 * @param nodeList
	 * @return
	 */
	public static Hashtable<String, QMDetailComponent> parseDetailComponent(Context context, NodeList nodeList){

		
		// Hashtable rejects null keys, so a component with no name attribute throws at put and the
		// catch ends the loop; a duplicate name replaces the earlier entry.
		Hashtable<String, QMDetailComponent> hash = new Hashtable<String, QMDetailComponent>();
		/*
		 * Parses the XML Document : Root node named 'component'
		 * */	
		try{
			for(int i = 0 ; i < nodeList.getLength() ; i++) {
				Element component = (Element) nodeList.item(i);

				NamedNodeMap attributes = component.getAttributes();
				QMDetailComponent qmDetailComponent = new QMDetailComponent();

				qmDetailComponent.hasTabs = false;

				// Unlike parse, there is no id branch and no extras fallback, so unrecognised
				// attributes are dropped.
				for (int x = 0; x < attributes.getLength(); x++){

					Node node = attributes.item(x);

					/*
					 * Icon
					 */
					if (node.getNodeName().equals(ICON)){
						qmDetailComponent.icon = node.getNodeValue();

					} else if (node.getNodeName().equals(CLASSNAME)){					
						qmDetailComponent.className = node.getNodeValue().trim();

						/*
						 * Details Class Name
						 */
					}else if (node.getNodeName().equals(DETAILS_CLASSNAME)){
						qmDetailComponent.detailsClassName = node.getNodeValue().trim();

					} else if (node.getNodeName().equals(TITLE)){
						qmDetailComponent.title = node.getNodeValue();

					} else if (node.getNodeName().equals(ORDER)){
						String val = node.getNodeValue();
						qmDetailComponent.order = Integer.parseInt(val);
						
					} else if (node.getNodeName().equals(PAGE_NUMBER)){
						String val = node.getNodeValue();
						qmDetailComponent.pageNumber = Integer.parseInt(val);
							
					} else if (node.getNodeName().equals(EXTRA)){
						String val = node.getNodeValue();
						qmDetailComponent.extra = val;
						
						
					}  else if (node.getNodeName().equals(BACKGROUND)){
						qmDetailComponent.background = node.getNodeValue();
						
					} else if (node.getNodeName().equals(HAS_TABS)){
						qmDetailComponent.hasTabs = node.getNodeValue().equals("true");
						
						
					} else if (node.getNodeName().equals(REQUIRE_LOGIN)){
						qmDetailComponent.requireLogin = node.getNodeValue().equals("true");
						
					} else if (node.getNodeName().equals(TYPE)){
						qmDetailComponent.type = node.getNodeValue();

					} else if (node.getNodeName().equals(NAME)){
						qmDetailComponent.name = node.getNodeValue();
						
					} 
					else if(node.getNodeName().equals(TITLE_STRING_KEY)){
						qmDetailComponent.titleStringKey = node.getNodeValue();
					}
				}

				/*
				 * Parse children of the Component
				 */
				if (qmDetailComponent.hasTabs){
					qmDetailComponent.tabs = parseTabs(component, qmDetailComponent.type == null ? "" : qmDetailComponent.type, qmDetailComponent.title == null ? "" : qmDetailComponent.title);
				} 	

				// Arguments, headers and list items are read independently; each helper catches
				// its own errors, so a failure in one does not stop the others.
				qmDetailComponent.setArguments(parseArguments(component, qmDetailComponent.type == null ? "" : qmDetailComponent.type, qmDetailComponent.title == null ? "" : qmDetailComponent.title));

				qmDetailComponent.headers = parseHeader(component, qmDetailComponent.type == null ? "" : qmDetailComponent.type, qmDetailComponent.title == null ? "" : qmDetailComponent.title);

				qmDetailComponent.setListItems(parseListItems(component, qmDetailComponent.type == null ? "" : qmDetailComponent.type, qmDetailComponent.title == null ? "" : qmDetailComponent.title));
				
				hash.put(qmDetailComponent.name, qmDetailComponent);

			}
		} catch (Exception e){
			QL.tag(TAG).e("Failed Parsing 'application.xml' in the methode 'parseDetailComponent' - Can't give the Component Detail", e);
			Globals.killAppInDebug();
		}

		return hash;
	}
	/**
	 * QMComponent Arguments parser
	 * parses arguments if there is any
	 * 
	 * @param component  The component item node
	 * @return the arguments as key/value pairs
	 */
	private static Hashtable<String, String> parseArguments(Element component, String componentType, String componentTitle) {

		Hashtable<String, String> hash = new Hashtable<String, String>();
		
		try{
			// Only direct children named "arguments" are considered, but the argument lookup
			// inside searches any depth below them.
			NodeList argumentsNodeList = component.getChildNodes();
			for (int i = 0 ; i < argumentsNodeList.getLength() ; i++) {

				if (argumentsNodeList.item(i) instanceof Element){
					Element _node = (Element) argumentsNodeList.item(i);
					if (_node.getTagName() != null){
						if (_node.getTagName().equals("arguments")){
							NodeList argumentNodeList = _node.getElementsByTagName("argument");

							for(int j = 0 ; j < argumentNodeList.getLength() ; j++){

								NamedNodeMap attributes = argumentNodeList.item(j).getAttributes();
								
								String nodeName = "";
								String nodeValue = "";
								
								for (int x = 0; x < attributes.getLength(); x++){

									Node argNode = attributes.item(x);

									if (argNode.getNodeName().equals(KEY)){
										nodeName = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals(VALUE)){
										nodeValue = argNode.getNodeValue();
									}
								}
								
								// A pair is kept only if both key and value are non-empty; e.g.
								// <argument key="id" value="7"/> stores id → 7, and a repeated key
								// overwrites the earlier value.
								if(nodeName.length() > 0 && nodeValue.length() > 0){
									hash.put(nodeName, nodeValue);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			// Entries gathered before the failure are still returned.
			throwExceptionXmlParsing("parseArguments", componentType, componentTitle, e);
		}
		return hash;
	}

	/**
	 * QMComponent Header Parser
	 * parses headers if there is any
	 * 
	 * @param component  The component item node
	 * @return list of QMHeader
	 */
	private static ArrayList<QMHeader> parseHeader(Element component, String componentType, String componentTitle) {
		ArrayList<QMHeader> headerList = new ArrayList<QMHeader>();
		try{
			NodeList headersNodeList = component.getChildNodes();
			for (int i = 0 ; i < headersNodeList.getLength() ; i++) {
				if (headersNodeList.item(i) instanceof Element){
					Element _node = (Element) headersNodeList.item(i);
					if (_node.getTagName() != null){
						// Several "headers" children each add their header elements to the same
						// list, in document order.
						if (_node.getTagName().equals("headers")){
							NodeList headerNodeList = _node.getElementsByTagName("header");

							for(int j = 0 ; j < headerNodeList.getLength() ; j++){
								NamedNodeMap attributes = headerNodeList.item(j).getAttributes();
								// A header element is added even if none of its attributes match,
								// leaving every field at its default.
								QMHeader qmHeader = new QMHeader();
								for (int x = 0; x < attributes.getLength(); x++){
									Node argNode = attributes.item(x);
									if (argNode.getNodeName().equals("key")){
										qmHeader.key = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals("icon")){
										qmHeader.icon = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals("titleOfActionClass")){
										qmHeader.titleOfActionClass = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals("actionClass")){
										qmHeader.actionClass = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals("label")){
										qmHeader.label = argNode.getNodeValue();
									} else if (argNode.getNodeName().equals("visible")){
										String val = argNode.getNodeValue();
										// The raw text is converted by
										// QMHeader.parseHeaderVisibility instead of being compared
										// with "true".
										qmHeader.visible = QMHeader.parseHeaderVisibility(val);
									} else if (argNode.getNodeName().equals("componentLink")){
										qmHeader.componentLink = argNode.getNodeValue();
									} 

								}
								headerList.add(qmHeader);
							}
						}
					}
				}
			}
		}catch(Exception e){

			throwExceptionXmlParsing("parseHeader", componentType, componentTitle, e);
		}
		return headerList;


	}

	/**
	 *QMComponent List Item Parse
	 * parses list items if there is any
	 * 
	 * @param _component  The component item node
	 * @return list of QMListItem
	 */

	private static ArrayList<QMListItem> parseListItems(Element _component, String componentType, String componentTitle){
		
		ArrayList<QMListItem> items = new ArrayList<QMListItem>();

		// getElementsByTagName searches every descendant, so listItem elements nested inside
		// another listItem also appear in this flat list.
		NodeList itemsNodeList = _component.getElementsByTagName("listItem");

		try{
			for(int i = 0; i < itemsNodeList.getLength(); i++) {
				Element item = (Element) itemsNodeList.item(i);

				NamedNodeMap attributes = item.getAttributes();

				QMListItem qmListItem = new QMListItem();


				// A fresh table is created for each item, so extras never carry over between list
				// items.
				Hashtable<String, String> extras = new Hashtable<String, String>();


				for (int x = 0; x < attributes.getLength(); x++){

					Node node = attributes.item(x);
					
					if (node.getNodeName().equals(CLASSNAME)){
						qmListItem.className = node.getNodeValue().trim();

					} else if (node.getNodeName().equals(NAME)){				
						qmListItem.name = node.getNodeValue();
						
					} else if (node.getNodeName().equals(TITLE)){
						qmListItem.title = node.getNodeValue();
						
					} else if(node.getNodeName().equals(TITLE_STRING_KEY)){
						qmListItem.titleStringKey = node.getNodeValue();
						
					} else if (node.getNodeName().equals(BACKGROUND)){
						qmListItem.background = node.getNodeValue();
						
					} else if (node.getNodeName().equals(ICON)){
						qmListItem.icon = node.getNodeValue();
						
					} else if (node.getNodeName().equals(EXTRA)){
						qmListItem.extra = node.getNodeValue();

					} else if (node.getNodeName().equals(REQUIRE_LOGIN)){
						qmListItem.requireLogin = node.getNodeValue().equals("true");

					} else if (node.getNodeName().equals(HAS_TABS)){
						qmListItem.hasTabs = node.getNodeValue().equals("true");

					} else {
						String nodeName = node.getNodeName();
						String val = node.getNodeValue();
						extras.put(nodeName, val);
					}

				}
				
				if (qmListItem.hasTabs){
					// A type attribute on a list item falls into extras rather than the type
					// field, so the type passed for log messages is whatever QMListItem starts
					// with, or "".
					qmListItem.tabs = parseTabs(item, qmListItem.type == null ? "" : qmListItem.type, qmListItem.title == null ? "" : qmListItem.title);
				} 	

				qmListItem.setExtras(extras);

				qmListItem.setArguments(parseArguments(item, qmListItem.type == null ? "" : qmListItem.type, qmListItem.title == null ? "" : qmListItem.title));

				qmListItem.headers = parseHeader(item, qmListItem.type == null ? "" : qmListItem.type, qmListItem.title == null ? "" : qmListItem.title);

				items.add(qmListItem);
			}
		}catch(Exception e){

			// One bad item stops the loop for all later items; items parsed before it are still
			// returned.
			throwExceptionXmlParsing("parseListItems", componentType, componentTitle, e);
		}
		return items;


	}

	/*
	 * QMComponent Tab Parser
	 * Parses tabs if there are any
	 * 
	 * @param Element component which is the component being parsed 
	 * @return ArrayList<QMTab> all parsed tabs 
	 */
	private static ArrayList<QMTab> parseTabs(Element component, String componentType, String componentTitle){
		ArrayList<QMTab> tabsList = new ArrayList<QMTab>();
		
		try{
			component.getElementsByTagName("tab");
			// All lookups search every descendant, and only the first matching titles, arguments,
			// icons and titleStringKeys elements (item(0)) are used.
			NodeList titleNodeList = component.getElementsByTagName("titles");
			NodeList argNodeList = component.getElementsByTagName("arguments");
			NodeList iconNodeList = component.getElementsByTagName("icons");
			NodeList headerNodeList = component.getElementsByTagName("headers");
			NodeList titleKeysNodeList = component.getElementsByTagName("titleStringKeys");
	
			Node titleNode = titleNodeList.item(0);
			Node argumentNode = argNodeList.item(0);
			Node iconNode = iconNodeList.item(0);
			headerNodeList.item(0);
            Node titleKeyNode = titleKeysNodeList.item(0);
	
			int numberOfTitles = 0;
	
			// If the component has no titles or arguments element, item(0) is null and this call
			// throws, so the catch below logs and an empty tab list is returned.
			if (titleNode.getNodeType() == Node.ELEMENT_NODE){
				Element titleElement = (Element)titleNode;
				NodeList _titleElementNodeList = titleElement.getElementsByTagName("title");
				numberOfTitles = _titleElementNodeList.getLength();
			}        
	
			int numberOfArguments = 0;
	
			if (argumentNode.getNodeType() == Node.ELEMENT_NODE){
				Element argumentElement = (Element)argumentNode;
				NodeList _argumentElementNodeList = argumentElement.getElementsByTagName("argument");
				numberOfArguments = _argumentElementNodeList.getLength();
	
			}
			
			// Titles and arguments must both be present and equal in number: 3 titles with 3
			// arguments give 3 tabs, 3 with 2 give none, and a count of zero is logged as having
			// no children.
			if(numberOfTitles != 0 && numberOfArguments != 0){
				if (numberOfTitles != numberOfArguments){
					throwExceptionXmlParsing("parseTabs", componentType, componentTitle, new Exception("Tabs have uneven title and arguments."));
				} else {
					int numberOfTabs = 0;
					
					if(numberOfTitles == numberOfArguments){
						numberOfTabs = numberOfArguments;
					}
		
					for (int k = 0; k<numberOfTabs; k++){
						QMTab aTab = new QMTab();
						
						if (titleNode != null && titleNode.getNodeType() == Node.ELEMENT_NODE){
							Element titleElement = (Element)titleNode;
							NodeList _titleElementNodeList = titleElement.getElementsByTagName("title");
							// The k-th title pairs with the k-th argument by position, and the
							// text is the trimmed value of the element's first child; an empty
							// element has no child and throws, keeping the tabs built so far.
							Element fstTitleElementNode = (Element)_titleElementNodeList.item(k);
							NodeList fstTitleEleNodeList = fstTitleElementNode.getChildNodes();
							aTab.title =  fstTitleEleNodeList.item(0).getNodeValue().trim();                                      
						}
		
						if (argumentNode != null && argumentNode.getNodeType() == Node.ELEMENT_NODE){
							Element argumentElement = (Element)argumentNode;
							NodeList _argumentElementNodeList = argumentElement.getElementsByTagName("argument");
							Element fstArgElementNode = (Element)_argumentElementNodeList.item(k);
							NodeList fstArgEleNodeList = fstArgElementNode.getChildNodes();
							aTab.argument = fstArgEleNodeList.item(0).getNodeValue().trim();  
						}
						
						// Icons and title keys are optional, but when present they need an entry
						// for every tab index; icon and key text is not trimmed, unlike titles and
						// arguments.
						if (iconNode != null && iconNode.getNodeType() == Node.ELEMENT_NODE){
							Element iconElement = (Element)iconNode;
							NodeList _iconElementNodeList = iconElement.getElementsByTagName("icon");
							Element fstIconElementNode = (Element)_iconElementNodeList.item(k);
							NodeList fstIconEleNodeList = fstIconElementNode.getChildNodes();
							aTab.icon =  fstIconEleNodeList.item(0).getNodeValue();  
						}
						
						if (titleKeyNode != null && titleKeyNode.getNodeType() == Node.ELEMENT_NODE){
							Element titleKeyElement = (Element)titleKeyNode;
							NodeList _titleKeyElementNodeList = titleKeyElement.getElementsByTagName("titleStringKey");
							Element fstTitleKeyElementNode = (Element)_titleKeyElementNodeList.item(k);
							NodeList fstTitleKeyEleNodeList = fstTitleKeyElementNode.getChildNodes();
							aTab.titleStringKey =  fstTitleKeyEleNodeList.item(0).getNodeValue();
						}
						
						tabsList.add(aTab);
					}
				}
			}else{
				// Reached when either count is zero.
				throwExceptionXmlParsing("parseTabs", componentType, componentTitle, new Exception("Tabs doesn't have any children"));
			}
			
		}catch(Exception e){
			throwExceptionXmlParsing("parseTabs", componentType, componentTitle, e);
		}
		return tabsList;
		
	}
	/**
	 * logs an XML parsing error of a component.
	 * 
	 * @param method
	 * @param componentType
	 * @param componentTitle
	 * @param e
	 */
	private static void throwExceptionXmlParsing(String method, String componentType, String componentTitle, Exception e){
		// Only logs through QL; nothing is rethrown, so each caller carries on with its partial
		// result.
		QL.tag(TAG).e("Failed Parsing 'application.xml' in the method '"+method+"' - ERROR in the Component with Type : '"+componentType+"' and Title : '"+componentTitle+"'", e);
	}
}
