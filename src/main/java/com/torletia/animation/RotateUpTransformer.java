package com.torletia.animation;

import android.view.View;

/** Pages swing round a point above their top edge. */
public class RotateUpTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotY(0);
        page.setRotation(-15 * position);
    }
}
