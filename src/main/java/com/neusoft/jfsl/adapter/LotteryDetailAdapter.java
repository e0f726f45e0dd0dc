/*
 * Lists a lottery's entries, each with a name and a state label that doubles as a claim button.
 * State 2 shows the not-got text on orange and state 3 shows the got text on gray. Each bind
 * stores the row position in the label's tag, and the one click listener per inflated row reads
 * that tag to find the Lottery. It forwards the click to the activity's ButtonClickListener unless
 * the entry is already claimed.
 */
package com.neusoft.jfsl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.activity.LotteryDetailActivity;
import com.neusoft.jfsl.api.model.Lottery;

import java.util.ArrayList;

public class LotteryDetailAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Lottery> mList=new ArrayList<Lottery>();
	private static final int STATE_NOT_GET=2;
	private static final int STATE_HAD_GOT=3;
	
	private LotteryDetailActivity.ButtonClickListener mButtonClickListener;
	
	public LotteryDetailAdapter(Context context) {
		mContext=context;
		mInflater=LayoutInflater.from(context);
	}
	
	public void setButtonClickListner(LotteryDetailActivity.ButtonClickListener listener){
		mButtonClickListener= listener;
	}
	
	/**
	 * Replaces the list reference; it does not refresh the view itself.
	 */
	public void setData(ArrayList<Lottery> list){
		mList=list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridHolder holder;
		if (convertView == null) {
			holder = new GridHolder();
			convertView = mInflater.inflate(R.layout.lottery_detail_item, null);
			holder.lotteryName = (TextView) convertView
					.findViewById(R.id.lottery_name);
			holder.lotteryState = (TextView) convertView
					.findViewById(R.id.lottery_state);

			// Attached once per inflated view; it finds the current row through the tag set on
			// each bind, so recycled views route clicks to the right Lottery.
			holder.lotteryState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Lottery tmpLottery = mList.get(index);
					// Clicks on claimed entries, or clicks made while no listener is set, are
					// ignored; the listener receives the view and can read the position from its
					// tag.
					if ((tmpLottery.getState() != STATE_HAD_GOT)&&mButtonClickListener!=null) {
						mButtonClickListener.onButtonClick(v);
					}

				}
			});
			convertView.setTag(holder);
		} else {

			holder = (GridHolder) convertView.getTag();
		}

		Lottery lottery = mList.get(position);
		if (lottery != null) {
			holder.lotteryName.setText(lottery.getName());
			int state = lottery.getState();
			// The tag must be refreshed on every bind, because the click listener depends on it.
			holder.lotteryState.setTag(position);
			// Only states 2 and 3 set the label text and color.
			if (state == STATE_NOT_GET) {
				holder.lotteryState.setText(mContext.getResources().getString(
						R.string.lottery_not_get));
				holder.lotteryState.setBackgroundColor(mContext
						.getResources().getColor(R.color.orange));
			}
			else if (state == STATE_HAD_GOT) {
				holder.lotteryState.setText(mContext.getResources().getString(
						R.string.lottery_had_got));
				holder.lotteryState
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.gray));
			}
		}

		return convertView;
	}

	private class GridHolder {
		TextView lotteryName;
		TextView lotteryState;
	}

}
