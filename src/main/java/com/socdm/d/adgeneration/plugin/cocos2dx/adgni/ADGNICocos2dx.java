/*
 * Connects the ADG ad SDK to a Cocos2d-x game. Native code builds an instance with one of two
 * static factories, one for a banner and one for an interstitial, and then drives it through the
 * public methods. Each method that touches views posts its work to the activity's UI thread, so
 * adView, layoutContainer, adLayoutParams and interstitialAd are set only once that runnable has
 * run. startADG must come before the other banner calls, and readyInterADG before the other
 * interstitial calls, because only those two create the SDK objects. SDK callbacks become string
 * messages that go back to native code through receiveAdMessage, together with the location id.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADG.AdFrameSize;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.cocos2dx.lib.Cocos2dxActivity;

// マルチスレッドありなのでactivityを保持しないクラス内で取得したほうがいいかも
public class ADGNICocos2dx {

	/**
	 * Banner settings, read only inside startADG's runnable. Changing them afterwards through
	 * setParamsADG does not touch an existing banner.
	 */
	private String	locationId;
	private String	horizontalAlign;
	private String	verticalAlign;
	private String  frameSizeType;
	/**
	 * Used only when frameSizeType is FREE and both values are positive.
	 */
	private int		frameWidth;
	private int		frameHeight;

	/**
	 * Null until startADG's runnable runs, and null again after finishADG.
	 */
	private ADG		adView = null;

	/**
	 * All margins start at 0. startADG applies them only if at least one is positive, so negative
	 * values set before start are dropped.
	 */
	private int		marginTop = 0;
	private int		marginLeft = 0;
	private int		marginRight = 0;
	private int		marginBottom = 0;
	private double 	adScale = 1.0;

	private ADGInterstitial interstitialAd = null;

	private String	interLocationId;
	private int		interBackgroundType = 0;
	private int		interCloseButtonType = 0;
	private int		interSpanType = 0;
	private boolean interSpanEnabled = false;
	private boolean interPreventAccidentalClick = false;

	/**
	 * The same object is passed to addView and later changed by changeMarginADG.
	 */
	private LayoutParams adLayoutParams = null;
	/**
	 * A full-screen RelativeLayout whose gravity decides where the banner sits.
	 */
	private RelativeLayout	layoutContainer;

	private Activity activity;

	public ADGNICocos2dx() {}
	public ADGNICocos2dx(Activity activity) {
		this.activity = activity;
	}

	// 寿命に気を遣う必要あり
	static public ADGNICocos2dx initADG(String location_id,
			String frame_size_type, String horizontal_align,
			String vertical_align, int frame_width, int frame_height,
			double ad_scale) {
		// activity is left null here, so ensureActivity fetches it when startADG runs.
		ADGNICocos2dx adgObject = new ADGNICocos2dx();
		adgObject.locationId = location_id;
		adgObject.horizontalAlign = horizontal_align;
		adgObject.verticalAlign = vertical_align;
		adgObject.frameSizeType = frame_size_type;
		adgObject.frameWidth = frame_width;
		adgObject.frameHeight = frame_height;
		adgObject.adScale = ad_scale;

		return adgObject;
	}

	// インタースティシャルはバックグラウンドタイプ、閉じるボタンの表示タイプ、スパンまわり、偶発的クリック回避フラグ
	// 偶発的クリック回避フラグは文字とアイコンが消えても良い場合は要らないかも
	static public ADGNICocos2dx initInterADG(String location_id,
			int background_type, int footer_type, int span_type,
			boolean span_disabled, boolean prevent_accidental_click) {
		// The banner fields stay null on this object, so startADG on it would throw on the null
		// align strings. Only the interstitial methods can run.
		ADGNICocos2dx adgInterObject = new ADGNICocos2dx();
		adgInterObject.interLocationId = location_id;
		adgInterObject.interBackgroundType = background_type;
		adgInterObject.interCloseButtonType = footer_type;
		adgInterObject.interSpanType = span_type;
		adgInterObject.interSpanEnabled = span_disabled;
		adgInterObject.interPreventAccidentalClick = prevent_accidental_click;

		return adgInterObject;
	}

	/**
	 * Falls back to the Cocos2dx context, which must be an Activity or the cast throws. Only
	 * startADG and readyInterADG call this, so on an object not made with the activity every other
	 * method needs one of them to have run first, or activity is null.
	 */
	private void ensureActivity() {
		if (activity == null) {
			activity = (Activity) Cocos2dxActivity.getContext();
		}
	}

	public void startADG() {
		ensureActivity();
		// View creation has to happen on the UI thread. runOnUiThread runs at once when called
		// from the UI thread and queues the work otherwise.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// レイアウトを設定
				int viewGravity = 0;
				// The two flags are ORed together, so BOTTOM with RIGHT puts the banner in the
				// bottom-right corner.
				viewGravity |= toVerticalGravity(verticalAlign);
				viewGravity |= toHorizontalGravity(horizontalAlign);

				layoutContainer = new RelativeLayout(activity);
				layoutContainer.setGravity(viewGravity);

				adView = new ADG(activity);

				adView.setMiddleware(ADGConsts.ADGMiddleware.COCOS2DX);
				adView.setLocationId(locationId);
				// SP is the default. FREE with width 0 and height 50 fails the size test, matches
				// none of the names below and ends up as SP.
				AdFrameSize frameSizeEnum = AdFrameSize.SP;
				if( frameSizeType.equals("FREE") && frameWidth > 0 && frameHeight > 0 ) {
					adView.setAdFrameSize(AdFrameSize.FREE.setSize(frameWidth, frameHeight));
				} else {
					if( frameSizeType.equals("SP") ) {
						frameSizeEnum = AdFrameSize.SP;
					} else if( frameSizeType.equals("LARGE") ) {
						frameSizeEnum = AdFrameSize.LARGE;
					} else if( frameSizeType.equals("RECT") ) {
						frameSizeEnum = AdFrameSize.RECT;
					} else if( frameSizeType.equals("TABLET") ) {
						frameSizeEnum = AdFrameSize.TABLET;
					}
					adView.setAdFrameSize(frameSizeEnum);
					// Visibility is set only on the named-size path, not for FREE.
					adView.setVisibility(View.VISIBLE);
				}

				adView.setAdListener(new ADGListener() {
					@Override
					public void onFailedToReceiveAd(ADGErrorCode errorCode) {
						// Each error code maps to one message. Codes not listed here send nothing.
						switch (errorCode) {
						// エラーコード毎にコール
						case UNKNOWN:
							sendAdMessage("ADGFailedToReceiveAd", locationId);
							break;
						case NEED_CONNECTION:
							sendAdMessage("ADGNeedConnection", locationId);
							break;
						// NO_AD falls through into EXCEED_LIMIT, so both send the same message.
						case NO_AD:
						case EXCEED_LIMIT:
							sendAdMessage("ADGExceedErrorLimit", locationId);
							break;
						case RECEIVED_FILLER:
							sendAdMessage("ADGReceiveFiller", locationId);
							break;
						// No message is sent here; the banner retries by calling start again. The
						// null check skips the retry once finishADG has cleared adView.
						case COMMUNICATION_ERROR:
							if (adView != null) {
								adView.start();
							}
							break;
						}
					}
					@Override
					public void onReceiveAd() {
						sendAdMessage("ADGReceiveAd", locationId);
					}
					@Override
					public void onOpenUrl() {
						sendAdMessage("ADGOpenUrl", locationId);
					}
				});
				// The container fills the content area so its gravity can place the banner
				// anywhere. finishADG later removes it through its parent.
				activity.addContentView(layoutContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				adLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if( marginTop > 0 || marginLeft > 0 || marginRight > 0 || marginBottom > 0 ) {
					adLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
				}
				// A scale within 0.01 of 1.0 counts as unscaled: 1.005 is skipped and 1.02 is
				// applied.
				if( Math.abs(1.0 - adScale) > 0.01 ) {
					adView.setAdScale(adScale);
				}
				// adViewをLayoutに追加
				layoutContainer.addView(adView, adLayoutParams);
			}
		});
	}

	/**
	 * Only stores the values. They take effect on the next startADG.
	 */
	public void setParamsADG(String location_id, String frame_size_type,
			String horizontal_align, String vertical_align, int frame_width,
			int frame_height, double ad_scale) {
		locationId = location_id;
		horizontalAlign = horizontal_align;
		verticalAlign = vertical_align;
		frameSizeType = frame_size_type;
		frameWidth = frame_width;
		frameHeight = frame_height;
		adScale = ad_scale;
	}

	public void readyInterADG() {
		ensureActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				interstitialAd = new ADGInterstitial(activity);
				interstitialAd.setMiddleware(ADGConsts.ADGMiddleware.COCOS2DX);
				interstitialAd.setLocationId(interLocationId);
				interstitialAd.setBackgroundType(interBackgroundType);
				interstitialAd.setCloseButtonType(interCloseButtonType);
				interstitialAd.setSpan(interSpanType, interSpanEnabled);
				interstitialAd.setPreventAccidentalClick(interPreventAccidentalClick);

				interstitialAd.setAdListener(new ADGInterstitialListener() {
					@Override
					public void onReceiveAd() {
						sendAdMessage("ADGReceiveAd", interLocationId);
					}

					@Override
					public void onFailedToReceiveAd(ADGErrorCode errorCode) {
						switch (errorCode) {
						// エラーコード毎にコール
						case UNKNOWN:
							sendAdMessage("ADGFailedToReceiveAd", interLocationId);
							break;
						case NEED_CONNECTION:
							sendAdMessage("ADGNeedConnection", interLocationId);
							break;
						case NO_AD:
						case EXCEED_LIMIT:
							sendAdMessage("ADGExceedErrorLimit", interLocationId);
							break;
						case RECEIVED_FILLER:
							sendAdMessage("ADGReceiveFiller", interLocationId);
							break;
						case COMMUNICATION_ERROR:
							// As with the banner, a communication error sends no message and
							// retries with preload.
							if (interstitialAd != null) {
								interstitialAd.preload();
							}
							break;
						}
					}

					@Override
					public void onCloseInterstitial() {
						sendAdMessage("ADGCloseInterstitial", interLocationId);
					}

					@Override
					public void onOpenUrl() {
						sendAdMessage("ADGOpenUrl", interLocationId);
					}

					@Override
					public void onCompleteRewardAd() {
						sendAdMessage("ADGCompleteRewardAd", interLocationId);
					}
				});
			}
		});
	}

	/**
	 * Only stores the values. They take effect on the next readyInterADG.
	 */
	public void setParamsInterADG(String location_id, int background_type, int footer_type,
			int span_type, boolean span_disabled, boolean prevent_accidental_click) {
		interLocationId = location_id;
		interBackgroundType = background_type;
		interCloseButtonType = footer_type;
		interSpanType = span_type;
		interSpanEnabled = span_disabled;
		interPreventAccidentalClick = prevent_accidental_click;
	}

	/**
	 * There is no ensureActivity and no null check here, so startADG must have been called first.
	 * Queued runnables run in the order they were posted, so calling this after startADG is
	 * enough.
	 */
	public void loadADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.start();
			}
		});
	}

	/**
	 * INVISIBLE keeps the banner's space in the layout, which GONE would not.
	 */
	public void hideADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Replaces the whole gravity. horizontalAlign and verticalAlign keep their old values, so a
	 * later startADG uses those.
	 */
	public void changeLocationADG(final String horizontal_align, final String vertical_align) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				layoutContainer.setGravity(toVerticalGravity(vertical_align) | toHorizontalGravity(horizontal_align));
			}
		});
	}

	public void changeMarginADG(final int left, final int top, final int right, final int bottom) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If adView is not built yet, the new margins are dropped, not stored for
				// startADG.
				if( adView != null ) {
					marginLeft = left;
					marginTop = top;
					marginRight = right;
					marginBottom = bottom;

					// Changes the shared params object and sets it again so the view is laid out
					// anew.
					adLayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
					adView.setLayoutParams(adLayoutParams);
				}
			}
		});
	}

	public void showADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	static public void showAdView() {
	}

	/**
	 * Stops the banner. resumeADG restarts it with the same start call that loadADG uses.
	 */
	public void pauseADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.stop();
			}
		});

	}

	public void resumeADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.start();
			}
		});
	}

	/**
	 * Applies any value, without the 0.01 tolerance startADG uses.
	 */
	public void setScaleADG(final float scale) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.setAdScale(scale);
			}
		});
	}

	/**
	 * Listeners are cleared so the released views no longer hold this object, and the banner's
	 * container is taken off the activity.
	 */
	public void finishADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (adView != null) {
					adView.setVisibility(View.INVISIBLE);
					adView.stop();
					adView.setAdListener(null);	// ADGListenerクラスのインスタンスを開放
					// With adView null, a later COMMUNICATION_ERROR retry and changeMarginADG both
					// skip their work.
					adView = null;
					((ViewGroup) layoutContainer.getParent()).removeView(layoutContainer);
				}

				// The interstitial is dismissed before its listener is cleared.
				if (interstitialAd != null) {
					interstitialAd.dismiss();
					interstitialAd.setAdListener(null);	// ADGInterstitialListenerクラスのインスタンスを開放
					interstitialAd = null;
				}
			}
		});
	}

	public void showInterADG() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// When show returns false, native code still gets a close message, so its flow can
				// go on. The string differs from the listener's ADGCloseInterstitial.
				if( !interstitialAd.show() ) {
					sendAdMessage("onCloseInterstitial", interLocationId);
				}
			}
		});
	}

	public void loadInterADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				interstitialAd.preload();
			}
		});
	}

	public void dismissInterADG() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				interstitialAd.dismiss();
			}
		});
	}

	/**
	 * Runs on the caller's thread, not posted. If activity is still null, getScreenSizeDp returns
	 * 0.
	 */
	public float getNativeWidthADG() {
		// TODO : Cocos2dxのView単位とAndroidのx/yが違う場合
		return getScreenSizeDp(activity).x;
	}

	public float getNativeHeightADG() {
		// TODO : Cocos2dxのView単位とAndroidのx/yが違う場合
		return getScreenSizeDp(activity).y;
	}

	private int toVerticalGravity(String alignValue) {
		// 縦方向の配置
		int gravity;
		// Anything other than TOP or BOTTOM maps to TOP; a null value throws.
		if( alignValue.equals("TOP") ) {
			gravity = Gravity.TOP;
		} else if( alignValue.equals("BOTTOM") ) {
			gravity = Gravity.BOTTOM;
		} else {
			gravity = Gravity.TOP;
		}
		return gravity;
	}

	private int toHorizontalGravity(String alignValue) {
		// 横方向の配置
		int gravity;
		// Unknown values map to LEFT. CENTER's vertical part changes nothing once combined by OR
		// with TOP or BOTTOM, so it centers horizontally only.
		if( alignValue.equals("LEFT") ) {
			gravity = Gravity.LEFT;
		} else if( alignValue.equals("CENTER") ) {
			gravity = Gravity.CENTER;
		} else if( alignValue.equals("RIGHT") ) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}
		return gravity;
	}

	private Point getScreenSizeDp(Activity inActivity) {
	    // Stays (0, 0) when no activity is given.
	    Point point = new Point(0, 0);

	    if (inActivity != null) {
	        Display display = inActivity.getWindowManager().getDefaultDisplay();

	        // getSize is used from API level 13 on; older levels read width and height directly.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	            display.getSize(point);
	        } else {
	            point.x = display.getWidth();
	            point.y = display.getHeight();
	        }

	        // Converts pixels to dp. For example, 1080x1920 at density 3.0 gives 360x640.
	        float density = inActivity.getResources().getDisplayMetrics().density;
	        // The positive-density guard avoids dividing by zero.
	        if( density > 0 ) {
	        	// The cast truncates: 1080 / 2.625 = 411.43 becomes 411.
	        	point.x = (int)(point.x / density);
	        	point.y = (int)(point.y / density);
	        }
	    }

	    return point;
	}

	private void sendAdMessage(String message, String locationId) {
		// If the native method is not linked, UnsatisfiedLinkError is caught and logged under the
		// tag ADG, so the SDK callback that called this does not fail.
		try {
			// C++のメソッドを呼び出し
			receiveAdMessage(message, locationId);
		} catch (UnsatisfiedLinkError e) {
			Log.d("ADG", Log.getStackTraceString(e));
		}
	}
	// ネイティブコードへのコールバック関数
	public native void receiveAdMessage(String message, String locationId);

	/**
	 * Static pass-through to ADGSettings; it needs no instance.
	 */
	public static void setGeolocationEnabled(boolean value) {
		ADGSettings.setGeolocationEnabled(value);
	}
}
