package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.draravex.oneact.helper.RegisterDbHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void otpLoginStoresRetailerAndOpensPinSetup() throws Exception {
		BackEnd.start();
		Activity login = Ui.next(Ui.launch());
		Ui.type(login, R.id.regNumber, Ui.RETAILER);
		Ui.click(login, R.id.generateOtp);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OTP sent"));
		assertTrue(!login.findViewById(R.id.generateOtp).isEnabled());
		Ui.type(login, R.id.editText2, BackEnd.lastOtp("91" + Ui.RETAILER));
		Ui.click(login, R.id.validateOTP);

		Activity configPin = Ui.next(login);
		assertEquals(ConfigPin.class, configPin.getClass());
		assertEquals("Sharma Mobile Point", new RegisterDbHelper(login).getUser().getPosName());

		Ui.click(configPin, R.id.submitButton);
		assertNull(shadowOf(configPin).getNextStartedActivity());
	}

	@Test
	public void wrongOtpIsRefused() throws Exception {
		BackEnd.start();
		Activity login = Ui.next(Ui.launch());
		Ui.type(login, R.id.regNumber, Ui.RETAILER);
		Ui.click(login, R.id.generateOtp);
		String otp = BackEnd.lastOtp("91" + Ui.RETAILER);
		Ui.type(login, R.id.editText2, otp.equals("111111") ? "222222" : "111111");
		Ui.click(login, R.id.validateOTP);

		assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!new RegisterDbHelper(login).isRetailerExist());
	}

	@Test
	public void pinSetAtLoginOpensHomeOnNextStart() throws Exception {
		Activity configPin = Ui.loginAndSetPin();
		assertEquals(LauncherOptionsActivity.class.getName(),
				shadowOf(configPin).getNextStartedActivity().getComponent().getClassName());

		Activity pinEntry = Ui.next(Ui.launch());
		Ui.type(pinEntry, R.id.txt_pin_entry, "9999");
		assertEquals("You have entered wrong pin.", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", ((EditText) pinEntry.findViewById(R.id.txt_pin_entry)).getText().toString());
		assertNull(shadowOf(pinEntry).getNextStartedActivity());

		Ui.type(pinEntry, R.id.txt_pin_entry, Ui.PIN);
		assertEquals(LauncherOptionsActivity.class.getName(),
				shadowOf(pinEntry).getNextStartedActivity().getComponent().getClassName());
	}
}
