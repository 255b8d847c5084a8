package com.torletia.animation;

import android.view.View;

/** Pages swell towards the viewer and fade as they leave. */
public class ZoomOutTranformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float scale = 1 + Math.abs(position);
        page.setTranslationX(-page.getWidth() * position);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position));
    }
}
