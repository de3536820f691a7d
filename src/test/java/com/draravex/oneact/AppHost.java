package com.draravex.oneact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

/**
 * The app's host: starts the manifest's launcher under Robolectric and prints what each screen
 * shows, with the back-end replacement (stubs/server) serving on this machine. Steps, one a
 * line from the standard input or separated by ';' in -Dsteps: "type ID TEXT", "click ID",
 * "select ID POSITION" (a spinner), "item POSITION" (of the dialog's list), "drawer POSITION", "attach VENDOR PRODUCT" (plugs in a
 * fingerprint reader, see stubs/device), "wait SECONDS" (time passes), "scan CODE" (the ZBar
 * scanner that the screen asked for reads CODE), "locate LATITUDE LONGITUDE" (the phone's GPS
 * fix), "restart" (the launcher again, as a second start), "quit". An id is looked up in a
 * dialog that is showing, then the action bar, then the screen; a name that the app's ids lack
 * is taken from android's own. A request to an RD service app is answered by its stand-in
 * (stubs/rdservice), one to the camera with a photo. Run it with the README's start
 * command; the test suite does not (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		BackEnd.start();
		Ui.installRdServices();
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
			if ("attach".equals(words[0])) {
				Ui.attachReader(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			} else if ("item".equals(words[0])) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(words[1]));
				Ui.settle();
			} else if ("drawer".equals(words[0])) {
				Ui.drawer(screen, Integer.parseInt(words[1]));
			} else if ("wait".equals(words[0])) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
				Ui.settle();
			} else if ("scan".equals(words[0])) {
				Ui.scan(screen, Ui.scanRequest.intent, step.trim().substring(5));
			} else if ("locate".equals(words[0])) {
				Ui.locate(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
			} else {
				View view = find(screen, words[1]);
				if ("type".equals(words[0])) {
					((TextView) view).setText(words.length > 2 ? words[2] : "");
				} else if ("select".equals(words[0])) {
					((Spinner) view).setSelection(Integer.parseInt(words[2]));
				} else if ("click".equals(words[0])) {
					view.performClick();
				}
				Ui.settle();
			}
			Ui.answerRdService(screen);
			screen = follow(screen);
		}
	}

	/**
	 * The view with the id of that name in a dialog that is showing (the app's id, else
	 * android's), the action bar or the screen.
	 */
	private static View find(Activity screen, String name) {
		int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
		int androidId = screen.getResources().getIdentifier(name, "id", "android");
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			for (int each : new int[] { id, androidId }) {
				if (dialogs.get(i).isShowing() && each != 0 && dialogs.get(i).findViewById(each) != null) {
					return dialogs.get(i).findViewById(each);
				}
			}
		}
		View bar = screen.getActionBar() == null ? null : screen.getActionBar().getCustomView();
		View view = bar != null && bar.findViewById(id) != null ? bar.findViewById(id) : screen.findViewById(id);
		return view != null || androidId == 0 ? view : screen.findViewById(androidId);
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
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				System.out.print("  Dialog:\n" + Ui.screen(dialog.getWindow().getDecorView()));
			}
		}
		return screen;
	}
}
