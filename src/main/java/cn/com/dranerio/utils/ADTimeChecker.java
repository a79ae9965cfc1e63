/*
 * Decides whether ad spots are shown from a VIP check, letters in the application's itp string,
 * and last-shown times in milliseconds persisted through Config under three keys.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.QianyiApplication;

public class ADTimeChecker {
	public static long getSpotTime() {
		long spotTime = Config.getLong("SpotTime", 0l);
		return spotTime;
	}

	public static long getBannerSpotTime() {
		long spotTime = Config.getLong("BannerSpotTime", 0l);
		return spotTime;
	}

	public static long getHomeListSpotTime() {
		long spotTime = Config.getLong("HomeListSpotTime", 0l);
		return spotTime;
	}
	/**
	 * Returns false for VIPs; otherwise true only when itp contains "i" and more than 12 hours,
	 * 43,200,000 ms, have passed since the saved banner time. A missing time defaults to 0, so the
	 * first check passes.
	 */
	public static boolean shouldShowBannerSpot(){
		new StringBuilder().append("Rote:").append(VIPChecker.isVip());
		if (VIPChecker.isVip()) {
			return false;
		}
		long spotTime=getBannerSpotTime();
		String adMark=QianyiApplication.getInstance().getItp();
		long nowTime=System.currentTimeMillis();
		new StringBuilder().append("adMark:").append(adMark).append(" lastSpotTime:").append(spotTime);
		if (adMark.indexOf("i") != -1 && (nowTime - spotTime) > 12 * 60 * 60 * 1000l) {
			return true;
		}
		return false;
	}
	/**
	 * Unlike the banner, no time limit applies: being non-VIP with an "h" in itp is enough.
	 */
	public static boolean shouldShowHomeListSpot() {
		if (VIPChecker.isVip()){
			return false;
		}

		String adMark=QianyiApplication.getInstance().getItp();
		if (adMark.indexOf("h") != -1) {
			return true;
		}
		return false;
	}

	public static void updateBannerSpotTime() {
		saveBannerSpotTime();
	}

	public static void saveBannerSpotTime() {
		Config.setLong("BannerSpotTime", System.currentTimeMillis());
	}

	public static void updateHomeListSpotTime() {
		saveHomeListSpotTime();
	}

	public static void saveHomeListSpotTime() {
		Config.setLong("HomeListSpotTime", System.currentTimeMillis());
	}

	public static void saveSpotTime() {
		Config.setLong("SpotTime", System.currentTimeMillis());
	}
}
