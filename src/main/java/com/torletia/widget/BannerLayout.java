/*
 * Shows a swipeable ViewPager that fills this frame, with one ImageView page per model, each
 * picture loaded with Glide from the model's banner URL. The constructor builds the pager, its
 * page animation and an adapter that reads the models list. initListResources replaces that list
 * and tells the adapter. The other methods pass the current page and page-change events straight
 * through to the pager.
 */
package com.torletia.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torletia.Interface.BannerModelCallBack;
import com.torletia.Interface.OnBannerChangeListener;
import com.torletia.util.TransformerUtils;

import java.util.ArrayList;
import java.util.List;

/** A swipeable row of pictures, one page each, loaded from the models' banner URLs. */
public class BannerLayout extends FrameLayout {
    /** TransformerUtils code of the page animation: DefaultTransformer. */
    private static final int TRANSFORMER = 4;
    private final ViewPager pager;
    /**
     * Copy of the caller's models that the adapter reads for its count and pages, so the shown
     * pages change only through initListResources.
     */
    private final List<BannerModelCallBack<String>> models = new ArrayList<>();

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passing true draws the pages in reverse order, so a page with a higher index is drawn
        // beneath the ones before it.
        pager.setPageTransformer(true, TransformerUtils.getTransformer(TRANSFORMER));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // whole match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                // Glide loads asynchronously, so the page stays empty until the picture arrives.
                Glide.with(container.getContext()).load(models.get(position).getBannerUrl()).into(image);
                container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** Shows these pictures, in order, from the first. */
    public void initListResources(List<? extends BannerModelCallBack<String>> list) {
        models.clear();
        models.addAll(list);
        // Without this the pager keeps its old page count; for an empty list the count becomes 0
        // and no page is built.
        pager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page with no scroll animation, whichever page was shown before.
        pager.setCurrentItem(0, false);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position, false);
    }

    public void addOnPageChangeListener(final OnBannerChangeListener listener) {
        // Each call adds one more wrapper and none is removed here, so calling twice with one
        // listener delivers every event to it twice.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
