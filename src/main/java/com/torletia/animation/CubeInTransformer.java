package com.torletia.animation;

import android.view.View;

/** Pages turn as the inside faces of a cube. */
public class CubeInTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(0);
        page.setRotationY(-90 * position);
    }
}
