/*
 * A single Robolectric test, play(), runs the plug-in's banner and interstitial calls in sequence
 * and prints the banner layout after each step along with every message; it asserts nothing. Each
 * call is followed by idle(), so queued view work has run before printBanner reads the newest
 * container.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Cocos2d-x game's part, calling the plug-in's entry points in the order a
 * game does and printing what the game would see. Run it with mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	private Cocos2dxActivity activity;

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void printBanner(String after) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		RelativeLayout container = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
		// The masks split the gravity; CENTER with BOTTOM gives vertical BOTTOM and horizontal
		// CENTER_HORIZONTAL, which is neither LEFT nor RIGHT, so it prints "bottom center".
		int vertical = container.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
		int horizontal = container.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		// isShown is true only when the view and all its ancestors are visible and attached, so a
		// hidden banner prints "hidden".
		System.out.println("  banner after " + after + ": "
				+ (vertical == Gravity.BOTTOM ? "bottom" : vertical == Gravity.TOP ? "top" : "center") + " "
				+ (horizontal == Gravity.LEFT ? "left" : horizontal == Gravity.RIGHT ? "right" : "center")
				+ ", margins " + params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " "
				+ params.bottomMargin + ", " + (container.getChildAt(0).isShown() ? "visible" : "hidden"));
	}

	@Test
	public void play() {
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		// The game's native side prints every message that the plug-in sends back.
		ADGNICocos2dx adg = new ADGNICocos2dx(activity) {
			@Override
			public void receiveAdMessage(String message, String locationId) {
				System.out.println("  message: " + message + " " + locationId);
			}
		};

		System.out.println("Banner:");
		adg.setParamsADG("48549", "SP", "CENTER", "BOTTOM", 0, 0, 1.0);
		adg.startADG();
		idle();
		printBanner("startADG");
		adg.loadADG();
		idle();
		// The order is left, top, right, bottom, so this prints "margins 0 0 0 20".
		adg.changeMarginADG(0, 0, 0, 20);
		idle();
		printBanner("changeMarginADG(0, 0, 0, 20)");
		adg.changeLocationADG("RIGHT", "TOP");
		idle();
		printBanner("changeLocationADG(RIGHT, TOP)");
		adg.hideADG();
		idle();
		printBanner("hideADG");
		adg.showADG();
		idle();
		printBanner("showADG");
		// These steps change nothing that printBanner shows, so only the messages they cause
		// appear.
		System.out.println("  pauseADG, resumeADG, setScaleADG(1.5):");
		adg.pauseADG();
		idle();
		adg.resumeADG();
		idle();
		adg.setScaleADG(1.5f);
		idle();
		System.out.println("  screen: " + adg.getNativeWidthADG() + " x " + adg.getNativeHeightADG() + " dp");
		// This changes a static SDK setting, and nothing here sets it back.
		ADGNICocos2dx.setGeolocationEnabled(true);

		System.out.println("Interstitial:");
		adg.setParamsInterADG("50000", 1, 1, 100, false, true);
		adg.readyInterADG();
		idle();
		// Showing before loading finds no preloaded ad; the printed messages show what the game
		// receives in that case.
		System.out.println(" showInterADG before loadInterADG:");
		adg.showInterADG();
		idle();
		adg.loadInterADG();
		idle();
		adg.showInterADG();
		idle();
		adg.dismissInterADG();
		idle();

		adg.finishADG();
		idle();
		System.out.println("Finished.");
	}
}
