package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Stand-in for the kankan WheelView: shows the visible items around the current one (the current
 * one in the middle, the others dimmed); dragging up or down moves the current item.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        removeAllViews();
        refresh();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refresh();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        refresh();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        refresh();
    }

    private void refresh() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            removeAllViews();
            return;
        }
        for (int i = 0; i < visibleItems; i++) {
            int index = currentItem - visibleItems / 2 + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            }
            View old = i < getChildCount() ? getChildAt(i) : null;
            boolean inRange = index >= 0 && index < count;
            View item = inRange ? adapter.getItem(index, old, this) : adapter.getEmptyItem(old, this);
            boolean blank = item == null;
            if (blank) {
                // No empty item from the adapter: an invisible item keeps the row's height.
                item = adapter.getItem(0, old, this);
            }
            item.setVisibility(blank ? INVISIBLE : VISIBLE);
            item.setAlpha(i == visibleItems / 2 ? 1f : 0.4f);
            if (item != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(item, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int itemHeight = getChildCount() > 0 && getChildAt(0).getHeight() > 0
                        ? getChildAt(0).getHeight() : Math.max(1, getHeight() / Math.max(1, visibleItems));
                int steps = (int) ((event.getY() - lastY) / itemHeight);
                if (steps != 0) {
                    lastY += steps * itemHeight;
                    setCurrentItem(currentItem - steps);
                }
                return true;
            default:
                return true;
        }
    }
}
