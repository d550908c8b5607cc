/*
 * Shows every reciter from the bundled list and lets the user search it from the options menu,
 * mark or unmark favorites, and open a reciter in QuranSuraActivity. onCreateView reads the saved
 * favorite keys, calls load_qary_list to read the asset and AutherList to parse it, then binds
 * AdapterListReciters. onCreateOptionsMenu adds a SearchView, and each text change builds a
 * filtered adapter. In both click handlers a tap copies the reciter's fields into the four
 * selection fields and calls ListAya. The favorite branch rewrites the "favoriteQary" JSON in
 * default preferences and reparses the list so each entry's favorite flag follows.
 */
package com.allevia.quran.lestining;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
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

public class FragmentTabsReciters extends Fragment {

    /**
     * After AutherList runs, this refers to AutherListInfo itself, because that method returns its
     * own field.
     */
    public  ArrayList<AuthorClass> listrecites = new ArrayList<>();
    /**
     * RecitesServer and the next three fields are set by the click handlers just before ListAya
     * reads them.
     */
    public  String RecitesServer = "";
    public  String RecitesName = "";
    public  String Web_link = "";
    public  String ImgUrl = "";
    public String favoriteQary ;
    public SharedPreferences sharedPreferences;
    public Gson gson;
    public String[] FavQaryArray;
    public RecyclerView recyclerView;
    public String Raw_qary_list;

    public final ArrayList<AuthorClass> AutherListInfo = new ArrayList<>();
    /**
     * Launches QuranSuraActivity with the selected reciter's fields as extras. It runs only when
     * the server key has at least two characters. Any exception while building or starting the
     * intent is swallowed, so a failure simply does nothing.
     */
    public final void ListAya() {
        try {
            if ((RecitesServer.length() > 1 )) {


                /********************** Send to QuranSuraActivity ********************************/
                Intent mainIntent = new Intent( getActivity(), QuranSuraActivity.class );
                Bundle b = new Bundle();
                b.putString( "RecitesServer", RecitesServer );
                b.putString( "RecitesName", RecitesName );
                b.putString( "Web_link", Base64TextDecoder.coco( Web_link ) );
                b.putString( "ImgUrl", ImgUrl );
                mainIntent.putExtras( b );
                startActivity( mainIntent );

            }
        } catch (Exception e) {
        }
    }
    /**
     * Parses the text line by line, each line holding at least four comma-separated fields with
     * the reciter key first. For each line it picks an icon and passes base + key as the last
     * constructor argument. Lines that cannot supply four fields throw and are skipped by the
     * empty catch.
     */
    public final ArrayList<AuthorClass> AutherList(String strReciters) throws IOException {
        AutherListInfo.clear();
        BufferedReader reader = new BufferedReader(new StringReader(strReciters));
        String textLine;
        while ((textLine = reader.readLine()) != null) {
            try {
                String[] strTemp   = textLine.split(",");
                String imgpath = getQuranBaseDirectory( getActivity() ) + strTemp[0] + "/icon.jpg";
                // Uses the local icon when the file exists on disk; otherwise it falls back to the
                // remote address below.
                if (new File(imgpath).exists()) {
                    imgpath = getQuranBaseDirectory( getActivity() ) + strTemp[0] + "/icon.jpg";
                } else {
                    // The constant is passed through Base64TextDecoder.coco at runtime; only the
                    // key and ".jpg" are appended here.
                    imgpath = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlMcylglbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnNfanBnLw==Pfncj.com:9466") + strTemp[0] + ".jpg";
                }
                // Flag "1" marks a favorite. For example, with favorites ["k1"] the line "k1,..."
                // gets "1" and every other key gets "0".
                if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(strTemp[0])) {
                    AutherListInfo.add(new AuthorClass( strTemp[0], strTemp[1], strTemp[2], strTemp[3], "1", imgpath, getQuranBaseDirectory( getActivity() ) + strTemp[0]));
                } else {
                    AutherListInfo.add(new AuthorClass( strTemp[0], strTemp[1], strTemp[2], strTemp[3], "0", imgpath, getQuranBaseDirectory( getActivity() ) + strTemp[0] ));
                }
            }catch (Exception e) {
            }
        }
        return AutherListInfo;
    }
    /**
     * Returns the app-specific external folder plus "/quran_online/" on API 30 and later. Below
     * that, it returns the saved "appLocation" preference with a fixed subfolder, or null when
     * storage is unmounted and the location is rejected.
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

            // Unmounted storage invalidates a missing location, the storage root itself, or a
            // location containing the fixed text while no external files directory exists.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                if (lastKnownLocation==null||lastKnownLocation.equals(Environment.getExternalStorageDirectory().getAbsolutePath())||
                        (lastKnownLocation.contains( "com.allevia.hwarch" )&& context.getExternalFilesDir(null)==null)) {
                    lastKnownLocation = null;
                }
            }

            if (lastKnownLocation!=null) {
                // Adds the separator only when absent, so the subfolder is joined with exactly
                // one.
                if (!lastKnownLocation.endsWith(File.separator)) {
                    lastKnownLocation = lastKnownLocation + File.separator;
                }
                baseShare= lastKnownLocation + "Muslim_Pro/quran_online/";
            }
        }



        return baseShare;
    }
    /**
     * Reads the asset into Raw_qary_list with the platform default charset; unlike
     * FragmentTabsFav, it does not go on to read slist.txt.
     */
    public final void load_qary_list() throws IOException {

        AssetManager assetManager = getActivity().getAssets();
        String filename = "qlist"+File.separator+"qlist.txt";


        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
            // The buffer is sized from available() and filled with one read call.
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            inputStream.read(bytes);

            inputStream.close();
            Raw_qary_list = new String(bytes);
            Raw_qary_list = Raw_qary_list.replace( "/\n.*$/","" );
        } catch (IOException ee) {
            ee.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_recites_name, menu);
        myMenu = menu;
        SearchManager searchManager = (SearchManager) getActivity().getSystemService( Context.SEARCH_SERVICE );
        MenuItem menuSearch =  menu.findItem( R.id.search );

        searchView = (SearchView) menuSearch.getActionView();
        searchView.setSearchableInfo( searchManager.getSearchableInfo( getActivity().getComponentName() ) );
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behavior.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matches RealName case-sensitively and EnglishName ignoring case; for example,
                // "ab" matches EnglishName "Abc". An empty query matches every reciter because
                // every string contains "".
                ArrayList<AuthorClass> listrecitestemp = new ArrayList<>();
                for (AuthorClass author : listrecites) {
                    if (author.RealName.contains( newText ) || author.EnglishName.toLowerCase().contains( newText.toLowerCase() ) ){
                        listrecitestemp.add(author);
                    }
                }
                // A new adapter and click listener are made on every text change, replacing those
                // set in onCreateView; recyclerView must already have been found there.
                mAdapter = new AdapterListReciters( getActivity(), listrecitestemp );
                recyclerView.setAdapter(mAdapter);
                mAdapter.mOnItemClickListener = new AdapterListReciters.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AuthorClass obj, int position) {

                        // A position of exactly 1 means a favorite toggle; any other value opens
                        // the reciter named in the row.
                        if (position!=1) {
                            TextView txtRecitesName = view.findViewById( R.id.txtRecitesName );
                            for (AuthorClass author : listrecites) {
                                if (author.RealName.equals( txtRecitesName.getText() )) {
                                    RecitesServer = author.ServerName;
                                    RecitesName = author.RealName;
                                    Web_link = author.Web_link;
                                    ImgUrl = author.ImgUrl;
                                    ListAya();
                                    break;
                                }
                            }
                        }else{
                            // Toggles the key: a present key is removed, an absent one is
                            // appended, and a new array is started when nothing was saved. For
                            // example, ["a","b"] becomes ["a"] on tapping "b" and ["a","b","c"] on
                            // tapping "c". Because keys are added only when absent, this path
                            // never creates duplicates.
                            ArrayList<String> temp_arr = new ArrayList<>();
                            if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(obj.ServerName) ) {
                                Collections.addAll(temp_arr, FavQaryArray);
                                temp_arr.remove(obj.ServerName);
                                favoriteQary = gson.toJson(temp_arr);
                            }
                            else{
                                if (FavQaryArray != null) {
                                    Collections.addAll(temp_arr, FavQaryArray);
                                    temp_arr.add(obj.ServerName);
                                }else{
                                    temp_arr.add(obj.ServerName);
                                }
                                favoriteQary = gson.toJson(temp_arr);
                            }
                            String json = favoriteQary;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("favoriteQary", json);
                            // commit stores the value synchronously before the list is reparsed.
                            editor.commit();

                            // Reparsing and calling AutherList again recomputes every entry's
                            // favorite flag from the new array.
                            FavQaryArray = gson.fromJson(favoriteQary, String[].class );
                            try {
                                listrecites = AutherList(Raw_qary_list);
                            } catch (IOException ae) {
                                ae.printStackTrace();
                            }
                            // Refilters with the same query so the shown subset carries the
                            // updated flags.
                            listrecitestemp.clear();
                            for (AuthorClass author : listrecites) {
                                if (author.RealName.contains( newText ) || author.EnglishName.toLowerCase().contains( newText.toLowerCase() ) ){
                                    listrecitestemp.add(author);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Passes 0 to RecitersTabsActivity.update once the change is saved.
                            RecitersTabsActivity.update(0);
                        }
                    }
                };
                return false;
            }
        } );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_reciters, container, false);
        // Needed so the fragment receives onCreateOptionsMenu and the search box appears.
        setHasOptionsMenu( true );
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        favoriteQary= sharedPreferences.getString("favoriteQary",null);
        gson = new Gson();
        FavQaryArray = gson.fromJson(favoriteQary, String[].class );

        try {
            load_qary_list();
        } catch (IOException eq) {
            eq.printStackTrace();
        }
        // The RecyclerView, the parsed list and the adapter are set up only when the asset text is
        // non-empty.
        if (!Raw_qary_list.isEmpty()) {
            /********************** Show List ********************************/
            try {
                listrecites = AutherList(Raw_qary_list);

                recyclerView = view.findViewById( R.id.recyclerView );
                recyclerView.setLayoutManager(new LinearLayoutManager( getActivity()) );
                recyclerView.setHasFixedSize(true);//Set "True" if the changes in content do not change the size of the layout
                mAdapter = new AdapterListReciters( getActivity(), listrecites );
                recyclerView.setAdapter(mAdapter);
                mAdapter.mOnItemClickListener = new AdapterListReciters.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AuthorClass obj, int position) throws IOException {

                        // Same scheme as the search listener: position 1 toggles the favorite, any
                        // other position opens the reciter whose RealName matches the row's text.
                        if (position!=1) {
                            TextView txtRecitesName = view.findViewById( R.id.txtRecitesName );
                            for (AuthorClass author : listrecites) {
                                if (author.RealName.equals( txtRecitesName.getText() )) {
                                    RecitesServer = author.ServerName;
                                    RecitesName = author.RealName;
                                    Web_link = author.Web_link;
                                    ImgUrl = author.ImgUrl;
                                    ListAya();
                                    break;
                                }
                            }
                        }else{
                            ArrayList<String> temp_arr = new ArrayList<>();
                            if (FavQaryArray != null && Arrays.asList(FavQaryArray).contains(obj.ServerName) ) {
                                Collections.addAll(temp_arr, FavQaryArray);
                                temp_arr.remove(obj.ServerName);
                                favoriteQary = gson.toJson(temp_arr);
                            }else{
                                if (FavQaryArray != null) {
                                    Collections.addAll(temp_arr, FavQaryArray);
                                    temp_arr.add(obj.ServerName);
                                }else{
                                    temp_arr.add(obj.ServerName);
                                }
                                favoriteQary = gson.toJson(temp_arr);
                            }
                            String json = favoriteQary;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("favoriteQary", json);
                            editor.commit();
                            FavQaryArray = gson.fromJson(favoriteQary, String[].class );
                            // Unlike in the search listener, an IOException from AutherList
                            // propagates through onItemClick's throws clause.
                            listrecites = AutherList(Raw_qary_list);


                            // listrecites is the object passed to the adapter above, and
                            // AutherList refilled it in place, so the notification refers to that
                            // same list.
                            mAdapter.notifyDataSetChanged();
                            RecitersTabsActivity.update(0);
                        }
                    }
                };
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            /********************** Show List ********************************/
        }
        return view;
    }

    /**
     * Replaced by a new adapter on every search text change.
     */
    public AdapterListReciters mAdapter;
    public SearchView searchView;
    public Menu myMenu;

    /**
     * For request code 123, both outcomes call ListAya, so the selected reciter opens whether or
     * not the first permission was granted; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean storageResult;

        switch (requestCode) {
            case 123:
                storageResult = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (storageResult) {
                    ListAya();
                } else {
                    ListAya();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
