package com.torletia.animation;

import android.view.View;

/** Pages flip round their vertical axis in place. */
public class FlipHorizontalTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setTranslationX(-page.getWidth() * position);
        page.setRotationY(180 * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
    }
}
