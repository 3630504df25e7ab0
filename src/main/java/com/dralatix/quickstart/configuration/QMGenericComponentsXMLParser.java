/*
 * Walks every element named generic in a parsed document and logs each of its attributes as name
 * and value on an info line, storing nothing. Any exception during the walk is logged as an error
 * and swallowed. parseTwitterArguments appends the text of argument elements to a global hashtag
 * list, and is not called from parse.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.tools.log.QL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class QMGenericComponentsXMLParser {
	
	private static final String TAG = QMGenericComponentsXMLParser.class.getName();
	
	private static String COMPONENT = "component";
	
	private static String TWITTER = "Twitter";
	private static String TWITTER_HASH_CODE = "twitterHashCode";
	private static String TWITTER_CON_SECRET = "twitterConSecret";
	private static String TWITTER_CON_KEY = "twitterConKey";
	private static String TWITTER_TWEET_TAGS = "twitterTweetTags";
	
	private static String FACEBOOK = "Facebook";
	private static String FACEBOOK_FAN_PAGE_URL = "fanPageUrl";
	

	private static String SETTINGS_URL = "settingsUrl";
	private static String LOGIN_URL = "loginUrl";
	private static String FORGET_PASSWORD_URL = "forgetPasswordUrl";

	private static String SURVEY_URL = "surveyUrl";
	private static String MESSAGING_URL = "messagingUrl";
	private static String MESSAGING_UPDATE_CHECK_URL = "messagingUpdateCheckUrl";
	private static String INTRO_VIDEO_URL = "videoUrl";
	private static String CITY_GUIDE_URL = "cityGuideUrl";
	private static String GALLERY_URL = "galleryUrl";
	
	private static String ARGUMENTS = "arguments";
	private static String ARGUMENT = "argument";

	public static void parse(Context context, Document doc){
		
		/*
		 * Parses the XML Document : nodes named 'generic', logging their attributes
		 * */		
		try{
			// Matches generic elements at any depth, in document order.
			NodeList list = doc.getElementsByTagName("generic");
			for(int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);
				
				NamedNodeMap attributes = ele.getAttributes();
				
				for (int x = 0; x < attributes.getLength(); x++){
					Node node = attributes.item(x);
					QL.tag(TAG).i(node.getNodeName() + " " + node.getNodeValue());
				}
			}
		} catch (Exception e){
			QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
		}
	}	
	
	/**
	 * Appends the untrimmed first-child text of every argument element at any depth below
	 * component to the global hashtag list; existing entries stay, so a second call adds
	 * duplicates. An argument with no child node throws, and this method has no catch.
	 */
	private static void parseTwitterArguments(Element component){
		
		component.getElementsByTagName("arguments");
		NodeList argumentNodeList = component.getElementsByTagName("argument");
		argumentNodeList.item(0);

		for(int i =  0 ; i < argumentNodeList.getLength() ; i++){

			Element fstElementNode = (Element)argumentNodeList.item(i);
			NodeList fstArgEleNodeList = fstElementNode.getChildNodes();
			String tag = fstArgEleNodeList.item(0).getNodeValue();
			Globals.SETTINGS.TWITTER_hashTags.add(tag);
		}
		
	}

}
