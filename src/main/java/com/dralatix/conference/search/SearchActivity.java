/*
 * A base activity for search screens that builds the search box, result list, filter spinner and
 * empty-state view in a fixed order from onCreate. Subclasses supply the adapters, the click
 * listener and the filter items. Each keystroke goes through the text watcher into the current
 * cursor adapter's filter. The adapter is given mHandler, whose messages 0 and 1 switch between
 * the result list and the empty view. Choosing a spinner item changes the search type and can swap
 * the adapter, then re-runs the search with the current text. Scrolling the list hides the
 * keyboard.
 */
package com.dralatix.conference.search;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.conference.search.adapter.QMSearchFilterItemSpinnerAdapter;
import com.dralatix.conference.view.abs.IcsAdapterView;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public abstract class SearchActivity extends QMListActivity {
	protected EditText mSearchEditText;
	private AdapterView.OnItemClickListener clickListener;
	/**
	 * The adapter the default text watcher and the spinner filter through; subclasses set it in
	 * setupAdapters, and the spinner may replace it.
	 */
	protected QMCursorAdapter mCurrentAdapter;
	protected TextWatcher mSearchBoxTextWatcher;
	protected QMSearchFilterSpinnerView mSpinner;
	protected ProgressBar loadingProgressBar;
	
	/**
	 * Current search type, set by subclasses in bindContents and replaced by the selected filter
	 * item's search type.
	 */
	protected int mCurrentState;
	protected int mCurrentUniversalSearchState;

	protected boolean isCalledForReturn = false;
	protected Handler mHandler;
	protected View mSearchResultEmptyView;
	/**
	 * Filled by subclasses in setupActionItems; an empty list hides the spinner.
	 */
	protected ArrayList<QMSearchFilterItem> mListOfFilterItems = new ArrayList<QMSearchFilterItem>();
	

	private boolean justCreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: bindContents registers the watcher before setupAdapters creates
		// adapters, and setupActionItems fills mListOfFilterItems before setupFilterSpinner builds
		// the spinner from it.
		setContentView(R.layout.search);
		setupActivity();
		bindContents();
		setupAdapters();
		setupActionItems();
		setupFilterSpinner();
		styleViews();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		justCreated = true;
		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
		mSearchResultEmptyView = findViewById(R.id.emptyDetailsView);
		mSpinner = (QMSearchFilterSpinnerView) findViewById(R.id.scopeSpinner);
		mListView.setOnScrollListener(getHideKeyboardOnScrollListener());
		loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
	}
	
	@Override
	protected void styleViews(){
		// Honeycomb and later use the stylesheet header color. Older versions use black text with a
		// dark gray hint.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			TextUtility.setTextColor(mSearchEditText, QMDefaultStyleSheet.getHeaderTitleColor());
			mSearchEditText.setHintTextColor(QMDefaultStyleSheet.getHeaderTitleColor());
		}else{
			TextUtility.setTextColor(mSearchEditText, Color.BLACK);
			mSearchEditText.setHintTextColor(Color.DKGRAY);
		}
	}

	public abstract void setupActionItems();
	protected abstract void setupAdapters();


	@Override
	protected void bindContents() {
		clickListener = getItemClickListener();
		mListView.setOnItemClickListener(clickListener);

		mListView.clearFocus();

		mSearchEditText.requestFocus();
		// Keeps the keyboard open on entry so the user can type at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mSearchBoxTextWatcher = getSearchListTextWatcher();
		mSearchEditText.addTextChangedListener(mSearchBoxTextWatcher);
		
		// Created here, on the UI thread, so the visibility changes in handleMessage run on the
		// thread that owns the views.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0 shows the result list, 1 shows the empty view
				switch(msg.what)
				{
					case 0:
						SearchActivity.this.mListView.setVisibility(View.VISIBLE);
						SearchActivity.this.mSearchResultEmptyView.setVisibility(View.GONE);
					break;
					case 1:
						SearchActivity.this.mListView.setVisibility(View.GONE);
						SearchActivity.this.mSearchResultEmptyView.setVisibility(View.VISIBLE);
						// The no-results label is localized, falling back to the searchResult
						// string resource.
						SearchActivity.this.setListHeaderMessage(View.VISIBLE, null, 
								L.getString(L.LABEL_SEARCH_NO_RESULTS, SearchActivity.this.getString(R.string.searchResult)));
					break;
					default:
					break;
				}
			}
		};
		setHandler(mHandler);
	}

	protected AbsListView.OnScrollListener getHideKeyboardOnScrollListener(){
		return new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard on every scroll-state change, including the return to idle.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		};
	}

	@Override
	public void onBackPressed() {
		finishSearchView();
	}

	public void finishSearchView(){
		finish();
		// Zero animation resources make the search screen close without a transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * Left empty so opening search from the search screen itself does nothing.
	 */
	@Override
	protected void launchSearchView(){}

	protected TextWatcher getSearchListTextWatcher(){
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// Empty text closes the current cursor and runs no filter; non-empty text
					// filters and attaches the current adapter to the list if it is not already
					// attached.
					if(s.length()==0)
					{
						if(SearchActivity.this.mCurrentAdapter.getCursor()!=null)
						{
							SearchActivity.this.mCurrentAdapter.getCursor().close();
						}
						
						SearchActivity.this.mCurrentAdapter.setHandler(mHandler);
					}else{
						SearchActivity.this.mCurrentAdapter.setHandler(mHandler);
						SearchActivity.this.mCurrentAdapter.getFilter().filter(s);
						if(SearchActivity.this.mListView.getAdapter()!=SearchActivity.this.mCurrentAdapter)
							SearchActivity.this.mListView.setAdapter(mCurrentAdapter);
					}
				}catch(NumberFormatException nfe){
				}
			}
		};
	}
	


	protected void setListAdapter(ListAdapter adapter, String headerMessage){
		// With zero rows a header message titled "Search" is shown instead of the list; the
		// adapter is attached in both cases.
		if(adapter.getCount() == 0){
			setListHeaderMessage(-1, "Search", headerMessage);
		} else {
			showListView();
		}
		mListView.setAdapter(adapter);
	}

	@Override
	protected void bindListViewContents(int layout) {}

	private void setupFilterSpinner() {
		QMSearchFilterItemSpinnerAdapter qSpinnerAdapater = new QMSearchFilterItemSpinnerAdapter(this, 0, mListOfFilterItems);
		mSpinner.setAdapter(qSpinnerAdapater);

		IcsAdapterView.OnItemSelectedListener mItemSelectedListener = new IcsAdapterView.OnItemSelectedListener() {
			public void onItemSelected(IcsAdapterView<?> parent, View view, int pos, long id) {
					// The spinner position indexes straight into mListOfFilterItems, so spinner
					// order must match list order.
					QMSearchFilterItem qFilterItem = mListOfFilterItems.get(pos);
					mCurrentState = qFilterItem.getSearchType();
					// The search type goes to the adapter that is current before any swap below.
					mCurrentAdapter.setSearchType(mCurrentState);
					mCurrentUniversalSearchState = qFilterItem.getUniversalSearchType();
					mSearchEditText.setHint(qFilterItem.getSearchHint());

					String currentString = mSearchEditText.getText().toString();//will cause a filter event
 					// Clearing and restoring the text fires the watcher twice, first with ""
 					// (closing the cursor), then with the original text, which re-filters under
 					// the new search type.
 					mSearchEditText.setText("");
 					mSearchEditText.setText(currentString);
					
					// Only filter items that carry their own adapter switch adapters, and the same
					// empty/non-empty handling is then repeated for the new adapter.
					if(qFilterItem.getAdapter() != null){
						mCurrentAdapter = qFilterItem.getAdapter();
						String searchText = SearchActivity.this.mSearchEditText.getText().toString();
						try{
							if(searchText.length()==0)
							{
								if(SearchActivity.this.mCurrentAdapter.getCursor()!=null)
								{
									SearchActivity.this.mCurrentAdapter.getCursor().close();
								}
								
								SearchActivity.this.mCurrentAdapter.setHandler(mHandler);
							}else{
								SearchActivity.this.mCurrentAdapter.setHandler(mHandler);
								SearchActivity.this.mCurrentAdapter.getFilter().filter(searchText);
								if(SearchActivity.this.mListView.getAdapter()!=SearchActivity.this.mCurrentAdapter)
								{
									SearchActivity.this.mListView.setAdapter(mCurrentAdapter);
									if(SearchActivity.this.mCurrentAdapter.getCursor()!=null)
									{
										Message message = new Message();
										// If the new adapter already holds a cursor, its row count
										// picks the view: 3 rows send 0 and show the list, while 0
										// rows send 1 and show the empty view.
										message.what = SearchActivity.this.mCurrentAdapter.getCursor().getCount() > 0 ? 0 : 1;
										SearchActivity.this.mHandler.sendMessage(message);
									}
								}
							}
						}catch(NumberFormatException nfe){
							//Blank catch statement, NumberFormatExceptions are ignored
						}
					}
			}
			
			public void onNothingSelected(IcsAdapterView<?> parent) {}
		};

		mSpinner.setOnItemSelectedListener(mItemSelectedListener);
		
		// Screens that add no filter items get no spinner.
		if(mListOfFilterItems == null || mListOfFilterItems.isEmpty()){
			TextUtility.setViewVisibility(mSpinner, View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * Posts to the UI thread so filter code on other threads can call it; true hides both the list
	 * and the empty view, false only hides the bar and leaves the other views to the caller.
	 */
	public void setLoadingProgressBarVisibility(final boolean flag){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(flag){
					loadingProgressBar.setVisibility(View.VISIBLE);
					SearchActivity.this.mListView.setVisibility(View.GONE);
					SearchActivity.this.mSearchResultEmptyView.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
