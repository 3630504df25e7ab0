/*
 * Shows one venue on a map screen, loading it by the long "ID" intent extra in onCreate.
 * setupActivity finds the views and places a venue marker from the stored latitude and longitude,
 * or it starts a background Geocoder lookup whose result comes back through a Handler and adds the
 * marker later. onStart uses the map controller and overlay list that setupActivity sets, so
 * setupActivity must run first; onStart then registers GPS updates, pins the last known fix and
 * centres on the venue. onStop and the back key remove those updates. bindContents fills the text
 * views, and the right bar button opens the venue's map file.
 */
package com.dralatix.conference.venue.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.details.QMDetailsMapActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.TextUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Details Venue Activity 
 * 
 * @property TextView mAddress - address text view
 * @property TextView mName - name text view
 * @property TextView mCityState - city and state text view
 * @property TextView mPhone - phone text view
 * @property TextView mWebsite - website text view
 * 
 */
public abstract class ParentDetailsActivity extends QMDetailsMapActivity implements TextUtility.TextUtilsCallback {
	// ELEMENTS
	protected TextView mAddress;
	protected TextView mName;
	protected TextView mCityState;
	protected TextView mPhone;

	protected TextView mWebsite;

	protected Venue mVenue;
    // Map 
    protected MapView mapView;
    protected ImageButton mRightBarButtonMap;
    private MapController mapController;
    private LocationManager locationManager;
    private LocationProvider locationProvider;
    private List<Overlay> overlays;
    private Drawable userMarker;
    private Drawable venueMarker;
    private OverlayItem pushPinOverlay;
    private OverlayItem venueMarkerOverlay;
    private GeoPoint lastKnownPoint;
    private MyItemizedOverlay itemizedOverlay;
    private MyItemizedOverlay pushPinItemizedOverlay;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() must not be null; a missing "ID" key yields 0, and that id is what the Venue
		// is loaded with.
		long _id = getIntent().getExtras().getLong("ID");
		mVenue = new Venue(_id);
		
		// Default point until a location is known
		lastKnownPoint = new GeoPoint(46791580, 9820240);
	}
	
	/**
	 * This registers for GPS updates on every start. They are removed in onStop and in onKeyDown on back.
	 */
	@Override
	public void onStart(){
		super.onStart();
		
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		//Keep map recentered on GPS location updates
	    locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		if(locationProvider != null){
			// Updates are requested only when the device has a GPS provider, at most every 300 ms
			// or 5 m; each fix only moves the map, not the pin.
			locationManager.requestLocationUpdates(locationProvider.getName(), 300, 5, locationListenerRecenterMap);
		}
        // mapController is created in setupActivity, so a start before that step would fail here.
        mapController.setZoom(14); // Zoom 1 is world view
        
        refreshCurrentLocation();
        
        // Text that will not parse stops the try at that point, leaving 0 for any unparsed value,
        // so "abc" for latitude centres the map on 0,0.
        double venueLatitude = 0, venueLongitude = 0;
        try{
        	venueLatitude = Double.parseDouble(mVenue.getString("latitude"));
        	venueLongitude = Double.parseDouble(mVenue.getString("longitude"));
        }catch(NumberFormatException e){
        }        
        
    	// For example, latitude 42.36 becomes the point 42360000 in microdegrees.
    	animateToGeoPoint(venueLatitude, venueLongitude);
	}

	@Override
	public void onStop(){
		// Updates are removed before the base stop runs, so no fixes arrive while the activity is
		// stopped.
		locationManager.removeUpdates(locationListenerRecenterMap);
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
	    // Only the first back press is taken; held-key repeats and other keys go to the base
	    // class.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // capture back button, stop location updates, end the activity
	    	locationManager.removeUpdates(locationListenerRecenterMap);
            finish();
	    	handled = true;
	    }else{
	    	handled = super.onKeyDown(keyCode, event);
	    }
		return handled;
	
	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
		
		mName = (TextView)findViewById(R.id.venueDetailsName);
		mAddress = (TextView)findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView)findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView)findViewById(R.id.venueDetailsPhone);		
		mWebsite = (TextView)findViewById(R.id.venueDetailsWebsite);
		
	    mRightBarButtonMap = (ImageButton)findViewById(R.id.rightMiddleBarButton);
	    
        // Set up the UI.
        if((mVenue.getDouble("latitude") == 0 && mVenue.getDouble("longitude") == 0) 
        		&& (!TextUtils.isEmpty(mVenue.getString("address")))){
        	// need to perform geo lookup with address.
        	getVenueLocationBestGuess();
        } else {
        	try{
	        	// The float degrees are scaled by 1e6 and truncated to int microdegrees, e.g.
	        	// "42.3601" gives about 42360100.
	        	venueMarkerOverlay = new OverlayItem(
	        			new GeoPoint(
	        					(int) (Float.parseFloat(mVenue.getString("latitude")) * 1e6), 
	        					(int) (Float.parseFloat(mVenue.getString("longitude")) * 1e6)), 
	        					mVenue.getString("name"), mVenue.getString("address"));
        	}catch(NumberFormatException e){
        		// Unparsable coordinate text falls back to the same address lookup as the zero
        		// case.
        		getVenueLocationBestGuess();
        	}
        }
        // When a lookup was started, venueMarkerOverlay is still null at this point, so the
        // addOverlay call below skips it and the Handler adds the marker once the result arrives.
        mapView = (MapView) findViewById(R.id.venueDetailsMapView);
        mapView.setBuiltInZoomControls(true);
        mapView.setSatellite(false);
        mapController = mapView.getController();
        // lastKnownPoint is still the default point from onCreate here; onStart recentres later.
        mapController.animateTo(lastKnownPoint);
        userMarker = this.getResources().getDrawable(R.drawable.push_pin);
        // A drawable needs bounds before it can draw; MyItemizedOverlay then anchors it with
        // boundCenterBottom.
        userMarker.setBounds(0,0, userMarker.getIntrinsicWidth(), userMarker.getIntrinsicHeight());
        venueMarker = this.getResources().getDrawable(R.drawable.venue_marker);
        venueMarker.setBounds(0,0, venueMarker.getIntrinsicWidth(), venueMarker.getIntrinsicHeight());
        overlays = mapView.getOverlays();
        // overlays is the map's own overlay list, so adding to it puts the marker on the map.
        addOverlay(venueMarkerOverlay, venueMarker);
	}

	@Override
	protected void styleViews() {
		mName.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mAddress.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		mCityState.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(mName, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextSize(mAddress, QMDefaultStyleSheet.getDefaultTextSize());
		mAddress.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextSize(mCityState, QMDefaultStyleSheet.getDefaultTextSize());
		mCityState.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	@Override
	protected void bindContents(){
	
		// Without a map file URL there is nothing for the right bar button to open, so it is
		// hidden.
		if(TextUtils.isEmpty(mVenue.getString("mapFileUrl"))){
			mRightBarButtonMap.setVisibility(View.GONE);
		}
		
		mName.setText(mVenue.getString(("name")));
		mAddress.setText(TextUtility.formatAddress(mVenue.getString(("address")), 
												   mVenue.getString(("city")), 
												   ", " + mVenue.getString(("state")), 
												   mVenue.getString(("country")), 
												   mVenue.getString(("zip")))
						);
		mCityState.setText(mVenue.getString(("city")) + ", " + 
						   mVenue.getString(("state"))+ " " + 
						   mVenue.getString(("country")));
		// The city and state text is built but the view is hidden, so only mAddress shows the
		// location.
		mCityState.setVisibility(View.GONE);
		
		// Passing this as the callback makes a tap on the number call phoneClicked, which reports
		// analytics.
		TextUtility.setClickablePhoneNumberTextView(mPhone, 
													L.getString(this, L.BUTTON_CALL, R.string.BUTTON_CALL), 
													mVenue.getString("phone"), 
													QMDefaultStyleSheet.getButtonTextColor(),
													this, false, true, this);
		
		TextUtility.setClickableTextViewToURL(mWebsite, "Website", 
											  mVenue.getString("website"), 
											  QMDefaultStyleSheet.getButtonTextColor(), 
											  this, false, this);
		// The link is set first and the view is hidden afterwards when the website is empty.
		if (TextUtils.isEmpty(mVenue.getString("website"))) {
			mWebsite.setVisibility(View.GONE);
		}
	}

	@Override
	protected String[] getAnalyticsParams(){
		String[] params = {mVenue.getObjectId()};
		return params;
	}	
	
    /**
     * Runs the geocoder lookup off the UI thread; onPostExecute runs on the UI thread and reports
     * through the handler, with RESULT_SUCCESS carrying the Address and RESULT_FAIL carrying
     * nothing.
     */
    private class GeocoderSearcher extends AsyncTask<String, Void, Address>{
    	
    	private Context ctx;
    	private Handler handler;
    	public static final int RESULT_SUCCESS = 23;
    	public static final int RESULT_FAIL = 24;
    	
		public GeocoderSearcher(Context context, Handler handler){
			ctx = context;
			this.handler = handler;
		}
    	
		@Override
		protected Address doInBackground(String... params) {

			String addressString = params[0];
			
			try {
				// Only the first match is asked for; an IOException, such as having no geocoding
				// service or network, is logged and leads to null.
				List<Address> listOfAddresses = new Geocoder(ctx).getFromLocationName(addressString, 1);
				// An empty result list also ends in null and so in RESULT_FAIL.
				if(!listOfAddresses.isEmpty()){
					return listOfAddresses.get(0);
				}
			} catch (IOException e) {
				QL.with(this).i("Unable to get address for " + addressString);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address a) {
			super.onPostExecute(a);
			
			// obtainMessage binds the message to this handler, so sendToTarget delivers it there.
			Message msg = handler.obtainMessage();
			
			if(a != null){
				msg.what = RESULT_SUCCESS;
				msg.obj = a;
			}else{
				msg.what = RESULT_FAIL;
			}
			msg.sendToTarget();
		}
    	
    	
    }
    
    /**
     * Each call replaces the previous pin overlay with a new one.
     */
    private void refreshCurrentLocation(){
		
		lastKnownPoint = getLastKnownPoint();
        pushPinOverlay = new OverlayItem(lastKnownPoint, "Current location", "");
        // The earlier pin overlay is removed first so the map keeps a single current-location pin.
        if(pushPinItemizedOverlay != null){
        	overlays.remove(pushPinItemizedOverlay);
        }
        addOverlay(pushPinOverlay, userMarker);
        // addOverlay leaves its new overlay in the shared itemizedOverlay field, so it must be
        // read right after that call, before any other addOverlay replaces it.
        pushPinItemizedOverlay = itemizedOverlay;
        mapView.invalidate();
	}
	
    private GeoPoint getLastKnownPoint(){
		// Get last known point
		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return getGeoPoint(lastKnownLocation);
	}
    
    private void getVenueLocationBestGuess(){
    	// The Handler is created on the calling UI thread, so the marker and map changes below run
    	// there.
    	Handler geocoderHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// On failure no venue marker is added and the map stays where it was.
				case GeocoderSearcher.RESULT_FAIL:
					
					break;
				case GeocoderSearcher.RESULT_SUCCESS:
					Address a = (Address)msg.obj;
		        	venueMarkerOverlay = new OverlayItem(
		        			new GeoPoint(
		        					(int) (a.getLatitude() * 1e6), 
		        					(int) (a.getLongitude() * 1e6)), 
		        					mVenue.getString("name"), mVenue.getString("address"));
		        			addOverlay(venueMarkerOverlay, venueMarker);
		        	animateToGeoPoint(a.getLatitude(), a.getLongitude());
		        	break;
				}
			}
    	};
		// The venue fields are joined with comma prefixes into one address string for the
		// geocoder.
		String addressString = TextUtility.formatAddress(mVenue.getString("address"), 
														 "," + mVenue.getString("city"), 
														 ", " + mVenue.getString("state"), 
														 ", " + mVenue.getString("country"), 
														 ", " + mVenue.getString("zip"));
		GeocoderSearcher goercoderSearcher = new GeocoderSearcher(this, geocoderHandler);
		goercoderSearcher.execute(addressString);
    }
    
    private void addOverlay(OverlayItem overlay, Drawable drawable) {
    	// A null item is ignored; each call wraps the item in its own ItemizedOverlay so the venue
    	// and the pin can use different drawables.
    	if(overlay!=null){
	    	itemizedOverlay = new MyItemizedOverlay(drawable, this);
	        itemizedOverlay.addOverlay(overlay);
	    	overlays.add(itemizedOverlay);
    	}
    }
	private void animateToGeoPoint(double latitude, double longitude){
		GeoPoint p = null;
		try{
			p = new GeoPoint(
				(int)(latitude * 1e6),
				(int)(longitude * 1e6));
		}catch(NumberFormatException ex){
			p = new GeoPoint(0,0);
		}
		// setCenter jumps to the point at once, and animateTo then settles the map on it.
		mapController.setCenter(p);
		mapController.animateTo(p);
	}
	
    private final LocationListener locationListenerRecenterMap = new LocationListener() {          
        public void onLocationChanged(Location location) {
            // Each fix recentres the map on the new position; the pin is moved only by
            // refreshCurrentLocation.
            int lat = (int) (location.getLatitude() * 1E6);
            int lng = (int) (location.getLongitude() * 1E6);
            GeoPoint geoPoint = new GeoPoint(lat, lng);
            mapController.animateTo(geoPoint);                          
        }

		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {
        	// Only GPS status changes matter; when the provider becomes available the last fix is
        	// read again and the pin is replaced.
        	if (provider.equals(LocationManager.GPS_PROVIDER)){
                switch(status){
                    case LocationProvider.OUT_OF_SERVICE:
                            break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            break;
                    // When GPS becomes available, the last fix is read again and the pin is
                    // replaced.
                    case LocationProvider.AVAILABLE:
                    	refreshCurrentLocation();
                            break;
                }    
        	}
        }

    };
	
	/**
	 * Holds the items for one marker drawable; the base class reads them through size and
	 * createItem.
	 */
	private class MyItemizedOverlay extends ItemizedOverlay{

	  private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	  private Context mContext;
	   
	  public MyItemizedOverlay(Drawable defaultMarker, Context context) {
	    super(boundCenterBottom(defaultMarker));
	    mContext = context;

	  }
	   
	  protected OverlayItem createItem(int i) {
	    return mOverlays.get(i);
	  }
	   
	  public int size() {
	    return  mOverlays.size();
	  }
	  
	  /**
	   * A tapped item shows its title and snippet in a dialog; returning true marks the tap as
	   * handled.
	   */
	  public boolean onTap(int index) {
	    OverlayItem item = mOverlays.get(index);
	    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	    dialog.setTitle(item.getTitle());
	    dialog.setMessage(item.getSnippet());
	    dialog.show();
	    return true;
	  }
	  
	  public void addOverlay(OverlayItem overlay) {
	    mOverlays.add(overlay);
	    // populate must follow every add so the base class re-reads size and createItem; without
	    // it the new item would not be drawn or tappable.
	    this.populate();
	  }

	}
	
	/**
	 * With no location, the fallback values are already in microdegrees and match the default
	 * point in onCreate.
	 */
	private GeoPoint getGeoPoint(Location location){
		Double lat, lng;
		if(location == null){
			lat = 46791580.0; 
			lng = 9820240.0;
		}else{
			lat = (location.getLatitude() * 1e6); 
			lng = (location.getLongitude() * 1e6);
		}
			
		// intValue truncates toward zero, as the other conversions do.
		return new GeoPoint(lat.intValue(),lng.intValue());
	}

	@Override
	public void setRightMiddleBarButton(Context c, String title) {
		// Go directly to the Map and pass the url of the file
		String url = mVenue.getString("mapFileUrl");
		// The check is case-sensitive: a URL ending in "pdf" opens the document viewer, and any
		// other URL, including one ending in "PDF", opens a web view titled "Map".
		if (url.endsWith("pdf")) {
			Intent myIntent = new Intent(this, DocumentViewer.class);
			Bundle bundle = new Bundle();
			bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
			myIntent.putExtras(bundle);
			startActivity(myIntent);
		} else {
			launchDetailsActivity(QMWebActivity.setBundleForQMWebActivity(
					false, true, false, false, "Map", url, null), "WebView");
		}
	}

	@Override
	public void setCenterMiddleBarButton(Context c, String title) {
		//nothing yet
	}

	@Override
	public void setLeftMiddleBarButton(Context c, String title) {
		//nothing yet
	}

	@Override
	public void emailClicked(String email) {
		// These callbacks come from the TextUtility links bound in bindContents and each report an
		// event with the venue's object id.
		reportAnalytics("VenueComposeEmailView", mVenue.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone", mVenue.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite", mVenue.getObjectId());	
	}
}
