/*
 * Shows a selectable list of languages and, on a click, tells the hosting activity and forces a
 * background data update in the chosen language. When the "activityArgument" argument equals
 * "container", the rows are the keys of QMSnapApp.getLocales(). Otherwise they are fetched with
 * LocaleModule.getAvailableLocales and parsed into mLocales, and whether mLocales is null decides
 * which adapter is bound and which click branch runs. A click records its row in itemChecked, sets
 * isSelected so LangAdapter ticks only that row, and disables the list until the next bind. The
 * refresh menu item repeats the load and is hidden while the progress bar shows.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.LocaleModule;
import com.dralatix.webservice.module.WebServiceModule;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class AvailableLanguagesListFragment extends QMListFragment {

    public static final String FRAGMENT_IDENTIFIER = "language";
    /**
     * Stays null until a web service response is parsed, so it is null throughout container mode.
     */
    private ArrayList<Locale> mLocales;
    /**
     * Display names taken from the keys of QMSnapApp.getLocales(); the value stored under a name
     * is the locale code that is compared and sent for the update.
     */
    private ArrayList<String> mLangs;
    private OnLocaleSelectedListener mOnSelected;
    private OnLangNameSelectedListener mOnLangSelected;
    private TextView mListViewHeaderTV;
    private View mListViewHeaderView;
    private ObservableSubject mObserverable;

    private LangAdapter<String> mContainerLanguageAdapter;
    private LangAdapter<Locale> mSnapEventLanguageAdapter;

    /**
     * Indexed directly by row position, so it covers positions 0 to 49; a click clears it and then
     * sets only the clicked row.
     */
    private boolean[] itemChecked = new boolean[50];
    /**
     * Only ever set to true, by a click; from then on LangAdapter ticks rows from itemChecked
     * instead of comparing them with the selected locale.
     */
    private boolean isSelected;
	private boolean isContainer;


	/**
	 * Called on the hosting activity in container mode with the chosen display name, not the
	 * locale code.
	 */
	public interface OnLangNameSelectedListener {
		public void OnLangNameSelected(String resultLangCode);
	}


    public interface OnLocaleSelectedListener {
        public void onLocaleSelected(Locale newSelectedLocale);
        public void onLocaleListLoaded(ArrayList<Locale> locales);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the mode here so isContainer is known before onCreateView calls getLanguages. The
        // activity must always implement OnLocaleSelectedListener, and in container mode also
        // OnLangNameSelectedListener; either failed cast is rethrown with the same message.
        try {
    		if (getArguments() != null && getArguments().containsKey("activityArgument")) {										
				isContainer = "container".equals(getArguments().getString("activityArgument"));
			}else{
				isContainer = false;
			}
			if(isContainer)
			{
				mOnLangSelected = (OnLangNameSelectedListener) activity;
			}		
			
			
            mOnSelected = (OnLocaleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLocaleSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps mLocales, mLangs and both adapters across configuration
        // changes, so bindListViewContents refills the existing adapters instead of building new
        // ones.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idArg) {
				// A null mLocales means the rows are display names from mLangs, so the click is
				// handled as a container-language choice.
				if(mLocales == null)
		    	{
					// Disabling the list ignores further clicks until bindListViewContents enables
					// it again.
					mListView.setEnabled(false);
					enterpriseLangSelected(position);
            		Arrays.fill(itemChecked, false);
            		itemChecked[position] = true;
            		isSelected = true;
            		mContainerLanguageAdapter.notifyDataSetChanged();
		    	}
              else if (isLanguageChangeNeeded(position) && ActivityUtility.isOnlineForAction(mContext)) {
					startDownload(position);
            		mListView.setEnabled(false);
            		Arrays.fill(itemChecked, false);
            		itemChecked[position] = true;
            		isSelected = true;
                    mSnapEventLanguageAdapter.notifyDataSetChanged();
               }
            }
        };
    }
        


    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container,
                savedInstanceState);
        // setupFragment must run first because it finds the header views that bindContents writes
        // into; the load starts last.
        setupFragment(mView);      
        styleViews();
        bindContents();
        getLanguages();
        return mView;
    }
    
    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mListViewHeaderView = view.findViewById(R.id.listViewTextHeader);
    	mListViewHeaderTV = (TextView)mListViewHeaderView.findViewById(R.id.rowTextTop);
        mListViewHeaderView.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
        TextUtility.setTextStyle(
      		mListViewHeaderTV,
      		QMDefaultStyleSheet.getDefaultTextSize()+1f,
      		QMDefaultStyleSheet.getHeaderTitleColor(),
      		Typeface.NORMAL);
    }
    @Override
    public void refresh(){
    	bindListViewContents(getRowLayout());
    }
   

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_with_text_header;
    }

    @Override
    protected void bindListViewContents(int layout) {
    	// Re-enables the list that a click disabled.
    	mListView.setEnabled(true);
    	BaseAdapter adapter;
    	if (mLocales == null) {
			// Filled only once; later binds reuse the same names.
			if (mLangs == null || mLangs.isEmpty()) {
				mLangs = new ArrayList<String>();
				for (String lang:  QMSnapApp.getLocales().keySet()) {
					mLangs.add(lang);
				}
			}
			if (mContainerLanguageAdapter == null) {
				mContainerLanguageAdapter = new LangAdapter<String>(mContext, layout, mLangs);
			} else {
				// The copy is taken before clear() because the adapter was built on mLangs itself;
				// re-adding from the copy keeps the items even if clear() empties that same list.
				ArrayList<String> langs = new ArrayList<String>(mLangs);
				mContainerLanguageAdapter.clear();
				for (int i = 0; i < langs.size(); i++) {
					mContainerLanguageAdapter.add(langs.get(i));
				}
				mContainerLanguageAdapter.notifyDataSetChanged();
			}
			adapter = mContainerLanguageAdapter;
        } else {
        	if (mSnapEventLanguageAdapter == null) {
				mSnapEventLanguageAdapter = new LangAdapter<Locale>(mContext, layout, mLocales);
			} else {
				// Copied before clear() for the same reason as the container branch, since this
				// adapter was built on mLocales.
				ArrayList<Locale> locales = new ArrayList<Locale>(mLocales);
				mSnapEventLanguageAdapter.clear();
				for (int i = 0; i < locales.size(); i++) {
					mSnapEventLanguageAdapter.add(locales.get(i));
				}
				mSnapEventLanguageAdapter.notifyDataSetChanged();
			}
        	adapter = mSnapEventLanguageAdapter;
        }
        // Attached again on each bind, so the click handler sees the current mode.
        mListView.setOnItemClickListener(getOnItemClickListener());
        // Fragment.getString needs an attached fragment, so the adapter is only set while added.
        if (isAdded()) {
            setListAdapter(adapter, L.getString(L.ALERT_NO_LANGUAGES_MESSAGE, getString(R.string.ALERT_NO_LANGUAGES_MESSAGE)));
        }
        // With no rows, the header is hidden.
        if (adapter.isEmpty()){
            TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
        }else{
        	TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
        }
    }
    
    
    public void getLanguages()
    {
		// Container mode needs no network, because refresh builds the rows from
		// QMSnapApp.getLocales().
		if (isContainer) {
			refresh();
		} else if (ActivityUtility.isOnlineForAction(mContext)) {
            JSONRPCWebService getLocaleIdListWS = new JSONRPCWebService(new WebServiceCallback() {

                @Override
                public void webServiceResponse(HttpResponse response) {
                }
                @Override
                public void webServiceFail(String errorMessage, Bundle optionalArgs) {
                	// On failure the progress bar goes away, and the list is rebound only if an
                	// earlier load already filled mLocales.
                	setLoadingProgressBarVisible(false);
					if (mLocales != null) {
						refresh();
					}
                }

                @Override
                public void webServiceCallback(final ArrayList<? extends ActiveRecord> records, Bundle optionalArgs) {
                }

                @Override
                public void webServiceCalbackWithJson(
                        JSONObject json, Bundle extraData) {
                	// The listener is told about the new list before the rebind, and refresh is
                	// posted to the UI thread because it touches views.
                	mLocales = Locale.getLocales(json);
					notifyOnLocaleListLoaded(mLocales);
					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
                	setLoadingProgressBarVisible(false);
                    
                }

            });
			// Showing the progress bar also hides the refresh item through getMenuItemIsVisible.
			setLoadingProgressBarVisible(true);      

        	LocaleModule.getAvailableLocales(getLocaleIdListWS);
            // Runs right after the request is sent, before any response, so it reflects the
            // adapter from the previous load.
            if (mAdapter == null||mAdapter.isEmpty()){
                TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
            }else{
            	TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
            }
        }
    }

    @Override
    protected void bindContents(){
        TextUtility.setText(mListViewHeaderTV, L.getString(mContext, L.LABEL_SELECT_LANGUAGE, R.string.LABEL_SELECT_LANGUAGE));
    }

    @Override
    protected void styleViews() {
    }
 
	 
	 /**
	  * True when the row's locale code differs from QMSnapBase.getSelectedLocale(); with "en"
	  * selected, a row whose code is "en" gives false and the click is ignored.
	  */
	 private boolean isLanguageChangeNeeded(int positionSelected) {
		 String locale = QMSnapBase.getSelectedLocale();
		 Locale localeSelected = mLocales.get(positionSelected);
		 if (!localeSelected.getLocale().equals(locale)) {
			 return true;
		 } else {
		 	  return false;
		     }
	 }

    /**
     * start downloading the new locale if the user was able to select a language that wasnt the currently selected one
     *
     */

	 private void startDownload(int index) {
		 Locale locale = mLocales.get(index);
		 // Read before setCurrentSelectedLocale overwrites it, so the previous selection is what
		 // gets stored as the current locale.
		 String currentSnapEventLocale = MySnapEvent.getCurrentSnapEventSelectedLocale();
		 String rpcURL;
		 if(ActivityUtility.isOnlineForAction(mContext)) {

			 // The activity is told first, before the stored locales change and the update starts.
			 notifyLocaleSelected(index);

             MySnapEvent.setCurrentLocale(currentSnapEventLocale);
			 MySnapEvent.setCurrentSelectedLocale(locale.getLocale(), MySnapEvent.getCurrentSnapEventId());

			 // Inside a snap event the URL comes from getRpcUrl; otherwise getOptRpcUrl is used
			 // with the localization method type.
			 if (QMSnapEvent.isInSnapEvent())
             {
				 rpcURL = QMSnapEvent.getRpcUrl("getLocaleList");
			 } else
             {
				 rpcURL = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
			 }
		 BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
			 // Forces an update of the current event's data in the new locale code.
			 reminder.forceUpdate(rpcURL, MySnapEvent.getCurrentSnapEventId(), locale.getLocale(), true);
        }
	 }

	private void enterpriseLangSelected(int position)
	{
		// Offline, the fragment is simply popped off the back stack and no update starts.
		if (!ActivityUtility.isOnlineForAction(mContext)) {
			getActivity().getSupportFragmentManager().popBackStack();
		}else {
			notifyLangNameSelected(position);
			String rpcURL;
			rpcURL= QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
			BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
			// The update uses the app key, and the locale code is looked up from the chosen
			// display name.
			reminder.forceUpdate(rpcURL, QMSnapApp.getAppKey(), QMSnapApp.getLocales().get(mLangs.get(position)), true);

		}
	}
    
	 private void notifyLocaleSelected(int index) {
	        if (mOnSelected != null) {
	            mOnSelected.onLocaleSelected(mLocales.get(index));
	        }
	 }

	private void notifyOnLocaleListLoaded(ArrayList<Locale> locales) {
		if (mOnSelected != null) {
			mOnSelected.onLocaleListLoaded(locales);
		}
	}

	 private void notifyLangNameSelected(int index) {
		 if (mOnLangSelected != null) {
			 mOnLangSelected.OnLangNameSelected(mLangs.get(index));
		 }
	 }
    
    @Override
    protected int getRowLayout() {
        return R.layout.list_generic_row;
    }
    
    /*Action Bar Menu Behavior*/
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    	// The refresh item is inflated only if the menu does not already contain it, so it is not
    	// added twice.
    	super.onCreateOptionsMenu(menu, inflater);
        MenuItem refresh;
        if(menu != null){
            refresh = menu.findItem(R.id.refresh);
        }else{
            refresh = null;
        }
        if(refresh == null){
            inflater.inflate(R.menu.menu_refresh, menu);
        }
        refresh = menu.findItem(R.id.refresh);
        // Visibility is decided again each time the menu is rebuilt.
        refresh.setVisible(getMenuItemIsVisible(refresh.getItemId()));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.refresh:
	            getLanguages();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected boolean getMenuItemIsVisible(int menuItemId){
        switch(menuItemId){
            case R.id.refresh:
                // Hidden while loading so that a second request cannot start before the first one
                // ends.
                return !isLoadingProgressBarVisible();
            default:
                return super.getMenuItemIsVisible(menuItemId);
        }
    }
    
    @Override
    public void onStop(){
    	super.onStop();
        // Clearing the progress bar and rebuilding the menu make the refresh item visible again
        // when the fragment comes back.
        invalidateOptionsMenu();
        setLoadingProgressBarVisible(false);
    }
    
    
    
    /**
     * Used with String rows in container mode and Locale rows otherwise; each row shows its
     * element's toString() and at most one tick.
     */
    public class LangAdapter<T> extends QMArrayAdapter<T> implements StickyListHeadersAdapter {
    	private ArrayList<T> locales;
    	
		public LangAdapter(Context context, int rowLayout,
				ArrayList<T> locales) {
			super(context, rowLayout, locales);
			this.locales = locales;
		}

		@Override
		protected void bindViews(View mConvertView, int position) {
            TextView tvRowTextCenter = (TextView) mConvertView.findViewById(R.id.rowTextCenter);
            ImageView ivRowImageRight= (ImageView) mConvertView.findViewById(R.id.rowImageRight);
            // Row views can be recycled, so the tick is hidden first and shown again only when a
            // rule below matches.
            ivRowImageRight.setVisibility(View.GONE);
            // Once the user has clicked, the tick follows only the recorded click.
            if(isSelected)
            {
                if(itemChecked[position] == true)
                {
                    ivRowImageRight.setVisibility(View.VISIBLE);
                    ivRowImageRight.setImageResource(R.drawable.icon_tick);
                }
            }else if(mLangs!=null && isContainer)
			{
				// The display name is mapped to its locale code before it is compared with the
				// selected locale.
				if(QMSnapApp.getLocales().get(mLangs.get(position)).equals(QMSnapBase.getSelectedLocale()))
				{
					ivRowImageRight.setVisibility(View.VISIBLE);
					ivRowImageRight.setImageResource(R.drawable.icon_tick);
				}

			}else if(mLocales!=null && mLocales.get(position).getLocale().equals(QMSnapBase.getSelectedLocale()) && !isContainer)
			{
				ivRowImageRight.setVisibility(View.VISIBLE);
                ivRowImageRight.setImageResource(R.drawable.icon_tick);
			}

			// The text comes from this adapter's own list, so it works for both element types.
			TextUtility.setText(tvRowTextCenter, locales.get(position).toString());
            TextUtility.setTextStyle(tvRowTextCenter,QMDefaultStyleSheet.getDefaultTextSize()+4f,
            		QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
			
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public long getHeaderId(int position) {
			// All rows share header id 0, and getHeaderView returns no view.
			return 0;
		}
    	
    }
    
}
