package com.torletia.animation;

import android.view.View;

/** Pages step back to 85 % and fade while they slide. */
public class ZoomOutSlideTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position) / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position) / 2);
    }
}
