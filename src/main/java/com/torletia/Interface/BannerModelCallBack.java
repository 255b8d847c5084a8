package com.torletia.Interface;

/** One banner page: the picture to load (T, e.g. a URL) and its title. */
public interface BannerModelCallBack<T> {
    T getBannerUrl();

    String getBannerTitle();
}
