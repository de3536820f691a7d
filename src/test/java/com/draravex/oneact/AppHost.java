package com.draravex.oneact;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: starts the manifest's launcher under Robolectric and prints what each screen
 * shows. Steps come from -Dsteps, separated by ';': "type ID TEXT", "click ID". Run it with the
 * README's start command; the test suite does not (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		screen = follow(screen);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			String[] words = step.trim().split(" ", 3);
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			int id = screen.getResources().getIdentifier(words[1], "id", screen.getPackageName());
			if ("type".equals(words[0])) {
				Ui.type(screen, id, words.length > 2 ? words[2] : "");
			} else if ("click".equals(words[0])) {
				Ui.click(screen, id);
			}
			screen = follow(screen);
		}
	}

	private static Activity follow(Activity screen) {
		Activity next;
		while ((next = Ui.next(screen)) != null) {
			screen = next;
		}
		System.out.print(Ui.screen(screen));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  Dialog open");
		}
		return screen;
	}
}
