package com.draravex.oneact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.MantraBiometricManager;
import com.draravex.oneact.common.MorphoBiometricManager;
import com.draravex.oneact.common.ValdaTorBiometricManager;
import com.draravex.oneact.encryption.helper.DeviceEncryptData;
import com.draravex.oneact.encryption.helper.Encrypter;
import com.draravex.oneact.encryption.helper.PidCreator;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.mantra.mfs100.MFS100;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.MorphoDevice;

import java.io.StringWriter;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import ValdaTor.FDxSDKPro.JSGFPLib;
import ValdaTor.FDxSDKPro.SGDeviceInfoParam;
import rdservice.RdService;
import server.PidBlock;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void pidBlockOpensOnTheServerAndIsRefusedWhenAltered() throws Exception {
		DeviceEncryptData block = new PidCreator(new Encrypter(activity)).generateEncryptPid("Rk1SACAyMAA=");
		String pid = PidBlock.open(block.getCertificateIdentifier(), block.getBase64skey(),
				block.getBase64pid(), block.getBase64hmac());
		assertTrue(pid.contains("<Bio type=\"FMR\" posh=\"UNKNOWN\">Rk1SACAyMAA=</Bio>"));

		assertRefused("Invalid certificate identifier", "19700101", block.getBase64skey(),
				block.getBase64pid(), block.getBase64hmac());
		byte[] pidBytes = block.getEncryptedPid();
		assertRefused("PID block could not be decrypted", block.getCertificateIdentifier(), block.getBase64skey(),
				Base64.encodeToString(Arrays.copyOf(pidBytes, pidBytes.length - 1), Base64.DEFAULT),
				block.getBase64hmac());
		pidBytes[3] ^= 1;
		assertRefused("PID block HMAC mismatch", block.getCertificateIdentifier(), block.getBase64skey(),
				Base64.encodeToString(pidBytes, Base64.DEFAULT), block.getBase64hmac());
	}

	private static void assertRefused(String message, String ci, String skey, String pid, String hmac)
			throws Exception {
		try {
			PidBlock.open(ci, skey, pid, hmac);
			fail("accepted");
		} catch (PidBlock.Refused e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void biometricManagersHandTheReaderCaptureToTheirCallback() throws Exception {
		Ui.attachReader(11279, 4101);
		MFS100 mfs100 = new MFS100(null);
		mfs100.SetApplicationContext(activity);
		assertIsoTemplate(capture(new MantraBiometricManager(activity, new Result(), null, mfs100)));

		Ui.attachReader(1947, 71);
		USBManager.getInstance().initialize(activity, "usb");
		MorphoDevice morpho = new MorphoDevice();
		assertEquals(0, morpho.initUsbDevicesNameEnum(0));
		assertIsoTemplate(capture(new MorphoBiometricManager(activity, new Result(), null, morpho)));

		Ui.attachReader(4450, 8704);
		JSGFPLib sgfplib = new JSGFPLib((android.hardware.usb.UsbManager) activity.getSystemService("usb"));
		sgfplib.Init(0xFF);
		SGDeviceInfoParam info = new SGDeviceInfoParam();
		sgfplib.GetDeviceInfo(info);
		assertIsoTemplate(capture(new ValdaTorBiometricManager(activity, new Result(), new TextView(activity),
				new byte[400], sgfplib, info.imageWidth, info.imageHeight)));
	}

	@Test
	public void noReaderMeansNoCapture() throws Exception {
		MFS100 mfs100 = new MFS100(null);
		mfs100.SetApplicationContext(activity);
		assertEquals(MFS100.NO_DEVICE, mfs100.Init(""));
		assertTrue(capture(new MantraBiometricManager(activity, new Result(), null, mfs100)).isNull("iso_temp"));
	}

	static class Result implements AsyncTaskCompleteListener<Object> {
		JSONObject json;

		@Override
		public void onTaskComplete(Object result) {
			json = (JSONObject) result;
		}
	}

	private static JSONObject capture(android.os.AsyncTask<Object, Void, Object> manager) throws Exception {
		java.lang.reflect.Field callback = manager.getClass().getDeclaredField("callback");
		callback.setAccessible(true);
		Result result = (Result) callback.get(manager);
		manager.execute("");
		Ui.settle();
		return result.json;
	}

	private static void assertIsoTemplate(JSONObject result) throws Exception {
		byte[] template = Base64.decode(result.getString("iso_temp"), Base64.DEFAULT);
		assertEquals("FMR", new String(template, 0, 3, "US-ASCII"));
	}

	@Test
	public void rdServiceReplyParsesAndAFailedOneIsToldApart() throws Exception {
		PidOptions options = new PidOptions();
		options.ver = "1.0";
		options.Opts = new com.draravex.oneact.rdservice_model.Opts();
		options.Opts.fCount = "1";
		options.Opts.pidVer = "2.0";
		options.Opts.posh = "UNKNOWN";
		StringWriter xml = new StringWriter();
		new Persister().write(options, xml);
		Intent reply = RdService.answer(activity, new Intent(RdService.CAPTURE)
				.setPackage("com.mantra.rdservice").putExtra("PID_OPTIONS", xml.toString()));
		PidData pidData = new Persister().read(PidData.class, reply.getStringExtra("PID_DATA"));
		assertEquals("0", pidData.resp.errCode);
		assertEquals("com.mantra.rdservice", pidData.deviceInfo.dpId);
		assertTrue(PidBlock.open(pidData.skey.ci, pidData.skey.text, pidData.data.text, pidData.hmac.text)
				.contains("<Bio type=\"FMR\""));

		reply = RdService.answer(activity, new Intent(RdService.CAPTURE).setPackage("com.mantra.rdservice"));
		pidData = new Persister().read(PidData.class, reply.getStringExtra("PID_DATA"));
		assertEquals("710", pidData.resp.errCode);
		assertEquals(null, pidData.data);
	}
}
