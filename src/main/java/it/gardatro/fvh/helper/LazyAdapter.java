/*
 * Feeds a ListView from a list of string maps, one per video, keyed by VideoActivity's PATH, SIZE
 * and THUMB constants. getView reuses the recycled row when the list offers one and inflates
 * row_video otherwise. It then fills the path and size texts and has Glide load the thumbnail. The
 * item id is simply the position.
 */
package it.gardatro.fvh.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.gardatro.fvh.activities.VideoActivity;
import it.gardatro.fvh.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Righe della lista di VideoActivity: nome, dimensione e thumbnail di ogni video fvh **/
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
		}
		HashMap<String, String> video = data.get(position);

		((TextView) row.findViewById(R.id.listview_path)).setText(video.get(VideoActivity.PATH));
		((TextView) row.findViewById(R.id.listview_size)).setText(video.get(VideoActivity.SIZE));
		// THUMB holds a bare path, so the file scheme is put in front to give Glide a URI.
		Glide.with(activity).load("file://" + video.get(VideoActivity.THUMB))
				.skipMemoryCache(false).into((ImageView) row.findViewById(R.id.listview_thumbnail));
		return row;
	}
}
