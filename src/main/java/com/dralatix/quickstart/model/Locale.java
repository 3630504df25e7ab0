/*
 * Holds a named locale code with a default flag, built directly or from a JSON object, and parses
 * a "locales" array into a list of them. toString gives the display name, falling back to the
 * language name of the locale code. getSystemLocale reports the device's language and country.
 */
package com.dralatix.quickstart.model;

import android.text.TextUtils;

import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locale {
	
	private static final String TAG = Locale.class.getName();
	private static final String LOCALE = "locale";
    private static final String DEFAULT = "default";
    private static final String NAME = "name";
	
	private String name = "";
	private boolean isDefault = false;
	private String locale = "";
	
	public Locale(String name, String locale){
		this.name = name;
		this.locale = locale;
	}
	
	/**
	 * Unknown keys are ignored, and a failure reading one key is logged without stopping the
	 * others. Default counts as true for any nonzero int.
	 */
	public Locale(JSONObject object) {
        Iterator<String> iter = object.keys();
        while(iter.hasNext()) {
            String key = iter.next();
            try{

                if(key.equals(NAME)){
                    this.name = object.getString(key);
                }else if(key.equals(DEFAULT)){
                    int value = object.getInt(key);
                    this.isDefault = value != 0;
                }else if(key.equals(LOCALE)){
                    this.locale = object.getString(key);
                }
            }catch(JSONException e){
                QL.with(this).e(e.getMessage());
            }
        }
    }
	
	public static ArrayList<Locale> getLocales(JSONObject obj) {
		// A null object throws. A missing "locales" array yields an empty list, and entries that
		// cannot be read as objects are skipped.
		if(obj == null) {
			throw new NullPointerException(TAG + " Nothing to parse.  JSONObject is null");
		}	

		ArrayList<Locale> locales = new ArrayList<Locale>();
		JSONArray jLocales = obj.optJSONArray("locales");
		if(jLocales != null) {
			for(int i=0; i<jLocales.length(); i++) {
				try {
					JSONObject localObj = jLocales.getJSONObject(i);
					Locale locale = new Locale(localObj);
					locales.add(locale);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    	return locales;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public boolean isDefault(){
        return isDefault;
    }

    public void setDefault(boolean isDefault){
        this.isDefault = isDefault;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale){
        this.locale = locale;
    }

    public static String getSystemLocale(){
        // Gives language_country, such as en_US. With no country it ends in an underscore, such as
        // en_.
        return String.format("%s_%s",
                java.util.Locale.getDefault().getLanguage(),
                java.util.Locale.getDefault().getCountry());
    }
    
    @Override
    public String toString() {
		String result = name;
		// A name that is the text "null" counts as missing. Then, for locale "fr", the French
		// display language "français" is used after being passed through capitalizeFirstLetter.
		if((TextUtils.isEmpty(result) || "null".equals(result)) && !TextUtils.isEmpty(locale)) {
			java.util.Locale l = new java.util.Locale(locale);
			result = TextUtility.capitalizeFirstLetter(l.getDisplayLanguage(l));
		}
		
        return result;
    }
    
}
