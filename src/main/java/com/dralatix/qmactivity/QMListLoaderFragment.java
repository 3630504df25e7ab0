package com.dralatix.qmactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.BaseAdapter;

import com.dralatix.generic.loader.ActiveRecordObjectLoader;
import com.dralatix.generic.loader.LoaderAdapterHelper;
import com.dralatix.generic.loader.QMCustomLoaderQuery;
import com.dralatix.utility.TextUtility;

/**
 * List fragment whose rows are loaded off the main thread. getLoaderContents runs on the loader's
 * thread; the first result builds the adapter through createListAdapter, later results go into
 * that adapter through the loader helper, and onLoaderFinish then binds the list.
 *
 * @param <A> the list adapter type
 * @param <D> the loaded data type (a Cursor or an ArrayList)
 */
public abstract class QMListLoaderFragment<A extends BaseAdapter, D> extends QMListFragment implements QMCustomLoaderQuery<D> {

	private static final int LOADER_ID = 0;

	protected LoaderAdapterHelper<A, D> mLoaderHelper;
	protected LoaderManager.LoaderCallbacks<D> mLoaderCallbacks;
	private Handler mLoaderHandler;

	/**
	 * The helper that holds the adapter and feeds it the loaded data.
	 */
	protected abstract LoaderAdapterHelper<A, D> getLoaderHelper();

	/**
	 * Builds the adapter for the first loaded result.
	 */
	protected abstract A createListAdapter(D data);

	/**
	 * Called on the main thread once the adapter holds the loaded data.
	 */
	protected abstract void onLoaderFinish(D data);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so subclasses can fill the adapter before the view exists.
		mLoaderHelper = getLoaderHelper();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startContentLoader();
	}

	protected void startContentLoader() {
		if (mLoaderCallbacks == null) {
			mLoaderCallbacks = getLoaderCallbacks();
		}
		getLoaderManager().initLoader(LOADER_ID, null, mLoaderCallbacks);
	}

	/**
	 * The rows come from the loader, so binding the list loads its contents again.
	 */
	@Override
	protected void bindListViewContents(int layout) {
		if (mLoaderCallbacks != null) {
			getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
		}
	}

	protected LoaderManager.LoaderCallbacks<D> getLoaderCallbacks() {
		return new LoaderManager.LoaderCallbacks<D>() {

			@Override
			public Loader<D> onCreateLoader(int id, Bundle args) {
				return new ActiveRecordObjectLoader<D>(mContext, QMListLoaderFragment.this, mLoaderHelper, getLoaderHandler());
			}

			@Override
			public void onLoadFinished(Loader<D> loader, D data) {
				if (mLoaderHelper.getAdapter() == null) {
					mLoaderHelper.setAdapter(createListAdapter(data));
				} else {
					mLoaderHelper.onLoadFinished(data);
				}
				onLoaderFinish(data);
			}

			@Override
			public void onLoaderReset(Loader<D> loader) {
				mLoaderHelper.onLoaderReset();
			}
		};
	}

	/**
	 * Receives the loader's status messages on the main thread.
	 */
	private Handler getLoaderHandler() {
		if (mLoaderHandler == null) {
			mLoaderHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ActiveRecordObjectLoader.LOADER_STATUS_LOADING:
						onHandlerLoaderLoading();
						break;
					case ActiveRecordObjectLoader.LOADER_STATUS_COMPLETE:
						onHandlerLoaderComplete();
						break;
					default:
						super.handleMessage(msg);
						break;
					}
				}
			};
		}
		return mLoaderHandler;
	}

	/**
	 * A load has started: the loading layout shows (where needToShowLoadingLayout allows it) and the
	 * activity's spinner turns on.
	 */
	protected void onHandlerLoaderLoading() {
		showLoadingLayout();
		setLoadingProgressBarVisible(true);
	}

	/**
	 * A load has ended or was cancelled.
	 */
	protected void onHandlerLoaderComplete() {
		TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
		setLoadingProgressBarVisible(false);
	}
}
