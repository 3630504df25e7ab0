/*
 * Shows a paged list of feed cards drawn from several data sources, with a multi-select filter in
 * the action bar, pull-to-refresh, and an optional blurred background that fades in as the list
 * scrolls. In onActivityCreated the fragment merges the configured components with the persisted
 * selection, builds the filter, creates one data source per entry in a DataSourceAggregator and
 * restarts loader 0. Each load asks the aggregator for its current items in getLoaderContents, and
 * onLoaderFinish hands the delivered items back through incrementItems before it creates or
 * refreshes the adapter. Scrolling to the end restarts the loader for the next page. Broadcasts
 * from the database update service, Twitter login/logout and filter changes all go through
 * refreshActivityFeed, which resets the paging state and reloads from the top.
 */
package com.dralatix.conference.activityFeed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout.LastUpdatedLabelCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.activityFeed.adapter.FeedItemAdapter;
import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceAggregator;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink.ComponentType;
import com.dralatix.generic.loader.ArrayLoaderNoDeleteHelperImpl;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.tools.log.QL;
import com.dralatix.ui.widget.DataSourceMultiSelectArrayAdapter;
import com.dralatix.ui.widget.DataSourceUIModel;
import com.dralatix.ui.widget.MultiSpinner;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The base list-loader fragment is bound to an array adapter of FeedItem and an ArrayList payload,
 * so every load result is an ArrayList<FeedItem>.
 */
public class ActivityFeedListFragment extends QMListLoaderFragment<QMArrayAdapter<FeedItem>, ArrayList<FeedItem>> {

    /**
     * Holds one DataSource per UI model entry. It is filled in by the first call to
     * populateDataSourceAggregator and is paged forward in onLoaderFinish.
     */
    private DataSourceAggregator mDataSourceAggregator;
    /**
     * Ordered model of every data source entry with its selected state. The filter adapter is
     * given the same objects, not copies, and this list is what gets persisted.
     */
    private ArrayList<DataSourceUIModel> mDataSourceEnabledModel;
    private MultiSpinner mSpinner;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * List footer holding the loading progress row. It is hidden once a load returns no items.
     */
    private View mFooterView = null;
    /**
     * Shown in place of the list when no displayed filter entry is selected.
     */
    private ImageView mActivityFeedNoFilterItemsSelected = null;
    private ImageView mBackgroundImage = null;
    /**
     * Holds the blurred copy of the main background. When transparency is on, its alpha follows
     * the scroll position, from 0 at the top to 1 further down.
     */
    private ImageView mBlurredBackgroundImage = null;
    /**
     * Kept so the bitmap can be recycled in onDestroyView.
     */
    private Bitmap mBlurredBitmap = null;
    /**
     * Broadcast receiver for when the database updates or changes
     */
    private BroadcastReceiver mPullToRefreshBroadcastReceiver;
    /**
     * Broadcast receiver for the download progress of the database
     */
    private BroadcastReceiver mPullToRefreshProgressBroadcastReceiver;
    /**
     * Receiver for the Twitter login and logout actions. Each of these broadcasts triggers a full
     * feed refresh.
     */
    private BroadcastReceiver mTwitterLoginLogoutBroadcastReceiver;
    /**
     * Time in epoch seconds of the last finished load, used by the pull-to-refresh "last updated"
     * label.
     */
    private long mLastPullToRefreshDisplayTime = 0;
    /**
     * Height of the leading blank card in pixels. It starts at the blank_card_height dimension and
     * can only grow in calculateAndSetSizingForFirstCardItem. It is also the divisor for the
     * scroll-driven blur alpha.
     */
    private float mBlankCardHeight_Pixels = 0;
    /**
     * Read from the component's showLogo extra; it decides whether a logo entry is added to the
     * model.
     */
    private boolean mShowsLogo;
    /**
     * Read from the useTransparentView extra. It selects the row layout, the blur setup and the
     * flag passed to every data source constructor.
     */
    private boolean mTransparencyIsOn;
    /**
     * Determines whether the feed is loading for the first time
     */
    private boolean mFirstTimeLoading = true;
    /**
     * Set to false when a load returns an empty list. This stops scroll-triggered paging until
     * refreshActivityFeed sets it back to true.
     */
    private boolean mMoreItemsToLoad = true;
    /**
     * Total row count at which paging was last triggered. Because of it, each list length starts
     * at most one extra load.
     */
    private int mLastItemLoadedInAdapter = 0;
    /**
     * True while a reload started by refreshActivityFeed is pending. onLoaderFinish checks it to
     * take the refresh branch and then clears it.
     */
    private boolean mReloadingfromBroadcastReceiver = false;

    /**
     * These accessors are synchronized on the fragment, so flags written from loader callbacks and
     * read in the scroll listener always see the latest value.
     */
    public synchronized boolean isReloadingfromBroadcastReceiver() {
        return this.mReloadingfromBroadcastReceiver;
    }

    public synchronized void setReloadingfromBroadcastReceiver(boolean reloadingfromBroadcastReceiver) {
        this.mReloadingfromBroadcastReceiver = reloadingfromBroadcastReceiver;
    }

    public synchronized boolean isFirstTimeLoading() {
        return mFirstTimeLoading;
    }

    public synchronized void setFirstTimeLoading(boolean value) {
        mFirstTimeLoading = value;
    }

    private synchronized boolean isMoreItemsToLoad() {
        return mMoreItemsToLoad;
    }

    private synchronized void setMoreItemsToLoad(boolean value) {
        mMoreItemsToLoad = value;
    }

    public synchronized int getLastItemLoadedInAdapter() {
        return mLastItemLoadedInAdapter;
    }

    public synchronized void setLastItemLoadedInAdapter(int value) {
        mLastItemLoadedInAdapter = value;
    }

    /**
     * A null args leaves the fragment without arguments instead of setting an empty bundle.
     */
    public static ActivityFeedListFragment newInstance(Bundle args) {
        ActivityFeedListFragment frag = new ActivityFeedListFragment();
        if(args != null) {
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    protected LoaderAdapterHelper<QMArrayAdapter<FeedItem>, ArrayList<FeedItem>> getLoaderHelper() {
        // Supplies the helper that owns the adapter; the rest of this class reaches it through
        // mLoaderHelper.getAdapter().
        return new ArrayLoaderNoDeleteHelperImpl<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created empty here. populateDataSourceAggregator fills it on its first call because
        // isEmpty() is true.
        mDataSourceAggregator = new DataSourceAggregator();
        setHasOptionsMenu(false);

        mBlankCardHeight_Pixels = mContext.getResources().getDimension(R.dimen.blank_card_height);
    }

    /**
     * Builds the datasource UI model from the app configuration, applies the persisted selection state,
     * then sorts and persists it
     */
    private void createListConfiguredDataSources(ArrayList<QMListItem> componentsInActivityFeed) {
        // Null when no selection state has been stored yet.
        ArrayList<DataSourceUIModel> persistedDataSourceEnabledModel = DataSourceUIModel.retrieveDataSourceEnabledState(mContext);
        ArrayList<DataSourceUIModel> dataSourceEnabledModelFromAppXml = createListConfiguredDataSourcesFromAppXml(componentsInActivityFeed);


        // With no stored state, the configured defaults are used unchanged.
        if (persistedDataSourceEnabledModel == null) {
            mDataSourceEnabledModel = dataSourceEnabledModelFromAppXml;
        } else {
            // Merges by name: the configuration decides which entries exist, and stored state only
            // overrides their selection. For example, config [A, B] with stored [A off, C on]
            // gives A off, B at its default, and C dropped.
            for (DataSourceUIModel modelItemFromAppXml : dataSourceEnabledModelFromAppXml) {

                for (DataSourceUIModel modelItemFromPersistance : persistedDataSourceEnabledModel) {
                    if (modelItemFromAppXml.getName().equals(modelItemFromPersistance.getName())) {
                        modelItemFromAppXml.setSelected(modelItemFromPersistance.isSelected());
                        break;
                    }
                }
            }

            mDataSourceEnabledModel = dataSourceEnabledModelFromAppXml;
        }

        // Sorted before persisting, so the filter order and the stored order match.
        Collections.sort(mDataSourceEnabledModel, new DataSourceUIModel.DataSourceUIModelComparator());

        // Writing back also removes stored entries that are no longer configured.
        DataSourceUIModel.persistDataSourceEnabledState(mContext, mDataSourceEnabledModel);
    }

    private ArrayList<DataSourceUIModel> createListConfiguredDataSourcesFromAppXml(ArrayList<QMListItem> componentsInActivityFeed) {
        ArrayList<DataSourceUIModel> dataSourceEnabledModelFromAppXml = new ArrayList<DataSourceUIModel>();

        for (QMListItem activityFeedComponent : componentsInActivityFeed) {
            String componentName = activityFeedComponent.getName();

            // valueOf throws IllegalArgumentException for a configured name with no matching
            // ComponentType, which aborts the whole setup.
            DataSourceFeedItemLink.ComponentType componentType = DataSourceFeedItemLink.ComponentType.valueOf(componentName);

            QMComponent currentComponent = QMComponent.getComponentByName(activityFeedComponent.getName());
            // Components that cannot be found by name are skipped and get no entry.
            if (currentComponent != null) {
                dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(componentType.name(), currentComponent.getTitle(), componentType.getIconResourceId(), componentType.getDisplayInFilter()));
            }
        }

        // The blank and arrow entries are appended whatever the configuration says; the click
        // handler treats them specially at the top of the list.
        ComponentType blankComponentType = ComponentType.BlankFeedItem;
        dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(blankComponentType.name(), blankComponentType.getDefaultTitle(), blankComponentType.getIconResourceId(), blankComponentType.getDisplayInFilter()));

        ComponentType arrowComponentType = ComponentType.ArrowFeedItem;
        dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(arrowComponentType.name(), arrowComponentType.getDefaultTitle(), arrowComponentType.getIconResourceId(), arrowComponentType.getDisplayInFilter()));

        // The logo entry needs both the showLogo extra and a retrievable logo drawable. mShowsLogo
        // must already be set when this runs.
        if (mShowsLogo && LogoFeedItem.retrieveLogoDrawable(mContext) != null) {
            ComponentType logoComponentType = ComponentType.LogoFeedItem;
            dataSourceEnabledModelFromAppXml.add(new DataSourceUIModel(logoComponentType.name(), logoComponentType.getDefaultTitle(), logoComponentType.getIconResourceId(), logoComponentType.getDisplayInFilter()));
        }

        return dataSourceEnabledModelFromAppXml;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Boolean.parseBoolean(qComponent.getExtraWithKey("startsLow"));
        // The flags must be read before the calls below: setupBlurredImage and the data source
        // constructors use mTransparencyIsOn, and building the model uses mShowsLogo.
        mShowsLogo = Boolean.parseBoolean(qComponent.getExtraWithKey("showLogo"));

        mTransparencyIsOn = Boolean.parseBoolean(qComponent.getExtraWithKey("useTransparentView"));
        setupBlurredImage();

        createListConfiguredDataSources(qComponent.getListItems());

        // Runs before populateDataSourceAggregator because, when there is no spinner, it forces
        // entries selected, and the aggregator copies those states.
        initializeFilter();

        populateDataSourceAggregator();

        // Restarts loader 0 with the callbacks created in startContentLoader, so the first page is
        // loaded only once the model and data sources exist.
        restartContentLoader();
    }

    /**
     * @return the number of enabled datasource models that will show in the filter
     */
    private int numberOfDataSourceModelsInFilterList() {
        // Counts filterable entries whether they are selected or not; initializeFilter uses this
        // count to decide whether to show the spinner.
        int count = 0;
        for (DataSourceUIModel modelItem : mDataSourceEnabledModel) {
            if (modelItem.getDisplayInFilter()) {
                count++;
            }
        }

        return count;
    }

    /**
     * @return the number of selected and enabled datasource models in filter list
     */
    private int numberOfSelectedAndDisplayedDataSourceModelsInFilterList() {
        // Only entries that are both shown in the filter and selected count, so hidden entries
        // such as the blank card never prevent the empty state.
        int count = 0;
        for (DataSourceUIModel modelItem : mDataSourceEnabledModel) {
            if (modelItem.getDisplayInFilter() && modelItem.isSelected()) {
                count++;
            }
        }

        return count;
    }

    /**
     * @return the model items displayed in the filter list
     */
    private ArrayList<DataSourceUIModel> getModelItemsForFilterList() {
        // The returned list is new, but it holds the same model objects, so changes made through
        // the filter reach mDataSourceEnabledModel.
        ArrayList<DataSourceUIModel> toReturn = new ArrayList<DataSourceUIModel>();
        for (DataSourceUIModel item : mDataSourceEnabledModel) {
            if (item.getDisplayInFilter()) {
                toReturn.add(item);
            }
        }

        return toReturn;
    }

    /**
     * Modifies the actionbar and adds a spinner if there is more than one option in activity feed
     */
    private void initializeFilter() {
        View customNav = null;

        // The spinner appears only when there are at least two filterable entries; otherwise a
        // plain title view is used.
        if (numberOfDataSourceModelsInFilterList() > 1) {
            customNav = LayoutInflater.from(mContext).inflate(R.layout.activity_feed_selection_menu, null);

            mSpinner = (MultiSpinner) customNav.findViewById(R.id.activityFeedSpinner);

            mSpinner.setMultiSpinnerUIModelArrayAdapter(new DataSourceMultiSelectArrayAdapter(mContext, R.layout.multi_select_row, getModelItemsForFilterList()));

            // On dismiss the dim overlay is removed. Only if the selection changed are the new
            // states pushed to the data sources, persisted, and the feed reloaded from the top.
            mSpinner.setDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mSpinner.dimBackground(false);
                    if (mSpinner.hasSelectionChanged()) {
                        populateDataSourceAggregator();
                        DataSourceUIModel.persistDataSourceEnabledState(mContext, mDataSourceEnabledModel);
                        refreshActivityFeed();
                    }

                }
            });
            // Gives the spinner the overlay view to dim while its popup is open.
            mSpinner.setDimView(mView.findViewById(R.id.dim_layout));

            mSpinner.setSpinnerLabel(getTitle());

        } else {
            // With zero or one filterable entry the user has no spinner, so those entries are
            // forced selected and a stored deselection cannot leave the feed empty.
            for (DataSourceUIModel modelItem : mDataSourceEnabledModel) {
                if (modelItem.getDisplayInFilter()) {
                    modelItem.setSelected(true);
                }
            }

            customNav = LayoutInflater.from(mContext).inflate(R.layout.action_bar_title, null);
            TextView actionBarTitle = (TextView) customNav.findViewById(R.id.actionBarTitle);
            actionBarTitle.setText(getTitle());
        }

        // The cast requires the host activity to be a QMActionBarFragmentActivity; any other host
        // throws ClassCastException here.
        QMActionBarFragmentActivity activity = (QMActionBarFragmentActivity) getActivity();
        final ActionBar ab = activity.getSupportActionBar();
        ab.setCustomView(customNav);
        ab.setDisplayShowCustomEnabled(true);
    }

    private String getTitle() {
        String title = qComponent.getTitle();
        // A null or empty configured title falls back to the literal "Activity Feed".
        if (TextUtils.isEmpty(title)) {
            title = "Activity Feed";
        }

        return title;
    }

    /**
     * Creates the datasources on first use, otherwise updates their enabled state from the UI model.
     */
    private void populateDataSourceAggregator() {


        // The first call builds every data source by reflection. Each ComponentType names its
        // class and says whether the constructor takes (Boolean, Context) or just (Boolean); the
        // transparency flag is passed as the Boolean.
        if (mDataSourceAggregator.isEmpty()) {
            //Initialize all datasources and add them to the aggregator
            for (DataSourceUIModel dataSourceItem : mDataSourceEnabledModel) {
                DataSourceFeedItemLink.ComponentType componentType = DataSourceFeedItemLink.ComponentType.valueOf(dataSourceItem.getName());

                Constructor<? extends DataSource> dataSourceConstructor = null;
                try {
                    if (componentType.getConstructorRequiresContext()) {
                        dataSourceConstructor = componentType.getDataSourceClass().getConstructor(Boolean.class, Context.class);
                    } else {
                        dataSourceConstructor = componentType.getDataSourceClass().getConstructor(Boolean.class);
                    }
                } catch (NoSuchMethodException e1) {
                    // A missing constructor is only logged, and that entry then gets no data
                    // source.
                    e1.printStackTrace();
                }

                if (dataSourceConstructor != null) {
                    try {
                        DataSource ds = null;
                        if (componentType.getConstructorRequiresContext()) {
                            ds = dataSourceConstructor.newInstance(new Boolean(mTransparencyIsOn), mContext);
                        } else {
                            ds = dataSourceConstructor.newInstance(new Boolean(mTransparencyIsOn));
                        }

                        ds.setEnabled(dataSourceItem.isSelected());
                        mDataSourceAggregator.addDataSource(ds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            //Update Datasources that have changed state
            for (DataSourceUIModel dataSourceItem : mDataSourceEnabledModel) {

                // Later calls create nothing; they only copy each entry's selected state onto its
                // existing data source.
                DataSourceFeedItemLink.ComponentType componentType = DataSourceFeedItemLink.ComponentType.valueOf(dataSourceItem.getName());

                DataSource qDataSource = mDataSourceAggregator.getDataSourceByComponentType(componentType);
                qDataSource.setEnabled(dataSourceItem.isSelected());
            }
        }

        // Switches between the empty-selection image and the list after every update, so the image
        // appears exactly when no displayed entry is selected.
        if (numberOfSelectedAndDisplayedDataSourceModelsInFilterList() == 0) {
            TextUtility.setViewVisibility(mActivityFeedNoFilterItemsSelected, View.VISIBLE);
            TextUtility.setViewVisibility(mPullRefreshListView, View.GONE);
        } else {
            TextUtility.setViewVisibility(mActivityFeedNoFilterItemsSelected, View.GONE);
            TextUtility.setViewVisibility(mPullRefreshListView, View.VISIBLE);
        }
    }

    private void setupBlurredImage() {
        if (mTransparencyIsOn) {
            // The blur source is the main background image in the artifacts folder. If that file
            // does not exist, the blurred view's visibility is left unchanged.
            String imagePath = QMSnapEvent.getArtifactsFolder() + "image_main_bg.png";
            File file = new File(imagePath);
            if (file.exists()) {
                boolean blurSuccess = true;
                try {
                    mBlurredBitmap = DrawableUtility.fastblur(BitmapFactory.decodeFile(imagePath), 20);
                } catch (OutOfMemoryError e) {
                    QL.with(this).d("Ran out of memory while blurring background image");
                    blurSuccess = false;
                }
                if (blurSuccess) {
                    Drawable blurredImage = new BitmapDrawable(mContext.getResources(), mBlurredBitmap);
                    mBlurredBackgroundImage.setImageDrawable(blurredImage);
                    BitmapDrawableUtility.darkenBackgroundImageColour(mBlurredBackgroundImage, 45);
                    // Starts fully transparent, so the blur only shows once the scroll listener
                    // raises the alpha.
                    setAlphaForImageView(mBlurredBackgroundImage, 0f);
                    TextUtility.setViewVisibility(mBlurredBackgroundImage, View.VISIBLE);
                } else {
                    TextUtility.setViewVisibility(mBlurredBackgroundImage, View.GONE);
                }
            }
        } else {
            TextUtility.setViewVisibility(mBlurredBackgroundImage, View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = super.onCreateView(inflater, container, savedInstanceState);

        // Zero divider height, so the list draws no divider lines between the cards.
        mListView.setDividerHeight(0);

        LayoutInflater inflaterFooter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflaterFooter.inflate(R.layout.card_loading_row, null, false);
        // The footer is added here, before onLoaderFinish sets the adapter, because older ListView
        // versions reject addFooterView once an adapter is set.
        mListView.addFooterView(mFooterView);

        mBackgroundImage = (ImageView) toReturn.findViewById(R.id.activityFeedBackgroundImage);
        // Uses the drawable named "image_main_bg" if available, otherwise the bundled default
        // background.
        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default);
        mBackgroundImage.setImageDrawable(mainImageBackgroundDrawable);
        mBlurredBackgroundImage = (ImageView) toReturn.findViewById(R.id.activityFeedBlurredBackgroundImage);

        mActivityFeedNoFilterItemsSelected = (ImageView) toReturn.findViewById(R.id.activityFeedEmptyImage);
        mActivityFeedNoFilterItemsSelected.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_activity_feed_default));

        // Attaches the pull-to-refresh listeners, which needs mPullRefreshListView to be assigned
        // already.
        bindContents();

        return toReturn;
    }

    @Override
    protected void startContentLoader() {
        // Only creates the callbacks once and does not start a load. The first load is started by
        // restartContentLoader in onActivityCreated.
        if (mLoaderCallbacks == null) {
            mLoaderCallbacks = getLoaderCallbacks();
        }
    }

    private void restartContentLoader() {
        // restartLoader discards any running loader with id 0 and starts a new one with these
        // callbacks.
        getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
    }

    @Override
    protected void setupBaseListFragment() {

        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.listView);
        mPullRefreshListView.setShowIndicator(false);
        TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);

        //use the PullToRefreshListView as the default fragment's listview
        mListView = mPullRefreshListView.getRefreshableView();

        mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
        mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);

        mListLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.listLoadingProgressBar);

        ILoadingLayout loadingLayout = mPullRefreshListView.getLoadingLayoutProxy();

        if (loadingLayout != null) {
            loadingLayout.setLastUpdatedLabelCallback(new LastUpdatedLabelCallback() {

                @Override
                public CharSequence getLastUpdatedLabel() {
                    // The label is built from the last load time in seconds, using the "MMM d"
                    // pattern.
                    return DateTimeExtensions.showDelayedTimeFromDateTimeForActivityFeed(mLastPullToRefreshDisplayTime, "MMM d");
                }
            });

            loadingLayout.setPullLabel(L.getString(L.LABEL_PULL_REFRESH, mContext.getResources().getString(R.string.pull_to_refresh_pull_label)));
            loadingLayout.setRefreshingLabel(L.getString(L.ALERT_LOADING_MESSAGE, mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label)));
            loadingLayout.setReleaseLabel(L.getString(L.LABEL_RELEASE_REFRESH, mContext.getResources().getString(R.string.pull_to_refresh_release_label)));
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_pull_down_refresh;
    }

    private OnScrollListener getOnScrollListenerForLoadingFeed() {
        return new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging starts when the last visible row is the final row, the list has grown
                // since the last trigger, and the previous load returned items. For example, with
                // 22 rows, first visible 15 and 7 visible, lastItem is 22, which exceeds the
                // stored 0, so 22 is recorded and the loader restarts; further scrolling at 22
                // rows does nothing.
                ListAdapter adapter = view.getAdapter();
                if (adapter != null && !adapter.isEmpty()) {

                    final int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount && totalItemCount > getLastItemLoadedInAdapter() && isMoreItemsToLoad()) {
                        setLastItemLoadedInAdapter(totalItemCount);
                        getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
                    }


                    // Below the second row the blur is fully opaque. Above that, alpha is how far
                    // the first card has scrolled up divided by the blank card height, capped at
                    // 1. For example, a top of -150 with a 600 px card gives 0.25.
                    if (mTransparencyIsOn && mBlurredBackgroundImage != null) {
                        float alpha_float;
                        if (firstVisibleItem > 1) {
                            alpha_float = 1f;
                        } else {
                            FeedItemAdapter feedItemAdapter = (FeedItemAdapter) mLoaderHelper.getAdapter();
                            View firstItem = feedItemAdapter.getFirstItemView();
                            if (firstItem != null) {
                                alpha_float = (-1 * firstItem.getTop()) / mBlankCardHeight_Pixels;
                                if (alpha_float > 1f) {
                                    alpha_float = 1f;
                                }
                            } else {
                                alpha_float = 0f;
                            }
                        }
                        setAlphaForImageView(mBlurredBackgroundImage, alpha_float);
                    }
                }
            }
        };
    }


    /**
     * Uses setAlpha(float) on API 11 and later. Older versions take an int from 0 to 255, so 0.25
     * becomes Math.round(63.75) = 64.
     */
    private static void setAlphaForImageView(ImageView imageView, float alpha_float) {
        //setAlpha(float) requires API 11, older versions take an int from 0 to 255
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageView.setAlpha(alpha_float);
        } else {
            int alpha_int = Math.round(alpha_float * 255);
            imageView.setAlpha(alpha_int);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, so each registration has a
        // matching removal.
        setupBroadcastReceiver();
        // Only redraws the rows that already exist; no new load is started.
        refresh();
    }

    @Override
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<FeedItem> getLoaderContents() {
        // Asks the aggregator for its current page. An empty page marks the end of paging. The
        // aggregator is advanced only later, in onLoaderFinish, through incrementItems.
        ArrayList<FeedItem> returnItems = mDataSourceAggregator.getCurrentItems();
        setMoreItemsToLoad((returnItems.size() > 0));
        return returnItems;

    }

    private void resizeFirstCardItemAfterListLoad() {
        //List needs to lay out first, then the first card can be resized
        mListView.post(new Runnable() {

            @Override
            public void run() {
                calculateAndSetSizingForFirstCardItem();
            }
        });
    }

    @Override
    protected void onLoaderFinish(ArrayList<FeedItem> data) {
        // Moves the aggregator past the delivered items before the list is updated.
        mDataSourceAggregator.incrementItems(data);

        // The first delivery creates the adapter and wires up the click and scroll listeners. A
        // normal paging delivery just notifies the adapter. A delivery during pull-to-refresh or a
        // broadcast reload takes the last branch.
        if (mAdapter == null) {
            setListAdapter(mLoaderHelper.getAdapter());
            mListView.setOnItemClickListener(getOnItemClickListener());
            mListView.setOnScrollListener(getOnScrollListenerForLoadingFeed());
            resizeFirstCardItemAfterListLoad();
            // From now on, needToShowLoadingLayout returns false, so later loads do not show the
            // full loading layout.
            setFirstTimeLoading(false);
        } else if (!mPullRefreshListView.isRefreshing() && !isReloadingfromBroadcastReceiver()) {
            mAdapter.notifyDataSetChanged();
        } else {

            // Shows the footer progress again after a reload, then re-measures the first card and
            // ends the refresh animation.
            TextUtility.setViewVisibility(mFooterView.findViewById(R.id.listLoadingProgressBarLayout), View.VISIBLE);

            resizeFirstCardItemAfterListLoad();

            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            setReloadingfromBroadcastReceiver(false);
        }

        setPullToRefreshLoadingLayoutLastRefreshTime();
        // Once a load has returned nothing, the footer spinner is hidden for good until the next
        // refresh.
        if (!isMoreItemsToLoad()) {
            TextUtility.setViewVisibility(mFooterView.findViewById(R.id.listLoadingProgressBarLayout), View.GONE);
        }

    }

    /**
     * Stretches the blank first card so that it and the next two cards fill the list height, and
     * only ever makes it taller. For example, a 1200 px list with rows of 200 and 250 gives 750,
     * which replaces 600 because it is larger.
     */
    private void calculateAndSetSizingForFirstCardItem() {
        FeedItemAdapter feedItemAdapter = (FeedItemAdapter) mLoaderHelper.getAdapter();
        if (feedItemAdapter != null) {

            View firstListItem = feedItemAdapter.getFirstItemView();
            View secondListItem = feedItemAdapter.getSecondItemView();
            View thirdListItem = feedItemAdapter.getThirdItemView();

            //Check if list has been loaded before resize
            if (firstListItem != null && secondListItem != null && thirdListItem != null) {
                // This view exists only when the first row is the blank card layout; otherwise no
                // resize happens.
                TextView blankCardItem = (TextView) firstListItem.findViewById(R.id.blank_card_item);

                if (blankCardItem != null) {
                    int heightInPixels = secondListItem.getHeight() + thirdListItem.getHeight();
                    float newCardHeight = mListView.getHeight() - heightInPixels;
                    if (newCardHeight > mBlankCardHeight_Pixels) {
                        mBlankCardHeight_Pixels = newCardHeight;

                        blankCardItem.setHeight(Math.round(mBlankCardHeight_Pixels));
                    }
                }
            }
        }
    }

    @Override
    protected QMArrayAdapter<FeedItem> createListAdapter(ArrayList<FeedItem> data) {
        int feedItemLayout;

        // Transparent mode uses a separate row layout so the background shows through.
        if (mTransparencyIsOn) {
            feedItemLayout = R.layout.cards_row_transparent;
        } else {
            feedItemLayout = R.layout.cards_row;
        }

        // The sizing helper reads mBlankCardHeight_Pixels each time it is called, so rows bound
        // after a resize get the new height.
        return new FeedItemAdapter(mContext, feedItemLayout, data, getBlankFeedItemSizingHelper());
    }

    @Override
    protected void bindListViewContents(int layout) {
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });

        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Fires each time the last row becomes visible, in addition to the scroll
                // listener's paging.
                ActivityUtility.showShortToastMessage(mContext, "End of List");
            }
        });
    }

    @Override
    protected OnItemClickListener getOnItemClickListener() {
        return new OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one row for the list header, so adapter index =
                // position - 1. Tapping the blank or arrow card at positions 1 or 2 smooth-scrolls
                // to position 3 on API 11 and later, and does nothing on older versions.
                if (position == 1 || position == 2) {
                    ComponentType itemType = ((FeedItem) mAdapter.getItem(position - 1)).getComponentType();
                    if (itemType.equals(ComponentType.BlankFeedItem) || itemType.equals(ComponentType.ArrowFeedItem)) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            mListView.smoothScrollToPositionFromTop(3, Math.round(mContext.getResources().getDimension(R.dimen.card_vertical_spacing)));
                        }
                        return;
                    }
                }
                if (position != 0) {
                    // Ignores the header at position 0 and the footer, whose position - 1 equals
                    // the adapter count.
                    if (position - 1 < mAdapter.getCount()) {
                        ((FeedItem) mAdapter.getItem(position - 1)).onItemClick(mContext);
                    }
                }
            }
        };
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected boolean needToShowLoadingLayout() {
        // The full loading layout is shown only until the first delivery reaches onLoaderFinish.
        return isFirstTimeLoading();
    }

    /**
     * Fully resets the feed: it cleans up the current items, empties the list, flags the reload
     * for onLoaderFinish, resets the data sources and the paging counters, and then loads again
     * from the top.
     */
    private void refreshActivityFeed() {
        cleanupItemsInAdapter();
        QMArrayAdapter<FeedItem> adapter = mLoaderHelper.getAdapter();
        if (adapter != null) {
            // Empties the adapter's backing list in place and redraws, so no old rows remain while
            // the reload runs.
            adapter.getList().clear();
            mAdapter.notifyDataSetChanged();
        }
        setReloadingfromBroadcastReceiver(true);
        mDataSourceAggregator.updateDataSources();
        setMoreItemsToLoad(true);
        setLastItemLoadedInAdapter(0);
        getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
    }

    private void setPullToRefreshLoadingLayoutLastRefreshTime() {
        // Converts milliseconds to seconds for the last-updated label.
        mLastPullToRefreshDisplayTime = System.currentTimeMillis() / 1000;
    }

    /**
     * While loading, hides the progressbar if items are already shown, otherwise shows the loading layout.
     */
    @Override
    protected void onHandlerLoaderLoading() {
        QMArrayAdapter<FeedItem> qAdapter = mLoaderHelper.getAdapter();
        if (qAdapter != null) {
            if (qAdapter.getCount() > 0) {
                setLoadingProgressBarVisible(false);
            } else {
                showLoadingLayout();
            }
        } else {
            showLoadingLayout();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // startService returns right away. The service's progress and result come back as the
            // broadcasts registered in setupBroadcastReceiver.
            mContext.startService(new Intent(mContext, DatabaseUpdateService.class));
            return null;
        }
    }

    private void setupBroadcastReceiver() {

        BroadcastReceiver bReceiver = getPullToRefreshBroadcastReceiver();
        IntentFilter databaseUpdateFilter = new IntentFilter();
        // All four database outcomes go to the same receiver, so success, failure and "no update
        // needed" each end with a feed refresh.
        databaseUpdateFilter.addAction("com.dralatix.quickstart.database.updateUnnecessary");
        databaseUpdateFilter.addAction("com.dralatix.quickstart.database.downloadFailed");
        databaseUpdateFilter.addAction("com.dralatix.quickstart.database.updateCompleted");
        databaseUpdateFilter.addAction("com.dralatix.quickstart.database.downloadCompleted");
        mContext.registerReceiver(bReceiver, databaseUpdateFilter);

        BroadcastReceiver progressBroadcastReceiver = getPullToRefreshProgressBroadcastReceiver();
        // Download progress arrives as an int extra stored under the same key as the action.
        IntentFilter filterProgress = new IntentFilter("com.dralatix.quickstart.database.downloadProgress");
        mContext.registerReceiver(progressBroadcastReceiver, filterProgress);

        BroadcastReceiver twitterBroadcastReceiver = getTwitterLoginLogoutBroadcastReceiver();
        IntentFilter filtertTwitter = new IntentFilter();
        filtertTwitter.addAction("com.dralatix.quickstart.twitter.login");
        filtertTwitter.addAction("com.dralatix.quickstart.twitter.logout");
        mContext.registerReceiver(twitterBroadcastReceiver, filtertTwitter);

    }

    private BroadcastReceiver getPullToRefreshBroadcastReceiver() {
        if (mPullToRefreshBroadcastReceiver == null) {
            mPullToRefreshBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // When a download completes, a non-cancelable progress dialog is shown in the
                    // child fragment manager, replacing any earlier one tagged "progress", while
                    // the database is swapped; the dialog is then dismissed.
                    if ("com.dralatix.quickstart.database.downloadCompleted".equals(intent.getAction())) {
                        final QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_APPLYING_UPDATES, getString(R.string.LABEL_APPLYING_UPDATES)));
                        progressDialog.setCancelable(false);

                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        Fragment prev = getChildFragmentManager().findFragmentByTag("progress");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        // Create and show the dialog.
                        progressDialog.show(ft, "progress");

                        Database.swapDatabase();
                        progressDialog.dismiss();

                    } else if ("com.dralatix.quickstart.database.updateCompleted".equals(intent.getAction())) {

                    } else if ("com.dralatix.quickstart.database.downloadFailed".equals(intent.getAction())) {

                    }

                    // Every database action ends here, which also resets the paging state and
                    // stops the pull-to-refresh animation when the reload finishes.
                    refreshActivityFeed();
                }
            };
        }

        return mPullToRefreshBroadcastReceiver;
    }

    private BroadcastReceiver getPullToRefreshProgressBroadcastReceiver() {
        if (mPullToRefreshProgressBroadcastReceiver == null) {

            mPullToRefreshProgressBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Bundle.getInt returns 0 when the key is absent.
                    int progress = intent.getExtras().getInt("com.dralatix.quickstart.database.downloadProgress");
                    setProgressBarStatus(progress);
                }
            };
        }

        return mPullToRefreshProgressBroadcastReceiver;
    }

    private BroadcastReceiver getTwitterLoginLogoutBroadcastReceiver() {
        if (mTwitterLoginLogoutBroadcastReceiver == null) {

            mTwitterLoginLogoutBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // A login or logout reloads the whole feed.
                    refreshActivityFeed();
                }
            };
        }

        return mTwitterLoginLogoutBroadcastReceiver;
    }

    private void tearDownBroadcastReceiver() {
        // The null checks cover the case where the receivers were never created; after the first
        // onStart all three exist.
        if (mPullToRefreshBroadcastReceiver != null) {
            mContext.unregisterReceiver(mPullToRefreshBroadcastReceiver);
        }
        if (mPullToRefreshProgressBroadcastReceiver != null) {
            mContext.unregisterReceiver(mPullToRefreshProgressBroadcastReceiver);
        }
        if (mTwitterLoginLogoutBroadcastReceiver != null) {
            mContext.unregisterReceiver(mTwitterLoginLogoutBroadcastReceiver);
        }
    }

    /**
     * Calls cleanupFeedItem on each row's item so they can release their resources before the list
     * is cleared or the fragment is destroyed.
     */
    private void cleanupItemsInAdapter() {
        if (mAdapter != null) {

            int numItems = mAdapter.getCount();

            for (int i = 0; i < numItems; i++) {
                FeedItem currentItem = (FeedItem) mAdapter.getItem(i);
                currentItem.cleanupFeedItem();
            }
        }
    }

    private void cleanupFeedItems() {
        // Cleans up the items first, then the data sources that produced them.
        cleanupItemsInAdapter();
        mDataSourceAggregator.cleanupDataSources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBlurredBitmap != null) {
            // After recycling, the image view gets a plain color drawable so it no longer
            // references the recycled bitmap.
            mBlurredBitmap.recycle();
            mBlurredBackgroundImage.setImageDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanupFeedItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receivers added in onStart, so broadcasts are not handled while the
        // fragment is stopped.
        tearDownBroadcastReceiver();
    }

    @Override
    protected void onHandlerLoaderComplete() {
        // Hides both the list-loading bar and the base class's loading indicator once a load
        // completes.
        TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
        setLoadingProgressBarVisible(false);
    }

    @Override
    public boolean setTitleInActionBar() {
        // Returns false because the title is shown by the custom action bar view that
        // initializeFilter sets.
        return false;
    }

    private FeedItemAdapter.BlankFeedItemSizingHelper getBlankFeedItemSizingHelper() {
        return new FeedItemAdapter.BlankFeedItemSizingHelper() {
            @Override
            public int getBlankFeedItemHeight() {
                // Rounds the current float height to whole pixels each time the adapter asks.
                return Math.round(mBlankCardHeight_Pixels);
            }
        };
    }
}
