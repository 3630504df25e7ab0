/*
 * Shows a list of languages and starts a language change when one is tapped. The list holds either
 * the current event's Locale records or, in "container" mode with no current event, the language
 * names that are keys of the app's locale map. onStart calls refresh, which first shows cached
 * data through showCachedLocales; outside container mode, or when forced, it then fetches the list
 * over the network when online, and bindContents rebinds it. A tap notifies the host activity,
 * which must implement OnLocaleSelectedListener (and OnLangNameSelectedListener in container
 * mode), then forces a background database update for the chosen locale. Tick marks come from the
 * shared itemChecked and isSelected state, which getView reads.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.tools.log.QL;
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

/**
 * This fragment displays a list of language options.
 */
@Deprecated
public class AvailableLanguagesFragment extends QMFragment {

    /**
     * Tag under which the host activity places its list fragment in the content container.
     */
    public static final String FRAGMENT_IDENTIFIER = "language";

    private ListView mListView;
    private TextView mListViewHeaderTV;
    /**
     * The host activity, cast in onAttach; it hears about each loaded locale list and each locale
     * pick.
     */
    private OnLocaleSelectedListener mOnSelected;
    /**
     * Set only in container mode, so it stays null for other hosts and notifyLangNameSelected does
     * nothing.
     */
    private OnLangNameSelectedListener mOnLangSelected;
    /**
     * Event-based list; when it is non-null, bindContents uses the Locale adapter even if mLangs
     * is also set.
     */
    private ArrayList<Locale> mLocales;
    /**
     * Language names taken from the keys of QMSnapApp.getLocales(); bindContents uses them only
     * while mLocales is null.
     */
    private ArrayList<String> mLangs;
    private LangAdapter<Locale> mAdapter;
    private LangAdapter<String> mLAdapter;
    private boolean isContainer;
    /**
     * Stays false until a row is tapped; from then on getView ticks rows from itemChecked instead
     * of comparing them with the selected locale.
     */
    private boolean isSelected;
    private ObservableSubject mObserverable;
    /**
     * Indexed by row position, so it holds tick marks for positions 0 to 49. Choosing a locale
     * clears the old ticks before setting the new one.
     */
    private boolean[] itemChecked = new boolean[50];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its lists and adapters, when the host activity is recreated
        // for a configuration change.
        setRetainInstance(true);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_with_text_header;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before bindContents, since it looks up mListView and the header text view used
        // there.
        setupFragment(mView);
        styleViews();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt each time the fragment comes back into view.
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        // This makes sure that the container activity has implemented the callback interface.
        super.onAttach(activity);
        try {
            // isContainer is true only when the arguments hold "activityArgument" equal to
            // "container"; missing arguments or a missing key give false.
            if (getArguments() != null) {
                if (getArguments().containsKey("activityArgument")) {
                    isContainer = "container".equals(getArguments().getString("activityArgument")) ? true
                            : false;
                } else {
                    isContainer = false;
                }
            } else {
                isContainer = false;
            }

            if (isContainer) {
                mOnLangSelected = (OnLangNameSelectedListener) activity;
            }

            // A host that lacks the interface makes this cast throw, and the exception is rethrown
            // with a readable message.
            mOnSelected = (OnLocaleSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocaleSelectedListener");
        }
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        mListView = (ListView) mView.findViewById(R.id.listView);
        // The header row is its own view inside the layout; bindContents later sets its rowTextTop
        // text.
        View genericRowView = view.findViewById(R.id.listViewTextHeader);
        mListViewHeaderTV = (TextView)genericRowView.findViewById(R.id.rowTextTop);
        genericRowView.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
        TextUtility.setTextStyle(mListViewHeaderTV, QMDefaultStyleSheet.getDefaultTextSize() + 1, QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.NORMAL);
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    /**
     * Without force, cached data is shown first: a container with a non-empty mLangs stops there,
     * an empty container logs and stops without any network call, and any other host goes on to
     * fetch. With force, the cache is skipped and only the network path runs.
     */
    public void refresh(boolean force) {
        // Show the current Locales
        if(!force) {
            showCachedLocales();
            if (isContainer && mLangs != null && !mLangs.isEmpty()) {
                return;
            } else {
                if (isContainer) {
                    QL.with(this).d(
                            "languages not set up properly in application.xml");
                    return;
                }
            }
        }
        
        // Check to see if the network is on, and maybe get the Locales again
        if(ActivityUtility.isOnlineForAction(mContext)){
            // Only failure and JSON responses are handled; the other two callbacks do nothing.
            JSONRPCWebService ws = new JSONRPCWebService(new WebServiceCallback() {
                @Override
                public void webServiceResponse(HttpResponse response) {
                }

                @Override
                public void webServiceFail(String errorMessage, Bundle bundle) {
                    setLoadingProgressBarVisible(false);
                    // On failure the cached list is shown again, so the screen does not stay
                    // empty.
                    showCachedLocales();
                }

                @Override
                public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                }

                @Override
                public void webServiceCalbackWithJson(JSONObject jsonObject, Bundle bundle) {
                    // The parsed list replaces mLocales before the host is notified, and binding
                    // is posted with runOnUiThread so it runs on the UI thread whichever thread
                    // delivers the response.
                    mLocales = Locale.getLocales(jsonObject);
                    notifyOnLocaleListLoaded(mLocales);
                    runOnUiThread(new Runnable(){
                    public void run() {
                            bindContents();
                        }
                    });
                    setLoadingProgressBarVisible(false);
                }
            });
            // Shown before the request; both the success and the failure callbacks hide it again.
            setLoadingProgressBarVisible(true);
            LocaleModule.getAvailableLocales(ws);
        }
    }

    /**
     * The current event takes precedence; only without one, and only in container mode, are names
     * read from the app's locale map, in that map's key order. With neither, nothing is changed or
     * rebound.
     */
    private void showCachedLocales(){
        MySnapEvent event = MySnapEvent.getCurrentMySnapEvent();
        if (event != null) {
            // if event has been activated
            mListView.setEnabled(true);
            mLocales = event.getAvailableLanguages();
            event.invalidate();
            notifyOnLocaleListLoaded(mLocales);
            runOnUiThread(new Runnable(){
                public void run() {
                    bindContents();
                }
            });
        } else if (isContainer) {
            mListView.setEnabled(true);
            mLangs = new ArrayList<String>();
            for (String lang : QMSnapApp.getLocales().keySet()) {
                mLangs.add(lang);
            }
            runOnUiThread(new Runnable(){
                public void run() {
                    bindContents();
                }
            });
        }
    }

    @Override
    protected void bindContents() {
        // Localized header label, with the string resource as fallback.
        TextUtility.setText(mListViewHeaderTV, L.getString(mContext, L.LABEL_SELECT_LANGUAGE, R.string.LABEL_SELECT_LANGUAGE));
        mListView.setEnabled(true);
        // If neither list has loaded, only the header is set.
        if (mLocales != null || mLangs != null) {

            if (mLocales == null) {

                // Built once around the list; later binds clear the adapter and copy the current
                // list into it before notifying the view, so the same adapter stays attached.
                if (mLAdapter == null) {
                    mLAdapter = new LangAdapter<String>(mContext, mLangs);
                } else {
                    mLAdapter.clear();
                    for (int i = 0; i < mLangs.size(); i++) {
                        mLAdapter.add(mLangs.get(i));
                    }
                    mLAdapter.notifyDataSetChanged();
                }
                mListView.setAdapter(mLAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disabling the list makes further taps do nothing until bindContents enables
                    // it again.
                    mListView.setEnabled(false);
                        enterpriseLangSelected(position);
                        // Clears every tick, then marks only the tapped row.
                        Arrays.fill(itemChecked, false);
                        itemChecked[position] = true;
                        isSelected = true;
                        mLAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                if (mAdapter == null) {
                    mAdapter = new LangAdapter<Locale>(mContext, mLocales);
                } else {
                    mAdapter.clear();
                    for (int i = 0; i < mLocales.size(); i++) {
                        mAdapter.add(mLocales.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap acts only when it picks a locale other than the currently selected
                        // one and the device is online; otherwise nothing changes and the list
                        // stays enabled.
                        if (isLanguageChangeNeeded(position) && ActivityUtility.isOnlineForAction(mContext)) {
                            startDownload(position);
                            mListView.setEnabled(false);
                            Arrays.fill(itemChecked, false);
                            itemChecked[position] = true;
                            isSelected = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares the tapped Locale's code with QMSnapBase's selected locale string; equal codes mean
     * no change is needed.
     */
    private boolean isLanguageChangeNeeded(int positionSelected){
        // check if the selected language differs from the current one
        String locale = QMSnapBase.getSelectedLocale();
        Locale localeSelected = mLocales.get(positionSelected);
        return !localeSelected.getLocale().equals(locale);
    }

    /**
     * The host is notified first, so it can register for download events and show its blocker
     * before the update starts. Then the event's current locale is saved before the selection is
     * overwritten. For example, with "en" current and "fr" tapped, "en" is stored as the current
     * locale and "fr" as the selected one, and the update is forced for "fr".
     */
    private void startDownload(int index) {
        Locale locale = mLocales.get(index);
        String currentSnapEventLocale = MySnapEvent.getCurrentSnapEventSelectedLocale();
        if(ActivityUtility.isOnlineForAction(mContext)) {
            notifyLocaleSelected(index);

            // Keep the current locale of the SnapEvent so it can be set back if the download fails.
            MySnapEvent.setCurrentLocale(currentSnapEventLocale);

            // Set the selected locale to the one to download from the Locale list
            MySnapEvent.setCurrentSelectedLocale(locale.getLocale(), MySnapEvent.getCurrentSnapEventId());

            String rpcUrl;
            // Inside an event the event's RPC URL is used; otherwise the optional URL for the
            // available-locales method type is used.
            if(QMSnapEvent.isInSnapEvent()){
                rpcUrl = QMSnapEvent.getRpcUrl("getLocaleList");
            }else{
                rpcUrl = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
            }
            BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
            reminder.forceUpdate(rpcUrl, MySnapEvent.getCurrentSnapEventId(), locale.getLocale(), true);
        }
    }

    private void enterpriseLangSelected(int index){
        // When offline, the screen is popped off the back stack instead of starting an update.
        if(!ActivityUtility.isOnlineForAction(mContext)){
            getActivity().getSupportFragmentManager().popBackStack();
        }else{
        notifyLangNameSelected(index);
        String rpcUrl = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
        BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null);
        // The tapped name is looked up in the app's locale map: if the map holds name N mapped to
        // code C, tapping N forces an update for C under the app key.
        reminder.forceUpdate(rpcUrl, QMSnapApp.getAppKey(),QMSnapApp.getLocales().get(mLangs.get(index)), true);
            }
    }

    private void notifyLocaleSelected(int index) {
        if (mOnSelected != null) {
            mOnSelected.onLocaleSelected(mLocales.get(index));
        }
    }

    private void notifyOnLocaleListLoaded(final ArrayList<Locale> locales){
        if(mOnSelected != null){
            mOnSelected.onLocaleListLoaded(locales);
        }
    }
    
    private void notifyLangNameSelected(int index) {
        
        if (mOnLangSelected != null) {
            mOnLangSelected.OnLangNameSelected(mLangs.get(index));
        }

    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress bar so it is not left showing after the fragment stops, for example
        // while a fetch is still running.
        invalidateOptionsMenu();
        setLoadingProgressBarVisible(false);
    } 

    /**
     * One adapter class serves both modes; each row's text is the item's toString, so names show
     * as they are and Locale rows show whatever Locale.toString returns.
     */
    public class LangAdapter<T> extends ArrayAdapter implements StickyListHeadersAdapter {

        private ArrayList<T> locales;

        public LangAdapter(Context context, ArrayList<T> locales) {
            super(context, R.layout.list_generic_row, locales);
            this.locales = locales;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (row == null) {
                // Rows are recycled, so the tick is hidden first; a reused row could otherwise
                // keep an old tick.
                row = inflater.inflate(R.layout.list_generic_row, parent, false);
            }
            TextView tv = (TextView) row.findViewById(R.id.rowTextCenter);
            ImageView iv = (ImageView) row.findViewById(R.id.rowImageRight);
            iv.setVisibility(View.GONE);

            // After a tap only the tapped row is ticked. Before any tap, container mode ticks the
            // name whose mapped code equals the selected locale, and other modes tick the Locale
            // whose code equals it.
            if (isSelected) {
                if (itemChecked[position]) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.icon_tick);
                }
            } else if (mLangs != null && isContainer
                    && QMSnapApp.getLocales().get(mLangs.get(position)).equals(QMSnapBase.getSelectedLocale())) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.icon_tick);
            } else if (mLocales != null
                    && mLocales.get(position).getLocale().equals(QMSnapBase.getSelectedLocale())
                    && !isContainer) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.icon_tick);
            }

            TextUtility.setText(tv, locales.get(position).toString());
            TextUtility.setTextStyle(tv, QMDefaultStyleSheet.getDefaultTextSize() + 4, QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
            return row;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public long getHeaderId(int position) {
            // Every row returns the same header id, so all rows fall under one header, and
            // getHeaderView returns null for it.
            return 0;
        }
    }

    /**
     * The outside host of this fragment should implement this interface in order
     * to be notified of the changes in active locales
     */
    public interface OnLocaleSelectedListener {
        /**
         * Called after each cached or fetched locale list is read, with that list as passed to it.
         */
        public void onLocaleListLoaded(final ArrayList<Locale> locales);
        public void onLocaleSelected(final Locale activeLocale);

    }

    public interface OnLangNameSelectedListener {
        public void OnLangNameSelected(final String langName);
    }

    private static class AvailableLanguagesHandler extends Handler{

        AvailableLanguagesFragment parent;

        public AvailableLanguagesHandler(AvailableLanguagesFragment parent){
            this.parent = parent;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message code 2 forces a network refresh of the owning fragment; other codes go to
            // the default handling.
            switch (msg.what) {
                case 2:
                    parent.refresh(true);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

}
