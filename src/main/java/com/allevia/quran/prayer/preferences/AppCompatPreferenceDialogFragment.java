/*
 * Builds an AppCompat AlertDialog for a DialogPreference and tells subclasses whether it closed
 * through the positive button. onCreate looks up the preference, and onCreateDialog then reads its
 * title, icon, button texts and message. Subclasses may supply a content view and adjust the
 * builder before the dialog is created. Button clicks only record which button was pressed, and
 * onDismiss reports the outcome to onDialogClosed.
 */
package com.allevia.quran.prayer.preferences;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.PreferenceDialogFragmentCompat;

public abstract class AppCompatPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    public int mWhichButtonClicked;
    public DialogPreference mPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogPreference.TargetFragment fragment = (DialogPreference.TargetFragment)getTargetFragment();
        // The target fragment must implement DialogPreference.TargetFragment and the arguments
        // must hold the preference key under ARG_KEY, or the cast or lookup fails.
        mPreference = (DialogPreference)fragment.findPreference(getArguments().getString(ARG_KEY));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Reset to negative, so that closing by back press or an outside touch counts as not
        // confirmed.
        mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(mPreference.getDialogTitle())
                .setIcon(mPreference.getDialogIcon())
                .setPositiveButton(mPreference.getPositiveButtonText(), this)
                .setNegativeButton(mPreference.getNegativeButtonText(), this);

        // A non-null content view replaces the message; the preference's message is shown only
        // when no view is supplied.
        View contentView = onCreateDialogView(activity);
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(mPreference.getDialogMessage());
        }

        onPrepareDialogBuilder(builder);

        final Dialog dialog = builder.create();
        if ((Object) this instanceof EditTextPreferenceDialogFragmentCompat) {
            // Text-entry dialogs open with the soft keyboard visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every close path passes through onDismiss, so the result is reported here once, based on
        // the last recorded button.
        onDialogClosed(mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both buttons use this fragment as their listener; the choice is stored here and acted on
        // at dismiss.
        mWhichButtonClicked = which;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {}

}
