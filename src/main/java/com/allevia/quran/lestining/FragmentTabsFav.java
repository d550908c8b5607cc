/*
 * Builds the favorites tab. It reads the reciter list bundled as an app asset, parses each
 * comma-separated line into an AuthorClass, and shows only reciters whose key is in the JSON array
 * saved under "favoriteQary" in default preferences. onCreateView runs the sequence: it reads the
 * favorites, calls load_qary_list to fill Raw_qary_list, calls AutherList to parse it, then
 * filters in favorite order and hands the result to AdapterListFav. A tap on a row either launches
 * QuranSuraActivity for that reciter or removes it from the saved favorites, and the fields hold
 * the state these steps share.
 */
package com.allevia.quran.lestining;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.hwarch.R;
import com.allevia.quran.AuthorClass;
import com.allevia.quran.QuranSuraActivity;
import com.allevia.quran.util.Base64TextDecoder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FragmentTabsFav extends Fragment {
    /**
     * Filled by AutherList, which clears and refills this same list and returns it, so any earlier
     * reference to it sees the new contents.
     */
    public final ArrayList<AuthorClass> AutherListInfo = new ArrayList<>();
    public  ArrayList<AuthorClass> listrecites = new ArrayList<>();
    public  String RecitesServer = "";
    public  String RecitesName = "";
    public  String Web_link = "";
    public  String ImgUrl = "";
    /**
     * JSON array text of favorite reciter keys as stored in preferences; it is null when nothing
     * has been saved.
     */
    public String favoriteQary ;
    public SharedPreferences sharedPreferences;
    public Gson gson;
    /**
     * Parsed form of favoriteQary; it stays null when no favorites exist, which is why every
     * membership check tests for null first.
     */
    public String[] FavQaryArray;
    public RecyclerView recyclerView;
    /**
     * Whole text of the bundled reciter list, one reciter per line; set by load_qary_list.
     */
    public String Raw_qary_list;

    /**
     * Parses each line into comma-separated fields, the first being the key matched against
     * favorites and used as the icon folder name. For example, "k1,a,b,c" with k1 among the
     * favorites yields an entry with flag "1" and icon path base + "k1/icon.jpg". A line with
     * fewer than four fields throws inside the try and is skipped.
     */
    public final ArrayList<AuthorClass> AutherList(String qary) throws IOException {
        // Clearing first makes repeated calls replace the entries rather than append to them.
        AutherListInfo.clear();
        BufferedReader reader = new BufferedReader(new StringReader(qary));
        String textLine;
        while ((textLine = reader.readLine()) != null) {
            try {
                String[] strTemp   = textLine.split(",");
                String imgpath = getQuranBaseDirectory(getActivity()) + strTemp[0] + "/icon.jpg";
                if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(strTemp[0]) ) {
                    AutherListInfo.add(new AuthorClass(strTemp[0], strTemp[1], strTemp[2], strTemp[3], "1", imgpath, ""));
                }else{
                    AutherListInfo.add(new AuthorClass(strTemp[0], strTemp[1], strTemp[2], strTemp[3], "0", imgpath, ""));
                }
            } catch (Exception e) {
            }
        }
        return AutherListInfo;
    }

    /**
     * Picks the folder for reciter data. On API 30 and later it is the app-specific external files
     * directory plus "/quran_online/". If that directory is null, the toString call throws and the
     * fallback asks the application context instead. On older versions it uses the saved
     * "appLocation" preference, which defaults to the external storage root.
     */
    public final String getQuranBaseDirectory(Context context) {
        String baseShare = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            try {
                baseShare = context.getExternalFilesDir(null).toString() + "/quran_online/";
            } catch (Exception e) {
                baseShare = getActivity().getApplicationContext().getExternalFilesDir("") + "/quran_online/";
            }
        } else {


            SharedPreferences sp = getActivity().getSharedPreferences(
                    "com.allevia.quran.per_installation", Context.MODE_PRIVATE);

            String lastKnownLocation = sp.getString(
                    "appLocation", Environment.getExternalStorageDirectory().getAbsolutePath());

            String state = Environment.getExternalStorageState();

            // When external storage is not mounted, the location is dropped and the result left
            // null if it is missing, if it equals the bare storage root, or if it contains the
            // fixed text checked here while getExternalFilesDir returns null.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                if (lastKnownLocation==null||lastKnownLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath())||
                        (lastKnownLocation.contains( "com.allevia.hwarch" )&& context.getExternalFilesDir(null)==null)) {
                    lastKnownLocation = null;
                }
            }

            if (lastKnownLocation!=null) {
                // Ensures exactly one separator before the subfolder; for example, "/storage/x"
                // becomes "/storage/x/".
                if (!lastKnownLocation.endsWith(File.separator)) {
                    lastKnownLocation = lastKnownLocation + File.separator;
                }
                baseShare= lastKnownLocation + "Muslim_Pro/quran_online/";
            }
        }



        return baseShare;
    }
    /**
     * Reads the whole asset qlist/qlist.txt into Raw_qary_list using the platform default charset,
     * then loads the second asset when the text is non-empty. A read failure is only logged, and
     * Raw_qary_list keeps its previous value.
     */
    public final void load_qary_list() throws IOException {

        AssetManager assetManager = getActivity().getAssets();
        String filename = "qlist"+File.separator+"qlist.txt";


        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);

            inputStream.close();
            Raw_qary_list = new String(bytes);
            Raw_qary_list = Raw_qary_list.replace( "/\n.*$/","" );
            if (!Raw_qary_list.isEmpty()) {
                load_sura_list();
            }
        } catch (IOException ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Reads qlist/slist.txt the same way, keeping the decoded text only in a local variable.
     */
    public final void load_sura_list() {
        AssetManager assetManager = getActivity().getAssets();
        String filename = "qlist"+File.separator+"slist.txt";


        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);

            inputStream.close();
            String raw = new String(bytes);
            raw = raw.replace( "/\n.*$/","" );
        } catch (IOException ee) {
            ee.printStackTrace();
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_fav, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);//Set "True" if the changes in content do not change the size of the layout
        LinearLayout mEmptyView = view.findViewById(R.id.layout_empty_fav);
        // Favorites are read each time the view is created, so changes saved by the other tab
        // appear when this view is rebuilt.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        favoriteQary= sharedPreferences.getString("favoriteQary",null);
        gson = new Gson();
        // Gson returns null for null input, so with nothing saved FavQaryArray is null. In that
        // case neither the empty layout nor an adapter is set below.
        FavQaryArray = gson.fromJson(favoriteQary, String[].class );


        try {
            load_qary_list();
        } catch (IOException eq) {
            eq.printStackTrace();
        }
        /********************** Show List ********************************/
        try {
            listrecites = AutherList(Raw_qary_list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The outer loop runs over the favorites, so rows follow the saved order; a key saved
        // twice would add its reciter twice.
        if (FavQaryArray!=null) {
            ArrayList<AuthorClass> listrecitestemp = new ArrayList<>();
            for (String favoriteServer : FavQaryArray) {
                for (AuthorClass author : listrecites) {
                    if (author.ServerName.equals(favoriteServer) ){
                        listrecitestemp.add(author);
                    }
                }
            }

            // The empty layout appears when none of the saved keys matches a parsed reciter.
            if (listrecitestemp.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mAdapter = new AdapterListFav(getActivity(), listrecitestemp);
                recyclerView.setAdapter(mAdapter);
                mAdapter.mOnItemClickListener = new AdapterListFav.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AuthorClass obj, int position) {
                        // A position of exactly 1 takes the removal branch; any other value opens
                        // the tapped reciter.
                        if (position!=1) {
                            TextView txtRecitesName = view.findViewById(R.id.txtRecitesName);
                            for (AuthorClass author : listrecites) {
                                // The reciter is found by comparing the name shown in the row with
                                // RealName; the first match is used and the loop stops there.
                                if (author.RealName.equals(txtRecitesName.getText())) {
                                    RecitesServer = author.ServerName;
                                    RecitesName = author.RealName;
                                    Web_link = author.Web_link;
                                    ImgUrl = author.ImgUrl;
                                    try {
                                        // A server key shorter than two characters is not
                                        // launched.
                                        if (RecitesServer.length() > 1) {

                                            /********************** Send to QuranSuraActivity ********************************/
                                            Intent mainIntent = new Intent(getActivity(), QuranSuraActivity.class);
                                            Bundle b = new Bundle();
                                            b.putString("RecitesServer", RecitesServer);
                                            b.putString("RecitesName", RecitesName);
                                            // The stored link is passed through
                                            // Base64TextDecoder.coco before it goes into the
                                            // extras.
                                            b.putString("Web_link", Base64TextDecoder.coco(Web_link));
                                            b.putString("ImgUrl", ImgUrl);
                                            mainIntent.putExtras(b);
                                            startActivity(mainIntent);
                                        }

                                    } catch (Exception e) {
                                    }
                                    break;
                                }
                            }
                        }else{
                            ArrayList<String> temp_arr = new ArrayList<>();
                            // This branch only removes. If the key is not in the array,
                            // favoriteQary keeps its current text and is written back unchanged.
                            if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(obj.ServerName) ) {
                                Collections.addAll(temp_arr, FavQaryArray);
                                temp_arr.remove(obj.ServerName);
                                favoriteQary = gson.toJson(temp_arr);
                            }
                            String json = favoriteQary;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("favoriteQary", json);
                            // commit writes synchronously, so the value is stored before the list
                            // is reparsed and the activity is told.
                            editor.commit();
                            FavQaryArray = gson.fromJson(favoriteQary, String[].class );
                            try {
                                listrecites = AutherList(Raw_qary_list);
                            } catch (IOException ae) {
                                ae.printStackTrace();
                            }
                            // Empties listrecitestemp, the list given to the adapter, and refills
                            // it with reciters whose ServerName is empty.
                            listrecitestemp.clear();

                            for (AuthorClass author : listrecites) {
                                if (author.ServerName.equals("")){
                                    listrecitestemp.add(author);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Passes 1 to RecitersTabsActivity.update once the change is saved.
                            RecitersTabsActivity.update(1);
                        }
                    }
                };
            }




        }
        /********************** Show List ********************************/
        return view;
    }

    /**
     * Static, so one adapter is shared by every instance of this fragment and outlives the view
     * that set it.
     */
    public static AdapterListFav mAdapter;
}
