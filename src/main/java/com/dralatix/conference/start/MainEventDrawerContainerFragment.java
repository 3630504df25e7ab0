/*
 * Fills one side drawer of the home screen from the QMHomeScreenContainer configured for a
 * position, which is passed in through newInstance. Its view has optional top and bottom banner
 * images and a content area. Each banner is either a named image file or a Banner Ads component.
 * The content area holds MainEventComponentListingFragment, the fragment mapped to the container's
 * component, or a login warning when that component needs login. Banner rotation follows the
 * drawer: drawer events from the event bus, onStart, onStop and finished downloads start or stop
 * it, based on isDrawerClosed and mIsStarted.
 */
package com.dralatix.conference.start;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Constructor;
import java.util.Map;

public class MainEventDrawerContainerFragment extends QMFragment {

    private View mContainerRootView;
    private QMHomeScreenContainer mContainer;
    private ImageView mTopImageView;
    private ImageView mBottomImageView;
    /**
     * Defaults to left and keeps that value if the argument cannot be parsed in onCreate.
     */
    private QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE mPositionType = QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left;

    /**
     * Non-null only when the matching config names a Banner Ads component; restartBannerAds and
     * pauseBannerAds skip null ads.
     */
    private RotatingBannerAds mTopBannerAd;
    private RotatingBannerAds mBottomBannerAd;

    private DownloadReceiverHelper mDownloadReceiverHelper;
    /**
     * Starts true, so the first onStart does not restart rotation until a drawer-open event
     * arrives. Only onDrawerStatusChanged updates it.
     */
    private boolean isDrawerClosed = true;
    /**
     * True between onStart and onStop. onDownloadFinished checks it so it does not restart ads
     * while the fragment is stopped.
     */
    private boolean mIsStarted = false;

    /**
     * The position travels as its enum name in the arguments bundle, and onCreate reads it back
     * from getArguments with valueOf.
     */
    public static MainEventDrawerContainerFragment newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE positionType) {
        MainEventDrawerContainerFragment frag = new MainEventDrawerContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE, positionType.name());
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String positionType = getArguments().getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
        try {
            // valueOf throws on a null or unknown name; the error is logged and mPositionType
            // stays at its default.
            mPositionType = QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(positionType);
        } catch (Exception e) {
            QL.with(this).e("Could not parse Position Type: " + positionType, e);
        }

        // mContainer may be null, and then onCreateView skips styling and binding and places no
        // content.
        mContainer = QMHomeScreenContainer.getHomeScreenContainersByPositionType(mPositionType);

        mDownloadReceiverHelper = new DownloadReceiverHelper(mContext);
        // Registered here and released in onDestroy, so download callbacks span the whole fragment
        // lifetime, not just start to stop.
        mDownloadReceiverHelper.registerWithDatabaseDownloadReceiver(getOnDownloadStatusChangedListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //we need this to prevent click events from falling through
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setupFragment(mView);
        // styleViews and bindContents both dereference mContainer, so they run only when a
        // container was found.
        if (mContainer != null) {
            styleViews();
            bindContents();
        }


        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mTopImageView = (ImageView) view.findViewById(R.id.topBannerIV);
        mBottomImageView = (ImageView) view.findViewById(R.id.bottomBannerIV);
        mContainerRootView = view.findViewById(R.id.layout);
    }

    @Override
    protected void styleViews() {

        // Only a components listing gets the navigation background color; other containers keep
        // the layout's own background.
        if (mContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.componentsListing)) {
            mContainerRootView.setBackgroundColor(QMDefaultStyleSheet.getNavigationBackgroundColor());
        }
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        Map<String, String> topConfig = mContainer.getTopConfig();
        Map<String, String> bottomConfig = mContainer.getBottomConfig();

        // A missing top or bottom config leaves that image view untouched, while the content area
        // is always bound.
        if (topConfig != null) {
            bindTopImage(topConfig);
        }

        if (bottomConfig != null) {
            bindBottomImage(bottomConfig);
        }

        bindContentArea();
    }

    /**
     * Will set the top image if resource file exist or if component is valid option
     */
    private void bindTopImage(Map<String, String> configValues) {

        if (QMHomeScreenContainer.isConfigForImage(configValues)) {

            String imageFileName = QMHomeScreenContainer.getConfigRefValue(configValues);

            Drawable drawable = DrawableUtility.getDrawable(mContext, imageFileName);

            // An image that DrawableUtility cannot load hides the top view; a loaded one is shown.
            if (drawable == null) {
                TextUtility.setViewVisibility(mTopImageView, View.GONE);
            } else {
                TextUtility.setViewVisibility(mTopImageView, View.VISIBLE);
                mTopImageView.setImageDrawable(drawable);
            }

        } else if (QMHomeScreenContainer.isConfigForComponent(configValues)) {

            String componentId = QMHomeScreenContainer.getConfigRefValue(configValues);

            QMComponent component = QMComponent.getComponentById(componentId);
            // Only a component named exactly Banner Ads fills the view, with RotatingBannerAds
            // driving it. An unknown id or any other component hides the view.
            if (component == null) {
                TextUtility.setViewVisibility(mTopImageView, View.GONE);
            } else if (component.getName().equals("Banner Ads")) {
                //this will bind the click functionality with rotating ads component
                mTopBannerAd = new RotatingBannerAds(mContext, mTopImageView, getBannerAdCallback());
            } else {
                TextUtility.setViewVisibility(mTopImageView, View.GONE);
            }
        }
    }


    /**
     * Will set the bottom image if resource file exist or if component is valid option
     */
    private void bindBottomImage(Map<String, String> configValues) {

        if (QMHomeScreenContainer.isConfigForImage(configValues)) {

            String imageFileName = QMHomeScreenContainer.getConfigRefValue(configValues);

            Drawable drawable = DrawableUtility.getDrawable(mContext, imageFileName);

            if (drawable == null) {
                TextUtility.setViewVisibility(mBottomImageView, View.GONE);
            } else {

                TextUtility.setViewVisibility(mBottomImageView, View.VISIBLE);
                mBottomImageView.setImageDrawable(drawable);
            }

        } else if (QMHomeScreenContainer.isConfigForComponent(configValues)) {

            String componentId = QMHomeScreenContainer.getConfigRefValue(configValues);

            QMComponent component = QMComponent.getComponentById(componentId);
            if (component == null) {
                TextUtility.setViewVisibility(mBottomImageView, View.GONE);
            } else if (component.getName().equals("Banner Ads")) {
                //this will bind the click functionality with rotating ads component
                mBottomBannerAd = new RotatingBannerAds(mContext, mBottomImageView, getBannerAdCallback());
                // startRotate then stopRotate on every non-null ad leaves stopRotate as the last
                // call, for the top ad as well. Rotation resumes through restartBannerAds from
                // onStart, onDrawerStatusChanged or onDownloadFinished once the drawer is open.
                restartBannerAds();
                pauseBannerAds();

            } else {
                TextUtility.setViewVisibility(mBottomImageView, View.GONE);
            }
        }
    }

    /**
     * If the container is a componentListing type, then we use a listview to select components.
     * Otherwise we attempt to load the target component fragment
     */
    private void bindContentArea() {
        if (mContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.componentsListing)) {

            // Child fragments follow this fragment's lifecycle, and replace swaps out whatever
            // R.id.content held before.
            MainEventComponentListingFragment componentListingFrag = new MainEventComponentListingFragment();

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, componentListingFrag).commit();

        } else if (mContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)) {

            QMComponent containerComponent = mContainer.getQMComponent();

            if (containerComponent != null) {

                QMComponentKeys.COMP_FRAG_MAP compFragMapping = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(containerComponent);

                // A missing mapping, or one with tabs, places nothing in the content area.
                if (compFragMapping != null && !compFragMapping.hasTabs()) {

                    // A component that needs login gets the warning fragment in place of its own
                    // fragment.
                    if (QMComponent.isLoginRequired(containerComponent.getName())) {
                        showLoginWarningForComponent(containerComponent);
                    } else {

                        Bundle bundle = containerComponent.getComponentArgumentAndExtrasBundle();

                        try {
                            // The mapped class needs a public no-argument constructor. If
                            // getConstructor or newInstance fails, or the instance is not a
                            // QMFragment, the catch prints the trace and shows a toast naming the
                            // class.
                            Constructor fragmentDefaultConstructor = compFragMapping.getFragmentClass().getConstructor();
                            QMFragment fragment = (QMFragment) fragmentDefaultConstructor.newInstance();
                            fragment.setArguments(bundle);

                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                    .replace(R.id.content, fragment).commit();

                        } catch (Exception e) {
                           e.printStackTrace();
                            ActivityUtility.showSmartToastMessage(mContext, "Could not instantiate and load " + compFragMapping.getFragmentClass());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.drawer_container;
    }

    private void showLoginWarningForComponent(QMComponent comp) {


        LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
        // The container's own position name, not mPositionType, is added to the bundle that
        // frag.getArguments returns.
        Bundle bundle = frag.getArguments();
        bundle.putString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE, mContainer.getContainerPosition().name());

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, frag).commit();

    }

    /**
     * Both banners get a callback like this. It supplies HomeView as the click analytics event
     * name, reports a Banner Ads analytics event with the banner id on each change, and handles
     * clicks no further.
     */
    private RotatingBannerAds.BannerAdCallback getBannerAdCallback() {
        return new RotatingBannerAds.BannerAdCallback() {

            @Override
            public String getOnBannerAdClickAnalyticsEvent() {
                return "HomeView";
            }

            @Override
            public void onBannerAdChange(String bannerId) {
                reportAnalyticsWithName("Banner Ads", "details:primary", bannerId, "HomeView");
            }

            @Override
            public void onBannerAdClick(String bannerId, String url, String bannerTitle) {
                //do nothing
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        // Rotation resumes on start only if the last drawer event reported the drawer open.
        if(!isDrawerClosed) {
            restartBannerAds();
        }
        // Bus registration spans onStart to onStop, so drawer events sent while stopped are missed
        // and isDrawerClosed keeps its older value.
        QPOttoBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        // Rotation stops whenever the fragment stops, whatever the drawer state.
        pauseBannerAds();
        QPOttoBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onDrawerStatusChanged(MainDrawerStatusEvent event) {

        // Stored so that onStart and onDownloadFinished can tell whether the drawer is open when
        // they run.
        isDrawerClosed = event.isDrawerClosed;

        if(event.isDrawerClosed) {
            pauseBannerAds();
        } else {
            restartBannerAds();
        }

    }

    private void restartBannerAds() {
        if(mTopBannerAd != null) {
            mTopBannerAd.startRotate();
        }
        if(mBottomBannerAd != null) {
            mBottomBannerAd.startRotate();
        }
    }
    private void pauseBannerAds() {
        if(mTopBannerAd != null) {
            mTopBannerAd.stopRotate();
        }
        if(mBottomBannerAd != null) {
            mBottomBannerAd.stopRotate();
        }
    }

    private DownloadReceiverHelper.OnDownloadStatusChangedListener getOnDownloadStatusChangedListener() {
        return new DownloadReceiverHelper.OnDownloadStatusChangedListener() {
            @Override
            public void onDownloadProgressChange(Intent intent, int percentage) {
            }

            @Override
            public void onDownloadFinished(Intent intent) {
                // A finished download restarts rotation only when the drawer is open and the fragment is started.
                if(!isDrawerClosed && mIsStarted) {
                    restartBannerAds();
                }
            }

            @Override
            public void onDownloadFailed(Intent intent, String error) {

            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onDownloadNoUpdate() {

            }

        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receivers registered with the helper in onCreate.
        if(mDownloadReceiverHelper != null) {
            mDownloadReceiverHelper.unregisterReceivers();
        }
    }
}
