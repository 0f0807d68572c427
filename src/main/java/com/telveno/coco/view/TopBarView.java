/*
 * Builds an app top bar from XML attributes: a back icon on the left, a title, and on the right a
 * menu icon, an optional text button and an optional sub-menu icon. The constructor reads colors,
 * texts, icon resources and visibility flags. It then inflates the bar layout
 * (layout_universal_top_bar unless another is given), applies those values and adds the inflated
 * tree as a child. Clicks on all four controls go through one shared handler to a TopBarListener.
 * The public setters change the same child views later on.
 */
package com.telveno.coco.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;

public class TopBarView extends RelativeLayout {
    /**
     * These defaults are overwritten in the constructor; getString returns null for an absent
     * attribute, which leaves the title or right text empty.
     */
    String titleText = "标题";
    String rightText = "";
    int backgroundColor = 0xFFFF894F;
    boolean isLeftShow = true;
    boolean isRightShow = true;
    boolean isRightTextShow = false;
    boolean isSubMenuShow = false;
    /**
     * Stays null until setTopBarListener is called, and until then clicks are ignored.
     */
    TopBarListener listener;
    int rightImage;
    int subImage;
    int leftImage;
    View view;
    RelativeLayout rela_bgg;
    TextView tv_title;
    ImageView btn_back;
    ImageView btn_menu, subMenu;
    TextView tvRight;
    /**
     * Dispatches by view id: the back icon calls leftClick, the menu icon and the right text both
     * call rightClick, and the sub-menu icon calls subClick.
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_topBar_back) {
                if (listener != null) {
                    listener.leftClick();
                }
            } else if (id == R.id.btn_topBar_menu || id == R.id.tv_right) {
                if (listener != null) {
                    listener.rightClick();
                }
            } else if (id == R.id.btn_topBar_submenu) {
                if (listener != null) {
                    listener.subClick();
                }
            }
        }
    };

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every attribute has a fallback: the app_bg color, back, add and edit icons, back icon, right
     * icon and divider shown, right text and sub-menu hidden.
     */
    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        backgroundColor = typedArray.getColor(R.styleable.TopBarView_backColor,
                getResources().getColor(R.color.app_bg));
        titleText = typedArray.getString(R.styleable.TopBarView_title);
        rightText = typedArray.getString(R.styleable.TopBarView_rightText);
        isLeftShow = typedArray.getBoolean(R.styleable.TopBarView_leftShow, true);
        boolean isDivideShow = typedArray.getBoolean(R.styleable.TopBarView_showDivider, true);
        isRightShow = typedArray.getBoolean(R.styleable.TopBarView_rightShow, true);
        isRightTextShow = typedArray.getBoolean(R.styleable.TopBarView_rightTextShow, false);
        isSubMenuShow = typedArray.getBoolean(R.styleable.TopBarView_subMenuShow, false);
        rightImage = typedArray.getResourceId(R.styleable.TopBarView_rightImage, R.mipmap.topbar_add);
        subImage = typedArray.getResourceId(R.styleable.TopBarView_subImage, R.mipmap.topbar_edit);
        leftImage = typedArray.getResourceId(R.styleable.TopBarView_leftImage, R.mipmap.icon_back);

        int resId = typedArray.getResourceId(R.styleable.TopBarView_layout,
                R.layout.layout_universal_top_bar);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout_ attributes are not applied when the
        // tree is added to this layout below.
        view = inflater.inflate(resId, null);
        rela_bgg = view.findViewById(R.id.rela_bgg);
        view.findViewById(R.id.divider).setVisibility(isDivideShow ? VISIBLE : GONE);
        tvRight = view.findViewById(R.id.tv_right);
        subMenu = view.findViewById(R.id.btn_topBar_submenu);
        subMenu.setImageResource(subImage);
        // INVISIBLE keeps the space of hidden right-side controls in the layout, whereas a hidden
        // back icon is GONE and frees its space.
        tvRight.setVisibility(isRightTextShow ? VISIBLE : INVISIBLE);
        subMenu.setVisibility(isSubMenuShow ? VISIBLE : INVISIBLE);
        tvRight.setText(rightText);
        tvRight.setOnClickListener(myClick);
        subMenu.setOnClickListener(myClick);
        rela_bgg.setBackgroundColor(backgroundColor);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(titleText);
        btn_back = view.findViewById(R.id.btn_topBar_back);
        btn_back.setImageResource(leftImage);
        if (!isLeftShow) btn_back.setVisibility(GONE);
        btn_menu = view.findViewById(R.id.btn_topBar_menu);
        btn_menu.setImageResource(rightImage);
        if (!isRightShow) btn_menu.setVisibility(INVISIBLE);
        btn_back.setOnClickListener(myClick);
        btn_menu.setOnClickListener(myClick);
        addView(view);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            layout(left, top, right, bottom);
        }
    }

    public void setTitleBack(int backColor) {
        rela_bgg.setBackgroundColor(backColor);
    }

    public void setLeftImage(int res) {
        // Sets the back icon's background, not its image, so the icon from leftImage is still
        // drawn on top of it.
        btn_back.setBackgroundResource(res);
    }

    public void setLeftShow(boolean isShow) {
        // Only hides: passing true leaves the current visibility unchanged, so a hidden back icon
        // can't be shown again here.
        if (!isShow) btn_back.setVisibility(INVISIBLE);
    }

    public void setSubMenuShow(boolean isShow) {
        subMenu.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setRightImage(int res) {
        btn_menu.setImageResource(res);
    }

    public void setSubImage(int res) {
        subMenu.setImageResource(res);
    }

    public void setRightText(String rightText) {
        tvRight.setText(rightText);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Colors the inflated bar's background view rather than this layout, the same view the
        // backColor attribute sets.
        rela_bgg.setBackgroundColor(color);
    }

    public void setTitleColor(@ColorInt int color) {
        tv_title.setTextColor(color);
    }

    public void setBackIconColor(@ColorInt int color) {
        btn_back.setColorFilter(color);
    }

    public void setRightIconColor(@ColorInt int color) {
        btn_menu.setColorFilter(color);
    }

    public void setSubIconColor(@ColorInt int color) {
        subMenu.setColorFilter(color);
    }

    public void setRightShow(boolean isShow) {
        if (!isShow) {
            btn_menu.setVisibility(INVISIBLE);
        } else {
            btn_menu.setVisibility(VISIBLE);
        }
    }

    public void setRightTextShow(boolean isShow) {
        if (!isShow) {
            tvRight.setVisibility(INVISIBLE);
        } else {
            tvRight.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String title) {
        tv_title.setText(title);
    }

    public void setTopBarListener(TopBarListener listener) {
        this.listener = listener;
    }

    /**
     * Tracks which half of the right-icon toggle runs next; false means the next call plays the
     * outward animation.
     */
    private boolean isStarted = false;

    //右边的图标能旋转方法
    public void startRightIconAnimation() {
        // Rotating from 0 to 405 degrees makes one full turn plus 45, so the icon ends tilted by
        // 45 degrees; ra2 turns it back from there.
        RotateAnimation ra1 = new RotateAnimation(0, 405, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation ra2 = new RotateAnimation(405, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //该变透明度
        AlphaAnimation al = new AlphaAnimation(0.5f, 1.0f);
        AlphaAnimation al2 = new AlphaAnimation(1.0f, 0.5f);
        //改变大小
        ScaleAnimation sc1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation sc2 = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Outward set: rotation, a fade to half opacity and a shrink to 80 percent over 500 ms,
        // sharing one bounce interpolator. fillAfter keeps the end state after the set stops, so
        // the next call starts from it.
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(ra1);
        as.addAnimation(al2);
        as.addAnimation(sc1);
        as.setDuration(500);
        as.setFillAfter(true);
        as.setInterpolator(new BounceInterpolator());


        // Return set: the inverse of the outward set, without the bounce interpolator, restoring
        // full size, opacity and angle.
        AnimationSet as2 = new AnimationSet(true);
        as2.addAnimation(ra2);
        as2.addAnimation(al);
        as2.addAnimation(sc2);
        as2.setDuration(500);
        as2.setFillAfter(true);
        if (isStarted) {
            btn_menu.startAnimation(as2);
        } else {
            btn_menu.startAnimation(as);
        }
        // Flipped after every call, so successive calls alternate between the two sets.
        isStarted = !isStarted;
    }

    public interface TopBarListener {
        void leftClick();

        void rightClick();
        void subClick();
    }
}
