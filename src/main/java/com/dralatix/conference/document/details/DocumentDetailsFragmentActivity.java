/*
 * Shows the detail screen for one document. onCreate builds a Document from the intent's "ID"
 * extra and places a DocumentDetailsFragment in the generic container, passing it any downloader
 * already recorded for that document. The action-bar favourite item shows add or remove depending
 * on whether MyFavourite holds the document for the current attendee. Selecting it opens a
 * confirmation dialog that saves or inactivates the favourite and then invalidates the menu, so
 * the icon and title are recomputed. Download start, finish and cancel calls notify observers
 * through mObservable and keep the static downloadersByTag map in step.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentDetailsFragmentActivity extends QMDetailsActivity implements BackgroundDownloadNotificationCenter.DownloadNotificationListener {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	public static final int DIALOG_DELETE_DOCUMENT = 3;
	
	/**
	 * Codes sent to observers through mObservable by the setDownload*Buttons methods.
	 */
	public static final int FINISH_DOWNLOAD = 10;
	public static final int START_DOWNLOAD = 11;
	public static final int CANCEL_DOWNLOAD = 12;
	
	/**
	 * Static, so entries outlive a single activity instance and a re-created screen for the same
	 * document gets its running downloader back. Keyed by getDocumentNotificationTag; an entry is
	 * added on start and removed on finish or cancel.
	 */
	private static HashMap<String, BackgroundDownloadNotificationCenter> downloadersByTag = new HashMap<String, BackgroundDownloadNotificationCenter>();
	private DocumentDetailsFragment documentDetailsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_fragment);
		// The extras must be non-null; if the "ID" key is absent, getLong returns 0.
		long _id = getIntent().getExtras().getLong("ID");
		// Must be set before the fragment is built, because getDocumentNotificationTag reads its
		// id.
		mDetailObject = new Document(Long.valueOf(_id));
		setupActivity();
		styleViews();
		bindContents();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The lookup gives null when no download for this document is recorded in downloadersByTag.
		documentDetailsFragment = DocumentDetailsFragment.newInstance(this, (Document) mDetailObject, downloadersByTag.get(getDocumentNotificationTag()));
		fragmentTransaction.replace(R.id.genericListFragment, documentDetailsFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onStart(){
		super.onStart();
		// Rebuilds the document from the same "ID" extra if it is missing. The menu is then
		// invalidated so onPrepareOptionsMenu re-reads the favourite state.
		if(mDetailObject ==null){
			long _id = getIntent().getExtras().getLong("ID");
			mDetailObject = new Document(Long.valueOf(_id));
		}
		supportInvalidateOptionsMenu();
	}

    @Override
    public String[] getAnalyticsParams() {
        // A single analytics parameter: the document's "documentId" field.
        String[] params = {mDetailObject.getString("documentId")};
        return params;
    }

	@Override
	protected void setupActivity(){
		super.setupActivity();	
	}

	@Override
	public void refresh() {
		//not used
	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// The superclass's return value is kept, so its decision on showing the menu stands; the
		// loop only restyles the favourite item.
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		MenuItem item;
		for(int i = 0; i < menu.size(); i++){
			item = menu.getItem(i);
			
			//favourites
			if(item.getItemId() == R.id.add_to_favourite){
				// The "My Documents" component must exist, since its title is dereferenced
				// directly and inserted into the localized button text.
				String myDocumentsTitle = QMComponent.getComponentByName("My Documents").getTitle();
				// The lookup uses the attendee id, the Documents object name and the document's
				// object id; a hit means the item offers removal.
				if(MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_REMOVE_BRIEFCASE,  getString(R.string.BUTTON_REMOVE_BRIEFCASE), myDocumentsTitle));
				} else{
					item.setIcon(R.drawable.button_add);
					item.setTitle(L.formatWithLocalizedKey(L.BUTTON_ADD_TO_BRIEFCASE,  getString(R.string.BUTTON_ADD_TO_BRIEFCASE), myDocumentsTitle));
				}
			}
		}
		return showActionBar;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.add_to_favourite:
	        	// Runs the same favourite check as menu preparation, so the dialog matches the
	        	// current database state at click time.
	        	if(MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())){
	        		showDialog(DIALOG_REMOVE_DOCUMENT);
	        	} else {
	        		showDialog(DIALOG_ADD_DOCUMENT);
	        	}
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		// Starts false, so the favourite item stays hidden unless some MyFavouritesActivity
		// component has FavouriteType "Document".
		boolean visible = false;
		switch(menuId){
			case R.id.add_to_favourite:
				if(QMComponent.componentsContain(MyFavouritesActivity.class)){
					ArrayList<QMComponent> comps = QMComponent.getComponentsWithClass(MyFavouritesActivity.class);
					if(comps != null){
						for(QMComponent cmp : comps){
							if(cmp != null){
								String type = cmp.getArgument("FavouriteType");
								// isEmpty screens out null before equals. One matching component
								// is enough; later matches only set true again.
								if(!TextUtils.isEmpty(type) && type.equals("Document")){
									visible = true;
								}
							}
						}
					}
				}				
				break;
			default:
				visible = super.getMenuItemIsVisible(menuId, header);
				break;
		}
		return visible;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		// Computed for every dialog id, including ones handed to the superclass, so the "My
		// Documents" component must exist whenever any dialog is created.
		String myDocumentsTitle = QMComponent.getComponentByName("My Documents").getTitle();
		
		switch(id){
			case DIALOG_ADD_DOCUMENT:
				
				String addAlert = L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE
						, getString(R.string.ALERT_ADD_MESSAGE)
						, myDocumentsTitle);

				// show() inside the builder chain displays the dialog and returns it, and that
				// dialog becomes result.
				result = new AlertDialog.Builder(this)
				.setTitle(L.getString(this
						, L.ALERT_MY_BRIEFCASE_TITLE
						, R.string.ALERT_MY_BRIEFCASE_TITLE))
				.setMessage(addAlert)
				.setPositiveButton(L.getString(this
						, L.BUTTON_OK
						, R.string.BUTTON_OK), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Re-checked on confirm so a second tap cannot add a duplicate favourite.
						if(!MyFavourite.isMyFavouriteInDB(User.getUserAttendeeId(), Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())){
							MyFavourite myFavourite = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
							try {
								// The game point and the analytics event happen only after a
								// successful save. Any exception in this block is printed and
								// skipped.
								myFavourite.save();
								GameSubmitUtility
										.submitGamePoint(
												DocumentDetailsFragmentActivity.this,
												GameModule.GAME_ACTIVITY_ACTION_CODE.myDocument
														.toString(), "");
								reportAnalyticsWithName("My Documents", "add:primary", mDetailObject.getObjectId());
								myFavourite.invalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs whether or not a save happened, so the icon and title follow the
						// database.
						supportInvalidateOptionsMenu();
					}
				})
				.setNegativeButton(L.getString(this
						, L.BUTTON_CANCEL
						, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						supportInvalidateOptionsMenu();
					}
				}).show();
				break;
				
			case DIALOG_REMOVE_DOCUMENT:
				
				String removeAlert = L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE
						, getString(R.string.ALERT_REMOVE_MESSAGE)
						, myDocumentsTitle);

				result = new AlertDialog.Builder(this)
				.setTitle(L.getString(this
						, L.ALERT_MY_BRIEFCASE_TITLE
						, R.string.ALERT_MY_BRIEFCASE_TITLE))
				.setMessage(removeAlert)
				.setPositiveButton(L.getString(this
						, L.BUTTON_OK
						, R.string.BUTTON_OK), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Built from the document's object id, the attendee id and the class
						// simple name "Document", rather than loaded from the database, before
						// inactivate() is called on it.
						MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Document.class.getSimpleName());
						try {
							myFavourite.inactivate();
							reportAnalyticsWithName("My Documents", "delete:primary", mDetailObject.getObjectId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Refreshes the menu even when inactivation threw, so the item re-reads
						// the database.
						supportInvalidateOptionsMenu();
					}
				})
				.setNegativeButton(L.getString(this
						, L.BUTTON_CANCEL
						, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						supportInvalidateOptionsMenu();
					}
				}).show();
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	public void setDownloadFinishButtons() {
		// Observers are notified first; removing the map entry means a later screen for this
		// document starts with no downloader.
		mObservable.notifyObservers(FINISH_DOWNLOAD);
		downloadersByTag.remove(getDocumentNotificationTag());
	}

	public void setDownloadStartButtons() {
		mObservable.notifyObservers(START_DOWNLOAD);
		// documentDetailsFragment must already exist (it is created in onCreate). The fragment's
		// current downloader is stored under this document's tag.
		downloadersByTag.put(getDocumentNotificationTag(), documentDetailsFragment.getDownloader());
	}

	public void setDownloadCancelButtons() {
		mObservable.notifyObservers(CANCEL_DOWNLOAD);
		downloadersByTag.remove(getDocumentNotificationTag());
	}

	protected String getDocumentNotificationTag(){
		// Documents object name followed by the row id; for row id 42 the tag is that name with
		// "42" appended, so each document gets its own key.
		return Database.TABLES_INFO.TABLES.Documents.getObjectName() + mDetailObject.getId();
	}
	
	@Override
	public void onDestroy(){
		// Releases the detail object before the superclass tears down the activity.
		mDetailObject.invalidate();
		super.onDestroy();
	}

}
