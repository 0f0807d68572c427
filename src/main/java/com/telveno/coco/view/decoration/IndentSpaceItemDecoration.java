/*
 * Reserves itemSpace pixels after each RecyclerView item, below it in vertical mode and to its
 * right otherwise, and paints that gap before the items are drawn. getItemOffsets creates the
 * gaps, and onDraw fills them by branching on the orientation chosen at construction. In vertical
 * mode each gap gets a white strip inset pixels wide on the left and a gray strip for the rest of
 * the width. The last root visible children get no painted gap in vertical mode; in horizontal
 * mode only the last visible child is skipped. The two colours are read once, when the decoration
 * is built.
 */
package com.telveno.coco.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndentSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * The sole constructor assigns itemSpace, orientation and inset, so these initial values are
     * always replaced.
     */
    private int itemSpace = 12;
    private int orientation = 0;
    private int inset = 250;
    private final Paint paint, paintGray;
    private final Drawable mDivider;
    /**
     * This is the number of trailing visible children whose gap stays unpainted in vertical mode.
     * A value at or above the child count paints nothing.
     */
    private int root;

    /**
     * 构造函数
     *
     * @param itemSpace   item 边距大小
     * @param orientation 横向或者纵向
     * @param inset       左侧白色缩进宽度
     * @param root        末尾不绘制分隔的 item 数
     */

    public IndentSpaceItemDecoration(int itemSpace, @Orientation int orientation, int inset, int root) {
        this.inset = inset;
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.root = root;
        paint = new Paint();
        // Colours are resolved through the ApplicationController singleton, so it must be ready
        // before this decoration is constructed.
        paint.setColor(ApplicationController.getInstance().getContext().getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paintGray = new Paint();
        paintGray.setColor(ApplicationController.getInstance().getContext().getResources().getColor(R.color.gray));
        paintGray.setStyle(Paint.Style.FILL);
        paintGray.setAntiAlias(true);
        mDivider = new ColorDrawable();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any orientation value other than VERTICAL takes the horizontal branch, not only
        // HORIZONTAL.
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == VERTICAL) {
            // Space is reserved below every item, including the last root ones, which get no
            // painted strip.
            outRect.set(0, 0, 0, itemSpace);
        } else {
            // A ColorDrawable built without bounds reports no intrinsic size, so this offset
            // uses itemSpace instead.
            outRect.set(0, 0, itemSpace, 0);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Children are counted by visible position. For example, with 8 visible children and root
        // 2, gaps are painted under children 0 to 5 only.
        for (int i = 0; i < childCount - root; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts below the child's bottom margin and is itemSpace tall, the same
            // space getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + itemSpace;
            // With inset 250 and a right edge of 1080, x from 0 to 250 is white and x from 250 to
            // 1080 is gray. When inset is 0 or less, only the drawable is drawn.
            if (inset > 0) {
                canvas.drawRect(0, top, inset, bottom, paint);
                canvas.drawRect(inset, top, right, bottom, paintGray);
                mDivider.setBounds(0, top, right, bottom);
            } else {
                mDivider.setBounds(0, top, right, bottom);
            }
            mDivider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        // The last visible child never gets a painted gap here, whatever root is.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The divider width matches the itemSpace reserved by getItemOffsets.
            final int right = left + itemSpace;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * Lint limits orientation arguments to HORIZONTAL or VERTICAL. With SOURCE retention nothing
     * is checked at runtime.
     */
    @IntDef({ HORIZONTAL, VERTICAL })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
}
