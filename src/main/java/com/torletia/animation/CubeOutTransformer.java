package com.torletia.animation;

import android.view.View;

/** Pages turn as the outside faces of a cube. */
public class CubeOutTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setRotationY(90 * position);
    }
}
