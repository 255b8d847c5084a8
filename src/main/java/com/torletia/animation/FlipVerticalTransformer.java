package com.torletia.animation;

import android.view.View;

/** Pages flip round their horizontal axis in place. */
public class FlipVerticalTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setTranslationX(-page.getWidth() * position);
        page.setRotationX(-180 * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1 : 0);
    }
}
