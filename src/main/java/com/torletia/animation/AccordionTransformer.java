package com.torletia.animation;

import android.view.View;

/** Pages fold like an accordion towards the edge they leave by. */
public class AccordionTransformer extends BannerTransformer {
    @Override
    protected void onTransform(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(1 - Math.abs(position));
    }
}
