/*
 * Shows picture thumbnails in a grid from a list of Picture entries. Each cell inflates
 * item_grid_pictures, passes the picture URL through QiniuPath.getQiniuPath and loads it with
 * CBSGlide. When detail mode is on, tapping a cell opens CompetitionMatchPhotoActivity with the
 * whole list, the tapped position and the caption text.
 */
package com.quatania.guguxinge.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvivex.ui.glide.CBSGlide;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.CompetitionMatchPhotoActivity;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.utils.QiniuPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Picture> pictures = new ArrayList<>();
	private LayoutInflater inflater;
	private boolean isShowDetail = false;
	private String content;

	public ImageAdapter(Activity context, List<Picture> pictures, String content, boolean isShowDetail) {
		mContext = context;
		this.pictures = pictures;
		this.content = content;
		this.isShowDetail = isShowDetail;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells; getItem and getView read the
		// list directly.
		if (pictures != null) {
			return pictures.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return this.pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Imageholder holder;
		// The first use of a cell inflates it and keeps its ImageView in a holder stored as the
		// view tag. A recycled cell reads the holder back instead of looking the view up again.
		if (convertView == null) {
			holder = new Imageholder();
			LayoutInflater _LayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = _LayoutInflater.inflate(R.layout.item_grid_pictures, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Imageholder) convertView.getTag();
		}
		Picture pic=pictures.get(position);
		CBSGlide.with(mContext).load(QiniuPath.getQiniuPath(pic.getUrl())).into(holder.imageView);
		if (isShowDetail) {
			// The listener captures this cell's position, so tapping the third cell opens the
			// photo screen at position 2.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CompetitionMatchPhotoActivity.class);
					// The cast needs the concrete List class to be Serializable, and its Picture
					// elements must serialise too, or putting the extra fails at run time.
					intent.putExtra("pictures", (Serializable) pictures);
					intent.putExtra("position", position);
					intent.putExtra("photo_content", content);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private class Imageholder {
		public ImageView imageView;
	}
}
