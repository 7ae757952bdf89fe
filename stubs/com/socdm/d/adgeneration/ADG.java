/*
 * Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It keeps what the
 * plug-in hands it, and start() reports an ad received, as no ad server is reached.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.view.View;

public class ADG extends View {

	public enum AdFrameSize {
		SP, LARGE, RECT, TABLET, FREE;

		private int width;
		private int height;

		public AdFrameSize setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public int getWidth() { return width; }
		public int getHeight() { return height; }
	}

	private String locationId;
	private AdFrameSize adFrameSize;
	private double adScale = 1.0;
	private boolean started = false;
	private ADGListener adListener;

	public ADG(Context context) {
		super(context);
	}

	public void setMiddleware(ADGConsts.ADGMiddleware middleware) {}

	public void setLocationId(String locationId) { this.locationId = locationId; }
	public void setAdFrameSize(AdFrameSize adFrameSize) { this.adFrameSize = adFrameSize; }
	public void setAdListener(ADGListener adListener) { this.adListener = adListener; }
	public void setAdScale(double adScale) { this.adScale = adScale; }

	public void start() {
		started = true;
		if (adListener != null) {
			adListener.onReceiveAd();
		}
	}

	public void stop() { started = false; }

	public String getLocationId() { return locationId; }
	public AdFrameSize getAdFrameSize() { return adFrameSize; }
	public double getAdScale() { return adScale; }
	public boolean isStarted() { return started; }
	public ADGListener getAdListener() { return adListener; }
}
