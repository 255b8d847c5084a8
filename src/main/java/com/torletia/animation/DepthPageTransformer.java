package com.torletia.animation;

import android.view.View;

/** The page leaving slides away; the next rises from below, fading in. */
public class DepthPageTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        if (position > 0) {
            float scale = 0.75f + 0.25f * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
