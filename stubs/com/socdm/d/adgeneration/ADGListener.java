/*
 * Stand-in for the ad SDK's banner listener: the ad service is not rebuilt here.
 */
package com.socdm.d.adgeneration;

public interface ADGListener {
	void onReceiveAd();
	void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);
	void onOpenUrl();
}
