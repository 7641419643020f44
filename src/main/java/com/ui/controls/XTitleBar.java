/*
 * Builds a title bar from the item_title_bar layout. The constructor inflates that layout and
 * reads XML attributes into fields, and onFinishInflate looks up the child views, applies those
 * values and installs click handlers. Three image buttons each keep a 0/1 value that indexes a
 * two-entry array of drawable ids; a click flips the value, swaps the background, then notifies a
 * listener. The left and right text views share the listener of the image button on their side.
 * Many public setters use view fields that stay null until onFinishInflate has run.
 */
package com.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsys.app.elsys.pro.R;
import common.util.display.DisplayUtil;

public class XTitleBar<T> extends RelativeLayout {
    /**
     * Assigned in findViews from second_right_Iv. ViewType has no constant for it, so its
     * visibility goes through setSecondRightIvVisible.
     */
    private ImageView secondRightBtn;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onFinishInflate() {
        super.onFinishInflate();
        // View lookups happen here, not in the constructor, and every block below reads the fields
        // findViews assigns; an id absent from the layout leaves its field null.
        findViews();
        // Only applied when TitleText was given, so otherwise the layout's own text, color and
        // size stay.
        if (titleText != null && titleTv != null) {
            titleTv.setText(titleText);
            titleTv.setTextColor(titleColor);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (leftText != null) {
            // Setting LeftText forces the left text view visible, whatever visibility the layout
            // gave it.
            if (leftTv.getVisibility() != View.VISIBLE) {
                leftTv.setVisibility(View.VISIBLE);
            }
            leftTv.setText(leftText);
            leftTv.setTextColor(leftTextColor);
            leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        }
        // Only the first entry is tested. The index comes from ImageValue, so a value of 1 with no
        // LeftBtn_Sel passes id 0, which removes the background, and a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        if (leftBtnRes[0] != 0 && leftBtn != null) {
            leftBtn.setBackgroundResource(leftBtnRes[leftBtnValue]);
        }
        if (rightText != null) {
            rightTv.setText(rightText);
            rightTv.setTextColor(rightTextColor);
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            // setFlags replaces the paint's whole flag set with underline alone, so anti-aliasing
            // must be switched back on afterwards; reversing these two lines would drop it.
            rightTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            rightTv.getPaint().setAntiAlias(true);//抗锯齿
        }
        if (rightBtnRes[0] != 0 && rightBtn != null) {
            rightBtn.setBackgroundResource(rightBtnRes[rightBtnValue]);
        }
        if (secondRightBtnRes[0] != 0 && secondRightBtn != null) {
            secondRightBtn.setBackgroundResource(secondRightBtnRes[secondRightValue]);
        }

        if (leftBtn != null) {
            leftBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: 0 becomes 1, 1 becomes 0, and any other value becomes 0. The
                    // background is swapped before the listener runs.
                    leftBtnValue = leftBtnValue == 0 ? 1 : 0;
                    leftBtn.setBackgroundResource(leftBtnRes[leftBtnValue]);
                    if (leftClickListener != null) {
                        leftClickListener.onClick2();
                    }
                }
            });
        }
        if (leftTv != null) {
            // Only notifies and does not toggle the image. It shares leftClickListener with the
            // left image, so whichever of setLeftClick or setLeftTvClick ran last serves both.
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftClickListener != null) {
                        leftClickListener.onClick2();
                    }
                }
            });
        }
        if (rightBtn != null) {
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with rightBtnValue 0 a click sets it to 1 and shows rightBtnRes[1];
                    // the listener runs afterwards, so getRightBtnValue inside onClick3 already
                    // returns 1.
                    rightBtnValue = rightBtnValue == 0 ? 1 : 0;
                    rightBtn.setBackgroundResource(rightBtnRes[rightBtnValue]);
                    if (rightClickListener != null) {
                        rightClickListener.onClick3();
                    }
                }
            });
        }
        if (secondRightBtn != null) {
            secondRightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the left image; its starting value comes from the same
                    // ImageValue attribute as leftBtnValue.
                    secondRightValue = secondRightValue == 0 ? 1 : 0;
                    secondRightBtn.setBackgroundResource(secondRightBtnRes[secondRightValue]);
                    if (secondRightClickListener != null) {
                        secondRightClickListener.onClick4();
                    }
                }
            });
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick3();
                    }
                }
            });
        }
        // The extra layout is inflated with attachToRoot true straight into the FrameLayout, which
        // is made visible only when a layout id was given.
        rightExViewLayout = (FrameLayout) findViewById(R.id.right_ex_view_layout);
        if (rightExLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(rightExLayoutRes, rightExViewLayout, true);
            rightExViewLayout.getChildAt(0);
            rightExViewLayout.setVisibility(View.VISIBLE);
        }

        leftExViewLayout = (FrameLayout) findViewById(R.id.left_ex_view_layout);
        if (leftExLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(leftExLayoutRes, leftExViewLayout, true);
            leftExViewLayout.getChildAt(0);
            leftExViewLayout.setVisibility(View.VISIBLE);

        }
        if (bottomLine != null) {
            // Hidden (GONE) unless IsShowBottomLine is true; the attribute defaults to false.
            bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
        }
        if (itemTitleBar != null) {
            // Stays 0 when ItemMinHeight is absent.
            itemTitleBar.setMinimumHeight(itemMinHeight);
        }
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating first lets layoutTextColor read the colors of the inflated children, before
        // findViews has run.
        LayoutInflater.from(context).inflate(R.layout.item_title_bar, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.XTitleBar);

        // A text attribute set without its matching color attribute keeps the color its view
        // has in the layout. Color int 0 (fully transparent) is used only if that view is missing.
        int color = 0; //默认字体颜色

        // Field initializers run after super() and before this body, so the arrays already exist
        // here and the "= 0" initializers do not overwrite what is assigned here.
        titleText = a.getString(R.styleable.XTitleBar_TitleText);
        titleColor = a.getColor(R.styleable.XTitleBar_TitleTextColor, layoutTextColor(R.id.title, color));
        // The 17sp default is converted to pixels once; onFinishInflate applies it with
        // COMPLEX_UNIT_PX, so it is not scaled a second time.
        titleTextSize = a.getDimension(R.styleable.XTitleBar_TitleTextSize, DisplayUtil.sp2px(getContext(), 17.0F));

        // Both values read ImageValue, while rightBtnValue always starts at 0.
        leftBtnValue = a.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        secondRightValue = a.getInteger(R.styleable.XTitleBar_ImageValue, 0);

        leftBtnRes[0] = a.getResourceId(R.styleable.XTitleBar_LeftBtn_Nor, 0);
        leftBtnRes[1] = a.getResourceId(R.styleable.XTitleBar_LeftBtn_Sel, 0);

        leftText = a.getString(R.styleable.XTitleBar_LeftText);
        leftTextColor = a.getColor(R.styleable.XTitleBar_LeftTextColor, layoutTextColor(R.id.left_tv, color));
        leftTextSize = a.getDimension(R.styleable.XTitleBar_LeftTextSize, DisplayUtil.sp2px(getContext(), 14.0F));

        rightBtnRes[0] = a.getResourceId(R.styleable.XTitleBar_RightBtn_Nor, 0);
        rightBtnRes[1] = a.getResourceId(R.styleable.XTitleBar_RightBtn_Sel, 0);

        secondRightBtnRes[0] = a.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Nor, 0);
        secondRightBtnRes[1] = a.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Sel, 0);

        rightText = a.getString(R.styleable.XTitleBar_RightText);
        rightTextColor = a.getColor(R.styleable.XTitleBar_RightTextColor, layoutTextColor(R.id.right_tv, color));
        rightTextSize = a.getDimension(R.styleable.XTitleBar_RightTextSize, DisplayUtil.sp2px(getContext(), 14.0F));

        rightExLayoutRes = a.getResourceId(R.styleable.XTitleBar_TitleRightExtraViewLayout, 0);
        leftExLayoutRes = a.getResourceId(R.styleable.XTitleBar_TitleLeftExtraViewLayout, 0);

        showBottomLine = a.getBoolean(R.styleable.XTitleBar_IsShowBottomLine, false);
        // The dimension is truncated to whole pixels, e.g. 48.6 becomes 48.
        itemMinHeight = (int) a.getDimension(R.styleable.XTitleBar_ItemMinHeight, 0);
        a.getBoolean(R.styleable.XTitleBar_singleClick, false);
        // Every attribute is read before recycling; the typed array must not be used after this.
        a.recycle();
    }

    /**
     * 通过枚举的方式来设置TitleBar各部份的显示与隐藏
     */
    public void setViewVisibility(ViewType viewType, int state) {
        // A null type is ignored, and only these five parts can be targeted.
        if (viewType != null)
            switch (viewType) {
                case mLeftIv:
                    leftBtn.setVisibility(state);
                    break;
                case mLeftTv:
                    leftTv.setVisibility(state);
                    break;
                case mTitle:
                    titleTv.setVisibility(state);
                    break;
                case mRightIv:
                    rightBtn.setVisibility(state);
                    break;
                case mRightTv:
                    rightTv.setVisibility(state);
                    break;
            }
    }

    /**
     * Called by clicks on the left image and the left text.
     */
    public interface LeftClickListener {
        public void onClick2();
    }

    /**
     * Called by clicks on the right image and the right text.
     */
    public interface RightClickListener {
        public void onClick3();
    }

    /**
     * Called by clicks on the second right image, after its value has toggled.
     */
    public interface SecondRightClickListener {
        public void onClick4();
    }

    /**
     * 左边图标点击监听
     */
    public void setLeftClick(LeftClickListener leftClickListener) {
        // Writes the same field as setLeftTvClick, so the later call replaces the earlier.
        this.leftClickListener = leftClickListener;
    }

    /**
     * 右边图标点击监听
     */
    public void setRightIvClick(RightClickListener rightClickListener) {
        // Writes the same field as setRightTvClick, so the later call replaces the earlier.
        this.rightClickListener = rightClickListener;
    }

    /**
     * 标题文字
     */
    public void setTitleText(String content) {
        // titleTv is assigned in onFinishInflate, so this needs inflation to be finished.
        this.titleText = content;
        titleTv.setText(content);
    }

    /**
     * 标题颜色
     */
    public void setTitleColor(int color) {
        this.titleColor = color;
        titleTv.setTextColor(color);
    }

    /**
     * 左边图标资源文件
     */
    public void setLeftBtnResource(int id1, int id2) {
        leftBtnRes[0] = id1;
        leftBtnRes[1] = id2;
        // The null check lets this run before onFinishInflate, which then applies the stored ids
        // if id1 is nonzero.
        if (leftBtn != null) {
            leftBtn.setBackgroundResource(leftBtnRes[leftBtnValue]);
        }
    }

    /**
     * 左边图标的值
     */
    public void setLeftBtnValue(int num) {
        leftBtnValue = num;
        // num must be 0 or 1 and is not checked; the next click toggles from this value.
        leftBtn.setBackgroundResource(leftBtnRes[num]);
    }

    /**
     * 左边TextTiew标题 点击监听
     */
    public void setLeftTvClick(LeftClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    /**
     * 左边TextView标题文字
     */
    public void setLeftTitleText(String content) {
        // Only the view changes; the leftText field keeps the attribute value.
        leftTv.setText(content);
    }

    public String getTitleText() {
        return titleTv.getText().toString();
    }

    /**
     * 右边TestView标题文字
     */
    public void setRightTitleText(String content) {
        rightTv.setText(content);
    }

    public String getRightTitleText() {
        // Trimmed, unlike getTitleText.
        return rightTv.getText().toString().trim();
    }

    /**
     * 右边TextView标题点击监听
     */
    public void setRightTvClick(RightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /**
     * 左图标是否显示
     */
    public void setLeftVisible(int visile) {
        leftBtn.setVisibility(visile);
    }

    /**
     * 右边图标值
     */
    public void setRightBtnValue(int falg) {
        rightBtnValue = falg;
        // falg must be 0 or 1, as in setLeftBtnValue.
        rightBtn.setBackgroundResource(rightBtnRes[falg]);
    }

    /**
     * 左边图标
     */
    public ImageView getLeftBtn() {
        return leftBtn;
    }

    /**
     * 右边图标
     */
    public ImageView getRightBtn() {
        return rightBtn;
    }

    public void setShowBottomLine(boolean flag) {
        // The flag is stored even when the line view is missing, and isShowBottomLine reports it.
        this.showBottomLine = flag;
        if (bottomLine != null)
            bottomLine.setVisibility(showBottomLine ? VISIBLE : GONE);
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    /**
     * 标题栏元素类型枚举
     */
    public enum ViewType {
        /**
         * Parts whose visibility setViewVisibility can change.
         */
        mLeftIv, mLeftTv, mTitle, mRightIv, mRightTv
    }

    /**
     * 右边图标设置值
     */
    public int getRightBtnValue() {
        return rightBtnValue;
    }

    public ImageView getSecondRightBtn() {
        return secondRightBtn;
    }

    public void setSecondRightIvVisible(int visile) {
        secondRightBtn.setVisibility(visile);
    }

    public int getSecondRightValue() {
        return secondRightValue;
    }

    public void setSecondRightValue(int flag) {
        secondRightValue = flag;
        // flag must be 0 or 1 to index secondRightBtnRes.
        secondRightBtn.setBackgroundResource(secondRightBtnRes[flag]);
    }

    public void setSecondRightTvClick(SecondRightClickListener secondRightClickListener) {
        // Read at click time, so it may be set before or after inflation.
        this.secondRightClickListener = secondRightClickListener;
    }

    private int titleColor = 0; //title字体颜色
    private float titleTextSize = 0; //字体大小
    public String titleText; // title文字

    /**
     * Index 0 holds LeftBtn_Nor and index 1 LeftBtn_Sel; 0 means no drawable was given.
     */
    private int[] leftBtnRes = new int[2];//左边图标资源文件
    private int leftTextColor = 0; //左边文字颜色
    private float leftTextSize = 0; //左边文字大小
    public String leftText;//左边文字

    private int[] rightBtnRes = new int[2]; //右边图标资源文件
    private int[] secondRightBtnRes = new int[2];
    private int rightTextColor = 0;//右边文字颜色
    private float rightTextSize = 0;//右边文字大小
    public String rightText; //右边文字

    /**
     * Each value indexes its matching drawable array and is toggled between 0 and 1 by clicks.
     */
    private int leftBtnValue = 0; //按钮值 默认为0
    private int rightBtnValue = 0;
    private int secondRightValue = 0;

    private boolean showBottomLine;
    private int leftExLayoutRes; // 自定义左边控件布局
    private int rightExLayoutRes;// 自定义右边控件布局
    private int itemMinHeight = 0;

    private LeftClickListener leftClickListener;
    private RightClickListener rightClickListener;
    private SecondRightClickListener secondRightClickListener;

    private RelativeLayout itemTitleBar;

    private ImageView leftBtn, rightBtn;
    private FrameLayout leftExViewLayout;
    private FrameLayout rightExViewLayout;
    private TextView titleTv, leftTv, rightTv;
    private View bottomLine;

    /**
     * Returns the color the layout gave that view, or fallback when the id is absent; the
     * constructor passes 0.
     */
    private int layoutTextColor(int viewId, int fallback) {
        TextView tv = (TextView) findViewById(viewId);
        return tv != null ? tv.getCurrentTextColor() : fallback;
    }

    private void findViews() {
        // All ids come from item_title_bar; one absent from it leaves its field null.
        itemTitleBar = (RelativeLayout) findViewById(R.id.item_title_bar);

        leftBtn = (ImageView) findViewById(R.id.left_ib);
        leftTv = (TextView) findViewById(R.id.left_tv);
        titleTv = (TextView) findViewById(R.id.title);
        rightBtn = (ImageView) findViewById(R.id.right_ib);
        rightTv = (TextView) findViewById(R.id.right_tv);
        secondRightBtn = (ImageView) findViewById(R.id.second_right_Iv);
        bottomLine = (View) findViewById(R.id.view_bottom_line);
    }
}
