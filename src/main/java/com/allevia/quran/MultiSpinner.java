/*
 * Spinner that opens a multi-choice dialog of 114 sura names and keeps the checked indices, as
 * strings, in groupsList. Each checkbox change updates selected and groupsList and toasts the
 * checked names. On OK the spinner shows the indices as its only item, notifies listener, saves
 * groupsList as JSON in default shared preferences and restarts Activity_offline.
 * performClick(Activity) must run first so that OK can finish that activity.
 */
package com.allevia.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.allevia.hwarch.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

public class MultiSpinner extends AppCompatSpinner {

    /**
     * A boolean array indicating which items are selected.
     */
    public boolean[] selected;
    /**
     * A listener that will be notified when the selection is confirmed.
     */
    public MultiSpinnerListener listener;

    public final String[] suraNames;

    /**
     * Indices of the selected suras, stored as strings.
     */
    public ArrayList groupsList = new ArrayList();

    public Activity activity;

    public MultiSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final String[] pList = getResources().getStringArray(R.array.Suarnames);
        // Only the first 114 entries are copied, so a shorter Suarnames array throws here.
        suraNames = new String[114];
        for (int i = 0; i < 114; i++) {
            suraNames[i] = pList[i];
        }
        // suraNames was just assigned, so this is always true and selected always has 114 entries.
        if (suraNames != null) {
            selected = new boolean[suraNames.length];
        }

    }

    public final void performClick(Activity activity) {
        // This overloads rather than overrides View.performClick, so a plain tap does not open the
        // dialog.
        this.activity = activity;
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(suraNames, selected, mOnMultiChoiceClickListener)
                .setPositiveButton(android.R.string.ok, mOnClickListener)
                .show();
    }

    public final DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener = (dialog, which, isChecked) -> {
        // Keeps the array handed to the dialog matching the checkboxes, so the next dialog reopens
        // with the same ticks.
        selected[which] = isChecked;

        if (isChecked) {
            groupsList.add(String.valueOf(which));
        } else {
            // remove(Object) drops only the first equal string, e.g. unticking item 5 removes the
            // first "5".
            groupsList.remove(String.valueOf(which));
        }

        String toastText = "";
        for (int i = 0; i < groupsList.size(); i++) {

            if (i > 0) {
                toastText = toastText + "، ";
            }

            // The stored string is parsed back to an int index into a freshly loaded Suarnames
            // array.
            toastText = toastText + getContext().getResources().getStringArray(R.array.Suarnames)[Integer.parseInt((String) groupsList.get(i))];
        }

        // toastText starts as "" and is only appended to, so no toast appears only when groupsList
        // is empty.
        if (toastText != null && !toastText.isEmpty()) {
            showToast(this, toastText);
        }
    };

    private void showToast(MultiSpinner multiSpinner, String message) {
        String text = "" + message;
        try {
            ToastCompat.makeText(multiSpinner.getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public final DialogInterface.OnClickListener mOnClickListener = (dialog, which) -> {
        // refresh text on spinner
        StringBuffer spinnerBuffer = new StringBuffer();
        // The spinner text lists indices joined by "، ", not sura names.
        for (int i = 0; i < groupsList.size(); i++) {

            spinnerBuffer.append((String) groupsList.get(i));
            spinnerBuffer.append("، ");
        }

        // The separator after the last index is cut off.
        if (spinnerBuffer.length() > 2) {
            // Trims the two-character separator, e.g. "3، 7، " becomes "3، 7"; an empty buffer is
            // left as is.
            spinnerBuffer.setLength(spinnerBuffer.length() - 2);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{spinnerBuffer.toString()});

        setAdapter(adapter);

        if (listener != null) {
            listener.onItemsSelected();
        }

        // With nothing checked, nothing is saved and the activity is not restarted.
        if (groupsList.size() > 0) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            final SharedPreferences.Editor edit = preferences.edit();
            final Gson aGson = new Gson();
            final String json = aGson.toJson(groupsList);
            // Each group title gets its own key, so groups do not overwrite one another.
            edit.putString("favoriteGroups" + Activity_offline.favoriteGroupTitle, json);
            edit.apply();

            Intent intent = new Intent(getContext(), Activity_offline.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Passes the position currently chosen in Activity_offline's static spinner so the
            // restarted screen can pick the same group.
            intent.putExtra("newGroupID", Activity_offline.spinner.getSelectedItemPosition());
            // Finishing before starting the new screen avoids two copies; if performClick never
            // ran, activity is null and the old screen stays.
            if (activity != null) {
                activity.finish();
            }
            getContext().startActivity(intent);
        }
        dialog.dismiss();
    };

    public void setMultiSpinnerListener(final MultiSpinnerListener listener) {
        this.listener = listener;
    }

    public interface MultiSpinnerListener {
        public void onItemsSelected();
    }

}
