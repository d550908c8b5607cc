/*
 * Shows the supplications of one category and keeps a saved vibrate toggle. onCreate reads the
 * category number from the "code" extra and titles the screen from azkar_title. It then copies the
 * bundled azkar.sqlite asset over the app's database file, queries DatabaseHelper for that
 * category's Product rows and binds them through HisnMuslemAdapter. Flipping the switch saves the
 * preference and rebuilds the adapter over the same rows.
 */
package com.allevia.quran.hisn_muslim;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.FadeInListEffect;
import com.allevia.quran.database.DatabaseHelper;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.werd.model.Product;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HisnMuslemListActivity extends Activity {

    public JazzyListView lvProduct;
    public int code;
    /**
     * Vibrate flag passed to HisnMuslemAdapter; loaded from preferences and kept in step with the
     * switch.
     */
    public boolean daily_vibrate_mode_satatus;
    public TextView NoData;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkaar_list);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle b = getIntent().getExtras();
        if (b != null)
            code = b.getInt("code");
        String[] titles_array = getResources().getStringArray(R.array.azkar_title);

        TextView category_title = findViewById(R.id.hisn_title);
        // Codes start at 1, so code 1 reads element 0, the same title the menu button showed.
        category_title.setText(titles_array[code-1]);
        ImageView backbtn = findViewById(R.id.daily_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The switch listener below writes this same key, so the choice survives restarts; a
        // missing key means off.
        daily_vibrate_mode_satatus = sharedPref.getBoolean("com.allevia.quran.PREF_daily_vibrate_mode_satatus",false);

        SwitchCompat vibrate_mode = findViewById(R.id.vibrate_mode);
        vibrate_mode.setChecked(daily_vibrate_mode_satatus);

        NoData = findViewById(R.id.noData);
        lvProduct = findViewById(R.id.listview_product);
        //connect to DB
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        getApplicationContext().getDatabasePath("azkar.sqlite");
        databaseHelper.getReadableDatabase();
        databaseHelper.close();
        //copy the bundled database over the local one; stop if that fails
        if (!this.copyDatabase(this)) {
            // When the copy fails, the list gets no adapter and the NoData label keeps its layout
            // visibility.
            return;
        }
        //Get products
        List<Product> listproduct = databaseHelper.getListProduct(code);
        HisnMuslemAdapter adapter = new HisnMuslemAdapter(this, listproduct, daily_vibrate_mode_satatus);
        lvProduct.setAdapter(adapter);
        lvProduct.setTransitionEffect(new FadeInListEffect());
        registerForContextMenu(lvProduct);

        List<Product> list = databaseHelper.getListProduct(code);
        // An empty category shows the NoData label instead of a blank list.
        if (list.size()<1) {
            NoData.setVisibility(View.VISIBLE);
        }
        else NoData.setVisibility(View.GONE);

        // Saved with apply, which writes asynchronously. The new adapter reuses the rows already
        // loaded, so the database is not queried again.
        vibrate_mode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            daily_vibrate_mode_satatus = isChecked;
            PreferenceUtil.getEditor(this)
                    .putBoolean("com.allevia.quran.PREF_daily_vibrate_mode_satatus", isChecked)
                    .apply();
            final HisnMuslemAdapter mInfoData = new HisnMuslemAdapter(HisnMuslemListActivity.this, listproduct, daily_vibrate_mode_satatus);
            lvProduct.setAdapter(mInfoData);
            synchronized (lvProduct) {
                lvProduct.notify();
            }
        });
    }
    /**
     * Streams the asset in 1024-byte chunks to the database path, replacing any file already
     * there; any exception is printed and reported as false.
     */
    private Boolean copyDatabase(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("azkar.sqlite");
            String outFileName = context.getDatabasePath("azkar.sqlite").getPath();
            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
