/*
 * Dialog preference holding an integer value and its maximum, with the dialog message and maximum
 * read from XML styled attributes. The starting value comes either from persisted storage or from
 * the XML default.
 */
package com.allevia.quran.prayer.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.allevia.quran.R;

public class SeekBarPreference extends DialogPreference {

  public int mMax, mValue = 0;
  public String mDialogMessage;

  public SeekBarPreference(Context context) {
    super(context, null);
  }

  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
    if (a != null) {
      mDialogMessage = a.getString(3);
      a.getString(8);
      // The maximum falls back to 10 when the attribute is absent.
      mMax = a.getInt(6, 10);
      a.recycle();
    }
  }

  @Override
  public final CharSequence getDialogMessage() {
    return mDialogMessage;
  }


  @Override
  public final Object onGetDefaultValue(TypedArray a, int index) {
    // A default-value attribute without an integer falls back to 1.
    return a.getInt(index, 1);
  }

  @Override
  public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValueObj) {
    if (restorePersistedValue) {
      // Restoring reads the persisted int with a fallback of 0, and the value is also 0 when
      // persisting is disabled.
      mValue = shouldPersist() ? getPersistedInt(0) : 0;
    } else {
      mValue = (int) defaultValueObj;
    }
  }

}
