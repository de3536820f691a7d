package rdservice;

import android.content.Context;
import android.content.Intent;

import com.draravex.oneact.encryption.helper.Encrypter;
import com.draravex.oneact.encryption.helper.HashGenerator;
import com.draravex.oneact.rdservice_model.Additional_info;
import com.draravex.oneact.rdservice_model.Data;
import com.draravex.oneact.rdservice_model.DeviceInfo;
import com.draravex.oneact.rdservice_model.Hmac;
import com.draravex.oneact.rdservice_model.Param;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.draravex.oneact.rdservice_model.Resp;
import com.draravex.oneact.rdservice_model.Skey;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import org.simpleframework.xml.core.Persister;

import device.Reader;

/**
 * Stand-in for the RD service capture apps (com.mantra.rdservice, com.scl.rdservice,
 * com.acpl.registersdk, com.valdator.rdservice), devices of their own: given the INFO or
 * CAPTURE intent that a screen sends, it makes the result intent that the app would hand back.
 * INFO answers RD_SERVICE_INFO and DEVICE_INFO XML; CAPTURE answers PID_DATA XML whose PID, with
 * synthetic ISO templates for the fingers that the PID options ask for, is encrypted for the
 * test authentication certificate. The tests and the start command hand it back as that app's
 * result.
 */
public class RdService {

	public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
	public static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
	public static final String[] PACKAGES = { "com.mantra.rdservice", "com.scl.rdservice",
			"com.acpl.registersdk", "com.valdator.rdservice" };

	private static int captures;

	public static Intent answer(Context context, Intent request) throws Exception {
		String serial = "RD" + Integer.toHexString(String.valueOf(request.getPackage()).hashCode() & 0xfffff);
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.dpId = request.getPackage();
		deviceInfo.rdsId = request.getPackage() + ".rds";
		deviceInfo.rdsVer = "1.0.0";
		deviceInfo.dc = serial + "-dc";
		deviceInfo.mi = "FP-1";
		deviceInfo.mc = Base64.getEncoder().encodeToString(serial.getBytes("UTF-8"));
		deviceInfo.additional_info = new Additional_info();
		deviceInfo.additional_info.Param = new ArrayList<Param>();
		deviceInfo.additional_info.Param.add(param("serial_number", serial));
		deviceInfo.additional_info.Param.add(param("srno", serial));
		Intent result = new Intent();
		if (INFO.equals(request.getAction())) {
			return result.putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + request.getPackage()
					+ "\"><Interface id=\"CAPTURE\" path=\"" + CAPTURE + "\"/></RDService>")
					.putExtra("DEVICE_INFO", write(deviceInfo));
		}
		PidData pidData = new PidData();
		pidData.resp = new Resp();
		PidOptions options;
		try {
			options = new Persister().read(PidOptions.class, request.getStringExtra("PID_OPTIONS"));
		} catch (Exception e) {
			pidData.resp.errCode = "710";
			pidData.resp.errInfo = "Invalid PID options";
			return result.putExtra("PID_DATA", write(pidData));
		}
		int fingers = Integer.parseInt(options.Opts.fCount);
		StringBuilder pid = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Pid ts=\""
				+ new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\" ver=\""
				+ options.Opts.pidVer + "\" wadh=\"" + options.Opts.wadh + "\"><Bios>");
		for (int i = 0; i < fingers; i++) {
			pid.append("<Bio type=\"FMR\" posh=\"").append(options.Opts.posh).append("\">")
					.append(Base64.getEncoder().encodeToString(Reader.isoTemplate(serial + "#" + ++captures, 70)))
					.append("</Bio>");
		}
		byte[] pidXml = pid.append("</Bios></Pid>").toString().getBytes("UTF-8");
		Encrypter encrypter = new Encrypter(context);
		byte[] sessionKey = encrypter.generateSessionKey();
		pidData.resp.errCode = "0";
		pidData.resp.errInfo = "Capture Success";
		pidData.resp.fCount = options.Opts.fCount;
		pidData.resp.qScore = "70";
		pidData.deviceInfo = deviceInfo;
		pidData.skey = new Skey();
		pidData.skey.ci = encrypter.getCertificateIdentifier();
		pidData.skey.text = base64(encrypter.encryptUsingPublicKey(sessionKey));
		pidData.hmac = new Hmac();
		pidData.hmac.text = base64(encrypter.encryptUsingSessionKey(sessionKey,
				new HashGenerator().generateSha256Hash(pidXml)));
		pidData.data = new Data();
		pidData.data.type = "X";
		pidData.data.text = base64(encrypter.encryptUsingSessionKey(sessionKey, pidXml));
		return result.putExtra("PID_DATA", write(pidData));
	}

	private static Param param(String name, String value) {
		Param param = new Param();
		param.name = name;
		param.value = value;
		return param;
	}

	private static String base64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static String write(Object xml) throws Exception {
		StringWriter writer = new StringWriter();
		new Persister().write(xml, writer);
		return writer.toString();
	}
}
