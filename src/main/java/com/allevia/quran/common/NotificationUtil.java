package com.allevia.quran.common;

import android.content.Context;

/** Compile skeleton: its owner gives it the zikr reminder alarm. */
public class NotificationUtil {
    public static void setupRepeatedNotifications(Context context, int checkedId) {
    }
}
