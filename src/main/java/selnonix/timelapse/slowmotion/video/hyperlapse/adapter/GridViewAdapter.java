/*
 * Supplies square thumbnail cells for a GridView from a list of GridItemModel file paths, loads
 * each image with Glide, and marks paths ending in mp4 with a kind icon. While mIsSelectMode is
 * on, each cell shows a check icon and an overlay that follow the item's isSelected flag. The
 * caller changes the flag or the mode and refreshes the grid to see the result.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.GridItemModel;

import java.io.File;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	public Activity activity;
	/**
	 * Static, so every adapter instance shares one inflater, which the most recently built adapter
	 * replaces.
	 */
	public static LayoutInflater inflater;
	public Context context;
	public boolean mIsSelectMode = false;
	public ArrayList<GridItemModel> listData ;
	/**
	 * Cell side length in pixels, used for both height and width so every thumbnail and overlay is
	 * square.
	 */
	public int columnWidth;

	public GridViewAdapter(Activity a, ArrayList<GridItemModel> imageModelArrayList,
			Context context, int columnWidth) {
		activity = a;
		this.context = context;
		this.listData = imageModelArrayList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.columnWidth = columnWidth;
	}

	//getting the size of list array
	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		GridItemModel item  = listData.get(position);
		// Sizing runs only when a cell is first inflated; recycled cells keep the size set at that
		// time.
		if(view == null)
			{view = inflater.inflate(R.layout.gridview_item, null);
			 holder = new ViewHolder(view);
			 view.setTag(holder);
			 holder.image =  view.findViewById(R.id.image_in);
			holder.image.getLayoutParams().height=columnWidth;
			holder.image.getLayoutParams().width=columnWidth;
			holder.over = view.findViewById(R.id.overlay);
				holder.over.getLayoutParams().height=columnWidth;
			holder.over.getLayoutParams().width=columnWidth;
		}else
			 holder = (ViewHolder)view.getTag();
			Glide.with(context).load(Uri.fromFile(new File(item.path))).into(holder.image);
		// The check is case-sensitive: "a.mp4" shows the video marker, but "a.MP4" does not.
		if(item.path.endsWith("mp4"))
			holder.kind.setVisibility(View.VISIBLE);
		else holder.kind.setVisibility(View.GONE);
		if(mIsSelectMode) {
			holder.cb.setVisibility(View.VISIBLE);
			if(item.isSelected) {
				holder.cb.setImageResource(R.drawable.ic_check);
				holder.over.setVisibility(View.GONE);
			}
			else {
				// Resource 0 clears the check image, so an unselected cell in select mode shows
				// only the dimming overlay.
				holder.cb.setImageResource(0);
				holder.over.setVisibility(View.VISIBLE);
			}
		}
		else{
			// Both marks are hidden outside select mode so that recycled cells do not carry a
			// check or overlay from an earlier selection.
			holder.cb.setVisibility(View.GONE);
			holder.over.setVisibility(View.GONE);
		}
		return view;
	}
	
	public static class ViewHolder {
		 public ImageView image;
		 public ImageView kind;
		 public ImageView cb;
		 public View over;
		 public ViewHolder(View view)
		 {
			image = view
					.findViewById(R.id.image_in);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			kind = view.findViewById(R.id.image_kind);
			cb = view.findViewById(R.id.cb);
			over = view.findViewById(R.id.overlay);
		 }
		}

}
