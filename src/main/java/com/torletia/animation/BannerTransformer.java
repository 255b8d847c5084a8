package com.torletia.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the banner's page animations. ViewPager hands each page its position: 0 on screen, -1
 * one page to the left, 1 one page to the right. The page is reset, then onTransform animates it
 * for a position clamped to [-1, 1].
 */
public abstract class BannerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setTranslationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        onTransform(page, Math.max(-1f, Math.min(1f, position)));
    }

    protected abstract void onTransform(View page, float position);
}
