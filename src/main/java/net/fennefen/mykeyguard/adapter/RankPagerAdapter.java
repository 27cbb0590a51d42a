/*
 * Behaves exactly as TaskPagerAdapter, so page n is the nth View of the given list.
 */
package net.fennefen.mykeyguard.adapter;

import android.view.View;

import java.util.List;

/**
 * 排行榜的 ViewPager 适配器, 每页一个 View
 */
public class RankPagerAdapter extends TaskPagerAdapter {

    public RankPagerAdapter(List<View> views) {
        super(views);
    }
}
