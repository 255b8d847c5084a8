package com.torletia.animation;

import android.view.View;

/** Pages shrink to 85 % and dim while they slide, keeping their gap. */
public class ZoomOutPageTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        float margin = page.getWidth() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? margin : -margin);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
