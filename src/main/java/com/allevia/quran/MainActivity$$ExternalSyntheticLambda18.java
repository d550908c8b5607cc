package com.allevia.quran;

import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import androidx.appcompat.widget.SuggestionsAdapter$$ExternalSyntheticOutline0;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import java.util.List;

/**
 * One stateless object serves three unrelated callback interfaces, and each method ignores the
 * others.
 */
public final class MainActivity$$ExternalSyntheticLambda18 implements ConsentInformation.OnConsentInfoUpdateFailureListener, SQLiteEventStore.Function, CrashlyticsReportJsonTransform.ObjectParser {
    public static final MainActivity$$ExternalSyntheticLambda18 INSTANCE = new MainActivity$$ExternalSyntheticLambda18();
    public static final MainActivity$$ExternalSyntheticLambda18 INSTANCE$2 = new MainActivity$$ExternalSyntheticLambda18();

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // Consent info update failures are ignored.
    }

    @Override
    public final Object apply(Object obj) {
        // apply expects a SQLiteDatabase. Any other argument type throws ClassCastException.
        SQLiteDatabase database = (SQLiteDatabase) obj;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        // distinct gives one row per transport context that has at least one event. Contexts with
        // no events are left out.
        return (List) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), SuggestionsAdapter$$ExternalSyntheticOutline0.INSTANCE);
    }

    @Override
    public final Object parse(JsonReader jsonReader) {
        // parse delegates straight to CrashlyticsReportJsonTransform.
        return CrashlyticsReportJsonTransform.$r8$lambda$xcqRtqatafHDts0kwSCvKzZoURs(jsonReader);
    }
}
