/*
 * Shows one document's title and HTML description and manages its download with two buttons.
 * setButtonNames rebuilds their labels and click handlers from two inputs: whether a matching file
 * exists in the app folder on external storage, and whether a download is running. Downloads run
 * through a BackgroundDownloadNotificationCenter; one passed to newInstance is reused by
 * updateStatus while it is still running. The host activity must implement
 * DownloadNotificationListener, and handleObserverMessage routes its finish, start and cancel
 * message codes to the setDownload*Buttons methods. onCreateView runs setup, styling, binding and
 * updateStatus in that order, because each later step uses the views found by setupFragment.
 */
package com.dralatix.conference.document.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDownloadNotificationCenter;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.SearchFile;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FilenameFilter;

public class DocumentDetailsFragment extends QMFragment{

    /**
     * Holds the full document when built by newInstance; after the system recreates the fragment,
     * onCreate rebuilds it from the "ID" argument alone.
     */
    private Document mDocument = null;
    private TextView mTitleTextView = null;
    private TextView mDescriptionTextView = null;
    private WebView mSummaryBodyWebView = null;
    private Button mDownladButton = null;
    private Button mCancelButton = null;

    private ProgressBar mDownloadProgress = null;
    /**
     * Set as a side effect of isDocumentExists to the first matching file in the folder.
     * deleteDocument acts on whatever this last held, so callers run isDocumentExists first.
     */
    private File documentFile = null;
    private BackgroundDownloadNotificationCenter downloader;
    private static final String FOLDER_NAME = "/DralaTix/";
    /**
     * True while a download is in progress. It selects the cancel-only button state in
     * setButtonNames when no file exists yet.
     */
    private boolean downloading = false;
    private BackgroundDownloadNotificationCenter.DownloadNotificationListener mDownloadNotificationLister;
    
    /**
     * Notification tag used when dismissing the download notification. For example, a document id
     * of 42 gives "DocumentDetails42".
     */
    private String DOCUMENT_TAG = "";
    
    private ObservableSubject mObserverable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The observable cast is optional: a failure only prints the stack trace and leaves
        // mObserverable null.
        try {
            mObserverable = ((ObservableSubject) activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener cast is required, because updateStatus hands the listener to a running
        // downloader. A host that lacks it fails at attach time with a message naming the
        // activity.
        try{
            mDownloadNotificationLister = (BackgroundDownloadNotificationCenter.DownloadNotificationListener)activity;
        }catch(Exception e){
            throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity)+" must implemenet "+BackgroundDownloadNotificationCenter.DownloadNotificationListener.class.getSimpleName());
        }
    }

    @Override
    protected boolean handleObserverMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case DocumentDetailsFragmentActivity.FINISH_DOWNLOAD:{
                setDownloadFinishButtons();
                break;
            }
            case DocumentDetailsFragmentActivity.START_DOWNLOAD:{
                setDownloadStartButtons();
                break;
            }
            case DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD: {
                setDownloadCancelButtons();
                break;
            }
            default:handled = super.handleObserverMessage(msg);break;
        }

        return handled;
    }

    /**
     * The document's _id is also kept in the arguments under "ID", so onCreate can reload the
     * document when the system recreates this fragment without going through here.
     */
    public static DocumentDetailsFragment newInstance(Activity context, Document document, BackgroundDownloadNotificationCenter downloader){
        DocumentDetailsFragment df = new DocumentDetailsFragment();
        // mContext is assigned here, before attach, so downloadDocument and the toasts can use it
        // as soon as the view is built.
        df.mContext = context;
        df.mDocument = document;
        df.downloader = downloader;
        Bundle bundle = new Bundle();
        bundle.putLong("ID", document.getId());
        df.setArguments(bundle);
        return df;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // A null mDocument means the fragment was recreated without newInstance, so the document
        // is rebuilt from the saved id.
        if(mDocument == null){
            mDocument = new Document(getArguments().getLong("ID"));
        }
        DOCUMENT_TAG = "DocumentDetails"+mDocument.getId();
    }

    @Override
    protected int getFragmentLayout(){
        return R.layout.document_summary_details;
    }

    /**
     * A running downloader is re-pointed at this view's progress bar and listener so progress
     * keeps showing after the view is rebuilt. Otherwise the DOWNLOAD_NOW option starts
     * downloadDocument at once, which opens the file instead if it is already stored.
     */
    private void updateStatus(){
        if (downloader != null && downloader.isRunning()){
            downloader.updateVariables(mDownloadProgress, mDownloadNotificationLister);
        }
        else{
            if (Globals.CUSTOM.DOCUMENT_VIEW_TYPE_OPTION.equals(Document.DOCUMENT_VIEW_TYPE.DOWNLOAD_NOW)){
                downloadDocument();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        styleViews();
        bindContents();
        updateStatus();
        return mView;
    }

    /******************* doc summary layout ************************/
    private TextView mSizeTextView,
            mModifiedTextView, mSizeLabelTextView, mModifiedLabelTextView;
    private View mSizeLayout, mModifiedLayout;

    @Override
    protected void setupFragment(View view){
        // The views are looked up from mView, which the superclass onCreateView has set by the
        // time onCreateView calls this.
        super.setupFragment(view);
        mTitleTextView = (TextView) mView.findViewById(R.id.summaryTitle);
        mDescriptionTextView = (TextView) mView.findViewById(R.id.summaryBody);
        mSizeLabelTextView = (TextView) mView.findViewById(R.id.summarySizeLabel);
        mSizeTextView = (TextView) mView.findViewById(R.id.summarySize);
        mModifiedLabelTextView = (TextView) mView.findViewById(R.id.summaryLastModifiedLabel);
        mModifiedTextView = (TextView) mView.findViewById(R.id.summaryLastModified);
        mSizeLayout = mView.findViewById(R.id.summarySizeLayout);
        mModifiedLayout = mView.findViewById(R.id.summaryLastModfiedLayout);
        mSummaryBodyWebView = (WebView) mView.findViewById(R.id.summaryWebView);
        mDownladButton = (Button) mView.findViewById(R.id.summaryDetailsButton);
        mCancelButton = (Button) mView.findViewById(R.id.summaryCancelButton);
        mDownloadProgress = (ProgressBar) mView.findViewById(R.id.downloadProgressBar);
    }

    @Override
    protected void styleViews(){
        // The title is bold and two units larger than the default size; the size and date texts
        // and their labels use the secondary color.
        TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mSizeTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mSizeLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mModifiedTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mModifiedLabelTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mDownladButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mCancelButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);
    }

    @Override
    protected void bindContents(){
        TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);
        TextUtility.setText(mTitleTextView, mDocument.getString("title"));
        // U+FFFD replacement characters in the description become the HTML apostrophe entity
        // before the text is wrapped into an HTML page in the secondary color.
        String contents = mDocument.getString("description").replace("\uFFFD", "&#39;");
        String htmlContent = TextUtility.getHTMLStringContentForWebView(contents, QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
        // A null base URL and the "utf-8" encoding load the generated HTML directly into the
        // WebView.
        mSummaryBodyWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        // Transparent, so the fragment background shows through.
        mSummaryBodyWebView.setBackgroundColor(Color.TRANSPARENT);
        String documentSize = "";
        if (!TextUtils.isEmpty(documentSize)) {
            mSizeLayout.setVisibility(View.VISIBLE);
            TextUtility.setText(mSizeTextView,documentSize);
        }
        String documentLastModifiedDate = "";
        if (!TextUtils.isEmpty(documentLastModifiedDate)) {
            mModifiedLayout.setVisibility(View.VISIBLE);
            TextUtility.setText(mModifiedTextView,documentLastModifiedDate);   
        }
        // Button state is set last, after the texts, so the buttons match the file and download
        // state when the view first appears.
        setButtonNames();
    }

    /**
     * Nothing happens when the device is not online for the action. With an empty documentUrl, a
     * toast is shown instead.
     */
    private void downloadDocument(){
        if (ActivityUtility.isOnlineForAction(mContext)){
            String docUrl = mDocument.getString("documentUrl");
            if (!TextUtils.isEmpty(docUrl)){
            	((DocumentDetailsFragmentActivity)mContext).reportAnalytics("DocumentDownload",mDocument.getObjectId());
                if(isDocumentExists(docUrl)){
                    openExistingDocument(documentFile.getAbsolutePath());
                }else{
                    String title = mDocument.getString("title");
                    // The download targets getFilePath(docUrl), the same path that
                    // isDocumentExists searches. The document id is passed along with the
                    // "DocumentDetails" tag, matching the prefix of DOCUMENT_TAG.
                    downloader = new BackgroundDownloadNotificationCenter(mContext,
                            false, "Downloading "+title, title, docUrl, getFilePath(docUrl), mDownloadProgress, "DocumentDetails",
                            mDocument.getId());

                    downloader.execute("");
                    ActivityUtility.showShortLocalizedToastMessage(mContext, L.ALERT_START_DOWNLOADING, R.string.ALERT_START_DOWNLOADING);
                }
            }else{
                ActivityUtility.showShortToastMessage(mContext, "No document url found");
            }            
        }        
    }

    /**
     * Selects one of three button states: file present (view and delete), downloading with no file
     * (cancel only) or neither (download only).
     */
    private void setButtonNames(){
        String url = "";
        // The running downloader's URL is preferred over the document's, so the state follows the
        // file actually being written.
        if(this.downloader != null){
            url = downloader.getUrl();
            if(downloader.isRunning()){
                downloading = true;
            }
        }else if(mDocument != null){
            url = mDocument.getString("documentUrl");
        }
        if(isDocumentExists(url)){
            TextUtility.setText(mDownladButton, L.getString(L.BUTTON_VIEW_DOCUMENT, getString(R.string.BUTTON_VIEW_DOCUMENT)));
            TextUtility.setText(mCancelButton, L.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE)));
            mCancelButton.setVisibility(View.VISIBLE);
            mDownladButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Because the file exists, downloadDocument opens it rather than downloading
                    // again. The following setButtonNames refreshes the state.
                    downloadDocument();
                    setButtonNames();
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String confirmMessage = L.getString(L.ALERT_DELETE_CONFIRM_MESSAGE, getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE));
                    // Deletion happens only when OK is pressed, through setDownloadDeleteButtons;
                    // Cancel just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(L.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE))).setMessage(confirmMessage).setPositiveButton(L.getString(mContext, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            setDownloadDeleteButtons();
                        }
                    }).setNegativeButton(L.getString(mContext, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            //Do Nothing
                        }
                    });
                    builder.show();
                }
            });
        }else{
            if(downloading){
                // While downloading, the download button is blanked and its listener removed, so a
                // second download cannot be started from it.
                TextUtility.setText(mDownladButton, "");
                mDownladButton.setOnClickListener(null);
                TextUtility.setText(mCancelButton, L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
                mCancelButton.setVisibility(View.VISIBLE);
                mCancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The cancel button is relabelled and made unclickable right away. The
                        // button state is rebuilt when the CANCEL_DOWNLOAD message reaches
                        // handleObserverMessage.
                        downloader.cancel(true);
                        TextUtility.setText(mCancelButton, L.getString(L.LABEL_CANCELLED, getString(R.string.LABEL_CANCELLED)));
                        mCancelButton.setClickable(false);
                    }
                });
            }else{
                TextUtility.setText(mDownladButton, L.getString(L.LABEL_DOWNLOAD, getString(R.string.BUTTON_DOWNLOAD)));
                mDownladButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        downloadDocument();
                        setButtonNames();
                    }
                });
                mCancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only if documentFile is set and still exists. The notification is dismissed only when
     * the delete succeeds, but downloading is cleared either way.
     */
    private void deleteDocument(){
        if (documentFile!=null&&documentFile.exists()){
            if (documentFile.delete()){
                NotificationUtility.dismissNotification(mContext, this.DOCUMENT_TAG, BackgroundDownloadNotificationCenter.NOTIFICATION_ID);
            }
            downloading = false;
        }
    }

    /**
     * The returned name depends only on the AppName string and url.hashCode(). For example, an app
     * name "App" and a hash of -123 give "App_-123", so the same URL maps to the same file on
     * every call.
     */
    private String getFileName(String url){
        int indexOfLastSlash = url.lastIndexOf("/");
        String docFileName = url.substring(indexOfLastSlash+1);
        
        int indexOfQuestionMark = docFileName.lastIndexOf("?");
        String docName = docFileName.substring(indexOfQuestionMark+1);
        docName = docName.replace(" ", "_").replace(".", "_");
        
        String docHash = String.valueOf(url.hashCode());
        return getString(R.string.AppName)+"_"+docHash;
    }

    /**
     * The full path is the external storage directory, then "/DralaTix/", then the name from
     * getFileName.
     */
    private String getFilePath(String docUrl){
        File dir = Environment.getExternalStorageDirectory();
        String docFileName = getFileName(docUrl);
        return dir.getPath() + FOLDER_NAME + docFileName;
    }

    /**
     * Creates the folder if it is missing, then lists the files accepted by a SearchFile filter
     * for the computed name. If several match, the first is kept and an error is logged.
     */
    private boolean isDocumentExists(String docUrl){
        boolean isExists = true;
        String docFileName = getFileName(docUrl);
        if(!docUrl.startsWith("http")){
            docUrl = "http://"+docUrl;	
        }
        File dir = Environment.getExternalStorageDirectory();
        File folder = new File(dir.getPath()+FOLDER_NAME);
        if (!folder.exists()){
            folder.mkdirs();
        }
        FilenameFilter filenameFilter = new SearchFile(docFileName);
        File[] fileList = folder.listFiles(filenameFilter);
        if(fileList != null && fileList.length != 0){
            documentFile = fileList[0];
            if(fileList.length > 1){
                QL.with(this).e("There are more than one file named : "+docFileName+" in the folder "+dir.getPath()+FOLDER_NAME);
            }
        }
        // A directory that matches the name is passed to delete() and never reported as an
        // existing document. The exists() check below then decides the result.
        if (documentFile!=null&&documentFile.isDirectory()){
            documentFile.delete();
        }
        if (documentFile == null || !documentFile.exists()){
            isExists = false;
        }
        return isExists;
    }

    /**
     * The document opens through the intent from getOpenDocumentIntent. If no installed app can
     * handle it, a toast is shown instead of a crash.
     */
    private void openExistingDocument(String path){
        try{
            startActivity(ActivityUtility.getOpenDocumentIntent(path));
        }catch(ActivityNotFoundException anf){
            ActivityUtility.showShortToastMessage(mContext, "No Application Available to View Document");
        }
    }
    
    /**
     * Called when a download finishes: the state is cleared and setButtonNames finds the new file
     * and shows view and delete.
     */
    public void setDownloadFinishButtons(){
        downloading = false;
        setButtonNames();
    }
    /**
     * Called when a download starts, so the cancel-only state is shown until a file appears.
     */
    public void setDownloadStartButtons(){
        downloading = true;
        setButtonNames();
    }
    
    public void setDownloadCancelButtons(){
        downloading = false;
        // The "Download Cancelled" toast appears only when no matching file is found.
        // deleteDocument then removes documentFile if it still exists.
        if(!isDocumentExists(mDocument.getString("documentUrl"))){
            ActivityUtility.showShortToastMessage(mContext, "Download Cancelled");
        }
        deleteDocument();
        setButtonNames();
    }
    
    public void setDownloadDeleteButtons(){
        downloading = false;
        // The existence check runs before deleteDocument, both to refresh documentFile and so the
        // "is Deleted" toast names a file that was actually present.
        if(isDocumentExists(mDocument.getString("documentUrl"))){
            ActivityUtility.showShortToastMessage(mContext, mDocument.getString("title")+" is Deleted");
        }
        deleteDocument();
        setButtonNames();
    }
    
    /**
     * True only when a downloader exists and is still running, so callers can tell whether the
     * instance from getDownloader is worth keeping.
     */
    public boolean shouldSaveDownloader(){
        return (downloader!=null&&downloader.isRunning());        
    }
    
    public BackgroundDownloadNotificationCenter getDownloader(){
        return downloader;
    }
}
