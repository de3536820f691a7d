package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.draravex.oneact.helper.ReverificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ReverificationTest {

	static Activity reverification(Activity home, String number) {
		((RadioButton) home.findViewById(R.id.radioReverify)).setChecked(true);
		Ui.click(home, R.id.openScreen);
		Activity reverify = Ui.next(home);
		Ui.type(reverify, R.id.CustomerNumber, number);
		Ui.click(reverify, R.id.gen_otp);
		return reverify;
	}

	@Test
	public void numberIsReverifiedByOtpAndTwoFingerprints() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(false);
		Activity reverify = reverification(home, "9900000001");
		Ui.type(reverify, R.id.otp_edttext, BackEnd.lastOtp("919900000001"));
		Ui.click(reverify, R.id.submitBtn);
		Activity pos = Ui.next(reverify);
		assertEquals(POSAuthenticationActivity.class, pos.getClass());
		((Spinner) pos.findViewById(R.id.spinner1)).setSelection(1);
		((CheckBox) pos.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(pos, R.id.posStart);
		Activity customer = Ui.next(pos);
		assertEquals("XXXXXXXX3457", ((EditText) customer.findViewById(R.id.adharNo)).getText().toString());
		((CheckBox) customer.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(customer, R.id.cusStart);
		Activity details = Ui.next(customer);
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		Ui.type(subscriber, R.id.editText4, "1");
		Ui.click(subscriber, R.id.subNext);
		Activity declaration = Ui.next(subscriber);
		Activity result = SubmissionTest.declare(declaration);
		assertEquals(ServiceProviderActivity.class, result.getClass());

		assertTrue(Ui.ecafStatus(home, "9900000001").endsWith(": Reverified"));

		Robolectric.buildActivity(LauncherOptionsActivity.class).setup();
		assertFalse(new ReverificationHelper(home).getValueIsReverified());
	}

	@Test
	public void wrongOtpStopsTheReverification() throws Exception {
		Activity reverify = reverification(Ui.home(false), "9900000002");
		Ui.type(reverify, R.id.otp_edttext, "000000".equals(BackEnd.lastOtp("919900000002")) ? "111111" : "000000");
		Ui.click(reverify, R.id.submitBtn);
		assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reverify).getNextStartedActivity());
		assertFalse(new ReverificationHelper(reverify).getValueIsReverified());
	}
}
