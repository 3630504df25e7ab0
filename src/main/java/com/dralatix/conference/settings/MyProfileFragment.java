/*
 * Shows and edits the signed-in attendee's profile. It builds one row per field configured on the
 * "Attendees" component and adds language, login/logout and developer-key controls, then sends
 * edits through a JSON-RPC settings call. Every bindContents pass, from onCreateView, each onStart
 * and a successful login, rebuilds the Attendee from the user's id and recreates field view
 * holders by reflection. A photo goes from gallery or camera to a crop screen; the returned path
 * waits in mPathToPhotoToUpload until onStart uploads it. Progress and alert dialogs share fixed
 * tags in the child fragment manager, so they are dismissed by tag lookup.
 */
package com.dralatix.conference.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.settings.profileViewHolders.MyProfileItemViewHolder;
import com.dralatix.conference.settings.profileViewHolders.MyProfilePhotoActionListener;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.developer.QMDeveloperTools;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMListItem;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.componentUtility.AttendeeComponentUtility;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SettingsModule;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements four listener interfaces so that dialogs and profile rows can call back into this
 * fragment: edit-text dialogs, alert dialogs, photo actions from the photo row, and photo-source
 * choice.
 */
public class MyProfileFragment extends QMFragment implements QMEditTextDialogFragment.EditTextDialogFragmentListener, QMAlertDialogFragment.AlertDialogFragmentListener, MyProfilePhotoActionListener, PhotoChooseSourceDialogFragment.PhotoChooseListener {

	private final static String TAG = MyProfileFragment.class.getName();
	
	/**
	 * DIALOG_FIELD_BIO is matched in onEditTextDialogComplete, and DIALOG_ALERT_SAVE_ERROR is the
	 * id and target request code of the alert shown when a save fails.
	 */
	public static final int DIALOG_FIELD_BIO = 66;
	public static final int DIALOG_ALERT_SAVE_ERROR = 67;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each value
	 * must stay distinct.
	 */
	private static final int INTENT_LOGIN = 56;
    private static final int INTENT_PHOTO_CROP = 57;
    private static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 122;
	private static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;
	
	/**
	 * Ordered left/right taps on the developer buttons. It is cleared after a launched match or
	 * once it grows past 50 entries, so it cannot grow without bound.
	 */
	private ArrayList<QMDeveloperTools.DEV_EASTER_KEYS> mDevEasterKeyLog = new ArrayList<QMDeveloperTools.DEV_EASTER_KEYS>();

	/**
	 * Keyed by list item name, which is the option key. Only holders whose rows passed the
	 * visibility checks go in here, and handleSaveAction reads values only from these holders.
	 */
	private Map<String, MyProfileItemViewHolder> mProfileEditViewMap = new HashMap<String, MyProfileItemViewHolder>();
	
	/**
	 * Generated rows are appended to mProfileDetailsInfoView in configuration order; the privacy
	 * list only decides whether the privacy section header is shown.
	 */
	private ArrayList<View> mProfileDetailInfoEditViews = new ArrayList<View>();
	private ArrayList<View> mProfileDetailPrivacyViews = new ArrayList<View>();
	
	private ImageView mProfileBackgroundView;
	private View mProfilePhotoView;
	private ScrollView mProfileContentView;
	private View mProfileInfoView;
	private View mProfilePrivacyView;
	private View mProfileLanguageView;
	private View mProfileLoginView;
	private ViewGroup mProfileDetailsInfoView;
	private View mProfilePrivacySettingsSectionHeader;
	private View mProfileLanguageSectionHeader;
	
	private TextView mProfileFullNameTV;

	private View mChangeLanguageView;
	private TextView mChangeLanguageLabelTV;
	private TextView mChangeLanguageTV;

	private Button mButtonLogout;
	private Button mButtonDevEasterLeft;
	private Button mButtonDevEasterRight;
	
	/**
	 * Set by the dirty text watcher and cleared after a successful server save; read through
	 * isDirty().
	 */
	private boolean isDirty = false;
	
	/**
	 * Replaced on each logged-in bind, and the previous instance is invalidated first; it is also
	 * invalidated in onDestroy.
	 */
	private Attendee mAttendee;
	private QMComponent mAttendeeComponent;
	
	private TextWatcher mDirtyTextWatcher;

	/**
	 * Output location given to the camera. The capture result handler reads the image location
	 * from this field, not from the result intent.
	 */
	private Uri mProfilePhotoChooseUriTemp;
	
	/**
	 * Cropped-image path waiting for upload; onStart consumes it and sets it back to null.
	 */
	private String mPathToPhotoToUpload;
	
	public static final MyProfileFragment newInstance(Bundle args) {
		MyProfileFragment frag = new MyProfileFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up once. Null means no attendee component is configured, which also hides the
		// save menu item.
		mAttendeeComponent = QMComponent.getComponentByName("Attendees");
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is used right after this call, so the superclass call must come first.
		super.onCreateView(inflater, container, savedInstanceState);
		// Order matters: setupFragment looks up the views that styleViews and bindContents then
		// use.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mProfileBackgroundView = (ImageView) view.findViewById(R.id.myProfileBackgroundView);
		mProfileContentView = (ScrollView) view.findViewById(R.id.myProfileContentScrollView);
		mProfileInfoView = view.findViewById(R.id.myProfileInfoView);
		mProfilePrivacyView = view.findViewById(R.id.myProfilePrivacySettingsView);
		mProfileLanguageView = view.findViewById(R.id.myProfileLanguageSettingsView);
		mProfileLoginView = view.findViewById(R.id.myProfileLanguageSettingsView);
		mProfileDetailsInfoView = (ViewGroup) view.findViewById(R.id.myProfileDetailsInfoView);
		mProfilePrivacySettingsSectionHeader = view.findViewById(R.id.myProfilePrivacySettingsSH);
		mProfileLanguageSectionHeader = view.findViewById(R.id.myProfileLanguageSettingsSH);
		
		mProfileFullNameTV = (TextView) view.findViewById(R.id.attendeeFullNameTV);
		mChangeLanguageView = view.findViewById(R.id.myProfileChangeLanguageView);
		mChangeLanguageLabelTV = (TextView) view.findViewById(R.id.myProfileChangeLanguageLabelTV);
		mChangeLanguageTV = (TextView) view.findViewById(R.id.myProfileChangeLanguageTV);

		mButtonLogout = (Button) view.findViewById(R.id.myProfileLogoutButton);

		mButtonDevEasterLeft = (Button) view.findViewById(R.id.settingsDevButtonLeft);
		mButtonDevEasterRight = (Button) view.findViewById(R.id.settingsDevButtonRight);
	}

	@Override
	protected void styleViews() {
        mProfileContentView.setFadingEdgeLength(0);

		Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(mContext, "image_main_bg", R.drawable.bg_views_default);
		mProfileBackgroundView.setImageDrawable(mainImageBackgroundDrawable);

		TextUtility.setTextStyle(mChangeLanguageLabelTV, QMDefaultStyleSheet.getOptionsTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mChangeLanguageTV, QMDefaultStyleSheet.getOptionsTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		
		// Each section header uses the localized label, with the uppercased string resource passed
		// as the fallback text.
		TextUtility.setLocalizedSectionHeaderView(mProfilePrivacySettingsSectionHeader, L.LABEL_PRIVACY_SETTINGS, getString(R.string.LABEL_PRIVACY_SETTINGS).toUpperCase(), Color.BLACK, QMDefaultStyleSheet.getDefaultSectionHeaderTextSize(), QMDefaultStyleSheet.getSansSerifLightTypeface().getStyle());
		TextUtility.setLocalizedSectionHeaderView(mProfileLanguageSectionHeader, L.LABEL_APPLICATION_SETTINGS, getString(R.string.LABEL_APPLICATION_SETTINGS).toUpperCase(), Color.BLACK, QMDefaultStyleSheet.getDefaultSectionHeaderTextSize(), QMDefaultStyleSheet.getSansSerifLightTypeface().getStyle());
		
		// bindContents runs on every onStart and after login. The holder map, generated row list
		// and container are cleared first; otherwise rows would pile up on each rebuild.
		if (User.getUserLoggedIn()) {
			mProfileEditViewMap.clear();
			mProfileDetailInfoEditViews.clear();
	        mProfileDetailsInfoView.removeAllViews();
			TextUtility.setViewVisibility(View.VISIBLE, mProfileInfoView, mProfilePrivacyView, mProfileLanguageView, mProfileLoginView);
			// The previous Attendee is invalidated before a new one is built from the logged-in
			// user's attendee id.
			if (mAttendee != null) {
				mAttendee.invalidate();
			}
			mAttendee = new Attendee(User.getUserAttendeeId());
			TextUtility.setViewVisibility(mProfileFullNameTV, View.GONE);
			bindMyProfileEditFields();
		} else {
			// Logged out: the profile info and privacy sections are hidden.
			if (mAttendeeComponent == null) {
				TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
			} else {
				TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
			}
		}
		
		TextUtility.setText(mChangeLanguageLabelTV, L.getString(L.LABEL_LANGUAGE, getString(R.string.LABEL_LANGUAGE)));
		TextUtility.setText(mChangeLanguageTV, MySnapEvent.getSelectedLocaleName());
		mChangeLanguageView.setOnClickListener(getChangeLanguageOnClickListener());
		// The language row and its section appear only when locales are enabled for the app.
		if (QMSnapApp.isLocaleEnabled()) {
			TextUtility.setViewVisibility(mChangeLanguageView, View.VISIBLE);
			TextUtility.setViewVisibility(mProfileLanguageView, View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mChangeLanguageView, View.GONE);
			TextUtility.setViewVisibility(mProfileLanguageView, View.GONE);
		}
		
		// The button is hidden only when the app has no login and nobody is signed in. Otherwise
		// it reads Logout or Login, and the click handler checks login state again at click time
		// rather than trusting the label.
		if (!QMComponent.hasLogin() && !User.getUserLoggedIn()) {
			TextUtility.setViewVisibility(mButtonLogout, View.GONE);
		} else {
			if (User.getUserLoggedIn()) {
				TextUtility.setText(mButtonLogout, L.getString(mContext, L.BUTTON_LOGOUT, R.string.BUTTON_LOGOUT));
			} else {
				TextUtility.setText(mButtonLogout, L.getString(mContext, L.BUTTON_LOGIN, R.string.BUTTON_LOGIN));
			}
			mButtonLogout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!User.getUserLoggedIn()) {
						handleLoginAction();
					} else {
						handleLogoutAction();
					}
				}
			});
			TextUtility.setViewVisibility(mProfileLoginView, View.VISIBLE);
			TextUtility.setViewVisibility(mButtonLogout, View.VISIBLE);
		}

		// setOnClickListener replaces any earlier listener, so rebinding on each bind does not
		// stack handlers.
		bindDevEasterButtons();
	}
	
	/**
	 * Sets the first name, reads it back as the start of a builder, then appends a space and the
	 * bold last name. The whole text is made white at 1.3 times size. Example: "Ana" and "Lee"
	 * give "Ana Lee", with bold on characters 4 to 7.
	 */
	private void bindAttendeeName() {
		String firstName = mAttendee.getString("firstName");
		TextUtility.setTextColor(mProfileFullNameTV, Color.WHITE);
		TextUtility.setText(mProfileFullNameTV, firstName);
		
		String lastName = mAttendee.getString("lastName");
		CharSequence currentSequence = mProfileFullNameTV.getText();
		SpannableString lastNameSequence = new SpannableString(lastName);
		lastNameSequence.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);
		SpannableStringBuilder builder = new SpannableStringBuilder(currentSequence);
		builder.append(" ");
		builder.append(lastNameSequence);
		builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, builder.length(), 0);
		builder.setSpan(new RelativeSizeSpan(1.3f), 0, builder.length(), 0);
		TextUtility.setText(mProfileFullNameTV, builder);
	}

	private void bindDevEasterButtons() {
		mButtonDevEasterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDevEasterKeyLog.add(QMDeveloperTools.DEV_EASTER_KEYS.left);
				checkDevEasterCombination();
			}
		});
		mButtonDevEasterRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDevEasterKeyLog.add(QMDeveloperTools.DEV_EASTER_KEYS.right);
				checkDevEasterCombination();
			}
		});
	}
	
	/**
	 * The whole tap log is scanned after each tap. A successful launch clears it so the same
	 * sequence cannot fire again on the next tap.
	 */
	private void checkDevEasterCombination() {
		boolean launched = QMDeveloperTools.scanAndLaunchDevEasterAction(mContext, mDevEasterKeyLog);
		if (launched) {
			mDevEasterKeyLog.clear();
		}
		if (mDevEasterKeyLog.size() > 50) {
			mDevEasterKeyLog.clear();
		}
	}
	
	/**
	 * For each configured list item, the "isVisible" and "isEditable" extras default to true when
	 * absent. Holders come from getMyProfileViewByOptionKey, and items with no holder are skipped.
	 */
	private void bindMyProfileEditFields() {
		QMComponent attendeeComp = QMComponent.getComponentByName("Attendees");
		if (attendeeComp == null) {
			TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
		} else {
			if (attendeeComp.getListItems().isEmpty()) {
				TextUtility.setViewVisibility(View.GONE, mProfileInfoView, mProfilePrivacyView);
			} else {
				for (QMListItem listItem : attendeeComp.getListItems()) {
					boolean isVisible = true;
					if (listItem.getExtras().containsKey("isVisible")) {
						isVisible = TextUtility.parseString(listItem.getExtras().get("isVisible"), true);
					}
					boolean isEditable = true;
					if (listItem.getExtras().containsKey("isEditable")) {
						isEditable = TextUtility.parseString(listItem.getExtras().get("isEditable"), true);
					}
					
					// A null holder means the option key has no enum mapping or the holder class
					// could not be built.
					MyProfileItemViewHolder viewHolder = getMyProfileViewByOptionKey(listItem.getName(), listItem.getTitle(), isVisible);
					if (viewHolder != null) {
						// The view is created even for hidden items so it can be set to GONE
						// below.
						View fieldView = viewHolder.createView(mView, getLayoutInflater(getArguments()));
						if (isVisible) {
							// A row is shown if it is editable, or read-only but holding data.
							// Example: isEditable "false" with no data means the view is not made
							// visible here and is not put in the map. bindContents and
							// setEnabled(false) are still called on it.
							if (isEditable || (!isEditable && viewHolder.containsData())) {
								TextUtility.setViewVisibility(fieldView, View.VISIBLE);
								mProfileEditViewMap.put(listItem.getName(), viewHolder);
								if (viewHolder.isGeneratedView()) {
									mProfileDetailInfoEditViews.add(fieldView);
								}
								if (viewHolder.isPrivacyView()) {
									mProfileDetailPrivacyViews.add(fieldView);
								}
							}
							viewHolder.bindContents();
							viewHolder.setEnabled(isEditable);
						} else {
							TextUtility.setViewVisibility(fieldView, View.GONE);
						}
					}					
				}
				
				// Generated rows are added in order, and only the last one has its separator
				// hidden. Example: with 3 rows, i = 2 gives i + 1 == 3, so the third row loses its
				// separator.
				for (int i = 0; i < mProfileDetailInfoEditViews.size(); ++i) {
					View currView = mProfileDetailInfoEditViews.get(i);
					if ((i + 1) == mProfileDetailInfoEditViews.size()) {
						MyProfileItemViewHolder.hideSeparator(currView);
					}
					mProfileDetailsInfoView.addView(currView);
				}
				// The privacy header appears only when at least one visible row reported itself as
				// a privacy view.
				if (mProfileDetailPrivacyViews.isEmpty()) {
					TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.GONE);
				} else {
					TextUtility.setViewVisibility(mProfilePrivacySettingsSectionHeader, View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The option key is mapped to an enum value, and its holder class is built by reflection with
	 * a (Fragment, Attendee, String, String) constructor. That constructor receives this fragment,
	 * mAttendee, the title and the key. Any exception, including a missing constructor or one that
	 * throws, is logged and yields null.
	 */
	private MyProfileItemViewHolder getMyProfileViewByOptionKey(String optionKey, String title, boolean isVisible) {
		MyProfileItemViewHolder viewHolder = null;
		Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP viewHolderEnum = getOptionKeyMapValue(optionKey);
		if (viewHolderEnum == null) {
			QL.tag(TAG).w("No mapping found for my profile key " + optionKey);
			viewHolder = null;
		} else {
			Class myProfileViewHolderClass = viewHolderEnum.getMyProfileViewHolderClass();
			try {
				Constructor con = myProfileViewHolderClass.getConstructor(Fragment.class, Attendee.class, String.class, String.class);
				viewHolder = (MyProfileItemViewHolder) con.newInstance(this, mAttendee, title, optionKey);
			} catch (Exception e) {
				QL.tag(TAG).e(myProfileViewHolderClass.getSimpleName() + " does not have the default constructor", e);
				viewHolder = null;
			}
		}
		return viewHolder;
	}

	/**
	 * Enum valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
	 * NullPointerException for null; both are swallowed here, so this method returns null instead.
	 */
	private Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP getOptionKeyMapValue(String optionKey) {
		Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP optionMapValue = null;
		try {
			optionMapValue = Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.valueOf(optionKey);
		} catch (Exception e) {
		}
		return optionMapValue;
	}
	
	/**
	 * Lazily creates one shared watcher; any text change through it marks the fragment dirty.
	 */
	private TextWatcher getIsDirtyEditTextTextWatcher() {
    	if (mDirtyTextWatcher == null) {
    		mDirtyTextWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					MyProfileFragment.this.isDirty = true;
				}
			};
    	}
    	return mDirtyTextWatcher;
    }
	
	/**
	 * Opens the "AvailableLanguages" details screen with an empty argument bundle.
	 */
	private View.OnClickListener getChangeLanguageOnClickListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle argsBundle = new Bundle();
				launchDetailsActivity(argsBundle, "AvailableLanguages");
			}
		};
		return clickListener;
	}
	
	/**
	 * Launches "LoginDetails" for result; a RESULT_OK with INTENT_LOGIN then rebinds the screen as
	 * logged in.
	 */
	private void handleLoginAction() {
		if (!User.getUserLoggedIn()) {
			launchDetailsActivityForResult(mContext, null, "LoginDetails", INTENT_LOGIN);
		} 
	}
	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled here; every other result code is passed to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_LOGIN) {
                bindContents();
            } else if (requestCode == INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE) {
            	Uri photoUri = intent.getData();
            	Bundle argsBundle = new Bundle();
            	String uriString = photoUri.toString();
            	argsBundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, uriString);
            	launchDetailsActivityForResult(mContext, argsBundle, "PhotoCropDetails", INTENT_PHOTO_CROP);
            } else if (requestCode == INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            	Bundle argsBundle = new Bundle();
            	argsBundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, mProfilePhotoChooseUriTemp.toString());
            	argsBundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
            	launchDetailsActivityForResult(mContext, argsBundle, "PhotoCropDetails", INTENT_PHOTO_CROP);
            } else if (requestCode == INTENT_PHOTO_CROP) {
            	// The crop screen returns the final image path in its extras under
            	// PHOTO_IMAGE_PATH.
            	Bundle b = intent.getExtras();
            	String uri = b.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
            	// Uploaded in onStart
            	mPathToPhotoToUpload = uri;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public void onResume() { 
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A pending photo path is uploaded once and then cleared, so later starts do not upload it
        // again.
        if (!TextUtils.isEmpty(mPathToPhotoToUpload)) {
        	updateAttendeePhoto(mPathToPhotoToUpload);
        	mPathToPhotoToUpload = null;
        }
        bindContents();
    }
    
    /**
     * Does nothing when offline. Otherwise it decodes the path to a bitmap and its bytes. Null
     * bytes give a warning log and an error toast. Otherwise it shows a cancelable progress dialog
     * and starts PhotoUploadAsyncTask with the user's authentication token as an argument; the
     * listener dismisses the dialog.
     */
    private void updateAttendeePhoto(String path) {
		if (ActivityUtility.isOnlineForAction(mContext)) {
			Bitmap imageBitmap = BitmapDrawableUtility.getBitmapFromPath(mContext, path);
			byte[] bitmapBytes = BitmapDrawableUtility.getBitmapBytes(imageBitmap);
			if (bitmapBytes == null) {
				QL.tag(TAG).w("Could not update My Profile photo with image from " + path);
				ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
			} else {
				QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO, getString(R.string.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO)));
				progressDialog.setCancelable(true);
				progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);

				Map<String, String> uploadArgs = new HashMap<String, String>();
				uploadArgs.put("authenticationToken", User.getUserAuthenticationToken());
							
				String uploadUrl = AttendeeComponentUtility.getPhotoUploadRCPUrl();
				PhotoUploadAsyncTask task = new PhotoUploadAsyncTask(mContext, getPhotoUploadListener(), bitmapBytes, uploadUrl, uploadArgs);
				task.execute(new String[0]);
			}
		}
    }
    
    private void setMyProfilePhoto(String imagePathUrl) {
    	// Updates the photo row only if it was registered as visible; a null path is what
    	// removeAttendeePhoto passes to clear it.
    	MyProfileItemViewHolder photoViewHolder = mProfileEditViewMap.get(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.photo.name());
    	if (photoViewHolder != null) {
    		photoViewHolder.setValue(imagePathUrl);
    	}
	}
    
    private PhotoUploadAsyncTask.PhotoUploadListener getPhotoUploadListener() {
    	// onPhotoNewUrlRetrieved writes the same URL into all three image sizes and saves the
    	// attendee locally. onPhotoUploadComplete then shows mediumImageUrl, which holds the new
    	// URL only if that call ran first.
    	PhotoUploadAsyncTask.PhotoUploadListener photoUploadListener = new PhotoUploadAsyncTask.PhotoUploadListener() {
			
			@Override
			public void onPhotoUploadComplete(boolean isSuccess) {
				MyProfileFragment.this.dismissProgressDialog();
				if (isSuccess) {
					setMyProfilePhoto(mAttendee.getString("mediumImageUrl"));
				} else {
					ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
				}
			}

			@Override
			public void onPhotoNewUrlRetrieved(String newUrl) {
				if (mAttendee != null) {
					mAttendee.setValue("smallImageUrl", newUrl);
					mAttendee.setValue("mediumImageUrl", newUrl);
					mAttendee.setValue("largeImageUrl", newUrl);
					try {
						mAttendee.save();
					} catch (Exception e) {
						QL.tag(TAG).w("Could not save updated Image url - " + newUrl, e);
					}
				}
			}
		};
    	return photoUploadListener;
    }
    
	/**
	 * Signs the user out and reports a logon analytics event. It then returns to ApplicationStart
	 * with a show-login bundle and FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it.
	 */
	private void handleLogoutAction() {
		User.logout(mContext);
		QMAnalyticsHelper.reportAnalytics(mContext, "Logon", "success:secondary", "");
		launchDetailsActivity(ApplicationStart.getShowLoginIntentBundle(-1), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.my_profile_fragment;
	}

	/**
	 * Needs a network connection. Configured items are checked in order. The first holder with a
	 * non-empty validation message shows a toast, takes focus and stops the save before any
	 * request is made. Values from earlier items are already copied into mAttendee by then.
	 */
	private void handleSaveAction() {
		if (ActivityUtility.isOnlineForAction(mContext)) {
			Map<String, String> myProfileInfo = new HashMap<String, String>();
			QMComponent myProfileComp = QMComponent.getComponentByName("Attendees");
			if (myProfileComp == null) {
				ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
			} else {
				for (QMListItem listItem : myProfileComp.getListItems()) {
					MyProfileItemViewHolder viewHolder = mProfileEditViewMap.get(listItem.getName());
					if (viewHolder != null) {
						String validationMessage = viewHolder.isValueValid();
						if (!TextUtils.isEmpty(validationMessage)) {
							ActivityUtility.showShortToastMessage(mContext, validationMessage);
							viewHolder.getView().requestFocus();
							return;
						}
						// Self-managed holders are skipped. A value is sent and set on mAttendee
						// only when its list item name maps to an attendee key; unmapped names are
						// ignored.
						if (!viewHolder.isValueSelfManaged()) {
							String attendeeKey = Attendee.ATTENDEE_PROFILE_COMPONENT_KEY_MAP.get(listItem.getName());
							if (attendeeKey != null) {
								myProfileInfo.put(attendeeKey, viewHolder.getValue());
								mAttendee.setValue(attendeeKey, viewHolder.getValue());
							}
						}
					}
				}
				// The progress dialog shares the fixed tag that dismissProgressDialog later looks
				// up.
				QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_SAVING, getString(R.string.ALERT_SAVING)));
				progressDialog.setCancelable(true);
				progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
				saveSettings(myProfileInfo);
			}
		}
	}
	
	/**
	 * On success the attendee is saved locally and isDirty is cleared, then UI work is posted to
	 * dismiss the dialog and refresh. On failure, an "errorMessage" in info overrides the
	 * errorMessage argument. An empty message shows nothing; otherwise a Retry/Cancel alert
	 * targets this fragment.
	 */
	private void saveSettings(final Map<String, String> myProfileInfo) {
		WebServiceCallback callback = new WebServiceCallbackAdapter() {
			
			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> objects, Bundle info) {
				try {
					mAttendee.save();
					MyProfileFragment.this.isDirty = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dialog dismissal and refresh are posted through runOnUiThread, unlike the
				// attendee save above.
				runOnUiThread(new Runnable() { public void run() {
					MyProfileFragment.this.dismissProgressDialog();
					refresh();
				}});
			}
			
			@Override
			public void webServiceFail(final String errorMessage, final Bundle info) {
				runOnUiThread(new Runnable() { public void run() {
					MyProfileFragment.this.dismissProgressDialog();
					String aErrMsg = errorMessage;
					if (info != null && info.containsKey("errorMessage")) {
						aErrMsg = info.getString("errorMessage");
					}
					final String errMsg = aErrMsg;
					if (!TextUtils.isEmpty(errMsg)) {
						QMAlertDialogFragment alertDialog = QMAlertDialogFragment.newInstsance(DIALOG_ALERT_SAVE_ERROR, null, null, errMsg, L.getString(L.BUTTON_RETRY, getString(R.string.BUTTON_RETRY)), L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
						alertDialog.setTargetFragment(MyProfileFragment.this, DIALOG_ALERT_SAVE_ERROR);
						alertDialog.show(MyProfileFragment.this.getChildFragmentManager(), QMAlertDialogFragment.TAG);
					}
				}});
			}
		};
		WebService webService = new JSONRPCWebService(callback);
		SettingsModule.saveMyProfile(webService, myProfileInfo);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_my_profile, menu);
    	// The save item's visibility is set at inflate time, from the same rule
    	// getMenuItemIsVisible applies.
    	updateOptionsMenuTitle(menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(getMenuItemIsVisible(saveMenuItem.getItemId()));
        }
    }

	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
        boolean isVisible = true;
        switch (itemId) {
            case (R.id.save):
            	// Save is offered only to a logged-in user when the attendee component exists.
            	isVisible = User.getUserLoggedIn() && mAttendeeComponent != null;
                break;
            default:
            	isVisible = super.getMenuItemIsVisible(itemId);
                break;
        }
        return isVisible;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save is consumed and returns true; every other item goes to the superclass.
        boolean doSuperCall = false;
        switch (item.getItemId()) {
        	case R.id.save : {
        		handleSaveAction();
        		break;
        	}
        	default : 
        		doSuperCall = true;
        		break;
        }
        boolean handled = false;
        if (doSuperCall) {
        	handled = super.onOptionsItemSelected(item);
        } else {
        	handled = true;
        }
        return handled;
    }
    
    /**
     * Finds the progress dialog by its shared tag and removes it through a child fragment
     * transaction; nothing happens when none is showing.
     */
    private void dismissProgressDialog() {
		Fragment frag = getChildFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
        if (frag != null) {
        	getChildFragmentManager().beginTransaction().remove(frag).commit();
        }
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (mAttendee != null) {
    		mAttendee.invalidate();
    	}
    }

	@Override
	public void onEditTextDialogComplete(int fieldId, String editTextValue) {
		// The bio result goes into the bio holder, so this relies on the bio row having been
		// registered in mProfileEditViewMap.
		switch (fieldId) {
		case DIALOG_FIELD_BIO:
			MyProfileItemViewHolder bioViewHolder = mProfileEditViewMap.get(Attendee.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.bio.name());
			bioViewHolder.setValue(editTextValue);
			break;
		default:
			break;
		}
	}
	
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Retry runs the whole save again, including re-validation and re-collecting every row's
	 * value, then removes the alert.
	 */
	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle args) {
		handleSaveAction();
		Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
        if (frag != null) {
        	getChildFragmentManager().beginTransaction().remove(frag).commit();
        }
	}

	/**
	 * Cancel only removes the alert; the edited values stay in the rows and in mAttendee.
	 */
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle args) {
		Fragment frag = getChildFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
        if (frag != null) {
        	getChildFragmentManager().beginTransaction().remove(frag).commit();
        }
	}
	
	@Override
	public void removeProfilePhoto() {
	}
	
	@Override
	public void requestUpdatePhoto() {
		// This fragment is set as the dialog's target so the dialog can reach its
		// PhotoChooseListener methods.
		PhotoChooseSourceDialogFragment dialogFrag = PhotoChooseSourceDialogFragment.newInstance();
		dialogFrag.setTargetFragment(this, 5);
		dialogFrag.show(getChildFragmentManager(), PhotoChooseSourceDialogFragment.TAG);
	}
	
	@Override
	public void onPhotoChosen(String path, boolean isFromCamera) {
		Bundle b = new Bundle();
		b.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
		b.putBoolean(QMBundleKeys.PHOTO_CAMERA, isFromCamera);
	}

	/**
	 * Shows a cancelable progress dialog and asks the server to remove the photo. Success clears
	 * the photo row by passing null, and failure toasts the most specific non-empty message.
	 */
	@Override
	public void removeAttendeePhoto() {
		QMProgressDialogFragment progressDialog = QMProgressDialogFragment.newInstance(L.getString(L.ALERT_REMOVING_PHOTO, getString(R.string.ALERT_REMOVING_PHOTO)));
		progressDialog.setCancelable(true);
		progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
		
		WebServiceCallback wsCallback = new WebServiceCallbackAdapter() {
			
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> objects, Bundle info) {
				runOnUiThread(new Runnable() { public void run() {
					MyProfileFragment.this.dismissProgressDialog();
					setMyProfilePhoto(null);
				}});
			}
			
			@Override
			public void webServiceFail(final String errorMessage, final Bundle info) {
				runOnUiThread(new Runnable() { public void run() {
					MyProfileFragment.this.dismissProgressDialog();
					String aErrMsg = errorMessage;
					if (info != null && info.containsKey("errorMessage")) {
						aErrMsg = info.getString("errorMessage");
					}
					final String errMsg = aErrMsg;
					if (!TextUtils.isEmpty(errMsg)) {
						ActivityUtility.showSmartToastMessage(mContext, errMsg);
					}
				}});
			}
		};
		WebService ws = new JSONRPCWebService(wsCallback);
    	SettingsModule.removeMyProfilePhoto(ws);
	}
	
	@Override
	public void requestPhotoFromGallery() {
		// ACTION_PICK on external image media, limited to image MIME types; the result arrives
		// under INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE.
		Intent intent = new Intent(Intent.ACTION_PICK, 
    			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	intent.setType("image/*");
        startActivityForResult(intent, INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
	}
	
	@Override
	public void requestPhotoCapture(Uri photoUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A new temporary output URI is created and kept in a field, so the capture result handler
		// can pass the same location to the crop screen.
		mProfilePhotoChooseUriTemp = BitmapDrawableUtility.getTempImageOuputFileUri(mContext);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mProfilePhotoChooseUriTemp);
		startActivityForResult(intent, INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

}
