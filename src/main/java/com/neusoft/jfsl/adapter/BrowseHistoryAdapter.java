/*
 * Binds browse-history entries to grid cells, where each entry is a map with text, flag and image
 * keys and each cell shows a price line and a picture. The picture comes from a local file when
 * the flag is not "0" and that file exists; otherwise it comes from the nopic resource. Decoding
 * runs synchronously on each bind.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.Constants;
import com.neusoft.jfsl.utils.Util;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 类名
 * : BrowseHistoryAdapter<br>
 */
public class BrowseHistoryAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Height of the most recently bound cell view, read through getGVHeight; a view that has not
	 * been laid out yet reports 0.
	 */
	private int mlineHeight;
	private String mSavePath;
	private View seachGoodsGridView;

	private BitmapFactory.Options opts = null;

	public BrowseHistoryAdapter(Context context, List<Map<String, Object>> list) {
		this.con = context;
		this.list = list;
		this.inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Empties the old list from the end before adopting the new one. If both are the same object,
	 * the loop stops at once and nothing is removed. The adapter does not notify its observers
	 * here.
	 */
	public void setData(List<Map<String, Object>> l) {
		for (int j = list.size() - 1; j >= 0 && list != l; --j) {
			list.remove(j);
		}
		this.list = l;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public int getGVHeight() {
		return mlineHeight;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the map, and null for a
		// position past the end.
		return position >= getCount() ? null : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, Object> map = list.get(position);
		viewHolder vh;
		if (convertView == null) {

			vh = new viewHolder();
			convertView = inflater.inflate(R.layout.browse_history_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.AdapterGridItemText);
			vh.iv = (ImageView) convertView.findViewById(R.id.AdapterGridItemImage);
			vh.iv.setTag(Integer.valueOf(position));
			convertView.setTag(vh);
		}else {
			vh = (viewHolder) convertView.getTag();
		}
		// The text and flag entries must be non-null, since toString is called on them directly.
		vh.tv.setText("￥ "+map.get("text").toString());
		if (map.get("flag").toString().equals("0")) {
			opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			Bitmap b = BitmapFactory.decodeResource(con.getResources(),
					R.drawable.nopic, opts);
			Drawable d = new BitmapDrawable(b);
			vh.iv.setImageDrawable(d);
		} else {
			String str = map.get("image").toString();
			File file = new File(str);
			if (file.exists()) {
				opts = new BitmapFactory.Options();
				// A sample size of 2 halves both dimensions, so an 800×600 file decodes as
				// 400×300, a quarter of the pixels; the nopic resource is decoded at full size.
				opts.inSampleSize = 2;
				Bitmap b = BitmapFactory.decodeFile(str, opts);
				Drawable d = new BitmapDrawable(b);
				vh.iv.setImageDrawable(d);
			} else {
				opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				Bitmap b = BitmapFactory.decodeResource(con.getResources(),
						R.drawable.nopic, opts);
				Drawable d = new BitmapDrawable(b);
				vh.iv.setImageDrawable(d);
			}
		}
		mlineHeight = convertView.getHeight();
		return convertView;
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public int getDipConversionPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Saves under the discount folder, using the text after the URL's last slash as the file name,
	 * and records that path in mSavePath. Returns true when the file already exists or the
	 * download reports success, and false when the URL has no slash.
	 */
	private boolean downloadImg(String urlpath) {
		boolean isUpdate = false;
		int suffixPos = urlpath.lastIndexOf("/");
		boolean flag = isUpdate;
		if (suffixPos < 0) {
			return flag;
		}
		String suffix = urlpath.substring(suffixPos + 1);
		mSavePath = Constants.LOCAL_FOLDER_PATH_WITH_DISCOUNT + suffix;
		File file = new File(mSavePath);
		if (file.exists()) {
			flag = true;
		} else {
			flag = Util.downloadFile(urlpath, mSavePath);
		}
		return flag;
	}
	
	/**
	 * 类名：viewholder<br>
	 */
	public class viewHolder {
		public TextView tv;
		public ImageView iv;
	}

}
