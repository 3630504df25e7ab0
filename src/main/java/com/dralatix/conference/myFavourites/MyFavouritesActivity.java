/*
 * Shows the user's saved favourites of one kind (exhibitors, documents or attendees) as a list,
 * picked by the component's "FavouriteType" argument. onCreate reads the component arguments, and
 * onStart maps the type string to an internal code and picks a row layout. bindListViewContents
 * receives a row layout id, loads the favourites cursor, turns it into records, wraps them in the
 * matching header adapter and sets the empty-state text. Tapping a row opens a details screen
 * chosen by type. An export menu item emails the listed records, and two dialogs add or inactivate
 * a document favourite and then refresh.
 */
package com.dralatix.conference.myFavourites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowHeaderAdapter;
import com.dralatix.conference.document.adapter.DocumentRowHeaderAdapter;
import com.dralatix.conference.document.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowHeaderAdapterWithLogo;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public class MyFavouritesActivity  extends QMListActivity {

	/**
	 * Set only in bindListViewContents; export and both dialog cancel buttons use it, so they
	 * expect a bind to have happened first.
	 */
	private QMHeaderRowArrayAdapter<ActiveRecord> arrayAdapter;	
	private String objectType;
	private String objectTypeDetails;
	/**
	 * Static, so the code is shared by every instance of this screen and keeps the last matched
	 * value; onStart and bindListViewContents both switch on it.
	 */
	private static int type; 
	private Cursor mCursor;
	private String imageRow;
	private String showDialog;

	/**
	 * Raw list of the records built from mCursor; it feeds the adapter, the export text and the
	 * export menu visibility.
	 */
	private ArrayList mListOfActiveRecord;

	/**
	 * Private codes that exist only to drive the switches in this class; the exact numbers just
	 * need to differ.
	 */
	private static final int EXHIBITOR_OBJECT_TYPE = 123;
	private static final int DOCUMENT_OBJECT_TYPE = 124;
	private static final int ATTENDEE_OBJECT_TYPE = 125;

	/**
	 * Dialog ids handled by onCreateDialog; any other id goes to the superclass.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);

		// objectType must not be null, because determineObjectType calls equalsIgnoreCase on it.
		objectType = qComponent.getArgument("FavouriteType");
		imageRow = qComponent.getArgument("TypeListing");
		showDialog = qComponent.getArgument("ShowDialog");
		setupActivity();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Must run before the switch: it sets both type and objectTypeDetails, and the click
		// listener reads the latter.
		determineObjectType();
		switch (type) {
		case (EXHIBITOR_OBJECT_TYPE):
			setRowContentView(R.layout.exhibitor_row_with_logo);
			break;
		case (DOCUMENT_OBJECT_TYPE):
			setRowContentView(R.layout.documents_row);
			break;
		case (ATTENDEE_OBJECT_TYPE):
			setRowContentView(R.layout.attendees_row);
			break;
		// An unmatched type still gets the exhibitor row layout, but bindListViewContents binds
		// nothing in its default branch.
		default:
			setRowContentView(R.layout.exhibitor_row_with_logo);
		}
		// Rebuilds the options menu so getMenuItemIsVisible re-checks whether export should show.
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		
		// A new listener is made on each call; every bound branch of bindListViewContents attaches
		// one.
		return (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

				Bundle bundle=new Bundle();
				// The row id from the adapter is passed under "ID" to the details screen named by
				// objectTypeDetails.
				bundle.putLong("ID", id);
				
				launchDetailsActivity(bundle, objectTypeDetails);
			}
		});
	}
	
	@Override
	protected void bindListViewContents(int layoutId) {
		switch (type) {
		case (EXHIBITOR_OBJECT_TYPE):
			mCursor = MyFavourite.getFavourites(objectType, "categoryOrder", "category", "sortOrder", "company");
			// The "objectId" column of the favourites cursor tells Exhibitor.getExhibitors which
			// records to load.
			mListOfActiveRecord = Exhibitor.getExhibitors(mCursor, "objectId");
			arrayAdapter = new ExhibitorRowHeaderAdapterWithLogo(this
					,layoutId
					,R.layout.header_row
					,mListOfActiveRecord
					,false
					,Exhibitor.class
					,mListView
					);
			String  titleMyExhibitor = L.getString(MyFavouritesActivity.this, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
			String  subtextMyExhibitor = L.getString(MyFavouritesActivity.this, L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);

			String exhibitorsComponentTitle = "Exhibitors";
			// Falls back to the literal "Exhibitors" when no component has that name; otherwise it
			// uses that component's title.
			exhibitorsComponentTitle = QMComponent.getComponentByName("Exhibitors") == null?exhibitorsComponentTitle:QMComponent.getComponentByName("Exhibitors").getTitle();
			
			String compTitleMyExhibitor = qComponent.getTitle();
			
			// The empty-state title is formatted with this screen's title, and the subtext with
			// the Exhibitors component's title.
			setListAdapter(arrayAdapter, R.drawable.bg_my_exhibitors
										, L.format(titleMyExhibitor, compTitleMyExhibitor)
										, L.format(subtextMyExhibitor, exhibitorsComponentTitle));
			
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(getItemClickListener());
			break;
			
		case (DOCUMENT_OBJECT_TYPE):
			mCursor = MyFavourite.getFavourites(objectType, "categoryTypeOrder", "categoryType", "sortOrder", "title");
			mListOfActiveRecord = Document.getDocuments(mCursor, "objectId");
			arrayAdapter = new DocumentRowHeaderAdapter(this
					,layoutId
					,R.layout.header_row
					,mListOfActiveRecord
					,false
					,Document.class
					,mListView
					);
			// Static flag set after construction, so it applies to every DocumentRowHeaderAdapter,
			// not just this one.
			DocumentRowHeaderAdapter.mShowHeaders = false;
			
			String  titleMyDoc = L.getString(MyFavouritesActivity.this, L.LABEL_EMPTY_MY_DOCUMENT_TITLE, R.string.MyComponent_emptyMessage);
			String  subtextMyDoc = L.getString(MyFavouritesActivity.this, L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, R.string.MyDocument_emptySubText);
			
			String componentTitleMyDoc = qComponent.getTitle();
			
			QMComponent componentDocuments = QMComponent.getComponentByName("Documents");
			
			String documentsComponentTitle = "Documents";
			// Same fallback pattern as for exhibitors: the literal "Documents" is used only when
			// no such component exists.
			documentsComponentTitle = componentDocuments==null?documentsComponentTitle:componentDocuments.getTitle();
			
			setListAdapter(arrayAdapter
					, R.drawable.bg_briefcase													
					, L.format(titleMyDoc, componentTitleMyDoc)
					, L.format(subtextMyDoc, documentsComponentTitle));
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(getItemClickListener());
			break;
			
		case (ATTENDEE_OBJECT_TYPE):
			mCursor = MyFavourite.getFavourites(objectType, "lastName", "firstName");
			mListOfActiveRecord = Attendee.getAttendees(mCursor, "objectId");
			arrayAdapter = new AttendeeRowHeaderAdapter(this
					,layoutId
					,R.layout.header_row
					,mListOfActiveRecord
					,false
					,Attendee.class
					,mListView
					);
			
			String  titleMyAttendee = L.getString(MyFavouritesActivity.this, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.MyComponent_emptyMessage);
			String  subtextMyAttendee = L.getString(MyFavouritesActivity.this, L.ALERT_MY_COMPONENT_EMPTY_SUBTEXT, R.string.MyComponent_emptySubText);
			
			String componentTitleMyAttendee = qComponent.getTitle();
			
			setListAdapter(arrayAdapter
					, R.drawable.bg_briefcase													
					, L.format(titleMyAttendee, componentTitleMyAttendee)
					, L.format(subtextMyAttendee, componentTitleMyAttendee, componentTitleMyAttendee, componentTitleMyAttendee));
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(getItemClickListener());
			
			
			break;		
			
		default:
			break;
		}

	}

	/**
	 * No extra styling; the list is set up entirely in bindListViewContents.
	 */
	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
		

	}

	protected void determineObjectType() {
		// A case-insensitive match against the object name of the Exhibitors, Documents and
		// Attendees tables, in that order, where the first match wins. If none match, type and
		// objectTypeDetails keep their earlier values.
		if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Exhibitors.toString()).getObjectName())) {
			objectTypeDetails = "ExhibitorDetails";
			type = EXHIBITOR_OBJECT_TYPE;
		}
		else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Documents.toString()).getObjectName())){
			objectTypeDetails = "DocumentDetails";
			type = DOCUMENT_OBJECT_TYPE;
		}
		else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Attendees.toString()).getObjectName())){
			objectTypeDetails = "AttendeeDetails";
			type = ATTENDEE_OBJECT_TYPE;
		} 
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_ADD_DOCUMENT:
			// The dialog is shown at once through show() and is also returned. Its title and
			// message are filled with the "My Documents" component's title.
			d = new AlertDialog.Builder(this)
			.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), QMComponent.getComponentByName("My Documents").getTitle()))
			.setMessage(L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), QMComponent.getComponentByName("My Documents").getTitle()))
			.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Looks up the favourite for the DOCUMENT_TAG document and the current
							// attendee. An empty "_id" means no stored row, so one is created from
							// a new Document with that tag and saved.
							MyFavourite myFavourite = new MyFavourite(ParentRowCursorAdapter.DOCUMENT_TAG, User.getUserAttendeeId(),
									Document.class.getSimpleName());
							if(TextUtils.isEmpty(myFavourite.getString("_id"))) {
								Document mDocument = new Document(ParentRowCursorAdapter.DOCUMENT_TAG);
								myFavourite = MyFavourite.create(mDocument, User.getUserAttendeeId());
								try {
									myFavourite.save();
								} catch (Exception e) {
									e.printStackTrace();
								}									
							}
							try {
								// This save runs for both an existing favourite and one created
								// just above. The record is then invalidated, and refresh reloads
								// the list.
								myFavourite.save();
								myFavourite.invalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
							MyFavouritesActivity.this.refresh();
						}
					})
					.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel changes no data; it only tells the adapter to redraw.
									MyFavouritesActivity.this.arrayAdapter.notifyDataSetChanged();								
								}
							}).show();	
						break;
					case DIALOG_REMOVE_DOCUMENT:
						d = new AlertDialog.Builder(this)
						.setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), QMComponent.getComponentByName("My Documents").getTitle()))
						.setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), QMComponent.getComponentByName("My Documents").getTitle()))
						.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The favourite is inactivated, not deleted. A failure is
										// only printed, and refresh still runs.
										MyFavourite myFavourite = new MyFavourite(ParentRowCursorAdapter.DOCUMENT_TAG, User.getUserAttendeeId(),
												Document.class.getSimpleName());
										try {
											myFavourite.inactivate();
										} catch (Exception e) {
											e.printStackTrace();
										}
										MyFavouritesActivity.this.refresh();

									}
								})
								.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												MyFavouritesActivity.this.arrayAdapter.notifyDataSetChanged();										
											}
										}).show();
									// The remove dialog, like the add dialog, is shown right away
									// and returned in d.
									break;
								default:
									d = super.onCreateDialog(id);
									break;

								}
								return d;
							}
		
							@Override
							public boolean onOptionsItemSelected(MenuItem item) {
								// Export runs first, and then the superclass still handles the
								// item and decides the return value.
								switch (item.getItemId()) {
								case R.id.export:
									exportMyFavourites();
									break;
								default:
									break;
								}

								return super.onOptionsItemSelected(item);
							}

							@Override
							protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
								boolean visible;
								switch (menuId) {
								case R.id.export:
									// Export shows only once records are loaded and there is at
									// least one, so it stays hidden before any bind or when the
									// list is empty.
									visible = (mListOfActiveRecord != null && !mListOfActiveRecord.isEmpty());
									break;								
								default:
									visible = super.getMenuItemIsVisible(menuId, header);
									break;
								}

								return visible;
							}

							private void exportMyFavourites() {

								// The guard checks the adapter, but the loop walks
								// mListOfActiveRecord. Both are assigned together in
								// bindListViewContents.
								if(arrayAdapter != null && !arrayAdapter.isEmpty()) {
									MySnapEvent qMySnapEvent = MySnapEvent.getCurrentMySnapEvent();
									// The event name is read before the record is invalidated.
									String nameOfSnapEvent = qMySnapEvent.getString("name");
									qMySnapEvent.invalidate();

									// For example, an event named "Summit" and a component titled
									// "My Documents" give the subject "Summit: My Documents". The
									// body starts with the same title and a blank line.
									String subject = nameOfSnapEvent +": "+ qComponent.getTitle();
									String exportMyFavouritesString = "";
									exportMyFavouritesString += qComponent.getTitle() + "\n\n";

									// Each record is written as labelled lines according to its
									// class, and each entry ends with blank lines. Records of any
									// other class are skipped.
									for(Object qObj: mListOfActiveRecord) {
										ActiveRecord qAR = (ActiveRecord)qObj;
										if(qObj instanceof Document) {
											String title = L.getString(this, L.LABEL_SUBJECT_TITLE, R.string.LABEL_SUBJECT_TITLE)  + ": " + qAR.getString("title") + "\n";
											String url = "URL: " + qAR.getString("documentUrl") + "\n";
											String description = L.getString(this, L.LABEL_DESCRIPTION, R.string.LABEL_DESCRIPTION) + ": " + qAR.getString("description") + "\n";
											exportMyFavouritesString += title + url + description + "\n\n";
										}
										else if(qObj instanceof Exhibitor) {
											String title = L.getString(this, L.LABEL_COMPANY, R.string.LABEL_COMPANY) + ": " + qAR.getString("company") + "\n";
											String url = L.getString(this, L.LABEL_WEBSITE, R.string.LABEL_WEBSITE) + ": " + qAR.getString("url") + "\n";
											String description = L.getString(this, L.LABEL_DESCRIPTION, R.string.LABEL_DESCRIPTION) + ": " + qAR.getString("description") + "\n";
											exportMyFavouritesString += title + url + description + "\n\n";
										}
										else if(qObj instanceof Attendee) {
											Attendee qAttendee = (Attendee)qAR;
											// Attendees export their display name and "title"
											// field, with no URL or description.
											String name = L.getString(MyFavouritesActivity.this, L.LABEL_ATTENDEE, R.string.LABEL_NAME) + ": " + qAttendee.getDisplayName() + "\n"; 
											String title = L.getString(MyFavouritesActivity.this, L.LABEL_TITLE, R.string.LABEL_TITLE) + ": " + qAttendee.getString("title") + "\n";
											exportMyFavouritesString += name + title +"\n\n";
										}
									}

									// Opens an email composer with an empty recipient, the built
									// subject and the export text as body.
									ActivityUtility.showEmailComposer(this, "", subject, exportMyFavouritesString);

								}
							}

						}
