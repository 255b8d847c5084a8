package com.torletia.animation;

import android.view.View;

/** The current page stays in place and shrinks into the background under the next one. */
public class ForegroundToBackgroundTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        if (position < 0) {
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(1 + position / 2);
            page.setScaleY(1 + position / 2);
        }
    }
}
