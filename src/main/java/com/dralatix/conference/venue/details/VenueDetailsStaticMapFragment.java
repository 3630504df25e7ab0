/*
 * Shows a static map image of a venue and opens the VenueMapDetails component when tapped. The
 * host activity must implement QMComponentLauncher, or onAttach throws. onCreate loads the Venue
 * from the object id argument into mObject, and onCreateView runs setupFragment, styleViews and
 * bindContents. bindContents builds a Static Maps URL centered on the coordinates or the address
 * and loads it into the image button through AQuery. hasContentToShow needs only a bundle, so a
 * host can decide whether to add the fragment before creating it.
 */
package com.dralatix.conference.venue.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.qmactivity.QMComponentLauncher;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.net.URLEncoder;

public class VenueDetailsStaticMapFragment extends QMFragment {

    private AQuery aq;
    private View mSectionHeaderView;
    private ImageButton mMapButton;
    private QMComponentLauncher mComponentLauncher;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            mComponentLauncher = (QMComponentLauncher) activity;
        }catch (Exception e){
            // A host that lacks the launcher interface fails here, with its class name in the
            // message.
            throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implement " + QMComponentLauncher.class.getSimpleName());
        }
    }

    public static VenueDetailsStaticMapFragment newInstance(String venueId) {
        VenueDetailsStaticMapFragment frag = new VenueDetailsStaticMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", venueId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        String venueId = getArguments().getString("activeRecordObjectID");
        mObject = new Venue(venueId);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.venue_details_map_fragment;
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        styleViews();
        bindContents();
        return mView;
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);
        mMapButton = (ImageButton)view.findViewById(R.id.venueMapIB);
        mSectionHeaderView = view.findViewById(R.id.venueMapHeaderSection);

        // AQuery is bound to the map button so the image request in bindContents targets it.
        aq = new AQuery(mMapButton);

    }


    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        TextUtility.setLocalizedSectionHeaderView(mSectionHeaderView, L.LABEL_MAP, "Map",
                QMDefaultStyleSheet.getSecondaryColor(),
                QMDefaultStyleSheet.getDefaultTextSize() + 3, 0);

        double latitude = mObject.getDouble("latitude");
        double longitude = mObject.getDouble("longitude");
        // Each part after the address is prefixed with a comma; spaces then become "+" and
        // newlines are removed, so "1 Main St" becomes "1+Main+St".
        String address = TextUtility.formatAddress(mObject.getString("address"), ","+mObject.getString("city"), ","+mObject.getString("state"), ","+mObject.getString("country"));
        address = address.replaceAll(" ", "+").replaceAll("\n", "");
        String map = "http://maps.googleapis.com/maps/api/staticmap?";
        String zoom = "zoom=14";
        String size = "size=600x300";
        String mapType = "maptype=roadmap";
        String sensorType = "sensor=false";
        String centerParameter = "";
        // center on the coordinates when known, otherwise on the address
        if(latitude != 0 && longitude != 0){
            centerParameter = latitude + "," + longitude;
        }else{
            centerParameter = address;
        }
        String centerOn = "center="+centerParameter;
        String separator = "|";
        try {
            // The pipe between the marker style and its location is percent-encoded; the catch
            // supplies the same encoding directly.
            separator = URLEncoder.encode(separator, "UTF-8");
        } catch (Exception e) {
            separator = "%7C";
        }
        // The '#' is stripped from the primary color, so "#1A2B3C" gives color:1A2B3C, and the
        // marker sits on the same center as the map.
        String marker = "markers=color:"+
                QMSnapEvent.STYLE.PRIMARY_RGB_COLOR.replaceAll("#", "")+
                separator+centerParameter;
        // With coordinates, the query reads
        // center=30.27,-97.74&zoom=14&size=600x300&maptype=roadmap&sensor=false&markers=color:1A2B3C%7C30.27,-97.74.
        map += centerOn+"&"+zoom+"&"+size+"&"+mapType+"&"+sensorType+"&"+marker;

        // The progress bar shows while the image loads; the image is memory-cached but not
        // file-cached and sized to the window width.
        aq.id(mMapButton).progress(R.id.venueMapProgressBar).
                image(map, true, false,
                        ActivityUtility.getWindowWidth((Activity)mContext),0);

        if(mComponentLauncher != null){
            mMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // A tap passes the venue's numeric id under "ID" to the VenueMapDetails
                    // component.
                    bundle.putLong("ID", mObject.getId());
                    mComponentLauncher.launchDetailsActivity(bundle, "VenueMapDetails");
                }
            });
        }
    }

    @Override
    public boolean hasContentToShow(Bundle bundle){
        // Builds a separate Venue from the numeric id instead of using mObject, which is set only
        // in onCreate, and invalidates it before returning. A venue with an address or any nonzero
        // coordinate counts as content.
        long recordId = bundle.getLong("ID");
        Venue qVenue = new Venue(recordId);
        double latitude = qVenue.getDouble("latitude");
        double longitude = qVenue.getDouble("longitude");
        String address = qVenue.getString("address");
        qVenue.invalidate();
        return !TextUtils.isEmpty(address) || latitude != 0 || longitude != 0;
    }

}
