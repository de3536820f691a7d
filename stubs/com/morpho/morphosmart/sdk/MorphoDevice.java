package com.morpho.morphosmart.sdk;

import android.content.Context;

import com.morpho.android.usb.USBManager;

import java.util.Observer;

import device.Reader;

/**
 * Stand-in for the Morpho MorphoSmart fingerprint reader SDK, a device. It works with a reader of
 * vendor 1947 or 8797 attached through Android's UsbManager (the context comes from
 * USBManager.initialize) and makes synthetic ISO templates (device.Reader). A call without a
 * reader answers MORPHOERR_NO_DEVICE.
 */
public class MorphoDevice {

	public static final int MORPHOERR_NO_DEVICE = -8;

	private Reader reader;

	public int initUsbDevicesNameEnum(Integer nbUsbDevice) {
		Context context = USBManager.getInstance().context;
		reader = Reader.find(context, 1947, 8797);
		return reader == null ? MORPHOERR_NO_DEVICE : 0;
	}

	public String getUsbDeviceName(int index) {
		return reader == null ? null : "MSO" + reader.serialNumber();
	}

	public int openUsbDevice(String sensorName, int timeout) {
		return reader == null ? MORPHOERR_NO_DEVICE : 0;
	}

	public int capture(int timeout, int acquisitionThreshold, int advancedSecurityLevelsRequired,
			int fingerNumber, TemplateType templateType, TemplateFVPType templateFVPType,
			int maxSizeTemplate, EnrollmentType enrollType, LatentDetection latentDetection,
			Coder coderChoice, int detectModeChoice, CompressionAlgorithm compressAlgo,
			int compressRate, TemplateList templateList, int callbackCmd, Observer callback) {
		if (reader == null) {
			return MORPHOERR_NO_DEVICE;
		}
		for (int i = 0; i < fingerNumber; i++) {
			templateList.templates.add(new Template(reader.capture(), reader.quality()));
		}
		return 0;
	}
}
