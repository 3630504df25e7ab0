/*
 * Shows the user's favourited records of one kind (exhibitors, documents or attendees) as a
 * loader-backed list, and can email them as plain text. onCreate reads the "FavouriteType"
 * argument, and determineObjectType turns it into the type code and the details-screen name. The
 * type code then picks the row layout, the favourites query, the cursor adapter, the empty-list
 * texts and the export format. determineObjectType has to run in onCreate because every later
 * switch reads type. Export reuses the cursor already held by the loader helper's adapter rather
 * than querying again.
 */
package com.dralatix.conference.myFavourites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.generic.loader.CursorLoaderHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class MyFavouritesFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
    /**
     * Held per instance, so fragments of different types keep their own value. When objectType
     * matches none of the three object names, it stays 0, and that reaches the default branches
     * below.
     */
    private int type;

    private static final int EXHIBITOR_OBJECT_TYPE = 123;
    private static final int DOCUMENT_OBJECT_TYPE = 124;
    private static final int ATTENDEE_OBJECT_TYPE = 125;

    private String objectType;
    private String objectTypeDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// The arguments must hold a non-null "FavouriteType" string, because determineObjectType
    	// calls equalsIgnoreCase on it right away.
    	objectType = this.getArguments().getString("FavouriteType");
    	determineObjectType();
    	setHasOptionsMenu(true);
    }

    @Override
	protected void styleViews() {
	}

    @Override
	protected int getRowLayout() {
        // The starting value equals the default branch's value, so the method returns a layout for
        // every type code, including 0.
        int layout = R.layout.exhibitor_row_with_logo;
		switch(type){
		case EXHIBITOR_OBJECT_TYPE:
            layout = R.layout.exhibitor_row_with_logo;
            break;
        case DOCUMENT_OBJECT_TYPE:
            layout = R.layout.documents_row;
            break;
        case ATTENDEE_OBJECT_TYPE:
            layout = R.layout.attendees_row;
            break;
        default:
            layout = R.layout.exhibitor_row_with_logo;

        }
        return layout;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// id is the adapter's row id for the tapped position; it goes to the details
				// screen under "ID", and objectTypeDetails names that screen.
				Bundle extras = new Bundle();
				extras.putLong("ID", id);
	    		launchDetailsActivity(extras, objectTypeDetails);
			}
	    };
	}

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
        inflater.inflate(R.menu.menu_favorites, menu);

        MenuItem exportButton = menu.findItem(R.id.export);
        if (exportButton != null){
            // The options menu can be built before the loader has delivered rows, so a missing
            // adapter counts the same as an empty one and hides export.
            BaseAdapter adpter = mLoaderHelper.getAdapter();
            if(adpter == null || adpter.isEmpty()) {
                exportButton.setVisible(false);
            } else{
                exportButton.setVisible(true);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the export item as consumed; any other item gets the superclass result
        // instead.
        boolean handledReturn = true;

        switch (item.getItemId()) {
            case R.id.export:
                exportMyFavourites();
                break;
            default:
                handledReturn = super.onOptionsItemSelected(item);
                break;
        }

        return handledReturn;
    }

    @Override
	public Cursor getLoaderContents() {
        Cursor cartCursor = null;
		switch(type){
		case EXHIBITOR_OBJECT_TYPE:
		    // Each call passes the raw objectType and the table for that kind, followed by column
		    // names from that table; exhibitors and documents give four, attendees give two.
		    cartCursor =  MyFavourite.getFavouritesWithTable(objectType, Database.TABLES_INFO.TABLES.Exhibitors.toString(),"categoryOrder", "category", "sortOrder", "company");
            break;
        case DOCUMENT_OBJECT_TYPE:
            cartCursor = MyFavourite.getFavouritesWithTable(objectType, Database.TABLES_INFO.TABLES.Documents.toString() , "categoryTypeOrder", "categoryType","sortOrder","title");
            break;
        case ATTENDEE_OBJECT_TYPE:
            cartCursor =  MyFavourite.getFavouritesWithTable(objectType, Database.TABLES_INFO.TABLES.Attendees.toString(),"lastName", "firstName");
            break;
        default:
            // With no matched kind the Exhibitors table is queried with only the "company" column
            // after it.
            cartCursor = MyFavourite.getFavouritesWithTable(objectType, Database.TABLES_INFO.TABLES.Exhibitors.toString() , "company");

		}
        return cartCursor;
	}

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
	protected void onLoaderFinish(Cursor resultObject) {
        String titleText;
        String subtextText;
        String componentOneText;
        String componentTwoText;


		switch(type){
		case EXHIBITOR_OBJECT_TYPE:
            // Each L.getString call takes a localization key and a resource fallback, and L.format
            // then puts a component title into the text, so the empty-list message uses the titles
            // the event has configured.
            titleText = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
            subtextText = L.getString(mContext,L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);

            componentOneText = QMComponent.getComponentByName("My Exhibitors").getTitle();
                // If no "Exhibitors" component is configured, the literal name is put into the
                // subtext instead.
                if(QMComponent.getComponentByName("Exhibitors") == null){
                    componentTwoText = "Exhibitors";
                } else{
                    componentTwoText = QMComponent.getComponentByName("Exhibitors").getTitle();
                }

            setListAdapter(this.mLoaderHelper.getAdapter(), R.drawable.bg_my_exhibitors, L.format(titleText, componentOneText), L.format(subtextText, componentTwoText));
            break;
        case DOCUMENT_OBJECT_TYPE:
            titleText = L.getString(mContext, L.LABEL_EMPTY_MY_DOCUMENT_TITLE, R.string.MyComponent_emptyMessage);
            subtextText = L.getString(mContext, L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, R.string.MyDocument_emptySubText);

            componentOneText = QMComponent.getComponentByName("My Documents").getTitle();
            QMComponent docComp = QMComponent.getComponentByName("Documents");
            if(docComp == null){
                componentTwoText = "Documents";
            } else{
                componentTwoText = docComp.getTitle();
            }

            setListAdapter(this.mLoaderHelper.getAdapter(), R.drawable.bg_briefcase, L.format(titleText, componentOneText), L.format(subtextText, componentTwoText));
            break;
        case ATTENDEE_OBJECT_TYPE:
            titleText = L.getString(mContext, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.MyComponent_emptyMessage);
            subtextText = L.getString(mContext, L.ALERT_MY_COMPONENT_EMPTY_SUBTEXT, R.string.MyComponent_emptySubText);

            componentOneText = QMComponent.getComponentByName("My Attendee").getTitle();
            QMComponent attendeesComp = QMComponent.getComponentByName("Attendees");
            if(attendeesComp == null){
                componentTwoText = "Attendees";
            } else{
                componentTwoText = attendeesComp.getTitle();
            }

            setListAdapter(this.mLoaderHelper.getAdapter(),R.drawable.bg_briefcase, L.format(titleText, componentOneText), L.format(subtextText, componentTwoText));
            break;
        default:
            titleText = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
            subtextText = L.getString(mContext,L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);

            if(QMComponent.getComponentByName("Exhibitors") == null){
                componentTwoText = "Exhibitors";
            } else {
                componentTwoText = QMComponent.getComponentByName("Exhibitors").getTitle();
            }
            // This branch looks up no "My ..." component, so both placeholders get the Exhibitors
            // title.
            componentOneText = componentTwoText;

            setListAdapter(this.mLoaderHelper.getAdapter(), R.drawable.bg_my_exhibitors, L.format(titleText, componentOneText), L.format(subtextText, componentTwoText));


		}
        // The click listener is set again after each load, once setListAdapter has run for that
        // result.
        mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor resultObject) {
		QMCursorAdapter adapter;
		switch(type){
		case EXHIBITOR_OBJECT_TYPE:
			adapter = new ExhibitorRowCursorAdapterWithLogo(mContext,resultObject,getRowLayout(),ExhibitorRowCursorAdapterWithLogo.SHOW_NAME_WITH_BOOTH_NUMBER);
			break;
		case DOCUMENT_OBJECT_TYPE:
			// Only the document adapter is given the list view itself.
			adapter = new DocumentRowCursorAdapter(mContext, resultObject, getRowLayout(), mListView);
			break;
		case ATTENDEE_OBJECT_TYPE:
			adapter = new AttendeeRowCursorAdapter(mContext, resultObject, getRowLayout(), true);
			break;
		default:
			adapter = new ExhibitorRowCursorAdapterWithLogo(mContext,resultObject,getRowLayout(),ExhibitorRowCursorAdapterWithLogo.SHOW_NAME_WITH_BOOTH_NUMBER);
		}
		return adapter;
	}

	/**
	 * If no object name matches, neither field changes. objectTypeDetails then stays null for the
	 * click handler, and type stays 0.
	 */
	protected void determineObjectType() {
		if (objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())){
			objectTypeDetails = "ExhibitorDetails";
			type = EXHIBITOR_OBJECT_TYPE;
		}
		else if (objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Documents.getObjectName())){
			objectTypeDetails = "DocumentDetails";
			type = DOCUMENT_OBJECT_TYPE;
		}
		else if (objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Attendees.getObjectName())){
			objectTypeDetails = "AttendeeDetails";
			type = ATTENDEE_OBJECT_TYPE;
		}
	}

    private void exportMyFavourites(){

        // Export works on the cursor the list is showing, so its rows and order match the screen.
        Cursor myFavourites = mLoaderHelper.getAdapter().getCursor();
        // A missing or empty cursor returns before anything is built, so no email composer opens.
        if(myFavourites == null){
            return;
        }
        if(myFavourites.getCount() == 0){
            return;
        }

        MySnapEvent sEvent = MySnapEvent.getCurrentMySnapEvent();
        String returnExportString = "";

        // Only the event name is needed, so the event record is invalidated as soon as it has been
        // read.
        String eventName = sEvent.getString("name");
        sEvent.invalidate();

        // qComponent is inherited; with event name "Summit" and component title "My Documents" the
        // subject is "Summit: My Documents".
        String subject = eventName +": " + qComponent.getTitle();

        // The body opens with the component title followed by a blank line.
        returnExportString = returnExportString + qComponent.getTitle() +"\n" + "\n";

        for(int i = 0; i < myFavourites.getCount(); i ++){

            ActiveRecord record;

            switch(type){
                case EXHIBITOR_OBJECT_TYPE:
                    // Each record is built from the shared cursor at position i, one per row from
                    // 0 to getCount() - 1.
                    record = new Exhibitor(myFavourites, i);
                    break;
                case DOCUMENT_OBJECT_TYPE:
                    record = new Document(myFavourites, i);
                    break;
                case ATTENDEE_OBJECT_TYPE:
                    record = new Attendee(myFavourites, i);
                    break;
                default:
                    record = new Exhibitor(myFavourites, i);
            }

            // The instanceof checks choose the text block; the default case makes an Exhibitor, so
            // it gets the exhibitor format.
            if(record instanceof Document){
                String text;
                text = L.getString(mContext,L.LABEL_SUBJECT_TITLE, R.string.LABEL_SUBJECT_TITLE);
                returnExportString += text +  ": " + record.getString("title") + "\n";

                text = "URL: ";
                returnExportString += text + record.getString("documentUrl") + "\n";

                // A document gives three lines: the localized subject label with its title, then
                // "URL:", then the description with any HTML left as is.
                text = L.getString(L.LABEL_DESCRIPTION,getString(R.string.LABEL_DESCRIPTION)) + ": ";
                returnExportString  += text + record.getString("description") + "\n";

            } else if(record instanceof Exhibitor){

                String company = record.getString("company");
                String website = record.getString("url");

                String details = record.getString("description");
                // Exhibitor descriptions have their HTML tags stripped before export.
                details = TextUtility.stripHTMLTagsFromText(details);

                String text;
                text = L.getString(this.mContext, L.LABEL_COMPANY, R.string.LABEL_COMPANY) + ": " + company +"\n";
                returnExportString += text;

                text = L.getString(this.mContext, L.LABEL_WEBSITE, R.string.LABEL_WEBSITE) + ": " + website + "\n";;
                returnExportString += text;

                text = L.getString(L.LABEL_DESCRIPTION,getString(R.string.LABEL_DESCRIPTION)) + ": " + details + "\n";
                returnExportString += text;

            } else if(record instanceof Attendee){
                Attendee tempAttendee = ((Attendee) record);

                // An attendee gives two lines: the display name, then the job title.
                String name =  L.getString(this.mContext, L.LABEL_ATTENDEE, R.string.LABEL_NAME) + ": " + tempAttendee.getDisplayName() +"\n";
                String title =  L.getString(this.mContext, L.LABEL_TITLE, R.string.LABEL_TITLE) + ": " + tempAttendee.getString("title") +"\n";

                returnExportString += name;
                returnExportString += title;
            }
            // Two newlines end every record, leaving a blank line between entries.
            returnExportString += "\n" + "\n";

        }
        // The recipient is an empty string, so the user fills in the address in the composer.
        ActivityUtility.showEmailComposer(this.mContext, "", subject, returnExportString);

    }
}
