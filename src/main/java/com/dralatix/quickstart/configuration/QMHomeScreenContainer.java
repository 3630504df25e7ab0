/*
 * Represents one home-screen container read from XML: its position, its content type, the id and
 * name of the component it references, and a list of config attribute maps. parse takes the
 * containers node list, reads the container elements under its first entry, and builds a table
 * keyed by position. A container with an unknown or missing key is stored under invalid, and a
 * later container with the same position replaces an earlier one. isQMHomeScreenContainerValid
 * decides which types each position allows. The config helpers pick the top or bottom entry and
 * test its type, and the referenced component is looked up by id only when first requested.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMHomeScreenContainer {
	//Properties
	private static final String TAG = QMHomeScreenContainer.class.getName();
	
	public static enum HOME_SCREEN_TYPE {
		mobile,
		tablet
	}
	public static enum HOME_SCREEN_CONTAINER_POSITION_TYPE {
		main,
		left,
		right,
		social,
		media,
		invalid
	}
	public static enum HOME_SCREEN_CONTAINER_TYPE{
		nineIcon,
		component,
		componentsListing,
		none,
	}
	public static enum HOME_SCREEN_CONTAINER_CONFIG_POSITION{
		top,
		bottom
	}
	public static enum HOME_SCREEN_CONTAINER_CONFIG_TYPE{
		image,
		component
	}
	
	public static final String ATTR_CONFIG_NAME = "name";
	public static final String ATTR_CONFIG_REF = "ref";
	public static final String ATTR_CONFIG_TYPE = "type";
	public static final String ATTR_CONFIG_POSITION = "position";
	
	private static final String ATTR_CONTAINER_KEY = "key";
	private static final String ATTR_CONTAINER_COMPONENT_REF = "ref";
	private static final String ATTR_CONTAINER_COMPONENT_NAME = "name";
	private static final String ATTR_CONTAINER_TYPE = "type";
	
	private static final String ATTR_PLATFORM = "platform";
	
	private static final String ELEMENT_CONFIG = "config";
	private static final String ELEMENT_CONFIGS = "configs";
	
	/**
	 * These defaults stay in place when the key or type attribute is missing or matches no enum
	 * constant.
	 */
	private HOME_SCREEN_CONTAINER_POSITION_TYPE containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
	private HOME_SCREEN_CONTAINER_TYPE containerType = HOME_SCREEN_CONTAINER_TYPE.none;
	private String qmComponentId;
	private String qmComponentName;
	/**
	 * Each map holds the raw attribute name/value pairs of one config element, such as name, ref,
	 * type and position. parseConfigs sets this list; it is null on a container that was never
	 * parsed and may be empty.
	 */
	private ArrayList<Map<String,String>> configs;
	private QMComponent qmComponent;
	//Functions
	public QMHomeScreenContainer(){
		
	}
	public HOME_SCREEN_CONTAINER_POSITION_TYPE getContainerPosition(){
		return this.containerPosition;
	}
	public HOME_SCREEN_CONTAINER_TYPE getContainerType(){
		return this.containerType;
	}
	public ArrayList<Map<String,String>> getConfigs(){
		return this.configs;
	}
	public String getQMComponentId(){
		return this.qmComponentId;
	}
	public String getQMComponentName(){
		return this.qmComponentName;
	}
	/**
	 * The component is looked up on the first call and cached. A null result is not cached, so the
	 * lookup repeats on every call until a component is found.
	 */
	public QMComponent getQMComponent(){
		if(null==qmComponent){
			qmComponent = QMComponent.getComponentById(this.getQMComponentId());
		}
		return qmComponent;
	}
	/**
	 * Returns the first config whose position attribute is "top", or null if none matches. Configs
	 * must already be parsed, and each config needs a position attribute, because a missing one
	 * throws NullPointerException.
	 */
	public Map<String,String> getTopConfig(){
		ArrayList<Map<String,String>> configs = getConfigs();
		for(Map<String,String> config : configs){
			if(config.get(QMHomeScreenContainer.ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.top.name() ) ){
				return config;
			}
		}
		return null;
	}
	public Map<String,String> getBottomConfig(){
		ArrayList<Map<String,String>> configs = getConfigs();
		for(Map<String,String> config : configs){
			if(config.get(QMHomeScreenContainer.ATTR_CONFIG_POSITION).equals(HOME_SCREEN_CONTAINER_CONFIG_POSITION.bottom.name()) ){
				return config;
			}
		}
		return null;
	}
	/**
	 * The map must contain a type attribute, and the comparison with the enum name is exact and
	 * case-sensitive.
	 */
	public static boolean isConfigForImage(Map<String,String> configValues){
		return configValues.get(QMHomeScreenContainer.ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.image.name());
	}
	public static boolean isConfigForComponent(Map<String,String> configValues){
		return configValues.get(QMHomeScreenContainer.ATTR_CONFIG_TYPE).equals(HOME_SCREEN_CONTAINER_CONFIG_TYPE.component.name());
	}
	public static String getConfigRefValue(Map<String,String> configValues){
		return configValues.get(QMHomeScreenContainer.ATTR_CONFIG_REF);
	}
	
	/**
	 * Returns null when the home screen table was never filled or has no entry for the given
	 * position.
	 */
	public static QMHomeScreenContainer getHomeScreenContainersByPositionType( HOME_SCREEN_CONTAINER_POSITION_TYPE positionType ){
		return QMSnapEvent.HOMESCREEN.homeScreenContainers != null ? QMSnapEvent.HOMESCREEN.homeScreenContainers.get(positionType) : null;
	}
	
    /**
     * main accepts component or nineIcon. left and right accept componentsListing, or a component
     * whose fragment mapping has no tabs. social, media and invalid are never valid. Example: left
     * with a component whose mapping has tabs gives false.
     */
    public static boolean isQMHomeScreenContainerValid(QMHomeScreenContainer container){
    	boolean isValid = false;
    	
    	if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.main)){
    		//validation checks for contianerposition main
    		if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)
    			|| container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.nineIcon)){
    			isValid = true;
    		}
    	}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.left)){
    		//validation checks for containerstype left

    		if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
    			isValid = true;
        		
    		}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)){
    			String componentId = container.getQMComponentId();
    			//Only component containers that have no children can be added to the side menu
    			isValid = isQMHomeScreenContainerValidForDrawerMenu(componentId);
    		}
    		
    	}else if(container.getContainerPosition().equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.right)){
    		//validation checks for containerstype right
    		if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.componentsListing)){
    			isValid = true;
    			
    		}else if(container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)){
    			String componentId = container.getQMComponentId();
    			//Only component containers that have no children can be added to the side menu
    			isValid = isQMHomeScreenContainerValidForDrawerMenu(componentId);
    		}
    		
    	}
    	
    	return isValid;
    }

    public static boolean isQMHomeScreenContainerValidForDrawerMenu(String componentId){
    	QMComponent containerComponent = QMComponent.getComponentById(componentId);
    	return containerComponent == null ? false : isQMHomeScreenContainerValidForDrawerMenu(containerComponent);
    }
    /**
     * A component with no fragment mapping counts as invalid for the drawer.
     */
    public static boolean isQMHomeScreenContainerValidForDrawerMenu(QMComponent containerComponent){
    	//Only component containers that have no children can be added to the side menu
    	QMComponentKeys.COMP_FRAG_MAP compFragMapping = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(containerComponent);
    	return compFragMapping!=null ? !compFragMapping.hasTabs() : false;
    }
    
	/**
	 * Returns an empty table when the list has no entries or parsing throws. On failure,
	 * killAppInDebug is also called.
	 */
	public static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parse(NodeList containers) {
		try {
			// only the first containers element is used, and it is always parsed as a phone layout
			int i = 0;
			if (i < containers.getLength()) {
				QL.tag(TAG).i(" - Containers number : "+i);
				Element containersParentNote = (Element) containers.item(i);
				// Get child items 
				NodeList containersChildMap = containersParentNote.getElementsByTagName("container");
				QL.tag(TAG).i(" - Container count: " + containersChildMap.getLength());
				containersParentNote.getAttribute(QMHomeScreenContainer.ATTR_PLATFORM);
				ActivityUtility.isDeviceTablet();
				QL.tag(TAG).i(" - Container type: " + HOME_SCREEN_TYPE.mobile.name() );
				return parseForPhone(containersChildMap);
			}
		} catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing '"+TAG+"' in the method 'parse'", e);
			Globals.killAppInDebug();
		}
		return new Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();
	}
	 private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForTablet(NodeList containers) {
		return parseForPhone(containers);
	}
	 
	 /**
	  * If an exception occurs partway, the containers added so far are still returned. Keys are
	  * never null, because each container's position defaults to invalid.
	  */
	 private static Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> parseForPhone(NodeList containers){
		 Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mapOfHomeScreenContainers = new Hashtable<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> ();
		 try{
				for (int i = 0; i < containers.getLength(); i++) {
					QMHomeScreenContainer phoneContainer = new QMHomeScreenContainer();
					
					Element containerChild = (Element) containers.item(i);
					
					QL.tag(TAG).i(" - Container #: " + i);
					// Attributes other than key, type, ref and name are logged but otherwise
					// ignored.
					for(int j = 0; j < containerChild.getAttributes().getLength(); j++){
						Node item = containerChild.getAttributes().item(j);
						QL.tag(TAG).i(" ------- Mapping Key :" + item.getNodeName() + " -> Value :" + item.getNodeValue());
						if(item.getNodeName().equals(ATTR_CONTAINER_KEY)){
							try{
								// valueOf is case-sensitive, so a value such as "Main" falls back
								// to invalid.
								phoneContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf( item.getNodeValue() );
							}catch(Exception e){
								//invalid type String
								phoneContainer.containerPosition = HOME_SCREEN_CONTAINER_POSITION_TYPE.invalid;
							}
						}else if(item.getNodeName().equals(ATTR_CONTAINER_TYPE)){
							try{
								phoneContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.valueOf( item.getNodeValue() );
							}catch(Exception e){
								//invalid type string
								phoneContainer.containerType = HOME_SCREEN_CONTAINER_TYPE.none;
							}
						}else if(item.getNodeName().equals(ATTR_CONTAINER_COMPONENT_REF)){
							phoneContainer.qmComponentId = item.getNodeValue();
							
						}else if(item.getNodeName().equals(ATTR_CONTAINER_COMPONENT_NAME)){
							phoneContainer.qmComponentName = item.getNodeValue();
						}
					}
					NodeList configs = containerChild.getElementsByTagName(ELEMENT_CONFIGS);
					phoneContainer.configs = parseConfigs(configs);
					// Containers that share a position overwrite each other, and the last one in
					// document order wins.
					mapOfHomeScreenContainers.put(phoneContainer.containerPosition, phoneContainer);
				}
		}catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing '"+TAG+"' in the method 'parseForPhone'", e);
			Globals.killAppInDebug();
		}
				
		return mapOfHomeScreenContainers;
	}
	 
	 /**
	  * Only the first configs element is read. Every config element beneath it becomes one map, in
	  * document order, and the list is empty when there are none.
	  */
	 private static ArrayList<Map<String,String>> parseConfigs(NodeList configs){
		ArrayList<Map<String,String>> listOfConfigs = new ArrayList<Map<String,String>>();
		try{
			QL.tag(TAG).i(" - Configs Count: " + configs.getLength());
			if(configs.getLength()>0){
				Element e = (Element) configs.item(0);
				NodeList nodesListOfConfigs = e.getElementsByTagName(ELEMENT_CONFIG);
				QL.tag(TAG).i(" - Config Count: " + nodesListOfConfigs.getLength());
				for(int i=0;i< nodesListOfConfigs.getLength();i++){
					Map<String,String> configAttributes  = new HashMap<String,String>();
					Element node = (Element) nodesListOfConfigs.item(i);
					
					for(int x = 0; x < node.getAttributes().getLength(); x++){
						Node item = node.getAttributes().item(x);
						QL.tag(TAG).i(" ------- Mapping Key :" + item.getNodeName() + " -> Value :" + item.getNodeValue());
						
						configAttributes.put(item.getNodeName(),item.getNodeValue());
					}
					listOfConfigs.add(configAttributes);
				}
			}
		}catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing '"+TAG+"' in the method 'parseConfigs'", e);
			Globals.killAppInDebug();
		}
		return listOfConfigs;
	}
}
