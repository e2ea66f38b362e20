/*
 * Gives subclass fragments the host activity's private "em" preferences and an editor for them,
 * both null while no activity is attached.
 */
package com.taltanix.daijia.consumer.client99.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public SharedPreferences getMyPreferences() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getSharedPreferences("em", Context.MODE_PRIVATE);
        }
        return null;
    }

    @SuppressLint("CommitPrefEdits")
    public Editor getPreferencesEditor() {
        if (getMyPreferences() != null) {
            // The caller must commit or apply this editor, because nothing here saves changes.
            return getMyPreferences().edit();
        }
        return null;
    }

}
