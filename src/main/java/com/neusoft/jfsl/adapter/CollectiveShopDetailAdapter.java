/*
 * Renders the detail page of one group-buy offer as a single list row. The row shows the price, a
 * completion percentage with a coloured bar, the bought or following count, the quantity limit,
 * the title, the description and up to two comment previews. getView reads everything from the
 * CollectiveShoppingInfo and comment list held in fields, so callers replace them with setData and
 * setDataForComment before the list rebinds. The two click listeners are attached during getView,
 * so they take effect only if set before the row is bound. Comment avatars are loaded through the
 * Universal Image Loader singleton, using display options built once in the constructor.
 */
package com.neusoft.jfsl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.CollectiveShoppingInfo;
import com.neusoft.jfsl.api.model.CommentListItem;
import com.neusoft.jfsl.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * 
 * 商品介绍Adapter
 * 
 */

@SuppressLint("SimpleDateFormat")
public class CollectiveShopDetailAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private CollectiveShoppingInfo mData = null;
    private ArrayList<CommentListItem> mDataComment = null;
    private String mTargetId = null;
    private ViewHolder holder;
    /**
     * Progress bar of the most recently bound row; getView reassigns it on each call, and
     * getProgressBar returns it.
     */
    private ProgressBar progressBar1 = null;
    /**
     * Attached in getView only when it is non-null at that moment.
     */
    private OnClickListener onClickGraphicsListener = null;
    private OnClickListener allCommentOnClickListener = null;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private AnimateFirstDisplayListener mAnimateFirstDisplayListener;

    /**
     * 构造适配器
     * 
     * @param context
     */
    public CollectiveShopDetailAdapter(Context context, CollectiveShoppingInfo data, ArrayList<CommentListItem> comment,
            String id, TextView tv) {
        mTargetId = id;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the system-service inflater looked up just above.
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mDataComment = comment;
        // Shows the default avatar while loading and for an empty URL, scales to the exact view
        // size, caches in memory and on disc, honours EXIF orientation and draws with a 90-pixel
        // corner radius.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(90)).build();
        mImageLoader = ImageLoader.getInstance();
        mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
    }

    /**
     * Only swaps the reference; the row shows the new data when it is next bound.
     */
    public void setData(CollectiveShoppingInfo data) {
        mData = data;
    }

    public CollectiveShoppingInfo getData() {
        return mData;
    }

    public void setDataForComment(ArrayList<CommentListItem> data) {
        mDataComment = data;
    }

    public ArrayList<CommentListItem> getDataForComment() {
        return mDataComment;
    }

    public ProgressBar getProgressBar() {
        return progressBar1;
    }

    @Override
    public int getCount() {
        // The adapter always exposes exactly one row, the whole detail page.
        return 1;
    };

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself rather than a data object.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_collective_main_page, null);
            holder = new ViewHolder();
            holder.tvPrice = (TextView) convertView.findViewById(R.id.price);
            holder.tvCounter = (TextView) convertView.findViewById(R.id.percent);
            holder.totalTextView = (TextView) convertView.findViewById(R.id.total);
            holder.rlPicDetail = (RelativeLayout) convertView.findViewById(R.id.pic_detail);

            holder.rlAllComment = (RelativeLayout) convertView.findViewById(R.id.rl_all_comments);
            holder.tvPersonCount = (TextView) convertView.findViewById(R.id.buy);
            holder.tv_sugget = (TextView) convertView.findViewById(R.id.intro);
            holder.tv_intro = (TextView) convertView.findViewById(R.id.coll_intro);
            holder.comment = (TextView) convertView.findViewById(R.id.comment_title);
            holder.allComments = (TextView) convertView.findViewById(R.id.all_comments);
            holder.line4 = (View) convertView.findViewById(R.id.line4);
            holder.line5 = (View) convertView.findViewById(R.id.line5);
            holder.comment1st = (View) convertView.findViewById(R.id.comment_1st);
            holder.comment2nd = (View) convertView.findViewById(R.id.comment_2nd);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setId(position);
        if (holder != null) {
            holder.tvPrice.setText(mData.getPrice()
                    + mContext.getResources().getString(R.string.yuan));

            // The fraction is dropped: 45.9 shows "45%" and sets the bar to 45 of 100.
            float percent = mData.getPrecent();
            int ipercent = (int) percent;
            holder.tvCounter.setText(String.valueOf(ipercent) + "%");

            progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            progressBar1.setVisibility(View.VISIBLE);
            progressBar1.setMax(100);
            progressBar1.setProgress(ipercent);
            progressBar1.setVisibility(View.VISIBLE);
            String statusString = mData.getState();
            // Calling equalsIgnoreCase on the literal accepts null, so an unknown or missing state
            // falls into the ended branch with the grey bar.
            if ("doing".equalsIgnoreCase(statusString)) {// 已开始
                progressBar1.setProgressDrawable(mContext.getResources().getDrawable(
                        R.drawable.progressbar_blue));
                holder.tvPersonCount.setText(mData.getCount() + "人已购买");
            } else if ("prepare".equalsIgnoreCase(statusString)) {// 准备中
                progressBar1.setProgressDrawable(mContext.getResources().getDrawable(
                        R.drawable.progressbar_orange));
                holder.tvPersonCount.setText(mData.getCount() + "人已关注");
            } else {// 已结束
                progressBar1.setProgressDrawable(mContext.getResources().getDrawable(
                        R.drawable.progressbar_grey));
                holder.tvPersonCount.setText(mData.getCount()
                        + mContext.getResources().getString(R.string.person_bought));
            }
            
            int limitCount = mData.getLimitCount();
            // The total-quantity text is written only for a positive limit; zero or a negative
            // value leaves the layout's text unchanged.
            if(limitCount > 0 ){
            	holder.totalTextView.setText("共" +limitCount +"份");
            }

            holder.tv_sugget.setText(mData.getTitle());
            // A blank or whitespace-only description hides the view instead of leaving an empty
            // gap.
            if (mData.getInfo() == null || mData.getInfo().trim().equals("")) {
                holder.tv_intro.setVisibility(View.GONE);
            } else {
                holder.tv_intro.setVisibility(View.VISIBLE);
                holder.tv_intro.setText(mData.getInfo());
            }

            if (onClickGraphicsListener != null) {
                holder.rlPicDetail.setOnClickListener(onClickGraphicsListener);
            }
            if (allCommentOnClickListener != null) {
                holder.rlAllComment.setOnClickListener(allCommentOnClickListener);
            }

            // With comments present, the header reads "product reviews", the all-comments link
            // becomes visible and clickable, and the first one or two comments are filled into the
            // preview slots.
            if (mDataComment != null && mDataComment.size() > 0) {
                holder.comment.setText("商品评价");
                holder.allComments.setVisibility(View.VISIBLE);
                holder.rlAllComment.setClickable(true);

                if (mDataComment.size() >= 1) {
                    fillCommentItemWithData(holder.comment1st, mDataComment.get(0));
                    holder.line4.setVisibility(View.VISIBLE);
                } else {
                    holder.line4.setVisibility(View.INVISIBLE);
                }
                if (mDataComment.size() >= 2) {
                    fillCommentItemWithData(holder.comment2nd, mDataComment.get(1));
                    holder.line5.setVisibility(View.VISIBLE);
                } else {
                    // With only one comment, the second slot and its divider are hidden, since an
                    // earlier binding may have made them visible.
                    holder.comment2nd.setVisibility(View.GONE);
                    holder.line5.setVisibility(View.INVISIBLE);
                }
                convertView.findViewById(R.id.more1).setVisibility(View.VISIBLE);
            } else {
                // Without comments, the header reads "no reviews yet" and both preview slots and
                // dividers are removed from the layout.
                holder.comment.setText("暂无评价");
                holder.allComments.setVisibility(View.GONE);
                holder.comment1st.setVisibility(View.GONE);
                holder.comment2nd.setVisibility(View.GONE);
                holder.line4.setVisibility(View.GONE);
                holder.line5.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /** item的控件 */
    static class ViewHolder {
        TextView tvPrice;
        TextView tvCounter;
        TextView totalTextView;
        ProgressBar progressBar1;
        TextView tv_sugget;
        TextView tvPersonCount;
        TextView tv_intro;
        TextView comment;
        TextView allComments;

        RelativeLayout rlPicDetail;
        RelativeLayout rlAllComment;
        View line4;
        View line5;
        View comment1st;
        View comment2nd;

    }

    /**
     * Call this before the row is bound, or rebind afterwards, because getView is where the
     * listener is attached.
     */
    public void setOnClickGraphicsListener(OnClickListener onClickGraphicsListener) {
        this.onClickGraphicsListener = onClickGraphicsListener;
    }

    public void setAllCommentOnClickListener(OnClickListener allCommentOnClickListener) {
        this.allCommentOnClickListener = allCommentOnClickListener;
    }

    /**
     * Makes the slot visible first, since the no-comment branch of getView hides it. It then loads
     * the avatar asynchronously with the shared options and AnimateFirstDisplayListener, and sets
     * the name, date and content text from the comment.
     */
    private void fillCommentItemWithData(View item, CommentListItem data) {
        item.setVisibility(View.VISIBLE);

        ImageView ivUserAvatar = (ImageView) item.findViewById(R.id.avatar);
        mImageLoader.displayImage(data.getFigureUrl(), ivUserAvatar, options, mAnimateFirstDisplayListener);

        TextView nameTextView = (TextView) item.findViewById(R.id.name);
        nameTextView.setText(data.getNickName());

        TextView datetimeTextView = (TextView) item.findViewById(R.id.datetime);
        datetimeTextView.setText(data.getDate());

        TextView commentTextView = (TextView) item.findViewById(R.id.comment);
        commentTextView.setText(data.getContent());

    }
}
