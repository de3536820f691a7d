package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutstationTest {

	/** A customer from another circle: after the customer's eKYC, the outstation screen. */
	static Activity outstation(Activity home) throws Exception {
		Activity customer = NewConnectionTest.agentAuthenticated(home);
		NewConnectionTest.customerStart(customer, "456789012346");
		return SubmissionTest.accept(customer);
	}

	/** The local address, the local reference and the calling agent's number. */
	static void fillLocal(Activity local) {
		Ui.type(local, R.id.editText6, "Suresh Kumar");
		Ui.type(local, R.id.editText7, "House 9");
		Ui.type(local, R.id.editText8, "Sohna Road");
		Ui.type(local, R.id.editText9, "Sector 4");
		Ui.type(local, R.id.editText10, "122001");
		Ui.type(local, R.id.editText1, "Suresh Kumar");
		Ui.type(local, R.id.editText2, "9812345670");
		Ui.type(local, R.id.editText3, "House 9 Sohna Road");
		Ui.type(local, R.id.editText5, "9876500000");
	}

	@Test
	public void outstationCustomerIsSubmittedWithALocalAddress() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(false);
		Activity local = outstation(home);
		assertEquals(OutstationCutomerActivity.class, local.getClass());
		fillLocal(local);
		Ui.click(local, R.id.posBio);
		Activity details = Ui.next(local);
		assertEquals(PersonalDetailsActivityOut.class, details.getClass());
		Activity subscriber = SubmissionTest.subscriberDetails(details, "9811100005", "12344", "Prepaid 199");
		Activity declaration = Ui.next(subscriber);
		Activity result = SubmissionTest.declare(declaration);
		assertEquals(ServiceProviderActivityOut.class, result.getClass());
		String caf = result.getIntent().getStringExtra("eCef");

		assertEquals(caf + ": Submitted (outstation)", Ui.ecafStatus(home, "9811100005"));
	}

	@Test
	public void outstationAgentFingerprintGoesThroughTheRdService() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity customer = NewConnectionTest.agentAuthenticated(Ui.home(true));
		NewConnectionTest.customerStart(customer, "456789012346");
		Ui.answerRdService(customer);
		Activity local = SubmissionTest.accept(customer);
		assertEquals(OutstationCutomerActivityRD.class, local.getClass());
		fillLocal(local);
		Ui.click(local, R.id.posBio);
		Ui.answerRdService(local);
		assertEquals(PersonalDetailsActivityOut.class, Ui.next(local).getClass());
	}

	@Test
	public void unknownPinCodeShowsTheServersMessage() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity local = outstation(Ui.home(false));
		Ui.type(local, R.id.editText10, "999999");
		assertEquals("Pin code 999999 not found", ShadowToast.getTextOfLatestToast());
		assertTrue(local.findViewById(R.id.free_city_edit_text).isShown());
	}
}
