/*
 * Drives the Cocos2d-x ad plug-in under Robolectric the way a game would, and checks banner views,
 * interstitial state and the messages sent back to the game. setUp builds an activity and a
 * plug-in whose receiveAdMessage records each message, in arrival order, in a list that the tests
 * compare with expected sequences. Tests run the main looper with idle() after plug-in calls and
 * before reading views, so that queued work has run. Helpers find the banner as the first child of
 * the newest view in the content frame, and read the private interstitial field by reflection.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADG.AdFrameSize;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ADGNICocos2dxTest {

	private Cocos2dxActivity activity;
	private ADGNICocos2dx adg;
	/**
	 * JUnit makes a new test instance for each test, so every test starts with an empty list.
	 */
	private final List<String> messages = new ArrayList<String>();

	@Before
	public void setUp() {
		// setup() drives onCreate, which records this activity as the value
		// Cocos2dxActivity.getContext() returns.
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// The game's native side: every message back from the plug-in.
		adg = new ADGNICocos2dx(activity) {
			@Override
			public void receiveAdMessage(String message, String locationId) {
				// Joins the message and the location with one space, for example "ADGReceiveAd
				// 48549", the form used by every expected list.
				messages.add(message + " " + locationId);
			}
		};
	}

	private void idle() {
		// Runs every task already queued on the main looper, so queued view changes take effect
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RelativeLayout container() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Takes the last child of the content frame, the most recently added view, so a test that
		// starts several banners reads the newest container.
		return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	private ADG banner() {
		return (ADG) container().getChildAt(0);
	}

	/**
	 * Always uses location 48549 at LEFT and TOP, and returns the banner of the new container
	 * without loading it.
	 */
	private ADG startBanner(String frameSize, int width, int height, double scale) {
		adg.setParamsADG("48549", frameSize, "LEFT", "TOP", width, height, scale);
		adg.startADG();
		idle();
		return banner();
	}

	private LayoutParams margins() {
		return (LayoutParams) banner().getLayoutParams();
	}

	private ADGInterstitial interstitialOf(ADGNICocos2dx object) throws Exception {
		// Fails with NoSuchFieldException if the plug-in's field is renamed; a null result means
		// the plug-in has let go of its interstitial.
		Field field = ADGNICocos2dx.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		return (ADGInterstitial) field.get(object);
	}

	@Test
	public void bannerStartsWithItsSettingsAndLoads() {
		// The static factory does not return the setUp subclass, so receiveAdMessage is not
		// overridden here, and the log check below depends on that.
		ADGNICocos2dx game = ADGNICocos2dx.initADG("48549", "RECT", "CENTER", "BOTTOM", 0, 0, 1.5);
		game.startADG();
		idle();
		// The container is expected to span the full width, so its gravity places the banner
		// horizontally as well as vertically.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, container().getGravity());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container().getLayoutParams().width);
		assertEquals("48549", banner().getLocationId());
		assertEquals(AdFrameSize.RECT, banner().getAdFrameSize());
		assertEquals(1.5, banner().getAdScale(), 0);
		assertEquals(0, margins().topMargin);

		// Without the game's native library the received message is logged, not thrown.
		ShadowLog.clear();
		// loading starts the banner, and ADG.start calls onReceiveAd right away, which sends a
		// message through the method that is not overridden.
		game.loadADG();
		idle();
		assertTrue(banner().isStarted());
		// get(0) throws if nothing was logged under the ADG tag.
		assertTrue(ShadowLog.getLogsForTag("ADG").get(0).msg.contains("UnsatisfiedLinkError"));
	}

	@Test
	public void startFallsBackForUnknownSizesAndAlignments() {
		// FREE with a positive width and height keeps FREE and carries the 300 by 250 size through
		// setSize.
		assertEquals(AdFrameSize.FREE, startBanner("FREE", 300, 250, 1.0).getAdFrameSize());
		assertEquals(300, banner().getAdFrameSize().getWidth());
		assertEquals(250, banner().getAdFrameSize().getHeight());
		// A zero height turns FREE into SP, and an unknown name such as HUGE is expected to give
		// SP as well.
		assertEquals(AdFrameSize.SP, startBanner("FREE", 300, 0, 1.0).getAdFrameSize());
		assertEquals(AdFrameSize.SP, startBanner("HUGE", 0, 0, 1.0).getAdFrameSize());

		adg.setParamsADG("48549", "SP", "MIDDLE", "UP", 0, 0, 1.0);
		adg.startADG();
		idle();
		// Unknown alignments MIDDLE and UP are expected to fall back to LEFT and TOP.
		assertEquals(Gravity.TOP | Gravity.LEFT, container().getGravity());
	}

	@Test
	public void startAppliesOnlyPositiveMarginsAndScalesAwayFromOne() {
		// The order is left, top, right, bottom; margins set here, before any banner exists, are
		// expected to leave the next banner with none.
		adg.changeMarginADG(5, 5, 5, 5);
		// A scale of 1.005 is expected to come out as exactly 1.0, while 0.98 is kept as given.
		assertEquals(1.0, startBanner("SP", 0, 0, 1.005).getAdScale(), 0);
		assertEquals(0, margins().leftMargin);
		assertEquals(0.98, startBanner("SP", 0, 0, 0.98).getAdScale(), 0);

		// Negative margins are expected to give 0, and a top margin of 10 is applied to the banner
		// started afterwards.
		adg.changeMarginADG(-5, -5, -5, -5);
		idle();
		startBanner("SP", 0, 0, 1.0);
		assertEquals(0, margins().leftMargin);
		adg.changeMarginADG(0, 10, 0, 0);
		idle();
		startBanner("SP", 0, 0, 1.0);
		assertEquals(10, margins().topMargin);
	}

	@Test
	public void bannerIsControlled() {
		ADG view = startBanner("SP", 0, 0, 1.0);
		adg.changeMarginADG(1, 2, 3, 4);
		adg.changeLocationADG("RIGHT", "BOTTOM");
		adg.hideADG();
		// One idle applies the three queued changes; (1, 2, 3, 4) puts 4 in the bottom margin.
		idle();
		assertEquals(4, margins().bottomMargin);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, container().getGravity());
		assertEquals(View.INVISIBLE, view.getVisibility());

		adg.showADG();
		adg.resumeADG();
		adg.setScaleADG(2.0f);
		idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.isStarted());
		assertEquals(2.0, view.getAdScale(), 0);
		adg.pauseADG();
		idle();
		assertFalse(view.isStarted());
	}

	@Test
	public void bannerEventsReachTheGame() {
		ADG view = startBanner("SP", 0, 0, 1.0);
		adg.loadADG();
		idle();
		view.getAdListener().onOpenUrl();
		assertEquals(Arrays.asList("ADGReceiveAd 48549", "ADGOpenUrl 48549"), messages);

		// Pausing stops the banner first, so the isStarted check below shows that
		// COMMUNICATION_ERROR restarts it; ADG.start then sends the final ReceiveAd.
		adg.pauseADG();
		idle();
		messages.clear();
		// values() follows declaration order: UNKNOWN, NEED_CONNECTION, NO_AD, EXCEED_LIMIT,
		// RECEIVED_FILLER, COMMUNICATION_ERROR; NO_AD and EXCEED_LIMIT both map to
		// ExceedErrorLimit.
		for (ADGErrorCode code : ADGErrorCode.values()) {
			view.getAdListener().onFailedToReceiveAd(code);
		}
		// COMMUNICATION_ERROR sends nothing of its own: the restarted banner receives an ad.
		assertEquals(Arrays.asList("ADGFailedToReceiveAd 48549", "ADGNeedConnection 48549",
				"ADGExceedErrorLimit 48549", "ADGExceedErrorLimit 48549", "ADGReceiveFiller 48549",
				"ADGReceiveAd 48549"), messages);
		assertTrue(view.isStarted());
	}

	@Test
	public void interstitialIsBuiltLoadedShownAndDismissed() throws Exception {
		// The arguments are the location, background 1, close button 2, span 3, span enabled and
		// accidental-click prevention.
		adg.setParamsInterADG("50000", 1, 2, 3, true, true);
		adg.readyInterADG();
		idle();
		ADGInterstitial inter = interstitialOf(adg);
		assertEquals("50000", inter.getLocationId());
		assertEquals(1, inter.getBackgroundType());
		assertEquals(2, inter.getCloseButtonType());
		assertEquals(3, inter.getSpanType());
		assertTrue(inter.isSpanEnabled());
		assertTrue(inter.isPreventAccidentalClick());

		// ADGInterstitial.show returns false before preload, and the expected list opens with
		// onCloseInterstitial from this early show.
		adg.showInterADG();
		adg.loadInterADG();
		adg.showInterADG();
		idle();
		assertTrue(inter.isShown());
		// dismiss reports onCloseInterstitial only when an ad is shown, so it depends on the
		// second show, which comes after loading.
		adg.dismissInterADG();
		idle();
		ADGInterstitialListener listener = inter.getAdListener();
		listener.onOpenUrl();
		listener.onCompleteRewardAd();
		assertEquals(Arrays.asList("onCloseInterstitial 50000", "ADGReceiveAd 50000",
				"ADGCloseInterstitial 50000", "ADGOpenUrl 50000", "ADGCompleteRewardAd 50000"), messages);

		messages.clear();
		// The same mapping as for the banner; COMMUNICATION_ERROR preloads, and preload calls
		// onReceiveAd.
		for (ADGErrorCode code : ADGErrorCode.values()) {
			listener.onFailedToReceiveAd(code);
		}
		// COMMUNICATION_ERROR preloads again, and the ad is received.
		assertEquals(Arrays.asList("ADGFailedToReceiveAd 50000", "ADGNeedConnection 50000",
				"ADGExceedErrorLimit 50000", "ADGExceedErrorLimit 50000", "ADGReceiveFiller 50000",
				"ADGReceiveAd 50000"), messages);
	}

	@Test
	public void finishHidesStopsDismissesAndLetsGo() throws Exception {
		ADGNICocos2dx game = ADGNICocos2dx.initInterADG("50000", 0, 0, 0, false, false);
		game.setParamsADG("48549", "SP", "LEFT", "TOP", 0, 0, 1.0);
		game.startADG();
		game.loadADG();
		game.readyInterADG();
		game.loadInterADG();
		game.showInterADG();
		idle();
		ADG view = banner();
		ADGInterstitial inter = interstitialOf(game);

		// Finishing is expected to hide and stop the banner, clear its listener, dismiss the shown
		// interstitial and null the field.
		game.finishADG();
		idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(view.isStarted());
		assertNull(view.getAdListener());
		assertFalse(inter.isShown());
		assertNull(interstitialOf(game));

		// A late callback after finish neither throws nor reloads.
		ADG second = startBanner("SP", 0, 0, 1.0);
		adg.readyInterADG();
		idle();
		ADGListener bannerListener = second.getAdListener();
		ADGInterstitialListener interListener = interstitialOf(adg).getAdListener();
		adg.finishADG();
		idle();
		bannerListener.onFailedToReceiveAd(ADGErrorCode.COMMUNICATION_ERROR);
		interListener.onFailedToReceiveAd(ADGErrorCode.COMMUNICATION_ERROR);
		assertFalse(second.isStarted());
		assertTrue(messages.isEmpty());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenSizeIsInDp() {
		// A plug-in from initADG is expected to report a width of 0, while the setUp instance
		// reports the configured 360.
		assertEquals(0, ADGNICocos2dx.initADG("48549", "SP", "LEFT", "TOP", 0, 0, 1.0).getNativeWidthADG(), 0);
		assertEquals(360, adg.getNativeWidthADG(), 0);
		assertEquals(640, adg.getNativeHeightADG(), 0);
	}

	@Test
	public void geolocationIsHandedToTheSdk() {
		ADGNICocos2dx.setGeolocationEnabled(true);
		assertTrue(ADGSettings.isGeolocationEnabled());
		// The test ends at false, the default in ADGSettings, so the static setting does not leak
		// into other tests.
		ADGNICocos2dx.setGeolocationEnabled(false);
		assertFalse(ADGSettings.isGeolocationEnabled());
	}
}
