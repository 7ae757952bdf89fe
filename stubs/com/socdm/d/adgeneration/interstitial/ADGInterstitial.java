/*
 * Stand-in for the ad SDK's interstitial: the ad service is not rebuilt here. It keeps what the
 * plug-in hands it; preload() reports an ad received, as no ad server is reached, show() shows a
 * preloaded ad and dismiss() closes a shown one.
 */
package com.socdm.d.adgeneration.interstitial;

import android.content.Context;

import com.socdm.d.adgeneration.ADGConsts;

public class ADGInterstitial {

	private String locationId;
	private int backgroundType;
	private int closeButtonType;
	private int spanType;
	private boolean spanEnabled;
	private boolean preventAccidentalClick;
	private boolean loaded = false;
	private boolean shown = false;
	private ADGInterstitialListener adListener;

	public ADGInterstitial(Context context) {}

	public void setMiddleware(ADGConsts.ADGMiddleware middleware) {}

	public void setLocationId(String locationId) { this.locationId = locationId; }
	public void setBackgroundType(int backgroundType) { this.backgroundType = backgroundType; }
	public void setCloseButtonType(int closeButtonType) { this.closeButtonType = closeButtonType; }
	public void setPreventAccidentalClick(boolean prevent) { preventAccidentalClick = prevent; }

	public void setSpan(int spanType, boolean spanEnabled) {
		this.spanType = spanType;
		this.spanEnabled = spanEnabled;
	}
	public void setAdListener(ADGInterstitialListener adListener) { this.adListener = adListener; }

	public void preload() {
		loaded = true;
		if (adListener != null) {
			adListener.onReceiveAd();
		}
	}

	public boolean show() {
		shown = loaded;
		loaded = false;
		return shown;
	}

	public void dismiss() {
		if (shown) {
			shown = false;
			if (adListener != null) {
				adListener.onCloseInterstitial();
			}
		}
	}

	public String getLocationId() { return locationId; }
	public int getBackgroundType() { return backgroundType; }
	public int getCloseButtonType() { return closeButtonType; }
	public int getSpanType() { return spanType; }
	public boolean isSpanEnabled() { return spanEnabled; }
	public boolean isPreventAccidentalClick() { return preventAccidentalClick; }
	public boolean isShown() { return shown; }
	public ADGInterstitialListener getAdListener() { return adListener; }
}
