/*
 * Shows one exhibitor, chosen by the long "ID" intent extra, as a list screen whose non-selectable
 * header holds the company name, booth, description, address, website, contact and logo, with the
 * exhibitor's documents as list rows below it. onCreate and onResume each build a fresh Exhibitor
 * into mDetailObject. setupActivity inflates and finds the views, styleViews and bindContents fill
 * them, and bindListViewContents attaches a cursor of documents. The options menu opens the
 * exhibitor's map landmark, starts a note, or adds or removes the exhibitor as a favourite through
 * confirmation dialogs created in onCreateDialog. Clicks on email, phone, website and image come
 * back through the two callback interfaces and are reported as analytics events keyed by the
 * exhibitorId field.
 */
package com.dralatix.conference.exhibitor.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.qmactivity.details.QMDetailsListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.conference.login.LoginActivity;

import java.util.ArrayList;

/**
 * Implements the text and bitmap utility callbacks so that this activity, passed as the listener
 * when the clickable views are bound, receives email, phone, url and image clicks.
 */
public class ParentDetailsActivity extends QMDetailsListActivity implements TextUtility.TextUtilsCallback, BitmapDrawableUtility.BitmapDrawableUtilityCallback {

	private static final String TAG = ParentDetailsActivity.class.getName();

	/**
	 * These view fields are null until setupActivity has inflated the header layouts and looked
	 * them up.
	 */
	protected TextView mCompanyNameTextView, mBoothNumberHeadingTextView, mBoothNumberTextView, mAddressTextView, mContactNameAndTitleTextView, mContactEmailTextView, mContactPhoneTextView;
	protected ImageView mExhibitorLogoImageView;
	protected Button mMapButton;
	protected WebView mDescriptionWebView;
	protected TextView mUrlTextView;
	protected Cursor mCursor;
	/**
	 * Section heading groups that bindContents or bindListViewContents hide when their section has
	 * no data.
	 */
	protected ViewGroup mWebsiteHeadingView, mSurveysHeadingView, mDocumentsHeadingView, mContactHeadingView, mAddressHeadingView, mDescriptionHeadingView;

	/**
	 * Ids handed to showDialog and matched in onCreateDialog; they must not clash with ids that
	 * the base class handles in its default branch.
	 */
	protected static final int DIALOG_ADD_TO_MY_FAVOURITE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_FAVOURITE = 234;
	protected static final int DIALOG_LOGIN_ALERT = 235;
	protected static final int DIALOG_MAP_IT_PROGRESS = 33453;

	/**
	 * Set and released within mapExhibitorLandmark only.
	 */
	protected Landmark mExhibitorLandmark;

	protected AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires extras holding a long "ID"; a missing bundle throws here, and a missing key
		// gives 0 from getLong.
		long id = (this.getIntent().getExtras().getLong("ID"));

		mDetailObject = new Exhibitor(id);

		aq = new AQuery(this);
	}

	@Override
	public void onDestroy() {
		// The exhibitor is released before super.onDestroy runs.
		if (mDetailObject != null)
			mDetailObject.invalidate();

		super.onDestroy();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		LayoutInflater layoutInflater = getLayoutInflater();
		// Inflated without a parent and added as a header with isSelectable false, so it scrolls
		// with the documents list and taps on it do not reach the item click listener.
		View infoView = layoutInflater.inflate(R.layout.exhibitor_details, null);
		infoView.setBackgroundColor(Color.TRANSPARENT);
		infoView.setClickable(false);
		mListView.addHeaderView(infoView, null, false);

		ViewGroup infoGroup = (ViewGroup) infoView.findViewById(R.id.exhibitorInfoFragment);

		// The detail layout is nested inside the header's exhibitorInfoFragment container.
		View realInfoView = layoutInflater.inflate(R.layout.exhibitor_details_info, null);
		realInfoView.setBackgroundColor(Color.TRANSPARENT);
		infoGroup.addView(realInfoView);

		mExhibitorLogoImageView = (ImageView) realInfoView.findViewById(R.id.exhibitorLogo);
		mCompanyNameTextView = (TextView) realInfoView.findViewById(R.id.exhibitorName);
		mBoothNumberHeadingTextView = (TextView) realInfoView.findViewById(R.id.boothNumberHeading);
		mBoothNumberTextView = (TextView) realInfoView.findViewById(R.id.boothNumber);
		mAddressHeadingView = (LinearLayout) realInfoView.findViewById(R.id.exhibitorAddressHeading);
		mAddressTextView = (TextView) realInfoView.findViewById(R.id.address);
		mDescriptionHeadingView = (LinearLayout) realInfoView.findViewById(R.id.exhibitorDescriptionHeading);
		mDescriptionWebView = (WebView) realInfoView.findViewById(R.id.descriptionWebView);
		mUrlTextView = (TextView) realInfoView.findViewById(R.id.exhibitorWebsiteUrl);
		mContactHeadingView = (LinearLayout) realInfoView.findViewById(R.id.exhibitorContactHeading);
		mContactEmailTextView = (TextView) realInfoView.findViewById(R.id.exhibitorContactEmail);
		mContactPhoneTextView = (TextView) realInfoView.findViewById(R.id.exhibitorContactPhoneNumber);
		mContactNameAndTitleTextView = (TextView) realInfoView.findViewById(R.id.exhibitorContactNameAndTitle);
		// The documents and surveys headings are looked up in the outer header view, not in the
		// nested detail layout.
		mDocumentsHeadingView = (ViewGroup) infoView.findViewById(R.id.exhibitorDocumentsHeading);
		mWebsiteHeadingView = (ViewGroup) realInfoView.findViewById(R.id.exhibitorWebsiteHeading);
		mSurveysHeadingView = (ViewGroup) infoView.findViewById(R.id.exhibitorSurveysHeading);
		// Nothing in this class makes the website heading visible again; bindContents only hides
		// it a second time when the url is empty.
		mWebsiteHeadingView.setVisibility(View.GONE);

		TextUtility.setLocalizedText(mBoothNumberHeadingTextView, L.LABEL_BOOTH_NUMBER);
		// The address header falls back to a literal string, while the info and contact headers
		// fall back to string resources.
		TextUtility.setLocalizedSectionHeaderView(mAddressHeadingView, L.LABEL_ADDRESS, "Address", Color.BLACK, 16.0F);
		TextUtility.setLocalizedSectionHeaderView(mDescriptionHeadingView, L.LABEL_INFO, TextUtility.getTextFromResource(this, R.string.LABEL_INFO), Color.BLACK, 16.0F);
		TextUtility.setLocalizedSectionHeaderView(mContactHeadingView, L.LABEL_CONTACT, TextUtility.getTextFromResource(this, R.string.LABEL_CONTACT), Color.BLACK, 16.0F);
	}

	@Override
	protected void styleViews() {
		// Color.parseColor throws IllegalArgumentException if the configured primary colour string
		// is malformed.
		mCompanyNameTextView.setTextColor(Color.parseColor(QMSnapEvent.STYLE.PRIMARY_RGB_COLOR));
		mBoothNumberHeadingTextView.setTextColor(Color.BLACK);
		mBoothNumberTextView.setTextColor(Color.BLACK);
		mAddressTextView.setTextColor(Color.BLACK);
		mContactNameAndTitleTextView.setTextColor(Color.BLACK);
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The exhibitor is rebuilt on every resume so that data changed on another screen is read
		// again; the previous instance is invalidated first.
		long id = (this.getIntent().getExtras().getLong("ID"));
		if (mDetailObject != null)
			mDetailObject.invalidate();
		mDetailObject = new Exhibitor(id);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		MenuItem item;

		// Only the favourite item changes: its icon and title follow the current database state,
		// and supportInvalidateOptionsMenu in addRemoveToMyFavourites makes this run again after a
		// change.
		for (int i = 0; i < menu.size(); i++) {
			item = menu.getItem(i);

			if (item.getItemId() == R.id.add_to_favourite) {
				if (MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId())) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle("Remove from My Exhibitors");
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle("Add to My Exhibitors");
				}
			}
		}

		return showActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.map:
			mapExhibitorLandmark();
			break;
		case R.id.add_to_favourite:
			// This only chooses which confirmation to show; both confirm buttons call
			// addRemoveToMyFavourites, which checks the database again.
			if (MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId())) {
				showDialog(DIALOG_REMOVE_FROM_MY_FAVOURITE);
			} else {
				showDialog(DIALOG_ADD_TO_MY_FAVOURITE);
			}
			break;
		case R.id.new_note:
			Bundle bundle = new Bundle();
			// The exhibitor's "_id" string must parse as a long, otherwise Long.parseLong throws
			// NumberFormatException.
			bundle.putLong("ID", Long.parseLong(mDetailObject.getString("_id")));
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EXHIBITOR_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId, QMHeader qmHeader) {
		boolean result = true;
		switch (itemId) {
		case R.id.map:
			// The map item shows only when a maps component is configured and at least one
			// landmark row is linked to this exhibitor; the cursor is closed at once because only
			// its count is needed.
			if (QMComponent.componentsContain(InteractiveMapsDetailsActivity.class)) {
				Cursor c = Landmark.getLandmarkByTableAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());
				result = c.getCount() > 0 ? true : false;
				c.close();
			} else
				result = false;
			break;
		case R.id.add_to_favourite:
			// The favourite item shows only if some MyFavouritesActivity component has the
			// argument FavouriteType equal to "Exhibitor"; that match returns straight away and
			// skips the break.
			if (QMComponent.componentsContain(MyFavouritesActivity.class)) {
				ArrayList<QMComponent> comps = QMComponent.getComponentsWithClass(MyFavouritesActivity.class);
				if (comps != null) {
					for (QMComponent cmp : comps) {
						if (cmp != null) {
							String type = cmp.getArgument("FavouriteType");
							if (!TextUtils.isEmpty(type) && type.equals("Exhibitor"))
								return true;
						}
					}
				}
			}
			// Reached when no component matched, including when no favourites component exists.
			result = false;
			break;
		default:
			result = super.getMenuItemIsVisible(itemId, qmHeader);
		}
		return result;
	}

	@Override
	protected void bindContents() {
		mCompanyNameTextView.setText(mDetailObject.getString("company"));
		String boothNumber = mDetailObject.getString("boothNumber");
		// An empty booth number hides both the value and its heading.
		if (!TextUtils.isEmpty(boothNumber))
			TextUtility.setText(mBoothNumberTextView, boothNumber);
		else {
			mBoothNumberTextView.setVisibility(View.GONE);
			mBoothNumberHeadingTextView.setVisibility(View.GONE);
		}
		// Bind description
		String content = mDetailObject.getString("description");
		// Prepends a CSS rule for the body text colour. Color.BLACK is 0xFF000000; masked with
		// 0xFFFFFF it becomes 0, which "%06X" prints as "000000", giving color:#000000.
		content = String.format("<style type=\"text/css\">body {color:#%06X;}</style>", 0xFFFFFF & Color.BLACK) + content;
		mDescriptionWebView.loadDataWithBaseURL("www.fake.com", content, "text/html", "utf-8", "www.fake.com");
		// Checks the raw description rather than content, because content always carries the style
		// prefix and is never empty.
		if (TextUtils.isEmpty(mDetailObject.getString("description"))) {
			mDescriptionHeadingView.setVisibility(View.GONE);
			mDescriptionWebView.setVisibility(View.GONE);

		}
		// Bind address
		String stateZip = (mDetailObject.getString("state") + " " + mDetailObject.getString("zipCode")).trim();
		String addressLine = TextUtility.formatAddress(mDetailObject.getString("address"), mDetailObject.getString("city"), TextUtils.isEmpty(stateZip) ? "" : ", " + stateZip,
				mDetailObject.getString("country"));

		TextUtility.setText(mAddressTextView, addressLine);
		if (TextUtils.isEmpty(addressLine))
			mAddressHeadingView.setVisibility(View.GONE);
		// Bind url
		TextUtility.setClickableTextViewToURL(mUrlTextView, L.getString(this, L.BUTTON_WEBSITE, R.string.BUTTON_WEBSITE), mDetailObject.getString("url"), QMDefaultStyleSheet.getButtonTextColor(), this, false, this);
		// Hides the website link and its heading when the exhibitor has no url.
		if (TextUtils.isEmpty(mDetailObject.getString("url"))) {
			mWebsiteHeadingView.setVisibility(View.GONE);
			TextUtility.setViewVisibility(mUrlTextView, View.GONE);
		}
		// Bind primary contact
		String name = mDetailObject.getString("mainContactFirstName") + " " + mDetailObject.getString("mainContactLastName");
		name = name.trim();
		String title = mDetailObject.getString("mainContactTitle");
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(title))
			name += " \n ";
		name += title;
		TextUtility.setText(mContactNameAndTitleTextView, name);
		String email = mDetailObject.getString("mainContactEmail");
		// Falls back to the exhibitor's general email when the main contact has none; the phone
		// below falls back in the same way.
		if (TextUtils.isEmpty(email))
			email = mDetailObject.getString("email");
		TextUtility.setClickableEmailTextView(mContactEmailTextView, L.getString(L.BUTTON_EMAIL, getString(R.string.BUTTON_EMAIL)), email, QMDefaultStyleSheet.getButtonTextColor(), this, true, this);

		String phone = mDetailObject.getString("mainContactPhone");
		if (TextUtils.isEmpty(phone))
			phone = mDetailObject.getString("phone");
		TextUtility.setClickablePhoneNumberTextView(mContactPhoneTextView, L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)), phone, QMDefaultStyleSheet.getButtonTextColor(), this, true, true, this);
		// The contact heading stays visible only if the main-contact name, email or phone is
		// present; fallback email or phone alone does not keep it visible.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(mDetailObject.getString("mainContactEmail")) && TextUtils.isEmpty(mDetailObject.getString("mainContactPhone")))
			mContactHeadingView.setVisibility(View.GONE);

		String imagePath = mDetailObject.getString("imageUrl");
		// The logo is always shown: the default drawable when there is no url, otherwise an AQuery
		// load with memory and file caching, target width 0, the default drawable as fallback, and
		// a fade-in.
		if (TextUtils.isEmpty(imagePath)) {
			mExhibitorLogoImageView.setVisibility(View.VISIBLE);
			mExhibitorLogoImageView.setImageResource(R.drawable.image_exhibitor_default);
		} else {
			mExhibitorLogoImageView.setVisibility(View.VISIBLE);
			aq.id(mExhibitorLogoImageView).image(imagePath, true, true, 0, R.drawable.image_exhibitor_default, null, AQuery.FADE_IN);
		}

		// Shown here; bindListViewContents hides it again when the exhibitor has no documents.
		mDocumentsHeadingView.setVisibility(View.VISIBLE);
		// Make sure documents row is set
		setRowContentView(R.layout.documents_row);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id given to the click listener is the row id from the documents cursor,
				// passed on as "ID" to the document details screen.
				Bundle b = new Bundle();
				b.putLong("ID", id);
				launchDetailsActivity(b, "DocumentDetails");
			}
		};
	}

	@Override
	public String[] getAnalyticsParams() {
		// A single analytics parameter, the exhibitor's exhibitorId.
		String[] params = { mDetailObject.getString("exhibitorId") };
		return params;
	}

	@SuppressWarnings("deprecation")
	private void mapExhibitorLandmark() {

		// Look up the landmark the exhibitor is mapped to

		Cursor c = Landmark.getLandmarkByTableAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());
		// The cursor is handed to manageCursor so that the activity handles its lifecycle, and the
		// Landmark is built from it.
		manageCursor(c, TAG);

		mExhibitorLandmark = new Landmark(c);
		// The progress dialog is shown before the map screen launches; onStop removes it through
		// dismissMapDialog.
		showDialog(DIALOG_MAP_IT_PROGRESS);
		Bundle b = new Bundle();
		b.putLong("ID", mExhibitorLandmark.getId());
		launchDetailsActivity(b, "InteractiveMapDetails");
		mExhibitorLandmark.invalidate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ADD_TO_MY_FAVOURITE:
			// Expects a configured component named "My Exhibitors"; its title is used as the
			// dialog title.
			dialog = new AlertDialog.Builder(this).setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_ADD_MESSAGE, R.string.ALERT_MY_EXHIBITORS_ADD_MESSAGE)).setCancelable(false).setTitle(QMComponent.getComponentByName("My Exhibitors").getTitle())
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							addRemoveToMyFavourites();
						}
					}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Cancelling closes the dialog without changing favourites.
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_REMOVE_FROM_MY_FAVOURITE:
			dialog = new AlertDialog.Builder(this).setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE, R.string.ALERT_MY_EXHIBITORS_REMOVE_MESSAGE)).setCancelable(false).setTitle(QMComponent.getComponentByName("My Exhibitors").getTitle())
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {
							addRemoveToMyFavourites();
						}
					}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_LOGIN_ALERT:
			dialog = new AlertDialog.Builder(this).setMessage(L.getString(this, L.ALERT_MY_EXHIBITORS_LOGIN_REQUIRED_MESSAGE, R.string.Exhibitor_loginRequired)).setCancelable(false).setTitle(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)))
					.setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int id) {

							Bundle bundle = new Bundle();
							// This flag tells the login screen that it was started to request a
							// login.
							bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
							// The login screen is started for a result with request code INTENT_INITIAL_LOGIN_REQUEST_CODE.
							launchDetailsActivityForResult(ParentDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
						}
					}).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).create();
			break;
		case DIALOG_MAP_IT_PROGRESS:

			// An indeterminate spinner with an empty title and a localized loading message.
			ProgressDialog p = new ProgressDialog(this);
			dialog = p;
			p.setTitle("");
			p.setMessage(L.getString(this, L.ALERT_MAP_LOADING_MESSAGE, R.string.Exhibitor_loadingMap) + " ...");
			p.setIndeterminate(true);

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	protected void dismissMapDialog() {
		try {
			// dismissDialog throws IllegalArgumentException for an id that was never shown, so the
			// exception is caught and onStop can call this unconditionally.
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		} catch (IllegalArgumentException e) {

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissMapDialog();
	}

	@Override
	public void emailClicked(String emailAddress) {
		// Each contact callback reports an "Exhibitors" analytics event whose action tells which
		// link was used, keyed by exhibitorId.
		reportAnalyticsWithName("Exhibitors", "compose:primary", mDetailObject.getString("exhibitorId"));
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalyticsWithName("Exhibitors", "phone:primary", mDetailObject.getString("exhibitorId"));
	}

	@Override
	public void urlClicked(String url) {
		reportAnalyticsWithName("Exhibitors", "website:primary", mDetailObject.getString("exhibitorId"));
	}

	@Override
	public void imageViewClicked(String url) {
		// Image clicks use reportAnalytics with its own event name instead of
		// reportAnalyticsWithName.
		reportAnalytics("ExhibitorWebSite", mDetailObject.getString("exhibitorId"));
	}

	/**
	 * Returns whether the exhibitor is in My Favorites table or not
	 * 
	 * @return true if exhibitor is found in the MyFavorites table, false if
	 *         exhibitor is not found in the MyFavorites table
	 */
	protected boolean exhibitorIsInMyFavourites() {
		return MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getObjectId());
	}

	private void addRemoveToMyFavourites() {
		// Adds or removes based on the database state at confirmation time, then invalidates the
		// options menu so that the favourite icon and title are refreshed.
		if (exhibitorIsInMyFavourites()) {
			removeFromMyFavourites();
		} else {
			addToMyFavourites();
		}

		supportInvalidateOptionsMenu();
	}

	protected void removeFromMyFavourites() {
		try {
			// Identifies the favourite by exhibitorId, attendee id and the type name "Exhibitor"
			// and marks it inactive; any failure is shown as a debug toast and logged.
			MyFavourite mf = new MyFavourite(mDetailObject.getString("exhibitorId"), User.getUserAttendeeId(), Exhibitor.class.getSimpleName());
			mf.inactivate();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			QL.with(this).e(e.getMessage());
		}

	}

	protected void addToMyFavourites() {

		try {
			// Builds the favourite from the exhibitor record and the current attendee, then saves
			// it; failures show a debug toast.
			MyFavourite mf = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
			mf.save();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}

	protected boolean isLoginRequired() {
		// Prompt for login if the component requires it
		if (QMComponent.isLoginRequired("My Exhibitors")) {
			// A true result means the login alert has been shown.
			showDialog(DIALOG_LOGIN_ALERT);
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void bindListViewContents(int rowLayout) {

		// Bind documents
		mCursor = Document.getDocumentsByExhibitorId(mDetailObject.getString("exhibitorId"));

		if (mCursor == null || mCursor.getCount() == 0) {
			mListView.setAdapter(null);
			mDocumentsHeadingView.setVisibility(View.GONE);
		} else {
			// The cursor is registered with manageCursor before the adapter is built on it.
			manageCursor(mCursor, TAG);
			// The row layout is passed through to the adapter along with the list view.
			DocumentRowCursorAdapter cAdapter = new DocumentRowCursorAdapter(this, mCursor, rowLayout, mListView);

			if (mCursor.getCount() > 0) {
				mDocumentsHeadingView.setVisibility(View.VISIBLE);
				((TextView) mDocumentsHeadingView.findViewById(R.id.sectionHeaderTextView)).setText("Exhibitor Documents");
			} else
				mDocumentsHeadingView.setVisibility(View.GONE);

			mListView.setAdapter(cAdapter);
			// Row taps go to the listener from getItemClickListener, which opens the document
			// details screen.
			mListView.setOnItemClickListener(getItemClickListener());
			super.manageCursor(mCursor, "prtSpkrDtl");
		}
	}
}
