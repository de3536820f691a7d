package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.simswap.SimSwapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static Intent proceed(Activity home, int radio) {
		((RadioButton) home.findViewById(radio)).setChecked(true);
		Ui.click(home, R.id.openScreen);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeOpensEachFlowWithItsBundle() throws Exception {
		Activity home = Ui.home(false);
		Intent flow = proceed(home, R.id.radioNewAct);
		assertEquals(POSAuthenticationActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals("new_activation", flow.getStringExtra("type"));
		assertEquals("Prepaid", flow.getStringExtra("typVal"));

		flow = proceed(home, R.id.radioReverify);
		assertEquals(ReverificationActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals("reverification", flow.getStringExtra("type"));

		flow = proceed(home, R.id.radioSimSwap);
		assertEquals(SimSwapActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals("sim_swap", flow.getStringExtra("type"));

		assertNull(proceed(home, R.id.forign_customer_radio));
		assertEquals("Please choose rd service from menu", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rdServiceChoiceOpensTheRdFlows() throws Exception {
		Activity home = Ui.home(true);
		assertEquals(POSAuthentictionActivityRD.class.getName(),
				proceed(home, R.id.radioNewAct).getComponent().getClassName());
		Intent foreign = proceed(home, R.id.forign_customer_radio);
		assertEquals(POSAuthentictionActivityRD.class.getName(), foreign.getComponent().getClassName());
		assertEquals("forign", foreign.getStringExtra("type"));
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		Activity home = Ui.home(false);
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		assertEquals("Welcome Sharma Mobile Point", drawer.getAdapter().getItem(0));
		Class<?>[] screens = { null, MyAccountActivity.class, AgentManagement.class, UnReserveActivity.class,
				CheckStatusActivity.class, SRCreationActivity.class };
		for (int position = 1; position < screens.length; position++) {
			Ui.drawer(home, position);
			assertEquals(screens[position].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		Ui.drawer(home, 9);
		assertEquals(HelpSupport.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Ui.drawer(home, 10);
		assertEquals(Search_Msisdn_Ecaf.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Ui.drawer(home, 8);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new RegisterDbHelper(home).isRetailerExist());
	}

	@Test
	public void createdSrIsFoundByCheckStatus() throws Exception {
		Activity home = Ui.home(false);
		Ui.drawer(home, 5);
		Activity sr = Ui.next(home);
		Ui.type(sr, R.id.CustomerNumberEdit, "9811122233");
		((Spinner) sr.findViewById(R.id.SpinnerType)).setSelection(1);
		Ui.settle();
		Ui.type(sr, R.id.SRedit, "Outgoing calls barred since activation");
		Ui.click(sr, R.id.Create);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("SR SR\\d+ created"));

		Ui.drawer(home, 4);
		Activity status = Ui.next(home);
		Ui.type(status, R.id.editText3, "9811122233");
		Ui.click(status, R.id.go4);
		String shown = ((TextView) status.findViewById(R.id.textView10)).getText().toString();
		assertTrue(shown, shown.contains("Type: Activation/Number not working/Outgoing calls barred, Status: Open"));
	}

	@Test
	public void requiredFieldIsRefusedBeforeAnyRequest() throws Exception {
		Activity home = Ui.home(false);
		Ui.drawer(home, 5);
		Activity sr = Ui.next(home);
		ShadowToast.reset();
		Ui.click(sr, R.id.Create);
		assertEquals(home.getString(R.string.required), ((EditText) sr.findViewById(R.id.CustomerNumberEdit)).getError());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchDocumentCheckAndHelpAnswerFromTheServer() throws Exception {
		Activity home = Ui.home(false);
		Ui.drawer(home, 10);
		Activity search = Ui.next(home);
		Ui.type(search, R.id.Search_value, "9900000002");
		Ui.click(search, R.id.SubmitSearch);
		assertEquals("Status :: CAF100002: Pending verification",
				((TextView) search.findViewById(R.id.Status)).getText().toString());

		Ui.drawer(home, 11);
		Activity documents = Ui.next(home);
		Ui.type(documents, R.id.DocumentEdit, "ABC1234567");
		Ui.click(documents, R.id.Check);
		assertEquals("POI ABC1234567 is used by 1 connection",
				((TextView) documents.findViewById(R.id.Result)).getText().toString());

		Ui.drawer(home, 9);
		Activity help = Ui.next(home);
		Ui.type(help, R.id.IssueEdit, "Reader not detected");
		Ui.click(help, R.id.SubmitHelp);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Ticket T\\d+ raised, we will call you back"));
	}

	@Test
	public void notificationsFromTheServerAreShownAndTheExpiredOneDropped() throws Exception {
		Activity home = Ui.home(false);
		home.getActionBar().getCustomView().findViewById(R.id.notificationLogo).performClick();
		Activity notifications = Ui.next(home);
		ListView list = (ListView) notifications.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, new RegisterDbHelper(home).getNotification().size());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Your commission", ((TextView) first.findViewById(R.id.title)).getText().toString());
		Ui.click(notifications, R.id.refresh);
		assertEquals(3, new RegisterDbHelper(home).getNotification().size());
	}

	@Test
	public void reservedNumberIsUnreservedOnce() throws Exception {
		Activity home = Ui.home(false);
		Ui.drawer(home, 3);
		Activity unreserve = Ui.next(home);
		Ui.type(unreserve, R.id.editText1, "9900000011");
		Ui.type(unreserve, R.id.editText2, "00011");
		Ui.click(unreserve, R.id.unreserve);
		assertEquals("Number 919900000011 unreserved", ShadowToast.getTextOfLatestToast());
		Ui.click(unreserve, R.id.unreserve);
		assertEquals("Number 919900000011 is not reserved for this SIM", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myAccountPostsTheLocation() throws Exception {
		Ui.locate(28.46, 77.03);
		Activity home = Ui.home(false);
		Ui.drawer(home, 1);
		Activity account = Ui.next(home);
		assertEquals("Sharma Mobile Point", ((TextView) account.findViewById(R.id.textView2)).getText().toString());
		Ui.click(account, R.id.updateLocation);
		assertEquals("Location updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Ui.click(account, R.id.textView7);
		assertEquals(CominSoonActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}
}
