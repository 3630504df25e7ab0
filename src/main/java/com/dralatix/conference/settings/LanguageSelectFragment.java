package com.dralatix.conference.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Locale;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.webservice.module.WebServiceModule;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the language of an event. The choice can be made in code (selectLocale) or by the user
 * from a dialog listing the event's languages. The chosen locale is stored for the event; an event
 * already downloaded then gets its database again in that language.
 */
public class LanguageSelectFragment extends DialogFragment {

    public interface OnLanguageSelectedListener {
        public void OnLanguageSelected(Locale locale);
        public void OnLanguageListLoaded(ArrayList<Locale> locales);
        public void OnLanguageDialogDismissed();
    }

    private OnLanguageSelectedListener mOnSelected;
    private SnapEvent mEvent;
    private String mAppId;
    private final ArrayList<Locale> mLocales = new ArrayList<Locale>();
    private ArrayAdapter<Locale> mAdapter;

    public static LanguageSelectFragment getInstance() {
        return new LanguageSelectFragment();
    }

    public void setOnSelected(OnLanguageSelectedListener listener) {
        mOnSelected = listener;
    }

    /**
     * The event whose languages are listed. Without one, the current event's are.
     */
    public void setCurrentEvent(SnapEvent event) {
        mEvent = event;
    }

    /**
     * A host that implements the listener gets the results unless one was set already.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mOnSelected == null && activity instanceof OnLanguageSelectedListener) {
            mOnSelected = (OnLanguageSelectedListener) activity;
        }
    }

    /**
     * Reads the languages from the event record, so the list is the same whether forced or not.
     */
    public void refresh(boolean force) {
        mLocales.clear();
        if (mEvent != null) {
            mAppId = mEvent.getAppId();
            mLocales.addAll(mEvent.getAvailableLanguages());
        } else {
            MySnapEvent current = MySnapEvent.getCurrentMySnapEvent();
            if (current != null) {
                mAppId = current.getAppId();
                mLocales.addAll(current.getAvailableLanguages());
                current.invalidate();
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mOnSelected != null) {
            mOnSelected.OnLanguageListLoaded(mLocales);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAdapter = new ArrayAdapter<Locale>(getActivity(), android.R.layout.simple_list_item_1, mLocales);
        return ActivityUtility.getAlertDialogBuilder(getActivity())
                .setTitle(L.getString(getActivity(), L.LABEL_SELECT_LANGUAGE, R.string.LABEL_SELECT_LANGUAGE))
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectLocale(mLocales.get(which).getLocale(), mAppId);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnSelected != null) {
            mOnSelected.OnLanguageDialogDismissed();
        }
    }

    /**
     * Stores locale as the selected one of the event appId and tells the listener. If the event is
     * already downloaded, its database is fetched again in that locale.
     */
    public void selectLocale(String locale, String appId) {
        Locale selected = new Locale("", locale);
        for (Locale l : mLocales) {
            if (l.getLocale().equals(locale)) {
                selected = l;
            }
        }
        MySnapEvent.setCurrentSelectedLocale(locale, appId);
        if (mOnSelected != null) {
            mOnSelected.OnLanguageSelected(selected);
        }

        if (new File(Database.getDbFolder(appId) + "/ready").exists()) {
            String rpcUrl;
            if (QMSnapEvent.isInSnapEvent()) {
                rpcUrl = QMSnapEvent.getRpcUrl("getLocaleList");
            } else {
                rpcUrl = QMSnapEvent.getOptRpcUrl("getLocaleList", WebServiceModule.METHOD_TYPES.LOCALIZATION_GET_AVAILABLE_LOCALES);
            }
            BackgroundDatabaseUpdateReminder.getInstance(null).forceUpdate(rpcUrl, appId, locale, true);
        }
    }
}
