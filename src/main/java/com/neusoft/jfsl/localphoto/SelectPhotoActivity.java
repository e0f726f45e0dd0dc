/*
 * Lets the user pick one image from the device's external media store. onCreate reads all image
 * paths into mPaths once. The grid adapter and the click listener both index into that list by
 * position, so the grid cells and the selection always refer to the same path. A tap wraps the
 * path in a PhotoInfo, puts it in a one-element list inside a PhotoSerializable, sets RESULT_OK
 * and finishes. The back button finishes without setting a result.
 */
package com.neusoft.jfsl.localphoto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.TitleActivity;
import com.neusoft.jfsl.localphoto.bean.PhotoInfo;
import com.neusoft.jfsl.localphoto.bean.PhotoSerializable;
import com.neusoft.jfsl.utils.Util;
import com.neusoft.jfsl.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择一张照片。返回的Intent中Bundle "data"的"list"为PhotoSerializable，含所选照片
 */
public class SelectPhotoActivity extends TitleActivity {

	// 相册中全部照片的路径，最新的在前
	private ArrayList<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setListener(this);

		// Fetches only the DATA column, which is the file path, sorted by DATE_MODIFIED
		// descending.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves mPaths empty, so the grid shows no items.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			// Closed as soon as reading ends, because every path has been copied into mPaths.
			cursor.close();
		}

		// Thumbnail edge in pixels, a third of the screen width: a screen 1080 px wide gives 360
		// px squares.
		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		GridView gridView = (GridView) findViewById(R.id.photo_grid);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view keeps the crop scaling and square size it got when it was
				// created, so only a new view needs them set.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(SelectPhotoActivity.this);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				// Runs for new and reused views alike, so a recycled cell shows the image for its
				// new position.
				Util.defaultDisplayImage(mPaths.get(position), imageView);
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath_absolute(mPaths.get(position));
				// The result always holds exactly one photo, even though the wrapper is a list.
				List<PhotoInfo> list = new ArrayList<PhotoInfo>();
				list.add(photoInfo);
				PhotoSerializable photoSerializable = new PhotoSerializable();
				photoSerializable.setList(list);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", photoSerializable);
				Intent data = new Intent();
				// The Bundle is nested under the extra "data", so callers read the bundle extra
				// first and then "list" from it.
				data.putExtra("data", bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClickBackButton() {
		finish();
	}
}
