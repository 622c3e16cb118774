/*
 * Turns each AuditionInfo in the given list into a list row, reusing a recycled row when one is
 * passed in and inflating the layout otherwise. It then fills the title, artist, jacket image and
 * play icon from the item at that position. A playing item gets the "on" icon and a dark grey
 * background, and every other item gets the plain icon and a transparent background.
 */
package jp.co.tortetro.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.entity.AuditionInfo;

public class AuditionArrayAdapter extends ArrayAdapter<AuditionInfo> {
	private LayoutInflater mInflater;
	private int resouceId;
	private List<AuditionInfo> mList;
	public AuditionArrayAdapter(Context context, int textViewResourceId,
			List<AuditionInfo> objects){
		super(context, textViewResourceId, objects);
		this.resouceId = textViewResourceId;
		this.mList = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view;
		// Reusing convertView saves inflating a new row on every scroll, so every field below must
		// be set on each call, or a recycled row would keep the text, icon or background of the
		// item it showed before.
		if(convertView != null){
			view = convertView;
		}
		else{
			view = mInflater.inflate(resouceId, null);
		}
		
		AuditionInfo info = mList.get(position);
		
		TextView title = (TextView)view.findViewById(R.id.list_title);
		title.setText(info.getTitle());
		
		TextView summary = (TextView)view.findViewById(R.id.list_artist);
		summary.setText(info.getArtistName());
		
		CacheImage jacket = (CacheImage)view.findViewById(R.id.list_jacket_img);
		jacket.setUri(info.getImage());
		
		ImageView isPlay = (ImageView)view.findViewById(R.id.is_play_icon);
		if(info.isPlaying()){
			isPlay.setImageResource(R.drawable.list_on);
			view.setBackgroundColor(Color.argb(255, 82, 82, 82));
		}
		else{
			isPlay.setImageResource(R.drawable.list);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		isPlay.setVisibility(View.VISIBLE);
		return view;
	}

}
