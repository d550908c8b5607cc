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
import android.widget.TextView;

import com.allevia.hwarch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Binds a list of string maps to rows of the song_down_layout5 layout. Keys First, Fifth, Third
 * and Fourth fill the English, description, Juz and ayah-number texts. Key Second fills the Arabic
 * text, drawn in an asset font with a teal gradient shader, and row 114 is given a fixed label
 * instead.
 */
class ListViewAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> list;
	Activity activity;

	public ListViewAdapter(Activity activity, ArrayList<HashMap<String,String>> list){
		super();
		this.activity = activity;
		this.list = list;
	}
	@Override
	public int getViewTypeCount() {
        return 1;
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
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent ) {
		View vi = convertView;
		// A layout is inflated only when there is no recycled view. All text fields are rebound on
		// every call, so a recycled row never keeps another row's text.
		if(convertView==null){
	        LayoutInflater inflater = (LayoutInflater)   activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Fails fast with a NullPointerException if the inflater service is unavailable,
        	// rather than failing inside inflate.
        	Objects.requireNonNull(inflater);
			vi = inflater.inflate(R.layout.song_down_layout5, null);
		}
        TextView english_tv = vi.findViewById(R.id.english);
        TextView english_description_tv = vi.findViewById(R.id.english_description);
        TextView arabic_tv = vi.findViewById(R.id.arabic);
        TextView Juz = vi.findViewById(R.id.Juz);
        TextView ayah_number = vi.findViewById(R.id.ayah_number);
		HashMap<String, String> song = list.get(position);
		english_tv.setText(song.get("First") );
		english_description_tv.setText(song.get("Fifth") );
		Juz.setText(song.get("Third") );
		ayah_number.setText(song.get("Fourth") );
		try{
			// The typeface is loaded from assets on every bind. If loading throws, the Arabic
			// text, font and shader are all left as the recycled view had them.
			Typeface tf = Typeface.createFromAsset(vi.getContext().getAssets(), "fonts/ICommon.ttf");
			arabic_tv.setText(song.get("Second"));
			// Zero-based, so this is the 115th row; its Arabic text is replaced with a fixed
			// string instead of the map value.
			if(position == 114){
				arabic_tv.setText("دعاء");
			}
			arabic_tv.setTypeface(tf);
			float maxHeight = 150;
	        float maxWidth = 150;
			// The gradient runs diagonally from (0,0) to (150,150) pixels in the text's
			// coordinates; CLAMP holds the end colour for glyphs beyond that point.
			Shader textShader=new LinearGradient(0, 0, maxWidth, maxHeight,
                    new int[]{
                            Color.rgb(109, 187, 203),
                            Color.rgb(19, 89, 103),
                    },
                    new float[]{ 0, 1}, Shader.TileMode.CLAMP);
			arabic_tv.getPaint().setShader(textShader);
		}catch(Exception e){}
		return vi;
	}
}
