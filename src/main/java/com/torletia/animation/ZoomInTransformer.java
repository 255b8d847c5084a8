package com.torletia.animation;

import android.view.View;

/** Pages grow from nothing in the centre and shrink back to it. */
public class ZoomInTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float scale = 1 - Math.abs(position);
        page.setTranslationX(-page.getWidth() * position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(scale);
    }
}
