package com.torletia.animation;

import android.view.View;

/** Pages shrink into the edge they leave by and grow out of the edge they come from. */
public class ScaleInOutTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(1 - Math.abs(position));
        page.setScaleY(1 - Math.abs(position));
    }
}
