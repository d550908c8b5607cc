/*
 * Shows a dialog where the user names a new favorite group. The group list is kept in default
 * shared preferences as a JSON string array under "favoriteGroups", and Gson reads it once when
 * the view is created. On Done, an empty title does nothing and a title already in the list shows
 * a toast. Otherwise the list is extended and saved, and the new group's index is stored as
 * "newGroupID" and sent to a fresh Activity_offline, which replaces the hosting activity.
 */
package com.allevia.quran;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allevia.hwarch.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.drakeet.support.toast.ToastCompat;

public final class AddFavoriteGroupFragment extends DialogFragment {
    public SharedPreferences      preferences;
    public SharedPreferences.Editor editor;
    public Gson gson;
    public EditText favoriteGroupTitle;
    public Button doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.add_favorite, container);
        favoriteGroupTitle = v.findViewById(R.id.favoriteGroup);
        doneButton = v.findViewById(R.id.done);
        preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
        editor = preferences.edit();

        gson = new Gson();
        String json = preferences.getString("favoriteGroups", null);
        // Gson returns null here when nothing is saved yet, and the click handler branches on
        // that. The array is a snapshot taken once, so every click compares against the list as it
        // was when the dialog opened.
        final String[] groupsArray = gson.fromJson(json, String[].class);
        // Shows the soft keyboard as soon as the dialog appears, so the user can type the title at
        // once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> arrayList = new ArrayList<>();
                if (favoriteGroupTitle.getText().toString().length() > 0) {
                    // The duplicate check is an exact, case-sensitive match, so "Morning" and
                    // "morning" count as different groups.
                    if (groupsArray != null && Arrays.asList(groupsArray).contains(favoriteGroupTitle.getText().toString())) {
                        String text = "" + view.getContext().getString(R.string.alreadyExist);
                        try {
                            ToastCompat.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }

                    } else {
                        if (groupsArray != null) {

                            Collections.addAll(arrayList, groupsArray);
                            arrayList.add(favoriteGroupTitle.getText().toString());
                        } else {
                            // With no saved list, the first entry of R.array.all becomes index 0,
                            // so the user's group lands at index 1. For example, typing "Morning"
                            // stores [first entry, "Morning"] and newGroupID becomes 1.
                            arrayList.add(view.getResources().getStringArray(R.array.all)[0]);
                            arrayList.add(favoriteGroupTitle.getText().toString());
                        }
                        String groupsJson = gson.toJson(arrayList);
                        editor.putString("favoriteGroups", groupsJson);
                        editor.apply();
                        Intent intent = new Intent(view.getContext(), Activity_offline.class);
                        // commit writes synchronously, so the index is stored before the new
                        // activity starts. The index is size minus one: three existing groups plus
                        // the new one give 3.
                        preferences.edit().putInt("newGroupID", arrayList.size() - 1).commit();
                        intent.putExtra("newGroupID", arrayList.size() - 1);
                        // The current activity is finished and a new Activity_offline is started,
                        // which reloads the screen with the new group selected.
                        getActivity().finish();
                        startActivity(intent);
                        getDialog().dismiss();
                    }
                }
            }
        });
        return v;
    }
}
