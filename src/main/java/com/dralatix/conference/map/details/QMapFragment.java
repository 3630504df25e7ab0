/*
 * Shows conference maps picked from a spinner, overlays each map's landmark regions and lists the
 * tapped landmarks below the map. Map rows come from the Map cursor; choosing one starts a
 * background loader that downloads the image only if its local file is missing. The result is
 * applied only if that map is still selected, and only then are regions loaded. Region taps fill
 * the shared mSelectedElements list and drop a pin, and a row tap opens details by landmark id. A
 * landmark id from the fragment arguments or an observer message can preselect a region once
 * regions exist.
 */
package com.dralatix.conference.map.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.map.Layer;
import com.dralatix.conference.view.map.MapElement;
import com.dralatix.conference.view.map.MapElementOptions;
import com.dralatix.conference.view.map.QMapModel;
import com.dralatix.conference.view.map.QMapView;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The fragment is its own spinner listener, so every spinner selection, including the one made in
 * handleArguments, funnels into loadMapImage.
 */
@SuppressLint("NewApi")
public class QMapFragment extends QMFragment implements AdapterView.OnItemSelectedListener {

	private final static int REQUEST_LANDMARK_SEARCH = 0x42;
	private QMapView mMapView;
	private ListView mDetailSection;
	private Spinner mMapSpinner;
	private ViewGroup mMapGroup;
	private TextView mStatusDescription;
	private ProgressBar mLoadingProgressBar;

	private DetailListAdapter mDetailListAdapter;
	private List<QMapModel> mMapModels;

	private List<MapElement> mSelectedElements = new ArrayList<MapElement>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the host never calls onCreateOptionsMenu, and the search item would
		// not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(mLayout, container, false);
		
		// Views must be looked up before bindContents, which reads and toggles them.
		setupFragment(mView);

		bindContents();

		return mView;
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void setupFragment(View view) {

		mMapView = (QMapView) view.findViewById(R.id.map);
		mDetailSection = (ListView) view.findViewById(R.id.detailSection);

		mMapSpinner = (Spinner) view.findViewById(R.id.map_seletionSpinner);
		mMapGroup = (ViewGroup) view.findViewById(R.id.map_group);
		mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.map_loading_bar);
		mStatusDescription = (TextView) view.findViewById(R.id.status_description);

	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.map_fragment;
	}

	@Override
	protected void bindContents() {
		// With no map rows, the spinner, adapter and listeners are never set up, and only the
		// status text is shown.
		if (getMaps().isEmpty()) {
			mMapGroup.setVisibility(View.GONE);
			mLoadingProgressBar.setVisibility(View.GONE);
			mStatusDescription.setVisibility(View.VISIBLE);
			mStatusDescription.setText("No Map Available");
		} else {
			setupMapView();
			setupDetailSectionList();
			initSpinner();

			// This runs last because it selects a spinner position, which needs the adapter from
			// initSpinner and the list built by that same getMaps call.
			handleArguments();
		}
	}

	// initialize the mapView
	protected void setupMapView() {
		mMapView.setTapMissedListener(getOnTapMissedListener());
		mMapView.showRegionBound(true);
		mMapView.setOnRegionsSelectedListener(getOnRegionsSelectedListener());
	}

	// initialize the detailSectionList
	protected void setupDetailSectionList() {
		// ArrayAdapter keeps the list it is given, so mSelectedElements is the adapter's backing
		// list, and changing it changes the rows.
		mDetailListAdapter = new DetailListAdapter(getActivity(), R.layout.detail_section_row, mSelectedElements);
		mDetailSection.setAdapter(mDetailListAdapter);

		AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// go to detailActivity
				MapElement e = (MapElement) parent.getItemAtPosition(pos);

				launchDetail(e);
			}
		};
		mDetailSection.setOnItemClickListener(onClickListener);
	}

	protected void initSpinner() {
		ArrayAdapter<QMapModel> adapter = new ArrayAdapter<QMapModel>(getActivity(),
				android.R.layout.simple_spinner_item, getMaps());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMapSpinner.setAdapter(adapter);
		mMapSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Each call builds a new list and replaces mMapModels, so mMapModels matches whichever list
	 * the latest call returned, which here is the spinner's list.
	 */
	protected List<QMapModel> getMaps() {
		mMapModels = new ArrayList<QMapModel>();

		Cursor cursor = Map.getAllMap();
		QMapModel mapModel;
		for (int i = 0; i < cursor.getCount(); i++) {
			Map map = new Map(cursor, i);

			mapModel = new QMapModel(map.getString("mapId"), map.getString("name"), map
					.getString("imageURL"), map.getMapImageFilePathName(getActivity()));

			mMapModels.add(mapModel);
			cursor.moveToNext();
		}
		cursor.close();

		return mMapModels;
	}

	/**
	 * A value of -1 means no preselection, since selectElement(long) ignores negative ids.
	 */
	private long mPreSelectedElementId = -1;

	protected void handleArguments() {
		Bundle arguments = getArguments();
		String mapKey = null;

		// The value is reset on each call so that an earlier preselection does not carry over when
		// there are no arguments.
		mPreSelectedElementId = -1;
		if (arguments != null) {
			mapKey = getArguments().getString("MAP_KEY");
			mPreSelectedElementId = getArguments().getLong("ID");
		}

		if (mapKey != null && !mapKey.isEmpty()) {
			// The loop has no break, so if two models share the key, the last one is selected.
			for (int i = 0; i < mMapModels.size(); i++) {
				QMapModel m = mMapModels.get(i);
				if (m.getId().equals(mapKey)) {
					mMapSpinner.setSelection(i);
				}
			}
		} else {
			mMapSpinner.setSelection(0);
		}
	}

	protected void loadMapImage(QMapModel mapModel) {
		// show the loading progress bar
		mMapGroup.setVisibility(View.GONE);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mStatusDescription.setVisibility(View.VISIBLE);
		mStatusDescription.setText("Loading...");

		// Each call starts its own task, so several can run at once; onPostExecute keeps only the
		// one whose model is still selected.
		MapLoader loader = new MapLoader(mapModel);
		loader.execute(new String[] {});
	}

	// called when map image has been loaded
	protected void onMapImageLoaded(Uri uri) {
		// hide progressbar
		mMapView.setImageURI(uri);
		mMapView.reset();
		mDetailSection.setVisibility(View.GONE);
		// The list is cleared before new regions arrive, so rows from the previous map cannot
		// appear over the new one.
		mSelectedElements.clear();
		mDetailListAdapter.clear();
		mMapGroup.setVisibility(View.VISIBLE);
		mStatusDescription.setVisibility(View.GONE);
		mLoadingProgressBar.setVisibility(View.GONE);
		// after map image loaded, load regions
		QMapModel selectedMapModel = (QMapModel) mMapSpinner.getSelectedItem();
		// Regions are added only after the image is set and the view is reset, so they belong to
		// the map now showing.
		loadRegions(selectedMapModel);

		// This comes after loadRegions because search can only find regions already loaded; the id
		// stays set, so each later map load retries it.
		selectElement(mPreSelectedElementId);
	}

	protected void loadRegions(QMapModel mapModel) {
		Cursor cursor = Landmark.getLandmarkByMapId(mapModel.getId());

		for (int i = 0; i < cursor.getCount(); i++) {
			Landmark landmark = new Landmark(cursor, i);

			MapElementOptions option = new MapElementOptions();
			// The key is the landmark's _id as text, which selectElement(long) searches by and
			// launchDetail parses back to a long.
			option.key(landmark.getLong("_id") + "");
			option.title(landmark.getString("name"));
			option.description(landmark.getString("description"));
			option.position(landmark.getInt("x"), landmark
					.getInt("y"));
			mMapView.loadRegion(option);
			cursor.moveToNext();
		}
		cursor.close();

	}

	private void selectElement(long id) {
		// Ids below zero, such as the -1 default, skip the search entirely, and an id not on the
		// current map finds nothing, so the selection is left as it is.
		if (id >= 0) {
			String recordId = id + "";
			MapElement e = mMapView.search(recordId);
			if (e != null) {
				selectElement(e);
			}
		}
	}

	protected void selectElement(MapElement selectedElement) {
		List<MapElement> list = new ArrayList<MapElement>();
		list.add(selectedElement);

		selectElements(list, selectedElement);
	}

	protected void selectElements(List<MapElement> clickedElements, MapElement nearestElement) {
		mMapView.clearMarkers();
		mDetailSection.setVisibility(View.VISIBLE);
		// The shared list is emptied and refilled in place, not replaced, so the adapter keeps
		// seeing it; notifyDataSetChanged then redraws the rows.
		mSelectedElements.clear();
		mSelectedElements.addAll(clickedElements);

		mDetailListAdapter.notifyDataSetChanged();

		MapElementOptions options = nearestElement.getOptions();
		// The pin is drawn 10 units above the nearest element, so an element at (200, 150) gets a
		// pin at (200, 140).
		mMapView.dropMarker(options.getX(), options.getY() - 10, getActivity().getResources()
				.getDrawable(R.drawable.pin_red));
	}

	protected void launchDetail(MapElement selectedElement) {
		Bundle bundle = new Bundle();
		// This succeeds only for keys made from a numeric _id, as loadRegions makes them.
		bundle.putLong("ID", Long.parseLong(selectedElement.getOptions().getKey()));

		launchDetailsActivity(bundle, "ExhibitorDetails");

	}

	private QMapView.onTapMissedListener getOnTapMissedListener() {
		QMapView.onTapMissedListener mTapMissedListener = new QMapView.onTapMissedListener() {

			@Override
			public void onMissed() {
				// A tap on empty map hides the list, removes the pin and empties the selection.
				mDetailSection.setVisibility(View.GONE);
				mMapView.clearMarkers();
				mSelectedElements.clear();
			}

		};

		return mTapMissedListener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View convertView, int pos, long id) {
		QMapModel mapModel = (QMapModel) parent.getItemAtPosition(pos);
		loadMapImage(mapModel);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// Reused so that only one listener is created
	private Layer.OnElementsSelectedListener mRegionsSelectedListener;

	private Layer.OnElementsSelectedListener getOnRegionsSelectedListener() {
		// The listener is created once and returned on later calls.
		if (mRegionsSelectedListener != null) {
			return mRegionsSelectedListener;
		} else {
			mRegionsSelectedListener = new Layer.OnElementsSelectedListener() {
				@Override
				public void onElementsSelected(List<MapElement> clickedElements,
						MapElement nearestElement) {
					selectElements(clickedElements, nearestElement);
				}
			};
			return mRegionsSelectedListener;
		}
	}

	private class MapLoader extends AsyncTask<String, Integer, Uri> {

		QMapModel mapModel;
		private int BUFFER_SIZE = 8192;

		MapLoader(QMapModel model) {
			mapModel = model;
		}

		@Override
		protected Uri doInBackground(String... params) {
			// The cached image lives at the model's file path, so a file already there skips the
			// network.
			String destinationPath = mapModel.getFilePath();

			File mapFile = new File(destinationPath);
			if (!mapFile.exists()) {
				// if the file is not exists, try to download it from the
				// internet
				downloadMap(mapFile);
			}

			// The URI is returned whether or not the download worked, so a failed download leaves
			// a URI to a file that does not exist.
			return Uri.fromFile(mapFile);
		}

		protected void downloadMap(File file) {
			try {
				// downloading the map directly from internet
				HttpClient client = MyDefaultHttpClient.getMyDefaultHttpClient();
				// The image URL is fetched with a POST request built by MyDefaultHttpPost.
				HttpUriRequest request = MyDefaultHttpPost.getMyDefaultHttpPost(mapModel.getUrl());

				HttpResponse response = client.execute(request);
				// A status other than 200 returns before any file is created, so the next load
				// tries the download again.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return;
				}

				// downloading
				OutputStream out = new FileOutputStream(file);
				// Closing in finally releases the stream even when writeTo fails, which lets the
				// catch below delete the partial file.
				try {
					response.getEntity().writeTo(out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

				// the destination file maybe still exists, need to delete it
				file.delete();
			}

		}

		@Override
		protected void onPostExecute(Uri uri) {
			// The check compares references, so a late result from an earlier spinner choice is
			// thrown away.
			if (mapModel == mMapSpinner.getSelectedItem()) {
				onMapImageLoaded(uri);
			}
		}
	}

	/* adapter for detail section list Start */
	private class DetailListAdapter extends ArrayAdapter<MapElement> {

		public DetailListAdapter(Context context, int textViewResourceId,
				List<MapElement> dataList) {
			super(context, textViewResourceId, dataList);

			mRowLayout = textViewResourceId;
			mContext = context;
		}

		int mRowLayout;
		Context mContext;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every call, with the title and description taken from the
			// element's options.
			View rowView = inflater.inflate(mRowLayout, parent, false);

			TextView elementDetailView = (TextView) rowView.findViewById(R.id.mapElement_detail);
			TextView elementTitleView = (TextView) rowView.findViewById(R.id.mapElement_title);

			MapElement e = getItem(position);

			elementTitleView.setText(e.getOptions().getTitle());
			elementDetailView.setText(e.getOptions().getDescription());

			return rowView;
		}

	}

	/* adapter for detail section list End */

	@Override
	protected boolean handleObserverMessage(Message msg) {
		boolean isHandled = true;
		switch (msg.what) {
		// Message code 3 carries a Bundle whose ID is a landmark id, which is selected on the map
		// now showing; if ID is absent, Bundle.getLong yields 0.
		case 3:
			// select the landmark record passed in the message
			Bundle bundle = (Bundle) msg.obj;
			if (bundle != null) {
				long landmarkRecordId = bundle.getLong("ID");
				selectElement(landmarkRecordId);
			}

			break;
		default:
			// Any other message code is passed to the superclass, which reports whether it handled
			// it.
			isHandled = super.handleObserverMessage(msg);
		}
		return isHandled;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		Bundle bundle = null;
		switch (item.getItemId()) {
		case R.id.search:
			//Launch Search and recieve results.
			bundle = new Bundle();
			// These extras ask the search screen to return a result and set the analytics
			// component name, and REQUEST_LANDMARK_SEARCH tags the reply.
			bundle.putBoolean("activityIsCalledForReturn", true);
			bundle.putString("component_name_analytics_override", "Search");
			launchDetailsActivityForResult(mContext, bundle, "ExhibitorLandmarkSearch", REQUEST_LANDMARK_SEARCH);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}
}
