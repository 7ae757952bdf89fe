/*
 * Stand-in for the ad SDK's interstitial listener: the ad service is not rebuilt here.
 */
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGConsts;

public interface ADGInterstitialListener {
	void onReceiveAd();
	void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);
	void onCloseInterstitial();
	void onOpenUrl();
	void onCompleteRewardAd();
}
