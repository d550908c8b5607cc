/*
 * Small dialog with two text fields, a zikr title and a counter, that hands the entered values to
 * the hosting activity when an editor action fires on either field.
 */
package com.allevia.quran.werd;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allevia.hwarch.R;

public final class MyDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    public EditText mNewAzkar;
    public EditText mCounter;

    /**
     * Host activities must implement this; onEditorAction casts getActivity() to it.
     */
    public interface UserNameListener {
        void onFinishUserDialog(String user, String procedure);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_azkar, container);
        mNewAzkar = view.findViewById(R.id.newazkar);
        mCounter = view.findViewById(R.id.counter);

        // Show soft keyboard automatically and request focus to field
        mNewAzkar.setOnEditorActionListener(this);
        mNewAzkar.requestFocus();
        mCounter.setOnEditorActionListener(this);
        // Opens the soft keyboard with the dialog so the focused title field can be typed into at
        // once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle(getString(R.string.adding_zikr));
        return view;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String title = mNewAzkar.getText().toString();
        String procedure = mCounter.getText().toString();
        title = title.trim();
        procedure = procedure.trim();
        // Returning false keeps the dialog open and lets the keyboard action be handled normally;
        // blank or whitespace-only input never reaches the listener.
        if (title.isEmpty() || procedure.isEmpty()) { return false; }

        // Return input text to activity
        MyDialogFragment.UserNameListener activity = (MyDialogFragment.UserNameListener) getActivity();
        // Passes the raw field text, not the trimmed copies, so leading and trailing spaces are
        // stored.
        activity.onFinishUserDialog(mNewAzkar.getText().toString(), mCounter.getText().toString());
        dismiss();
        return true;
    }
}
