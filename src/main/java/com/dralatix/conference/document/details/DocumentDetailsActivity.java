/*
 * Shows one conference document's title and HTML description with a download button or, when the
 * app is set to download documents immediately, skips the screen and opens the document viewer at
 * once. onCreate loads the Document named by the "ID" extra, then setupActivity finds the views,
 * styleViews applies the stylesheet and bindContents fills them. downloadDocument serves both the
 * button and the immediate path. The header's favourite item switches between add and remove by
 * checking the MyFavourite table each time the menu is prepared, and the confirmation dialogs
 * invalidate the menu so the icon follows the stored state.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Inherits mDetailObject, launchDetailsActivity and reportAnalytics from QMDetailsActivity and
 * overrides its setup, style and bind hooks.
 */
public class DocumentDetailsActivity extends QMDetailsActivity {

    /**
     * Static, so one value is shared by every instance; both dialog handlers key the favourite
     * record by this value rather than by mDetailObject.
     */
    public static String DOCUMENT_TAG="";
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; the two must differ so the
     * right branch is built.
     */
    public static final int DIALOG_ADD_DOCUMENT =1;
    public static final int DIALOG_REMOVE_DOCUMENT =2;
    
	private TextView mTitleTextView = null;
	private TextView mDescriptionTextView = null;
	/**
	 * Each layout wraps a label and a value and is made visible only when its value string is
	 * non-empty.
	 */
	private View mSizeLayout;
	private TextView mSizeLabelTextView;
	private TextView mSizeTextView;
	private View mModifiedLayout;
	private TextView mModifiedLabelTextView;
	private TextView mModifiedTextView;
	/**
	 * The description is rendered here as HTML, while mDescriptionTextView is hidden.
	 */
	private WebView mSummaryBodyWebView = null;
	private Button mGoToDetailsButton = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_details);
        
        // getExtras() must not be null here; a missing "ID" makes getLong return 0.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject = new Document(_id);
        
        // With the "Download Now" view type the activity finishes and
        // opens the document right away instead of showing its details.
        if (Globals.CUSTOM.DOCUMENT_VIEW_TYPE_OPTION.equals(Document.DOCUMENT_VIEW_TYPE.DOWNLOAD_NOW)){
            // finish() only schedules the close, so downloadDocument still runs and starts the
            // viewer from this activity.
            finish();
            downloadDocument();
        }else{
            setupActivity();
            styleViews();
            bindContents();
        }
        
    }


    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the Document from the same "ID" extra if it is missing when the activity
        // becomes visible again.
        if (mDetailObject == null){
            long _id = getIntent().getExtras().getLong("ID");
            mDetailObject = new Document(_id);
        }
        // Forces onPrepareOptionsMenu to run again, so the favourite icon is re-read from the
        // database on every return to this screen.
        supportInvalidateOptionsMenu();
    }
    
    @Override
	protected void setupActivity() {
    	// The superclass setup runs first; these fields must be assigned before styleViews and
    	// bindContents, which onCreate calls afterwards.
    	super.setupActivity();
    	
		mTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mDescriptionTextView = (TextView) findViewById(R.id.summaryBody);
		mSizeLabelTextView = (TextView) findViewById(R.id.summarySizeLabel);
		mSizeTextView = (TextView) findViewById(R.id.summarySize);
		mModifiedLabelTextView = (TextView) findViewById(R.id.summaryLastModifiedLabel);
		mModifiedTextView = (TextView) findViewById(R.id.summaryLastModified);
		mSizeLayout = findViewById(R.id.summarySizeLayout);
		mModifiedLayout = findViewById(R.id.summaryLastModfiedLayout);
		mSummaryBodyWebView = (WebView) findViewById(R.id.summaryWebView);
		mGoToDetailsButton =  (Button) findViewById(R.id.summaryDetailsButton);
	}

	@Override
	protected void bindContents() {
		// Hidden because the description is shown in the web view instead.
		TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		
		String htmlContent = mDetailObject.getString("description").replace("\uFFFD", "&#39;");
		// The secondary RGB colour is handed to the helper that builds the page the web view
		// loads.
		htmlContent = TextUtility.getHTMLStringContentForWebView(htmlContent, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
		mSummaryBodyWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		// Transparent so the screen's own background shows behind the HTML.
		mSummaryBodyWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		String size = "";
		if (!TextUtils.isEmpty(size)) {
			mSizeLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mSizeTextView, size);
		}
		String lastModifiedDateString = "";
		if (!TextUtils.isEmpty(lastModifiedDateString)) {
			mModifiedLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mModifiedTextView, lastModifiedDateString);
		}

		TextUtility.setText(mGoToDetailsButton, L.getString(this, L.LABEL_DOWNLOAD, R.string.Download));

		// On the details screen this button is the only route to the viewer.
		mGoToDetailsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadDocument();
			}
		});

	}
	
	@Override
	protected void styleViews() {
		// The title is two points larger than the default size, bold and in the primary colour;
		// the size and date texts use the default size in the secondary colour.
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mSizeTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mSizeLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	

	@Override
	public String[] getAnalyticsParams() {
		// One parameter only: the document's object id.
		return new String[]{mDetailObject.getObjectId()};
	}

	private void downloadDocument() {
		String url = mDetailObject.getString("documentUrl");
		// TextUtils.isEmpty also treats null as empty, so a missing URL shows the toast and
		// nothing is launched or reported.
		if (!TextUtils.isEmpty(url)){
			Bundle bundle = new Bundle();
			bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
			launchDetailsActivity(bundle, "DocumentViewer");
            // Analytics are reported only after the viewer launch has been requested.
            reportAnalytics("DocumentDownload", mDetailObject.getObjectId());
		}else {
			ActivityUtility.showShortToastMessage(DocumentDetailsActivity.this, "No document url found");
		}
	}


    @Override
    public void refresh() {
    }
    
    /**************************************
     **  HEADER MENU 
     **************************************/

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The superclass result is returned unchanged; the loop only relabels the favourite item.
        boolean b = super.onPrepareOptionsMenu(menu);
        
        for (int i = 0; i< menu.size(); i++){
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()){
            case R.id.add_to_favourite:{
                // Membership is keyed by attendee id, the Documents table's object name and the
                // document id, the same check onOptionsItemSelected uses, so the icon and the
                // chosen dialog agree.
                if (MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())){
                    item.setIcon(R.drawable.button_remove);
                    item.setTitle("Remove from My Documents");
                }else{
                    item.setIcon(R.drawable.button_add);
                    item.setTitle("Add to My Documents");
                }
            }
            break;
            }
        }
        return b;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
        case R.id.add_to_favourite:
            if (MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())){
                // Already a favourite, so offer removal; otherwise offer to add.
                showDialog(DIALOG_REMOVE_DOCUMENT);
            }else{
                showDialog(DIALOG_ADD_DOCUMENT);
            }
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        // True marks the favourite click as handled.
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int id, QMHeader headerMenu) {
        boolean ret = true;
        switch (id) {
        case R.id.add_to_favourite: {
            // The favourite item is shown only if some MyFavouritesActivity component is
            // configured for documents.
            if (QMComponent.componentsContain(MyFavouritesActivity.class )) {
                ArrayList<QMComponent> list = QMComponent.getComponentsWithClass(MyFavouritesActivity.class);
                if (list != null) {
                    for (QMComponent cmp : list) {
                        if (cmp != null) {
                            String type = cmp.getArgument("FavouriteType");
                            if (!TextUtils.isEmpty(type)){
                                // Only the exact argument "Document" counts; a component with
                                // FavouriteType "Session" leaves the item hidden.
                                if (type.equals("Document")) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no matching component exists, hiding the item.
            return false;
        }
        default: {
            ret = super.getMenuItemIsVisible(id, headerMenu);
        }
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_ADD_DOCUMENT: {
            // Title and message are formatted with the title of the component named "My
            // Documents", and the shown dialog is what gets returned.
            return new AlertDialog.Builder(this)
                    .setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), QMComponent.getComponentByName("My Documents").getTitle()))
                    .setMessage(L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), QMComponent.getComponentByName("My Documents").getTitle()))
                    .setPositiveButton(L.getString(this, L.LABEL_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty _id means no record is stored yet, so confirming twice does
                            // not create a duplicate favourite.
                            String myFavouritesId = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName()).getString("_id");
                        	if (TextUtils.isEmpty(myFavouritesId)){
                        		// Not yet a favourite, so create it
                        		Document mDocument = new Document(DOCUMENT_TAG);
                        		MyFavourite myFavourite = MyFavourite.create(mDocument, User.getUserAttendeeId());
                                // Failures are only printed; the menu is still refreshed and so
                                // shows whatever the database holds.
                                try{
                                    myFavourite.save();
                                    myFavourite.invalidate();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
		            		// Re-prepares the menu so the icon switches to remove once the save
		            		// succeeds.
		            		supportInvalidateOptionsMenu();
                        }
                    })

                    .setNegativeButton(L.getString(this, L.LABEL_NO, R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also refreshes the menu so it stays in line with the
                            // database.
                            supportInvalidateOptionsMenu();
                        }
                    }).show();
        }
        case DIALOG_REMOVE_DOCUMENT: {
            return new AlertDialog.Builder(this)
                    .setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), QMComponent.getComponentByName("My Documents").getTitle()))
                    .setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), QMComponent.getComponentByName("My Documents").getTitle()))
                    .setPositiveButton(L.getString(this, L.LABEL_YES, R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
                            try{
                                // The looked-up record is inactivated rather than created; any
                                // exception is printed and the menu is refreshed regardless.
                                myFavourite.inactivate();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            supportInvalidateOptionsMenu();
                        }
                    })
                    .setNegativeButton(L.getString(this, L.LABEL_NO, R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            supportInvalidateOptionsMenu();
                        }
                    }).show();
        }
        // Any other dialog id is built by the superclass.
        default:
            return super.onCreateDialog(id);
        }
    }
}
