// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry serves: written from the app's callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * Holds a header (a RefreshHeader child, else a ClassicsHeader) above one content view. Pulling
 * the content down from its top past the header's height and letting go starts a refresh, as does
 * autoRefresh; the refresh listener is called, and finishRefresh puts the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private RefreshHeader header;
    private View content;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private SimpleMultiPurposeListener multiPurposeListener;
    private boolean enableLoadMore = true;
    private int offset;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    private void findParts() {
        if (header != null && content != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (content == null && !(child instanceof RefreshHeader)) {
                content = child;
            }
        }
        if (header == null) {
            ClassicsHeader classics = new ClassicsHeader(getContext());
            addView(classics, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header = classics;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && !(child instanceof RefreshHeader)) content = child;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findParts();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        View headerView = header.getView();
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMode == MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec);
            if (heightMode != MeasureSpec.EXACTLY) {
                // wrap_content: as tall as the content, within what the parent allows
                int wanted = content.getMeasuredHeight();
                height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View headerView = header.getView();
        int headerHeight = headerView.getMeasuredHeight();
        headerView.layout(0, offset - headerHeight, r - l, offset);
        if (content != null) {
            content.layout(0, offset, r - l, offset + content.getMeasuredHeight());
        }
    }

    private int headerHeight() {
        int h = header == null ? 0 : header.getView().getMeasuredHeight();
        return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (old != newState && header != null) header.onStateChanged(this, old, newState);
    }

    /**
     * Moves the header and content at once with a relayout and no animation, while the library's
     * layout animates the header into place; a release, autoRefresh and finishRefresh therefore
     * jump.
     */
    private void moveTo(int newOffset, boolean isDragging) {
        offset = newOffset;
        requestLayout();
        // Only header movement reaches the multi-purpose listener here; in the library it also
        // hears refresh and state changes.
        if (multiPurposeListener != null && header != null) {
            int h = headerHeight();
            multiPurposeListener.onHeaderMoving(header, isDragging, offset / (float) h, offset, h, h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean atTop = content == null || !content.canScrollVertically(-1);
                if (state == RefreshState.None && atTop && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.Refreshing) return true;
                dragging = true;
                int pulled = (int) Math.max(0, Math.min((ev.getY() - downY) / 2f, headerHeight() * 2f));
                setState(pulled >= headerHeight() ? RefreshState.ReleaseToRefresh
                        : pulled > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
                moveTo(pulled, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else if (state != RefreshState.Refreshing) {
                        setState(RefreshState.None);
                        moveTo(0, false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveTo(headerHeight(), false);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    /**
     * Shows the header as refreshing at once; the listener is called from the main thread's queue,
     * so a listener set right after this call still hears it.
     */
    @Override
    public boolean autoRefresh() {
        if (state == RefreshState.Refreshing) return false;
        setState(RefreshState.Refreshing);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) return;
                moveTo(headerHeight(), false);
                if (refreshListener != null) refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        // Goes straight from Refreshing to None once the delay is over; the library's layout first
        // passes through a finished state and lets the header show its finish before the header
        // slides back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing) return;
                setState(RefreshState.None);
                moveTo(0, false);
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        findParts();
        return header;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    /** There is no load-more footer here; the setting is only kept. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }
}
