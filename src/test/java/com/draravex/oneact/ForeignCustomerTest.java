package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.draravex.oneact.forign.ForignCustomerCafScreen;
import com.draravex.oneact.forign.ForignCustomerDetailActivity;
import com.draravex.oneact.forign.ForignDocumentCaptureActivity;
import com.draravex.oneact.forign.ForignMsisdnOtpActivity;
import com.draravex.oneact.helper.Compressor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ForeignCustomerTest {

	static final String NUMBER = "9700000001";

	/** Answers the camera that the screen opened and waits until the photo is shown. */
	static void takePhoto(Activity screen) throws Exception {
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		int shown = photosShown(screen);
		Ui.takePhoto(screen, camera.intent);
		// The screen shrinks the photo on a thread of its own, then shows it with its remove button.
		for (int i = 0; i < 500 && photosShown(screen) == shown; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown + 1, photosShown(screen));
	}

	static int photosShown(Activity screen) {
		int shown = 0;
		for (int remove : new int[] { R.id.cancel_avtar, R.id.cancel_passport_one, R.id.cancel_passport_two,
				R.id.cancel_visa_one, R.id.cancel_visa_two }) {
			shown += screen.findViewById(remove).getVisibility() == android.view.View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/** From the home screen with the RD service: the customer's details screen. */
	static Activity details(Activity home) throws Exception {
		Activity otp = NewConnectionTest.agentAuthenticated(home, R.id.forign_customer_radio);
		assertEquals(ForignMsisdnOtpActivity.class, otp.getClass());
		Ui.type(otp, R.id.msisdn_edttext, NUMBER);
		Ui.click(otp, R.id.generateOTP);
		Ui.type(otp, R.id.otp_edttext, BackEnd.lastOtp("91" + NUMBER));
		Ui.click(otp, R.id.submit);
		Activity documents = Ui.next(otp);
		assertEquals(ForignDocumentCaptureActivity.class, documents.getClass());
		Ui.click(documents, R.id.user_avtar);
		takePhoto(documents);
		for (int id : new int[] { R.id.passport_image_one, R.id.visa_image_one }) {
			Ui.click(documents, id);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			takePhoto(documents);
		}
		Ui.click(documents, R.id.submit);
		return Ui.next(documents);
	}

	static void fill(Activity details, String dateOfBirth) {
		Ui.type(details, R.id.name_edttxt, "John Smith");
		Ui.type(details, R.id.father_edttxt, "Peter Smith");
		((CheckBox) details.findViewById(R.id.checkBox1)).setChecked(true);
		Ui.type(details, R.id.dob_edttxt, dateOfBirth);
		Ui.type(details, R.id.house_number_edt, "Hotel Janpath 12");
		Ui.type(details, R.id.street_edt, "Janpath");
		Ui.type(details, R.id.locality_name_edt, "Connaught Place");
		Ui.type(details, R.id.pincode_edt, "110001");
		Ui.type(details, R.id.passport_house_number_edt, "221B");
		Ui.type(details, R.id.passport_street_edt, "Baker Street");
		Ui.type(details, R.id.passport_locality_name_edt, "Marylebone");
		Ui.type(details, R.id.passport_pincode_edt, "NW16XE");
		Ui.type(details, R.id.passport_city_edt, "London");
		((Spinner) details.findViewById(R.id.country_spinner)).setSelection(3);
		((Spinner) details.findViewById(R.id.nationality_spinner)).setSelection(3);
		Ui.type(details, R.id.passport_number_edttxt, "P1234567");
		((Spinner) details.findViewById(R.id.visa_type_spinner)).setSelection(1);
		Ui.type(details, R.id.visa_number_edttxt, "V7654321");
		Ui.type(details, R.id.number_of_mobile_connection_edttext, "1");
		for (int consent : new int[] { R.id.cust_consent_check1, R.id.cust_consent_check2, R.id.cust_consent_check3 }) {
			((CheckBox) details.findViewById(consent)).setChecked(true);
		}
		Ui.settle();
	}

	@Test
	public void foreignCustomerReachesTheCafScreen() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity details = details(Ui.home(true));
		assertEquals(ForignCustomerDetailActivity.class, details.getClass());
		fill(details, "01-01-1990");
		Ui.click(details, R.id.generateOTP);
		Ui.type(details, R.id.validate_otp_edt, BackEnd.lastOtp("91" + NUMBER));
		Ui.click(details, R.id.val_otp);
		((CheckBox) details.findViewById(R.id.pos_consent_check1)).setChecked(true);
		((CheckBox) details.findViewById(R.id.pos_consent_check2)).setChecked(true);
		Ui.click(details, R.id.pos_auth);
		Ui.answerRdService(details);
		Activity caf = SubmissionTest.accept(details);
		assertEquals(ForignCustomerCafScreen.class, caf.getClass());
		assertTrue(((TextView) caf.findViewById(R.id.cafNumberEdttext)).getText().toString().startsWith("CAF"));
		assertEquals("John Smith", ((TextView) caf.findViewById(R.id.name_edttxt)).getText().toString());
	}

	@Test
	public void compressorWritesAJpegWithinItsBounds() throws Exception {
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		File photo = new File(activity.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File small = new Compressor(activity).setMaxWidth(125).setMaxHeight(125).setQuality(90)
				.setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(activity.getFilesDir().getPath())
				.compressToFile(photo, "small.jpg");
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(small.getPath(), bounds);
		byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(small.toPath()), 3);
		assertTrue("JPEG", head[0] == (byte) 0xFF && head[1] == (byte) 0xD8 && head[2] == (byte) 0xFF);
		assertEquals(125, bounds.outWidth);
		assertTrue(bounds.outHeight <= 125);
	}

	@Test
	public void customerUnderSixteenIsRefused() throws Exception {
		Ui.installRdServices();
		Ui.attachReader(11279, 4101);
		Activity details = details(Ui.home(true));
		fill(details, "01-01-2015");
		Ui.click(details, R.id.generateOTP);
		assertEquals("you are not eligible to reverify as your age is less than 16 years.",
				ShadowToast.getTextOfLatestToast());
	}
}
