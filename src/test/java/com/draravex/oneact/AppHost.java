package com.draravex.oneact;

import android.app.Activity;
import android.app.Dialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

/**
 * The app's host: starts the manifest's launcher under Robolectric and prints what each screen
 * shows, with the back-end replacement (stubs/server) serving on this machine. Steps, one a
 * line from the standard input or separated by ';' in -Dsteps: "type ID TEXT", "click ID",
 * "restart" (the launcher again, as a second start), "quit". Run it with the README's start
 * command; the test suite does not (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		BackEnd.start();
		Activity screen = Ui.launch();
		screen = follow(screen);
		String steps = System.getProperty("steps");
		BufferedReader input = new BufferedReader(steps != null
				? new StringReader(steps.replace(';', '\n')) : new InputStreamReader(System.in));
		for (String step; (step = input.readLine()) != null && !"quit".equals(step.trim());) {
			String[] words = step.trim().split(" ", 3);
			if (words[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			if ("restart".equals(words[0])) {
				screen = follow(Ui.launch());
				continue;
			}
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
		try {
			for (Activity next; (next = Ui.next(screen)) != null;) {
				screen = next;
			}
		} catch (RuntimeException e) {
			System.out.println("  (the next screen did not open: " + e + ")");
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
