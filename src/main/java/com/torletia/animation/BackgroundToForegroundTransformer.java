package com.torletia.animation;

import android.view.View;

/** The next page grows from the background in place while the current one slides away. */
public class BackgroundToForegroundTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        if (position > 0) {
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(1 - position / 2);
            page.setScaleY(1 - position / 2);
        }
    }
}
