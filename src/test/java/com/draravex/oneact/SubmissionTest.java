package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmissionTest {

	/** From the home screen with a Mantra reader attached: the customer's personal details. */
	static Activity personalDetails(Activity home) throws Exception {
		Activity customer = NewConnectionTest.agentAuthenticated(home);
		NewConnectionTest.customerStart(customer, NewConnectionTest.CUSTOMER);
		return Ui.next(customer);
	}

	/** From personal details: the number and SIM reserved, the plan filled in, Next pressed. */
	static Activity subscriberDetails(Activity details, String number, String sim, String plan) {
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		Ui.type(subscriber, R.id.editText1, number);
		Ui.type(subscriber, R.id.editText2, sim);
		Ui.click(subscriber, R.id.button1);
		assertEquals("Reserve  successfull", ShadowToast.getTextOfLatestToast());
		Ui.type(subscriber, R.id.editText4, "1");
		Ui.type(subscriber, R.id.editText5, plan);
		Ui.click(subscriber, R.id.subNext);
		return subscriber;
	}

	/** Captures the customer's confirming finger on the declaration and accepts the submission. */
	static Activity declare(Activity declaration) throws Exception {
		Ui.click(declaration, R.id.submitbtn);
		Ui.answerRdService(declaration);
		return accept(declaration);
	}

	/** Accepts the latest dialog and follows to the screen it opens. */
	static Activity accept(Activity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		return Ui.next(screen);
	}

	@Test
	public void prepaidConnectionIsSubmittedAndFoundByCheckStatus() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(false);
		Activity details = personalDetails(home);
		Activity subscriber = subscriberDetails(details, "9811100001", "12341", "Prepaid 199");
		Activity declaration = Ui.next(subscriber);
		assertEquals(DeclarationSubscriberActivity.class, declaration.getClass());
		Activity result = declare(declaration);
		assertEquals(ServiceProviderActivity.class, result.getClass());
		String caf = result.getIntent().getStringExtra("eCef");
		assertTrue(caf, caf.startsWith("CAF"));

		assertEquals(caf + ": Submitted", Ui.ecafStatus(home, "9811100001"));
	}

	@Test
	public void rdServiceConnectionIsSubmitted() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity customer = NewConnectionTest.agentAuthenticated(Ui.home(true));
		NewConnectionTest.customerStart(customer, NewConnectionTest.CUSTOMER);
		Ui.answerRdService(customer);
		Activity details = Ui.next(customer);
		Activity subscriber = subscriberDetails(details, "9811100004", "12343", "Prepaid 199");
		Activity declaration = Ui.next(subscriber);
		assertEquals(DeclarationSubscriberActivityRD.class, declaration.getClass());
		Activity result = declare(declaration);
		assertEquals(ServiceProviderActivity.class, result.getClass());
		assertTrue(result.getIntent().getStringExtra("eCef").startsWith("CAF"));
	}

	@Test
	public void portedNumberIsSentAsMnp() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity details = personalDetails(Ui.home(false));
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		((Switch) subscriber.findViewById(R.id.mnpswitch)).setChecked(true);
		Ui.type(subscriber, R.id.editText1, "9822200001");
		Ui.type(subscriber, R.id.editText2, "12347");
		Ui.type(subscriber, R.id.upcval, "AB123456");
		Ui.type(subscriber, R.id.tempnumval, "9811100006");
		Ui.click(subscriber, R.id.tempReserveButton);
		Ui.type(subscriber, R.id.editText4, "1");
		Ui.type(subscriber, R.id.editText5, "Prepaid 199");
		Ui.click(subscriber, R.id.subNext);
		DeclarationSubscriberActivity declaration = (DeclarationSubscriberActivity) Ui.next(subscriber);
		assertEquals(ServiceProviderActivity.class, declare(declaration).getClass());
		assertEquals("MNP", declaration.Productcategory);
	}

	@Test
	public void cancelledDeclarationUnreservesTheNumber() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity details = personalDetails(Ui.home(false));
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		Ui.type(subscriber, R.id.editText1, "9811100003");
		Ui.type(subscriber, R.id.editText2, "1234");
		Ui.click(subscriber, R.id.button1);
		assertEquals("Please enter SIM number", ((EditText) subscriber.findViewById(R.id.editText2)).getError());
		Ui.type(subscriber, R.id.editText2, "12342");
		Ui.click(subscriber, R.id.button1);
		Ui.type(subscriber, R.id.editText4, "1");
		Ui.type(subscriber, R.id.editText5, "Prepaid 199");
		Ui.click(subscriber, R.id.subNext);
		Activity declaration = Ui.next(subscriber);
		// The session of the last capture has run out, so the declaration is cancelled.
		declaration.getSharedPreferences("Last_capture", 0).edit().putString(null, "2020/01/01 00:00:00").commit();
		Ui.click(declaration, R.id.submitbtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		assertEquals("Unreserve Successfull", ShadowToast.getTextOfLatestToast());

		subscriber.findViewById(R.id.button1).setEnabled(true);
		Ui.click(subscriber, R.id.button1);
		assertEquals("Reserve  successfull", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postpaidConnectionIsSubmittedWithItsPayment() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity details = personalDetails(Ui.home(false, R.id.radio1));
		Activity subscriber = subscriberDetails(details, "9811100002", "89910000000000056781", "Postpaid 399");
		Activity payment = Ui.next(subscriber);
		assertEquals(SubscriberDetailsActivityPostpaid.class, payment.getClass());
		Ui.type(payment, R.id.BankNameEdit, "State Bank");
		Ui.type(payment, R.id.SecurityDepositEdit, "500");
		Ui.type(payment, R.id.OneTimeChargesEdit, "100");
		Ui.click(payment, R.id.subNext);
		Activity declaration = Ui.next(payment);
		assertEquals("Postpaid 399", declaration.getIntent().getStringExtra("product_type"));
		Activity result = declare(declaration);
		assertEquals(ServiceProviderActivity.class, result.getClass());
		assertTrue(result.getIntent().getStringExtra("eCef").startsWith("CAF"));
	}

	@Test
	public void vanityNumberWhosePriceIsCancelledIsNotReserved() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity details = personalDetails(Ui.home(false, R.id.radio1));
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		Ui.type(subscriber, R.id.editText1, "9811199999");
		Ui.type(subscriber, R.id.editText2, "89910000000000056782");
		Ui.click(subscriber, R.id.button1);
		AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fancy number is of Rs.2500", shadowOf(price).getMessage().toString());
		price.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Ui.type(subscriber, R.id.editText4, "1");
		Ui.type(subscriber, R.id.editText5, "Postpaid 399");
		Ui.click(subscriber, R.id.subNext);
		assertEquals("Please Reserve First", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(subscriber).getNextStartedActivity());
	}
}
