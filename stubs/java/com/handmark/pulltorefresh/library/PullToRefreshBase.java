/*
 * Stands in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a
 * wrapper around a scrolling view. Pulling down from the top shows a header with the pull label,
 * then the release label once pulled far enough; releasing there shows the refreshing label and
 * calls the OnRefreshListener until onRefreshComplete(). The header's second line is the text of
 * the LastUpdatedLabelCallback.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the view that createRefreshableView builds under a header that stays hidden until a
 * downward drag starts at the top. onInterceptTouchEvent claims such a drag, and onTouchEvent
 * moves the state through setState, which the header mirrors. The library scrolls the header and
 * content with the finger and can pull from either end, but this stub pulls only from the top. It
 * only shows or hides the header and moves nothing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    private static final float RELEASE_DISTANCE_DP = 64;

    private final T mRefreshableView;
    private final LoadingLayout mLoadingLayout;
    private final int mTouchSlop;
    private final float mReleaseDistance;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mShowIndicator = true;
    private boolean mIsBeingDragged;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RELEASE_DISTANCE_DP,
                context.getResources().getDisplayMetrics());
        mLoadingLayout = new LoadingLayout(context);
        mLoadingLayout.setVisibility(GONE);
        addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the wrapped view is scrolled to its top, so a pull can start.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    /**
     * Only kept: no indicator arrows are drawn.
     */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Hides the header at once, whereas the library scrolls it back out of view with an animation.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                mIsBeingDragged = true;
            }
            break;
        default:
            mIsBeingDragged = false;
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = event.getY();
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (mIsBeingDragged || (event.getY() - mInitialY > mTouchSlop && isReadyForPull())) {
                mIsBeingDragged = true;
                // Half the finger's travel, as the content follows the pull with resistance.
                float pulled = (event.getY() - mInitialY) / 2f;
                // This stub switches to the release label at a fixed 64 dp of halved travel, not
                // at the header's own height as the library does.
                setState(pulled >= mReleaseDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                if (mState == State.RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    private void setState(State state) {
        mState = state;
        mLoadingLayout.show(state);
    }

    /**
     * The header: a label for the current state and the last-updated line.
     */
    private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView mLabel;
        private final TextView mSubLabel;
        private CharSequence mPullLabel = "Pull to refresh";
        private CharSequence mReleaseLabel = "Release to refresh";
        private CharSequence mRefreshingLabel = "Loading...";
        private LastUpdatedLabelCallback mLastUpdatedLabelCallback;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            mLabel = new TextView(context);
            mSubLabel = new TextView(context);
            addView(mLabel);
            addView(mSubLabel);
        }

        void show(State state) {
            switch (state) {
            case PULL_TO_REFRESH:
                mLabel.setText(mPullLabel);
                break;
            case RELEASE_TO_REFRESH:
                mLabel.setText(mReleaseLabel);
                break;
            case REFRESHING:
                mLabel.setText(mRefreshingLabel);
                break;
            default:
                setVisibility(GONE);
                return;
            }
            CharSequence lastUpdated = mLastUpdatedLabelCallback == null ? null
                    : mLastUpdatedLabelCallback.getLastUpdatedLabel();
            mSubLabel.setText(lastUpdated);
            mSubLabel.setVisibility(lastUpdated == null || lastUpdated.length() == 0 ? GONE : VISIBLE);
            setVisibility(VISIBLE);
        }

        @Override
        public void setLastUpdatedLabelCallback(LastUpdatedLabelCallback callback) {
            mLastUpdatedLabelCallback = callback;
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }
    }
}
