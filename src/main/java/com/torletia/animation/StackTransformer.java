package com.torletia.animation;

import android.view.View;

/** The current page slides off the top of a stack; the next one waits in place below. */
public class StackTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        if (position > 0) {
            page.setTranslationX(-page.getWidth() * position);
        }
    }
}
