package com.torletia.animation;

import android.view.View;

/** Pages swing round a point below their bottom edge. */
public class RotateDownTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotY(page.getHeight());
        page.setRotation(15 * position);
    }
}
