package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import rdservice.RdService;

@RunWith(RobolectricTestRunner.class)
public class NewConnectionTest {

	static final String CUSTOMER = "567890123457";

	/** From the home screen, the agent's fingerprint on the attached reader: the customer screen. */
	static Activity agentAuthenticated(Activity home) throws Exception {
		return agentAuthenticated(home, R.id.radioNewAct);
	}

	/** The same for the flow of the home screen's radio button. */
	static Activity agentAuthenticated(Activity home, int flow) throws Exception {
		((RadioButton) home.findViewById(flow)).setChecked(true);
		Ui.click(home, R.id.openScreen);
		Activity pos = Ui.next(home);
		assertTrue("the reader is ready", pos.findViewById(R.id.spinner1).isEnabled());
		((Spinner) pos.findViewById(R.id.spinner1)).setSelection(1);
		Ui.settle();
		((CheckBox) pos.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(pos, R.id.posStart);
		Ui.answerRdService(pos);
		return Ui.next(pos);
	}

	/** On the customer screen: the customer's Aadhaar number, consent and the fingerprint button. */
	static void customerStart(Activity customer, String aadhaar) {
		Ui.type(customer, R.id.adharNo, aadhaar);
		((CheckBox) customer.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(customer, R.id.cusStart);
	}

	@Test
	public void everyOpenReaderAuthenticatesTheAgent() throws Exception {
		Activity home = Ui.home(false);
		int[][] readers = { { 3018, 33317 }, { 4450, 8704 }, { 1947, 71 } };
		for (int[] reader : readers) {
			UsbDevice device = Ui.attachReader(reader[0], reader[1]);
			Activity customer = agentAuthenticated(home);
			assertEquals("reader " + reader[0], CustomerAuthenticationActivity.class, customer.getClass());
			Ui.detachReader(device);
		}
	}

	@Test
	public void customerAadhaarNumberComesFromItsQrCode() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity customer = agentAuthenticated(Ui.home(false));
		Ui.click(customer, R.id.Scanner);
		Ui.scan(customer, shadowOf(customer).getNextStartedActivityForResult().intent, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<PrintLetterBarcodeData uid=\"" + CUSTOMER + "\" name=\"Pooja Sharma\"/>");
		assertEquals(CUSTOMER, ((EditText) customer.findViewById(R.id.adharNo)).getText().toString());
	}

	@Test
	public void aadhaarOfTheWrongLengthIsRefusedOnScreen() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity customer = agentAuthenticated(Ui.home(false));
		customerStart(customer, "56789012345");
		assertEquals(customer.getString(R.string.requiredMsgAadhaar),
				((EditText) customer.findViewById(R.id.adharNo)).getError());
		assertEquals(null, shadowOf(customer).getNextStartedActivity());
	}

	@Test
	public void pidThatTheServerCannotVerifyEndsInTheScreensError() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(true);
		((RadioButton) home.findViewById(R.id.radioNewAct)).setChecked(true);
		Ui.click(home, R.id.openScreen);
		Activity pos = Ui.next(home);
		((Spinner) pos.findViewById(R.id.spinner1)).setSelection(1);
		((CheckBox) pos.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(pos, R.id.posStart);
		IntentForResult capture = shadowOf(pos).getNextStartedActivityForResult();
		Intent reply = RdService.answer(pos, capture.intent);
		String pid = reply.getStringExtra("PID_DATA");
		int hmac = pid.indexOf("<Hmac>") + 6;
		reply.putExtra("PID_DATA", pid.substring(0, hmac) + (pid.charAt(hmac) == 'A' ? 'B' : 'A') + pid.substring(hmac + 1));
		shadowOf(pos).receiveResult(capture.intent, Activity.RESULT_OK, reply);
		Ui.settle();
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().startsWith("Biometric authentication failed"));
		assertEquals(null, Ui.next(pos));
	}

	@Test
	public void startekRdServiceFingerprintsReachPersonalDetails() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(3018, 33317);
		Activity customer = agentAuthenticated(Ui.home(true));
		assertEquals(CustomerAuthenticationActivityRD.class, customer.getClass());
		customerStart(customer, CUSTOMER);
		Ui.answerRdService(customer);
		Activity details = Ui.next(customer);
		assertEquals(PersonalDetailsActivity.class, details.getClass());
		assertEquals("Pooja Sharma", ((EditText) details.findViewById(R.id.editText2)).getText().toString());
		assertFalse(ShadowToast.showedToast(customer.getString(R.string.CommonException)));
	}

	@Test
	public void agentThenCustomerFingerprintReachPersonalDetails() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity customer = agentAuthenticated(Ui.home(false));
		assertEquals(CustomerAuthenticationActivity.class, customer.getClass());
		customerStart(customer, CUSTOMER);
		Activity details = Ui.next(customer);
		assertEquals(PersonalDetailsActivity.class, details.getClass());
		assertEquals("Pooja Sharma", ((EditText) details.findViewById(R.id.editText2)).getText().toString());
		assertEquals("MG Road", ((EditText) details.findViewById(R.id.editText7)).getText().toString());
		assertEquals("XXXXXXXX3457", ((EditText) details.findViewById(R.id.editText1)).getText().toString());

		((CheckBox) details.findViewById(R.id.checkBox4)).setChecked(false);
		Ui.type(details, R.id.editText17, "999999");
		assertEquals("Pin code 999999 not found", ShadowToast.getTextOfLatestToast());
		Ui.type(details, R.id.editText12, "House 5");
		Ui.type(details, R.id.editText13, "Janpath");
		Ui.type(details, R.id.editText14, "Connaught Place");
		Ui.type(details, R.id.editText17, "110001");
		assertEquals("New Delhi", ((Spinner) details.findViewById(R.id.city_spinner)).getSelectedItem());
		Ui.click(details, R.id.ImageNext);
		Intent subscriber = shadowOf(details).getNextStartedActivity();
		assertEquals(SubscriberDetailsActivity.class.getName(), subscriber.getComponent().getClassName());
		assertEquals("Delhi", subscriber.getStringExtra("pState"));
		assertEquals("New Delhi", subscriber.getStringExtra("pDistrict"));
		assertEquals(CUSTOMER, subscriber.getStringExtra("cust_uidai"));
	}
}
