package com.torletia.Interface;

/** Page changes of a BannerLayout, as ViewPager reports them. */
public interface OnBannerChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
