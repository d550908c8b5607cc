package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.hwarch.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds a list of string maps to rows of the song_down_layout4 layout, each showing English,
 * description and Arabic text plus icons that depend on the row's isDownloaded value. Rows not yet
 * downloaded show a download icon. Downloaded rows show play and delete icons. Clicks on the
 * download and delete icons are reported to the MyInterface listener as onItemAction(position,
 * code), with code 1 and code 2 respectively. The Arabic text gets the same asset font and teal
 * gradient shader as the other list adapter.
 */
class ListViewAdapterQuranSura extends BaseAdapter {
	ArrayList<HashMap<String, String>> list;
	Activity activity;
	MyInterface listener;

	public ListViewAdapterQuranSura(Activity activity, ArrayList<HashMap<String,String>> list, MyInterface listener){
		super();
		this.activity = activity;
		this.list = list;
		this.listener = listener;
	}
	@Override
	public int getViewTypeCount() {
		// With the row count as the type count and getItemViewType returning the position, each
		// position is its own type. The list therefore only hands back a convertView that was
		// built for that same position. An empty list falls back to the base count.
		if(getCount() > 0) {
			return getCount();
		}
		return super.getViewTypeCount();
	}

    @Override
    public int getItemViewType(int position) {
        return position;
    }
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent ) {
		// Texts, font, icon visibility and click listeners are all reapplied on every call, so
		// nothing bound for an earlier position survives in a recycled view.
		View vi = convertView;
		if(convertView==null){
	        LayoutInflater inflater = (LayoutInflater)   activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.song_down_layout4, null);
		}
        TextView english_tv = vi.findViewById(R.id.english);
        TextView english_description_tv = vi.findViewById(R.id.english_description);
        TextView arabic_tv = vi.findViewById(R.id.arabic);
        ImageView imgSongsDown = vi.findViewById(R.id.img_songs_online_download);
        ImageView imgSongsOnline = vi.findViewById(R.id.img_songs_online_play);
        ImageView imgSongsdelete = vi.findViewById(R.id.img_songs_online_delete);

		HashMap<String, String> song;
		song = list.get(position);
		english_tv.setText(song.get("First") );
		english_description_tv.setText(song.get("Second") );
		arabic_tv.setText(song.get("Third"));
		// If the asset font fails to load, the exception skips the typeface and the shader, but
		// the Arabic text set above is kept.
		try{
			Typeface tf = Typeface.createFromAsset(vi.getContext().getAssets(), "fonts/ICommon.ttf");
			arabic_tv.setTypeface(tf);
			float maxHeight = 150;
	        float maxWidth = 150;
			Shader textShader=new LinearGradient(0, 0, maxWidth, maxHeight,
                    new int[]{
                            Color.rgb(109, 187, 203),
                            Color.rgb(19, 89, 103),
                    },
                    new float[]{ 0, 1}, Shader.TileMode.CLAMP);
			arabic_tv.getPaint().setShader(textShader);
		}catch(Exception e){}
		// Boolean.valueOf is true only for the string "true" in any letter case; null or any other
		// value counts as not downloaded and shows the download icon.
		boolean isSurahDownloaded = Boolean.valueOf(song.get("isDownloaded"));
		// Both states are set, so a reused view shows the current one.
		if(isSurahDownloaded){
			imgSongsDown.setVisibility(View.GONE);
			imgSongsOnline.setVisibility(View.VISIBLE);
			imgSongsdelete.setVisibility(View.VISIBLE);
		} else {
			imgSongsDown.setVisibility(View.VISIBLE);
			imgSongsOnline.setVisibility(View.GONE);
			imgSongsdelete.setVisibility(View.GONE);
		}

		// The listeners are replaced on every bind, so each one captures this call's position
		// rather than the position the view was first built for.
		imgSongsDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 1 is sent from the download icon; the position is the zero-based list
				// index.
				listener.onItemAction(position, 1);
			}
		});
		imgSongsdelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 is sent from the delete icon, which is visible only on downloaded rows.
				listener.onItemAction(position, 2);
			}
		});
		return vi;
	}
}
