package com.torletia.animation;

import android.view.View;

/** Pages tilt away like the faces of a turning tablet. */
public class TabletTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        float scale = 1 - 0.2f * Math.abs(position);
        page.setRotationY(-30 * position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
