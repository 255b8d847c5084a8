package com.torletia.animation;

import android.view.View;

/** The plain slide. */
public class DefaultTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        // ViewPager slides the pages itself; nothing to add.
    }
}
