package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draravex.oneact.helper.RegisterDbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

	/** From the home screen: the OTP gate passed, on the add / delete choice. */
	static Activity agentChoice(Activity home) {
		Ui.drawer(home, 2);
		Activity management = Ui.next(home);
		Ui.click(management, R.id.generateOtp);
		Ui.type(management, R.id.verifyOTP, BackEnd.lastOtp("91" + Ui.RETAILER));
		Ui.click(management, R.id.validateOTP);
		return Ui.next(management);
	}

	/** Fills in the new agent and captures the agent's finger; returns when the add has been answered. */
	static void addAgent(Activity add, String name, String aadhaar) throws Exception {
		Ui.type(add, R.id.agentName, name);
		Ui.type(add, R.id.adhaarNo, aadhaar);
		((CheckBox) add.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(add, R.id.posStart);
		Ui.answerRdService(add);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Ui.settle();
	}

	@Test
	public void agentIsAddedByFingerprintListedAndDeleted() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(false);
		Activity choice = agentChoice(home);
		Ui.click(choice, R.id.Add);
		Activity add = Ui.next(choice);
		assertEquals(AddAgentActivity.class, add.getClass());
		addAgent(add, "Imran", "456789012346");
		assertEquals("Agent Imran added", ShadowToast.getTextOfLatestToast());
		assertTrue(new RegisterDbHelper(home).getUser().getUidai().endsWith(",Imran-456789012346"));
		Ui.click(choice, R.id.Add);
		addAgent(Ui.next(choice), "Pooja", "567890123457");

		Ui.click(choice, R.id.Delete);
		Activity deletion = Ui.next(choice);
		ListView list = (ListView) deletion.findViewById(R.id.list);
		int agents = list.getAdapter().getCount();
		View imran = list.getAdapter().getView(agents - 2, null, list);
		assertEquals("Imran", ((TextView) imran.findViewById(R.id.name)).getText().toString());
		assertEquals("XXXXXXXX2346", ((TextView) imran.findViewById(R.id.list_item_string)).getText().toString());
		// Both deletions are sent before either reply arrives.
		imran.findViewById(R.id.delete_btn).performClick();
		list.getAdapter().getView(agents - 1, null, list).findViewById(R.id.delete_btn).performClick();
		Ui.settle();
		assertEquals(agents - 2, list.getAdapter().getCount());
		String left = new RegisterDbHelper(home).getUser().getUidai();
		assertFalse(left, left.contains("Imran-") || left.contains("Pooja-"));
	}

	@Test
	public void addScreenThatIsLeftStopsListeningForReaders() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity choice = agentChoice(Ui.home(false));
		Ui.click(choice, R.id.Add);
		ShadowApplication application = shadowOf(choice.getApplication());
		int receivers = application.getRegisteredReceivers().size();
		ActivityController<AddAgentActivity> add = Robolectric
				.buildActivity(AddAgentActivity.class, shadowOf(choice).getNextStartedActivity()).setup();
		assertEquals(receivers + 1, application.getRegisteredReceivers().size());
		add.pause().stop().destroy();
		assertEquals(receivers, application.getRegisteredReceivers().size());
	}

	@Test
	public void agentIsAddedThroughTheRdService() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity choice = agentChoice(Ui.home(true));
		Ui.click(choice, R.id.Add);
		Activity add = Ui.next(choice);
		assertEquals(AddAgentActivityRD.class, add.getClass());
		addAgent(add, "Anita", "345678901235");
		assertTrue(new RegisterDbHelper(add).getUser().getUidai().endsWith(",Anita-345678901235"));
	}

	@Test
	public void wrongOtpAndUnknownAadhaarEndInTheirMessages() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(false);
		Ui.drawer(home, 2);
		Activity management = Ui.next(home);
		Ui.click(management, R.id.generateOtp);
		Ui.type(management, R.id.verifyOTP, "000000".equals(BackEnd.lastOtp("91" + Ui.RETAILER)) ? "111111" : "000000");
		Ui.click(management, R.id.validateOTP);
		assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

		Activity choice = agentChoice(home);
		Ui.click(choice, R.id.Add);
		Activity add = Ui.next(choice);
		addAgent(add, "Nobody", "999999999999");
		assertEquals("Aadhaar number not found", ShadowToast.getTextOfLatestToast());
	}
}
