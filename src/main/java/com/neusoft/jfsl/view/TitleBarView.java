/*
 * Builds a title bar as a vertical LinearLayout holding one RelativeLayout strip, sized from the
 * screen, with a one-pixel divider along its bottom. When the view is inflated, boolean attributes
 * from the TitleBarElement styleable decide which controls initView creates. Each add method
 * builds one view, positions it with RelativeLayout rules and margins, and gives it a click
 * handler that forwards to the shared TitleBarListener when one is set. The title, cart icon,
 * count badges and message badge are found again later by string tags or fields, which is how
 * setTitle, setBuyAmount, getBuyAmount and setMessageCount reach them. The back and cancel
 * controls also finish the hosting Activity after notifying the listener.
 */
package com.neusoft.jfsl.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.listener.JfslOnClickListener;
import com.neusoft.jfsl.utils.DensityUtil;
import com.neusoft.jfsl.utils.Util;

/**
 * Every public entry point works on mTitleView, so views can be added or updated only after a
 * constructor has run initView. Children of the strip stack in the order they are added, and later
 * ones draw over earlier ones where they overlap.
 */
public class TitleBarView extends LinearLayout {
    /**
     * Created in code with no attributes, so initView builds only the empty strip and divider;
     * titles and buttons come later from setTitle or setBackButton. mContext must be set before
     * initView, because every add method reads it.
     */
    public TitleBarView(Context context) {
        super(context);
        mContext = context;
        initView(null);
    }

    /**
     * This is the inflation path: attrs carries the TitleBarElement flags that decide which
     * controls initView adds.
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    /**
     * @Title: TitleBarListener 
     * @Description: 点击事件监听器
     */
    public interface TitleBarListener {
        /**
         * Implementers must provide all 21 callbacks, including those for controls their screen
         * never shows. Each callback is invoked from a click handler, on the UI thread, and only
         * when the matching control was added and a listener is set.
         */
        public void onClickSlideButton();

        public void onClickShowRuleButton();

        public void onClickSaveButton();

        public void onClickSettingButton();

        public void onClickRegisterButton();

        public void onClickBackButton();

        public void onClickArrowDownButton();

        public void onClickMenuButton();

        public void onClickContactInfo();

        public void onClickPre();

        public void onClickNext();

        public void onClickCancel();

        public void onClickCartButton();

        public void onClickLotteryButton();

        public void onClickDeleteButton();

        public void onClickMsgHintButton();

        public void onClickColl();

        public void onClickFirstRightComponent();

        public void onClickTextViewButton();

        public void onClickSearchButton();

        public void onClickMoreButton();

    }

    // 右边信息对象
    private TextView messageCount = null;

    /**
     * Most handlers read this field at click time, so setting it after inflation still works for
     * them. The title-arrow handlers in addTitle do the same.
     */
    private TitleBarListener mListener = null;

    /**
     * Used to build every child view. The back and cancel handlers cast it to Activity, so those
     * two controls need an Activity context.
     */
    private Context mContext = null;

    /**
     * Written only by setTitle. A title that comes from the XML attribute goes straight to
     * addTitle and leaves this null, so getTitle returns null for it.
     */
    private String mTitle = null;

    /**
     * Holds the most recently added back button; it stays null when no back button was added.
     */
    private ImageView amBackBtn = null;

    private ImageView amSaveBtn = null;
    private TextView nextBtn = null;
    /**
     * The single child of this LinearLayout, and the parent of the divider, the title and every
     * button.
     */
    private RelativeLayout mTitleView = null;

    /**
     * These tags let later calls find views with findViewWithTag instead of keeping fields. The
     * cart icon, its frame, the badge frame and the badge text each get one.
     */
    private static final String TAG_SHOPPING_CART = "TAG_SHOPPING_CART";
    private static final String TAG_BUY_AMOUNT = "TAG_BUY_AMOUNT";
    private static final String TGA_BUY_AMOUNT_BG = "TAG_BUY_AMOUNT_BG";
    private static final String TAG_SHOPPING_CART_FRAMELAYOUT = "TAG_SHOPPING_CART_FRAMELAYOUT";
    /**
     * Tag for the message-hint image. The frame around it is tagged with a separate literal string
     * instead.
     */
    private static final String TGA_MSG_HINT = "TGA_MSG_HINT";

    /**
     * Points at the view made by addFirstRightComponent, or at whatever setFirstRightComponent
     * stored. Replacing it does not change the view shown in the bar.
     */
    private TextView firstRightComponent;
    private boolean isAddFirstRightComponent;
    /**
     * Read in initView before the title is added, because addTitle checks it to decide whether to
     * add the arrow. Bars built in code keep it false.
     */
    private boolean isAddArrowDown;

    /**
     * Side length in pixels shared by most icon buttons. initView fixes it once from the display
     * width.
     */
    private int mImgHeight;

    /**
     * @Title: initView 
     * @Description: 初始化视图
     */
    private void initView(AttributeSet attrs) {
        // Vertical orientation stacks mTitleView above any children that a layout file declares
        // inside this view.
        setOrientation(TitleBarView.VERTICAL);
        // 定义一个标题bar
        mTitleView = new RelativeLayout(mContext);
        mTitleView.setBackgroundColor(Color.rgb(248, 248, 248));

        // 获取屏幕高度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The width is divided by 14.5 and truncated. For example, a 1080-pixel-wide display gives
        // 1080 / 14.5 = 74.48, so the size becomes 74.
        mImgHeight = (int) (wm.getDefaultDisplay().getWidth() / 14.5);
        int defaultHeight = (int) getResources().getDimension(R.dimen.title_bar_height);
        // A zero display height falls back to the title_bar_height dimension. Otherwise the strip
        // takes one twelfth of the display height; for example, 1920 / 12 = 160 pixels.
        if (wm.getDefaultDisplay().getHeight() != 0) {
            int titleBarHeight = wm.getDefaultDisplay().getHeight() / 12;
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
            // Both branches apply the same negative margin, which shifts the strip five pixels
            // past the left edge.
            ll.leftMargin = -5;
            mTitleView.setLayoutParams(ll);

        } else {
            LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.title_bar_height));
            ll.leftMargin = -5;
            mTitleView.setLayoutParams(ll);
        }

        addView(mTitleView);

        // A 1-pixel grey divider pinned to the bottom of the strip. It is added first, so any
        // button added later draws over it where the two overlap.
        View v = new View(mContext);
        v.setBackgroundColor(Color.rgb(183, 181, 192));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 底部
        v.setLayoutParams(lp);
        mTitleView.addView(v);

        // Attributes are read by their position in the styleable array, so each index here must
        // match the TitleBarElement declaration. The order of the add calls also decides which
        // views draw on top, since many of them share the right edge.
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TitleBarElement);

            // Must be read before addTitle runs below, because addTitle consults it.
            isAddArrowDown = typedArray.getBoolean(16, false);

            // 添加标题
            String title = typedArray.getString(0);
            // If the title attribute is absent, the strip has no title view; setTitle can add one
            // later.
            if (title != null) {
                addTitle(title);
            }

            // 添加返回按钮
            boolean isAddBackButton = typedArray.getBoolean(2, false);
            if (isAddBackButton) {
                addBackButton();
            }

            // 添加保存按钮
            boolean isAddSaveButton = typedArray.getBoolean(3, false);
            if (isAddSaveButton) {
                addSaveButton();
            }

            // 添加取消按钮
            boolean isAddCancelButton = typedArray.getBoolean(11, false);
            if (isAddCancelButton) {
                addCancelButton();
            }

            // 添加下一步按钮
            boolean isAddNextButton = typedArray.getBoolean(12, false);
            if (isAddNextButton) {
                addNextButton();
            }

            // 添加购物车按钮
            boolean isAddShoppingCartButton = typedArray.getBoolean(5, false);

            // Passing false gives the cart frame the 45-unit right margin. The attribute read
            // further down adds the same cart with the 10-unit margin instead.
            if (isAddShoppingCartButton) {
                addShoppingCartButton(false);
            }

            // 添加左边菜单按钮
            boolean isAddSlideButton = typedArray.getBoolean(7, false);

            if (isAddSlideButton) {
                addLeftSlideButton();
            }

            // 添加右边菜单按钮
            boolean isAddMenuButton = typedArray.getBoolean(8, false);

            if (isAddMenuButton) {
                addRightMenuButton();
            }

            // 添加注册按钮
            boolean isAddRegisterButton = typedArray.getBoolean(9, false);

            if (isAddRegisterButton) {
                addRegisterButton();
            }

            // 添加设置按钮
            boolean isAddSettingButton = typedArray.getBoolean(10, false);

            if (isAddSettingButton) {
                addSettingButton();
            }

            // 添加消息提示按钮
            boolean isAddMsgHintButton = typedArray.getBoolean(17, false);

            // The two hint-button flags add the button with a 20-pixel margin and with a 40-dip
            // margin. If both are set, two hint buttons exist and messageCount ends up pointing at
            // the badge of the second one.
            if (isAddMsgHintButton) {
                addMsgHintButton(true);
            }

            boolean isAddMsgHintButton2 = typedArray.getBoolean(18, false);

            if (isAddMsgHintButton2) {
                addMsgHintButton(false);
            }

            // 添加搜索按钮
            boolean isAddSearchbutton = typedArray.getBoolean(13, false);

            if (isAddSearchbutton) {
                addSearchButton();
            }

            // 添加查看更多
            boolean isAddMorebutton = typedArray.getBoolean(14, false);

            if (isAddMorebutton) {
                addMoreButton();
            }

            // 添加乐券
            boolean isAddLotterybutton = typedArray.getBoolean(15, false);
            if (isAddLotterybutton) {
                addLotteryButton();
            }

            boolean isAddShoppingCartButton2 = typedArray.getBoolean(4, false);

            if (isAddShoppingCartButton2) {
                addShoppingCartButton(true);
            }

            boolean isAddTextViewButton = typedArray.getBoolean(24, false);

            // 文 字
            String txtContent = typedArray.getString(25);

            if (isAddTextViewButton) {
                addTextViewButton(txtContent);
            }

            // 添加清空列表按钮
            boolean isAddRightDeleteButton = typedArray.getBoolean(21, false);

            if (isAddRightDeleteButton) {
                addRightDeleteButton();
            }

            boolean isAddShowRuleButton = typedArray.getBoolean(22, false);

            if (isAddShowRuleButton) {
                addShowRuleButton();
            }

            // 添加联系人按钮
            boolean isAddContactInfo = typedArray.getBoolean(26, false);
            if (isAddContactInfo) {
                addContactInfoButton();
            }

            boolean isRightSecondSlideButton = typedArray.getBoolean(19, false);

            if (isRightSecondSlideButton) {
                addRightSecondSlide();
            }

            boolean isAddCollButton = typedArray.getBoolean(27, false);

            if (isAddCollButton) {
                addCollButton();
            }

            isAddFirstRightComponent = typedArray.getBoolean(28, false);
            if (isAddFirstRightComponent) {
                addFirstRightComponent();
            }

            boolean isRightFirstSlideButton = typedArray.getBoolean(20, false);

            if (isRightFirstSlideButton) {
                addRightFirstSlide();
            }

            // Recycling hands the TypedArray back to the framework, so no attribute may be read
            // after this line.
            typedArray.recycle();
        }
    }

    /**
     * Uses the same slide icon and callback as the left slide button, but is aligned to the right
     * edge with an 18-pixel margin and sized mImgHeight square.
     */
    private void addRightFirstSlide() {

        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_slide);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;

        lp.rightMargin = 18;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSlideButton();
                }
            }
        });

        mTitleView.addView(button);

    }

    /**
     * Adds a square TextView with no text at the right edge, 24 pixels in. It is kept in
     * firstRightComponent so callers can fill in its text or background through
     * getFirstRightComponent.
     */
    private void addFirstRightComponent() {

        TextView button = new TextView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = 24;
        lp.height = mImgHeight;
        lp.width = mImgHeight;

        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickFirstRightComponent();
                }
            }
        });

        mTitleView.addView(button);
        firstRightComponent = button;
    }

    /**
     * Null unless a back button was added by the attribute or by setBackButton.
     */
    public ImageView getBackButton() {
        return amBackBtn;
    }

    public ImageView getSaveButton() {
        return amSaveBtn;
    }

    /**
     * Returns the text view built by addNextButton, or null if there is none.
     */
    public TextView getNextButton() {
        return nextBtn;
    }

    /**
     * @Title: addBackButton 
     * @Description: 添加返回按钮
     */
    private void addBackButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_back);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                         LayoutParams.WRAP_CONTENT);

        // The size comes from the display width divided by 17.7 rather than from mImgHeight, so
        // the back icon is smaller than the others. For example, 1080 / 17.7 = 61.02 gives 61
        // pixels.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int imgHeight = (int) (wm.getDefaultDisplay().getWidth() / 17.7);
        lp.height = imgHeight;
        lp.width = imgHeight;

        // No horizontal rule is set, so the icon sits at the strip's left edge plus a 10-pixel
        // margin.
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = 10;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first, and the Activity then finishes in every case, even with
                // no listener. mContext must be an Activity, or the cast throws
                // ClassCastException.
                if (mListener != null) {
                    mListener.onClickBackButton();
                }
                ((Activity) mContext).finish();
            }
        });

        mTitleView.addView(button);

        amBackBtn = button;

    }

    /**
     * @Title: addSaveButton 
     * @Description: 添加保存按钮
     */
    private void addSaveButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_save);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        // Right-aligned, 18 pixels in and mImgHeight square. This is the same slot used by the
        // setting, search, more, delete, lottery, plus, contact and right slide icons.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;

        lp.rightMargin = 18;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSaveButton();
                }
            }
        });

        mTitleView.addView(button);

        // Stored so that getSaveButton can return it.
        amSaveBtn = button;

    }

    /**
     * @Title: addCancelButton 
     * @Description: 添加取消按钮
     */
    private void addCancelButton() {
        TextView button = new TextView(mContext);
        button.setText("取消");
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        // Uses a fixed text label aligned to the left edge. Like the back button, it notifies the
        // listener and then finishes the Activity, with the same Activity requirement.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = 18;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickCancel();
                }
                ((Activity) mContext).finish();
            }
        });

        mTitleView.addView(button);

    }

    /**
     * @Title: addNextButton 
     * @Description: 添加下一步按钮
     */
    private void addNextButton() {
        TextView button = new TextView(mContext);
        //下一步加图标
        ImageSpan imgSpan = new ImageSpan(mContext,
                                          BitmapFactory.decodeResource(mContext.getResources(), R.drawable.more));
        // The image span covers characters 0 to 4, which is all of "icon", so the word is drawn as
        // the image. Appending it after the label puts the image to the right of the text.
        SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //下一步
        button.setText("下一步");
        //下一步加图标
        button.append(spanString);

        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = 18;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickNext();
                }
            }
        });

        mTitleView.addView(button);

        // Stored so that getNextButton can return it.
        nextBtn = button;

    }

    /**
     * @Title: addCollButton 
     * @Description: 添加收藏按钮
     */
    private void addCollButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_jhs);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 30),
                                           DensityUtil.dip2px(mContext, 30));
        // The final size is mImgHeight square, because these two lines replace the 30-dip values
        // passed to the constructor.
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = 18;
        button.setLayoutParams(lp);
        // Routes through JfslOnClickListener's afterClick hook. This override calls the superclass
        // afterClick before notifying the listener; the other afterClick overrides in this class
        // do not.
        button.setOnClickListener(new JfslOnClickListener(mContext) {

            @Override
            protected void afterClick(View v) {
                super.afterClick(v);
                if (mListener != null) {
                    mListener.onClickColl();
                }
            }
        });

        mTitleView.addView(button);
    }

    /**
     * @Title: addTitle 
     * @Description: 添加标题，如果已经有则只更新标题
     * @param: @param title    参数
     * @return: void    
     */
    private void addTitle(String title) {
        // A null title is ignored entirely, which leaves any existing title unchanged.
        if (title != null) {
            // The tag lookup makes this repeatable: the first call creates the title view, and
            // later calls only replace its text. Repeated setTitle calls therefore never stack
            // titles.
            TextView tv = (TextView) mTitleView.findViewWithTag("tv_title");
            if (tv == null) {
                TextView tvTitle = new TextView(mContext);
                tvTitle.setText(title);
                tvTitle.setTag("tv_title");
                // The arrow's RIGHT_OF rule below refers to this fixed id 500, so changing one
                // requires changing the other.
                tvTitle.setId(500);
                tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                 LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The title is centred in the strip with a 100-pixel left margin, a 10-pixel right
                // margin and 20 pixels of left padding. It is kept to one line with an end
                // ellipsis, so long titles are cut off instead of wrapping.
                rl.leftMargin = 100;
                rl.rightMargin = 10;
                tvTitle.setPadding(20, 0, 0, 0);
                tvTitle.setLayoutParams(rl);
                tvTitle.setSingleLine(true);
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);

                mTitleView.addView(tvTitle);

                // 这里是小箭头
                if (isAddArrowDown) {
                    // The arrow is created only together with a new title view. When
                    // isAddArrowDown is false, or the title view already exists, no arrow is
                    // added. The title text and the arrow both report the same arrow-down
                    // callback.
                    ImageView button = new ImageView(mContext);
                    button.setImageResource(R.drawable.icon_arrowdown);
                    button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                     LayoutParams.WRAP_CONTENT);
                    // The -1 argument is RelativeLayout.TRUE and turns on vertical centring.
                    // RIGHT_OF 500 places the arrow directly after the title.
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lp.addRule(RelativeLayout.RIGHT_OF, 500);
                    lp.height = mImgHeight;
                    lp.width = mImgHeight;

                    button.setLayoutParams(lp);
                    // Click handlers are always attached. They read the listener at click time,
                    // so a listener set after inflation is still notified.
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onClickArrowDownButton();
                            }
                        }
                    });

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onClickArrowDownButton();
                            }
                        }
                    });
                    mTitleView.addView(button);

                }

            } else {
                // For an existing title only the text changes; its styling, arrow and click
                // handlers stay as they were built.
                tv.setText(title);
            }

        }
    }

    /**
     * Wraps the slide icon in a right-aligned FrameLayout whose margin is set from the density
     * factor further down. The icon inside has a 10-pixel right margin and reports
     * onClickSlideButton.
     */
    private void addRightSecondSlide() {

        FrameLayout frameLayout = new FrameLayout(mContext);

        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rLp.addRule(RelativeLayout.CENTER_VERTICAL);
        frameLayout.setLayoutParams(rLp);

        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_slide);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                   LayoutParams.WRAP_CONTENT);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 10;

        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSlideButton();
                }
            }
        });

        // The margin is 40 times the factor from Util.getDeviceDesity, rounded. With a factor of 3
        // that is (int)(120 + 0.5) = 120 pixels. rLp is changed after setLayoutParams, which still
        // takes effect because the frame keeps the same params object and is measured only after
        // it is added.
        int rightMargin = (int) (40 * Util.getDeviceDesity() + 0.5f);
        rLp.rightMargin = rightMargin;
        mTitleView.addView(frameLayout);
        frameLayout.addView(button);
    }

    /**
     * @Title: addShoppingCartButton 
     * @Description: 添加购物车按钮
     */
    private void addShoppingCartButton(boolean isRightFirst) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        // The frame and icon are tagged so that addBuyAmountView can find both later and place a
        // count badge over the icon.
        frameLayout.setTag(TAG_SHOPPING_CART_FRAMELAYOUT);
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rLp.addRule(RelativeLayout.CENTER_VERTICAL);
        frameLayout.setLayoutParams(rLp);

        ImageView button = new ImageView(mContext);
        button.setTag(TAG_SHOPPING_CART);
        button.setImageResource(R.drawable.btn_cart);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                   LayoutParams.WRAP_CONTENT);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 10;

        button.setLayoutParams(lp);

        // Only afterClick is overridden here, so the cart callback comes from
        // JfslOnClickListener's hook without calling its superclass afterClick.
        button.setOnClickListener(new JfslOnClickListener(mContext) {

            @Override
            public void afterClick(View v) {

                if (mListener != null) {
                    mListener.onClickCartButton();
                }
            }
        });
        // isRightFirst picks the frame's right margin: 10 or 45 times the density factor, rounded.
        // With a factor of 2 these are (int)20.5 = 20 and (int)90.5 = 90 pixels.
        if (isRightFirst) {

            int rightMargin = (int) (10 * Util.getDeviceDesity() + 0.5f);
            rLp.rightMargin = rightMargin;
        } else {
            int rightMargin = (int) (45 * Util.getDeviceDesity() + 0.5f);
            rLp.rightMargin = rightMargin;
        }
        mTitleView.addView(frameLayout);
        frameLayout.addView(button);
    }

    /**
     * @Title: addBuyAmountView 
     * @Description: 添加总购物数size
     */
    public void addBuyAmountView() {
        // Does nothing when no cart icon exists, so setBuyAmount has no visible effect on bars
        // without a cart. Otherwise it adds, inside the cart frame, a badge frame holding a red
        // dot image and a small text view tagged TAG_BUY_AMOUNT. Calling it again adds another
        // badge; setBuyAmount avoids this by checking the tag first.
        ImageView shoppingcartButton = (ImageView) this.findViewWithTag(TAG_SHOPPING_CART);
        if (shoppingcartButton != null) {
            FrameLayout bgFrameLayout = (FrameLayout) this.findViewWithTag(TAG_SHOPPING_CART_FRAMELAYOUT);
            FrameLayout frameLayout = new FrameLayout(mContext);
            FrameLayout.LayoutParams frLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                                   LayoutParams.WRAP_CONTENT);
            // Top and right gravity pin the badge to the upper-right corner of the cart frame,
            // over the icon.
            frLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            frameLayout.setLayoutParams(frLayoutParams);
            frameLayout.setTag(TGA_BUY_AMOUNT_BG);

            // 添加红点
            int wh = (int) (14 * Util.getDeviceDesity() + 0.5f);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(wh, wh);
            flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            flp.topMargin = 0;

            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.icon_on_red);
            imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            imageView.setLayoutParams(flp);
            frameLayout.addView(imageView);

            // 添加购买数量
            FrameLayout.LayoutParams tflp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(mContext);
            // The count text is centred in the badge frame, so it lies over the dot. Its size of 9
            // is in the TextView default unit.
            tflp.gravity = Gravity.CENTER;
            textView.setLayoutParams(tflp);
            textView.setTextSize(9);
            textView.setTag(TAG_BUY_AMOUNT);

            frameLayout.addView(textView);
            bgFrameLayout.addView(frameLayout);
        }

    }

    /**
     * @Title: addLeftSlideButton 
     * @Description: 添加左边滑动菜单按钮
     */
    private void addLeftSlideButton() {
        // No horizontal rule is set, so the icon sits at the left edge with an 18-pixel margin. It
        // shares onClickSlideButton with both right slide variants.
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_slide);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = 18;
        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSlideButton();
                }
            }
        });

        mTitleView.addView(button);

    }

    /**
     * @Title: addRightMenuButton 
     * @Description: 添加右边添加按钮
     */
    private void addRightMenuButton() {
        ImageView button = new ImageView(mContext);
        // The selector drawable supplies the pressed look. Clicks go through JfslOnClickListener,
        // and only its afterClick hook is overridden to notify the listener.
        button.setImageResource(R.drawable.btn_plus_selector);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        button.setOnClickListener(new JfslOnClickListener(mContext) {

            @Override
            public void afterClick(View v) {
                if (mListener != null) {
                    mListener.onClickMenuButton();
                }
            }
        });

        mTitleView.addView(button);

    }

    private void addLotteryButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_lottery_selector);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Sits in the shared right-edge icon slot and reports onClickLotteryButton.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickLotteryButton();
                }
            }
        });
        mTitleView.addView(button);
    }

    private void addRegisterButton() {
        TextView textView = new TextView(mContext);
        textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        // A text control that uses the title_register string and colour at 18sp, right-aligned
        // with a 15-pixel margin.
        textView.setText(R.string.title_register);
        textView.setTextColor(getResources().getColor(R.color.title_register_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 15;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(lp);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickRegisterButton();
                }
            }
        });
        mTitleView.addView(textView);
    }

    private void addContactInfoButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.contact_info_selector);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Reports onClickContactInfo; the contact_info_selector drawable gives it its pressed
        // state.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickContactInfo();
                }
            }
        });
        mTitleView.addView(button);
    }

    /**
     * @Title: addSettingButton 
     * @Description: 添加设置按钮
     */
    private void addSettingButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_setting);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Reports onClickSettingButton from the shared right-edge slot.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSettingButton();
                }
            }
        });
        mTitleView.addView(button);
    }

    /**
     * @Title: addSettingButtonWithIcon 
     * @Description: 添加设置带有数量icon按钮
     */
    private void addSettingButtonWithIcon() {
        FrameLayout bgFrameLayout = new FrameLayout(mContext);

        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams frLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                               LayoutParams.WRAP_CONTENT);
        frLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        frameLayout.setLayoutParams(frLayoutParams);
        frameLayout.setTag(TGA_BUY_AMOUNT_BG);

        // 添加红点
        int wh = (int) (14 * Util.getDeviceDesity() + 0.5f);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(wh, wh);
        flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        flp.topMargin = 0;

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.icon_on_red);
        imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        imageView.setLayoutParams(flp);
        frameLayout.addView(imageView);

        // 添加购买数量
        FrameLayout.LayoutParams tflp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                         LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(mContext);
        tflp.gravity = Gravity.CENTER;
        textView.setLayoutParams(tflp);
        textView.setTextSize(9);
        textView.setTag(TAG_BUY_AMOUNT);

        frameLayout.addView(textView);
        bgFrameLayout.addView(frameLayout);
    }

    /**
     * @Title: addMsgHintButton 
     * @Description: 添加新的消息
     */
    private void addMsgHintButton(boolean isRightFirst) {
        // 按钮layout
        FrameLayout frameLayout = new FrameLayout(mContext);
        // This frame tag is a plain string literal, unlike the constants declared above.
        frameLayout.setTag("TGA_MSG_HINT_FRAME");
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The first variant uses a raw 20-pixel margin, while the second converts 40 dip through
        // dip2px. On a density-2.0 screen these are 20 and 80 pixels.
        if (isRightFirst) { // 设置右边距
            rLp.rightMargin = 20;
        } else {
            rLp.rightMargin = dip2px(40);
        }
        frameLayout.setLayoutParams(rLp);
        mTitleView.addView(frameLayout);

        ImageView btnMsgHint = new ImageView(mContext);
        btnMsgHint.setTag(TGA_MSG_HINT);
        btnMsgHint.setImageResource(R.drawable.neighbor_member_selector);
        btnMsgHint.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                   LayoutParams.WRAP_CONTENT);

        // The hint image sits at the right of its frame with an 8-pixel margin, so the badge added
        // next overlaps its top-right corner.
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = 8;
        btnMsgHint.setLayoutParams(lp);
        btnMsgHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickMsgHintButton();
                }
            }
        });
        frameLayout.addView(btnMsgHint);

        // 红点
        messageCount = new TextView(mContext);
        messageCount.setBackgroundResource(R.drawable.icon_on_red);
        // The badge is 17 dip square; at density 2.0, dip2px gives (int)(34 + 0.5) = 34 pixels.
        FrameLayout.LayoutParams countlp = new FrameLayout.LayoutParams(dip2px(17), dip2px(17));
        countlp.gravity = Gravity.TOP | Gravity.RIGHT;
        messageCount.setLayoutParams(countlp);
        messageCount.setGravity(Gravity.CENTER);
        messageCount.setText("");
        messageCount.setTextColor(Color.rgb(255, 255, 255));
        messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        frameLayout.addView(messageCount);
    }

    /**
     * @Title: setMessageCount 
     * @Description: 设置右边消息数量标示
     * @param: @param count
     * @return: void    
     */
    public void setMessageCount(int count) {
        // Does nothing unless a hint button was added. Zero or negative counts hide the badge.
        // Counts 1 to 9 show at 13sp, 10 to 99 at 11sp, and 100 or more show "99+" at 9sp; for
        // example, 250 becomes "99+".
        if (messageCount != null) {
            if (count <= 0) {
                // INVISIBLE, unlike GONE, keeps the badge's space in the frame.
                messageCount.setVisibility(View.INVISIBLE);
            } else if (count > 0 && count < 10) {
                messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                messageCount.setText(String.valueOf(count));
                messageCount.setVisibility(View.VISIBLE);
            } else if (count >= 10 && count < 100) {
                messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                messageCount.setText(String.valueOf(count));
                messageCount.setVisibility(View.VISIBLE);
            } else {
                messageCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                messageCount.setText("99+");
                messageCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * dip转px
     * @param dipValue
     * @return 像素值
     */
    private int dip2px(float dipValue) {
        // Multiplies by the display density and adds 0.5 before truncating, so positive values
        // round to the nearest pixel. For example, 17 dip at density 1.5 gives 25.5 + 0.5 = 26.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * @Title: addSearchButton 
     * @Description: 添加搜索按钮
     */
    private void addSearchButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_search);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Reports onClickSearchButton from the shared right-edge slot.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickSearchButton();
                }
            }
        });
        mTitleView.addView(button);
    }

    private void addMoreButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.btn_more);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Reports onClickMoreButton from the shared right-edge slot.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickMoreButton();
                }
            }
        });
        mTitleView.addView(button);
    }

    /**
     * @Title: addTextViewButton 
     * @Description: 添加右边文字显示
     * @param: @param txtContent
     * @return: void    
     */
    private void addTextViewButton(String txtContent) {
        TextView textView = new TextView(mContext);
        textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        // The text comes from the attribute read in initView and may be null, which shows as empty
        // text.
        textView.setText(txtContent);
        textView.setTextColor(getResources().getColor(R.color.title_register_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.rightMargin = 15;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(lp);
        // Goes through JfslOnClickListener; the listener is notified from the afterClick hook.
        textView.setOnClickListener(new JfslOnClickListener(mContext) {
            @Override
            protected void afterClick(View v) {
                if (mListener != null) {
                    mListener.onClickTextViewButton();
                }
            }
        });
        mTitleView.addView(textView);
    }

    /**
     * @Title: addRightDeleteButton 
     * @Description: 添加右边清除列表按钮
     */
    private void addRightDeleteButton() {
        ImageView button = new ImageView(mContext);
        button.setImageResource(R.drawable.del_button_selector);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.height = mImgHeight;
        lp.width = mImgHeight;
        lp.rightMargin = 18;

        button.setLayoutParams(lp);
        // Reports onClickDeleteButton from JfslOnClickListener's afterClick hook, in the shared
        // right-edge slot.
        button.setOnClickListener(new JfslOnClickListener(mContext) {
            @Override
            public void afterClick(View v) {
                if (mListener != null) {
                    mListener.onClickDeleteButton();
                }
            }
        });

        mTitleView.addView(button);

    }

    /**
     * 查看清洁服务规则
     */
    private void addShowRuleButton() {
        // A Button rather than an ImageView: its label is the ser_clean_rule string in blue, on a
        // transparent background.
        Button button = new Button(mContext);
        button.setText(getResources().getString(R.string.ser_clean_rule));
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        button.setTextColor(getResources().getColor(R.color.text_color_5_blue));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                           LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.rightMargin = 18;

        button.setLayoutParams(lp);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickShowRuleButton();
                }
            }
        });
        mTitleView.addView(button);

    }

    //暴露get set 等接口
    public String getTitle() {
        // Returns only what setTitle stored. It is null when the title came from XML or was never
        // set.
        return mTitle;
    }

    // 返回标题Tag设置样式使用
    public TextView getTitleView() {
        // Finds the title by its tag, so it returns null until a non-null title has been added.
        TextView tv = (TextView) mTitleView.findViewWithTag("tv_title");
        return tv;
    }

    public void setTitle(String title) {
        // The value is stored even when null, but addTitle ignores null, so the displayed text
        // does not change.
        mTitle = title;
        addTitle(title);
    }

    public void setBackButton() {
        // Each call builds and adds a new back button and points amBackBtn at it.
        addBackButton();
    }

    public void setBuyAmount(int amount) {
        // Creates the badge on first use through addBuyAmountView, then looks the text up again
        // because the first lookup found nothing. Without a cart icon the second lookup is also
        // null, and nothing happens.
        TextView textView = (TextView) this.findViewWithTag(TAG_BUY_AMOUNT);
        if (textView == null) {
            this.addBuyAmountView();
        }
        TextView textView2 = (TextView) this.findViewWithTag(TAG_BUY_AMOUNT);
        if (textView2 != null) {
            // The badge frame is created together with the text, so it exists whenever the text
            // lookup succeeded.
            FrameLayout textViewBg = (FrameLayout) this.findViewWithTag(TGA_BUY_AMOUNT_BG);
            // Amounts above zero show the frame with the number, capped at "99+" above 99; for
            // example, 120 shows "99+". Zero or less hides the whole frame with GONE.
            if (amount > 0) {
                textViewBg.setVisibility(View.VISIBLE);
                if (amount > 99) {
                    textView2.setText("99+");
                } else {
                    textView2.setText(String.valueOf(amount));
                }
            } else {
                textViewBg.setVisibility(View.GONE);
            }
        }

    }

    public TextView getBuyAmountTextView() {
        // Returns null until setBuyAmount or addBuyAmountView has created the badge.
        TextView textView = (TextView) this.findViewWithTag(TAG_BUY_AMOUNT);

        return textView;
    }

    public int getBuyAmount() {
        int amount = 0;
        TextView textView = (TextView) this.findViewWithTag(TAG_BUY_AMOUNT);
        // Parses the shown text back into a number after removing "+", so "99+" reads as 99, and a
        // missing or empty badge gives 0. The text must hold only digits once "+" is removed, or
        // Integer.valueOf throws NumberFormatException.
        if (textView != null && textView.getText() != null && !textView.getText().equals("")) {
            amount = Integer.valueOf(textView.getText().toString().replace("+", ""));
        }
        return amount;
    }

    public TitleBarListener getListener() {
        return mListener;
    }

    public void setListener(TitleBarListener listener) {
        // Passing null silences every callback, but back and cancel still finish the Activity.
        this.mListener = listener;
    }

    public TextView getFirstRightComponent() {
        return firstRightComponent;
    }

    public void setFirstRightComponent(TextView firstRightComponent) {
        // Only replaces the stored reference; the view in the strip and its click handler stay as
        // they are.
        this.firstRightComponent = firstRightComponent;
    }

}
