/*
 * Fragment form of the generic item list. onCreate resolves its component from the component_index
 * argument, and onCreateView binds the rows using the layout from getRowLayout.
 * bindListViewContents loads the items, builds a GenericListRowArrayAdapter over them and sets the
 * click listener. A tap runs launchComponent, which either asks for login or starts the item's
 * configured class.
 */
package com.dralatix.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GenericListFragment extends QMListFragment {

	private QMArrayAdapter<QMListItem> mArrayAdapter;
	private ArrayList<QMListItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // The arguments must carry component_index. qComponent is set here, before onCreateView,
        // because bindListViewContents reads its items.
        int componentIndex = getArguments().getInt("component_index");
    	qComponent = QMComponent.getComponentWithIndex(componentIndex);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // The base class call comes first; the mView returned here comes from the base class, and
	    // bindListViewContents uses mListView.
	    super.onCreateView(inflater, container, savedInstanceState);
	    bindListViewContents(getRowLayout());
	    return mView;
	}

	@Override
	protected int getFragmentLayout() {
		// List screen layout handed to the base fragment.
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		// Row layout passed to the adapter; it must contain generic_image and generic_text.
		return R.layout.generic_row;
	}

	@Override
    protected void bindListViewContents(int layout) {
        // The items are read again from qComponent each time the view is created, so the adapter
        // and launchComponent use the same list.
        mItems = qComponent.getListItems();
        mArrayAdapter = new GenericListRowArrayAdapter(mContext, layout, mItems);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(getOnItemClickListener());
    }
	

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		        // The position maps straight into mItems, because the adapter holds that list and
		        // has no header rows.
		        launchComponent(position);
		    }
		};
	}
	
	@Override
	protected void styleViews() {
		//do nothing
	}
	
	private void launchComponent(int position) {
        // Same login gate, request code LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE and extra keys
        // as GenericListActivity.launchComponent.
        QMListItem item = mItems.get(position);
        if (item.isRequireLogin() && User.getUserLoggedIn() == false) {
            Bundle bundle = new Bundle();
            bundle.putInt("com.dralatix.genericListActivity.listItemIndex", position);
            this.launchDetailsActivityForResult(getActivity(), bundle,
                    "LoginDetails",
                    LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
        } else {
            try {
                Intent intent = new Intent(getActivity(), Class.forName(item
                        .getClassName()));
                Bundle bundle = new Bundle();
                // The component index comes from the component itself, not from the fragment's
                // arguments.
                bundle.putInt("component_index",
                        qComponent.getComponentIndex());
                bundle.putInt("list_item_index", position);
                bundle.putString("activity_title", item.getTitle());
                if (qComponent instanceof QMDetailComponent) {
                    bundle.putString("detail_key", qComponent.getType());
                }
                intent.putExtras(bundle);
                startActivity(intent);

            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded only shows a debug message.
                ActivityUtility.showDebugMessage(getActivity(),
                        "Class not found exception: ");
            }
        }
    }
	
	/**
	 * Adapter that fills each row in bindViews from qList, the list it was given. Every row
	 * reports header id 0 and no header view, so rows are not grouped.
	 */
	public class GenericListRowArrayAdapter extends QMArrayAdapter<QMListItem> implements StickyListHeadersAdapter{
        
        public GenericListRowArrayAdapter(Context context, int rowResourceId, ArrayList<QMListItem> objects) {
            super(context, rowResourceId, objects);
        }

        @Override
        protected void bindViews(View view, int position) {
            QMListItem item = (QMListItem) qList.get(position);
            ImageView iv = (ImageView)view.findViewById(R.id.generic_image);
            TextView tv = (TextView)view.findViewById(R.id.generic_text);
            Drawable d = DrawableUtility.getDrawable(getContext(), item.getIcon());
            try {
                // With no drawable for the item's icon, the image is hidden so the title fills the
                // row.
                if(d != null){
                    iv.setImageDrawable(d);
                    iv.setVisibility(View.VISIBLE);
                }else{
                    iv.setVisibility(View.GONE);
                }
                // Text and colour are set through TextUtility rather than directly on the
                // TextView.
                TextUtility.setText(tv, item.getTitle());
                TextUtility.setTextColor(tv, QMDefaultStyleSheet.getPrimaryColor());
            } catch (Resources.NotFoundException e) {
                // a missing resource leaves the row as it is
            }
        }
        
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return null;
        }
        
        @Override
        public long getHeaderId(int position) {
            return 0;
        }
        
    }

	/**
	 * Uses the same analytics view key as GenericListActivity.
	 */
	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
}
