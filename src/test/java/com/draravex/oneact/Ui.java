package com.draravex.oneact;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import rdservice.RdService;
import server.BackEnd;

/** Drives the app under Robolectric as a person would: type, click, wait, follow the screens. */
public class Ui {

	public static final String RETAILER = "9876543210";
	public static final String PIN = "1234";

	/**
	 * Starts the manifest's launcher, the runtime permissions that the app asks for granted as
	 * the retailer would grant them.
	 */
	public static Activity launch() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Attaches a USB fingerprint reader of the vendor and product, with permission granted. */
	public static UsbDevice attachReader(int vendorId, int productId) {
		UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
				ClassParameter.from(String.class, "/dev/bus/usb/001/0" + (vendorId % 90 + 10)),
				ClassParameter.from(int.class, vendorId), ClassParameter.from(int.class, productId),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "reader"),
				ClassParameter.from(String.class, "reader"), ClassParameter.from(String.class, "1.0"),
				ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
				ClassParameter.from(IUsbSerialReader.class, ReflectionHelpers.createNullProxy(IUsbSerialReader.class)), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		return device;
	}

	public static void detachReader(UsbDevice device) {
		shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
				.removeUsbDevice(device);
	}

	/**
	 * From the launcher: login of the seed retailer with the OTP that the back end sent, then a
	 * PIN set on ConfigPin. Returns ConfigPin, which has started the home screen.
	 */
	public static Activity loginAndSetPin() throws Exception {
		return loginAndSetPin(R.id.radio0);
	}

	/** The same, as a prepaid (radio0) or postpaid (radio1) retailer. */
	public static Activity loginAndSetPin(int connectionType) throws Exception {
		BackEnd.start();
		Activity login = next(launch());
		((RadioButton) login.findViewById(connectionType)).setChecked(true);
		type(login, R.id.regNumber, RETAILER);
		click(login, R.id.generateOtp);
		type(login, R.id.editText2, BackEnd.lastOtp("91" + RETAILER));
		click(login, R.id.validateOTP);
		Activity configPin = next(login);
		type(configPin, R.id.txt_pin_entry, PIN);
		type(configPin, R.id.txt_pin_re_entry, PIN);
		click(configPin, R.id.submitButton);
		return configPin;
	}

	/**
	 * A logged-in retailer on the home screen, with the device choice that the first start asks
	 * for answered: RD service when rdService, else open devices.
	 */
	public static Activity home(boolean rdService) throws Exception {
		return home(rdService, R.id.radio0);
	}

	/** The same, as a prepaid (radio0) or postpaid (radio1) retailer. */
	public static Activity home(boolean rdService, int connectionType) throws Exception {
		Activity home = next(loginAndSetPin(connectionType));
		Dialog choice = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(R.id.proceed) != null) {
				choice = shown;
			}
		}
		((RadioButton) choice.findViewById(rdService ? R.id.radioRd : R.id.radioOpen)).setChecked(true);
		choice.findViewById(R.id.proceed).performClick();
		settle();
		return home;
	}

	/** Installs the RD service capture apps (rdservice.RdService stands in for them). */
	public static void installRdServices() {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String pkg : RdService.PACKAGES) {
			ComponentName capture = new ComponentName(pkg, pkg + ".Capture");
			packages.addActivityIfNotPresent(capture);
			IntentFilter filter = new IntentFilter(RdService.INFO);
			filter.addAction(RdService.CAPTURE);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			packages.addIntentFilterForActivity(capture, filter);
		}
	}

	/** The last request to the ZBar scanner that answerRdService saw, for scan. */
	public static IntentForResult scanRequest;

	/** Hands each request that the screen sent an RD service the result that the service makes. */
	public static void answerRdService(Activity activity) throws Exception {
		for (IntentForResult request; (request = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			if (Arrays.asList(RdService.PACKAGES).contains(request.intent.getPackage())) {
				shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
						RdService.answer(activity, request.intent));
				settle();
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
				takePhoto(activity, request.intent);
			} else if (ZBarScannerActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
				scanRequest = request;
			}
		}
	}

	/** The camera: writes a photo where the screen asked for it and hands the result back. */
	public static void takePhoto(Activity activity, Intent camera) throws Exception {
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		settle();
	}

	/** The scanner (its stand-in) reads the code for the screen's request and hands it back. */
	public static void scan(Activity activity, Intent request, String code) {
		Activity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, request).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		settle();
	}

	/** The phone's GPS provider, turned on, gets a fix at the latitude and longitude. */
	public static void locate(double latitude, double longitude) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
	}

	/** The e-CAF status that check status shows for the number, opened from the home drawer. */
	public static String ecafStatus(Activity home, String number) {
		drawer(home, 4);
		Activity status = next(home);
		type(status, R.id.editText1, number);
		click(status, R.id.go);
		return ((TextView) status.findViewById(R.id.textView3)).getText().toString();
	}

	/** Clicks the drawer's item at the position. */
	public static void drawer(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Lets the AsyncTasks started so far finish and their results reach the main thread. */
	public static void settle() {
		try {
			for (int round = 0; round < 4; round++) {
				FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
					public void run() {
					}
				}, null);
				AsyncTask.SERIAL_EXECUTOR.execute(marker);
				marker.get(20, TimeUnit.SECONDS);
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		settle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/**
	 * Starts the activity that the given one started last, or returns null when it started none
	 * or asked the scanner, which scan answers.
	 */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null
				|| ZBarScannerActivity.class.getName().equals(intent.getComponent().getClassName())) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the screen shows, one visible view a line. */
	public static String screen(Activity activity) {
		return activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n"
				+ screen(activity.getWindow().getDecorView());
	}

	/** The texts that the views under root show, one visible view a line. */
	public static String screen(View root) {
		StringBuilder out = new StringBuilder();
		describe(root, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0) {
				out.append("  ").append(view.getClass().getSimpleName()).append(' ')
						.append(name).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
