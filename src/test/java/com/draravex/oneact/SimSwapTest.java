package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.draravex.oneact.simswap.SimSwapNextToPersonalDetailActivity;
import com.draravex.oneact.simswap.SimSwapPersonalDetailsActivity;
import com.draravex.oneact.simswap.SimSwapServiceProviderActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimSwapTest {

	static Activity swap(Activity home, String number, String newSim, String aadhaar) {
		((RadioButton) home.findViewById(R.id.radioSimSwap)).setChecked(true);
		Ui.click(home, R.id.openScreen);
		Activity swap = Ui.next(home);
		Ui.type(swap, R.id.mobileNoEditTxt, number);
		Ui.type(swap, R.id.newSimEditTxt, newSim);
		Ui.type(swap, R.id.aadharNoEditTxt, aadhaar);
		Ui.click(swap, R.id.reserveBtn);
		return swap;
	}

	/**
	 * A SIM swap of 9900000001 to the new SIM with a Mantra reader, through the RD service or
	 * open devices: its e-CAF screen shows the old SIM on record, and check status the swap.
	 */
	static void swapped(boolean rdService, String newSim) throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity home = Ui.home(rdService);
		Activity declaration = declaration(home, newSim);
		Activity result = SubmissionTest.declare(declaration);
		assertEquals(SimSwapServiceProviderActivity.class, result.getClass());
		// The SIM on record: the seed e-CAF's, or the other swap test's new SIM when it ran first.
		String oldSim = ((EditText) result.findViewById(R.id.oldSIMNoEdt)).getText().toString();
		assertTrue(oldSim, Arrays.asList("89910000000000000001", "89910000000000012345", "89910000000000012346")
				.contains(oldSim) && !oldSim.equals(newSim));
		assertEquals(result.getIntent().getStringExtra("eCef") + ": SIM swapped", Ui.ecafStatus(home, "9900000001"));
	}

	/** From the home screen, the SIM swap of 9900000001 to the new SIM up to its declaration. */
	static Activity declaration(Activity home, String newSim) throws Exception {
		Activity pos = Ui.next(swap(home, "9900000001", newSim, NewConnectionTest.CUSTOMER));
		((Spinner) pos.findViewById(R.id.spinner1)).setSelection(1);
		((CheckBox) pos.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(pos, R.id.posStart);
		Ui.answerRdService(pos);
		Activity customer = Ui.next(pos);
		((CheckBox) customer.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.click(customer, R.id.cusStart);
		Ui.answerRdService(customer);
		Activity details = Ui.next(customer);
		assertEquals(SimSwapPersonalDetailsActivity.class, details.getClass());
		Ui.click(details, R.id.ImageNext);
		Activity subscriber = Ui.next(details);
		Ui.click(subscriber, R.id.subNextImgBtn);
		return Ui.next(subscriber);
	}

	@Test
	public void simIsSwappedAndRecorded() throws Exception {
		swapped(true, "89910000000000012345");
	}

	@Test
	public void simIsSwappedWithOpenDevices() throws Exception {
		swapped(false, "89910000000000012346");
	}

	@Test
	public void postpaidRetailerGoesBackFromTheDeclaration() throws Exception {
		Ui.attachReader(11279, 4101);
		Activity declaration = declaration(Ui.home(false, R.id.radio1), "89910000000000012348");
		Ui.click(declaration, R.id.DecBack);
		assertEquals(SimSwapNextToPersonalDetailActivity.class, Ui.next(declaration).getClass());
	}

	@Test
	public void aadhaarOfAnotherPersonIsRefused() throws Exception {
		Activity swap = swap(Ui.home(true), "9900000001", "89910000000000012345", "234567890124");
		assertEquals("The Aadhaar number does not match the number's owner", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(swap).getNextStartedActivity());
	}
}
