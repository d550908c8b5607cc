/*
 * Simplifies spinner selection handling: the framework callback is sealed and passes only the
 * position to the abstract one-argument onItemSelected, and clearing the selection does nothing.
 */
package com.allevia.quran.reading;

import android.view.View;
import android.widget.AdapterView;

public abstract class SpinnerListener implements AdapterView.OnItemSelectedListener {

    public abstract void onItemSelected(int position);

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {
        onItemSelected(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

}
