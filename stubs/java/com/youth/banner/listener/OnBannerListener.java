// Stand-in for banner's click listener (com.youth.banner.listener): told the index of the image shown.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
