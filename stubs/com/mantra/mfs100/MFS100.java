package com.mantra.mfs100;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import device.Reader;

/**
 * Stand-in for the Mantra MFS100 fingerprint reader SDK, a device. It works with a reader of
 * vendor 11279 attached through Android's UsbManager and makes synthetic ISO templates
 * (device.Reader). Init needs no key and answers -1307, "no device", when none is attached.
 */
public class MFS100 {

	public static final int NO_DEVICE = -1307;
	public static final int NOT_INITIALIZED = -1305;

	private final MFS100Event event;
	private Context context;
	private Reader reader;

	public MFS100(MFS100Event event) {
		this.event = event;
	}

	/** Reports an attached reader to the listener, as the SDK does once it has the context. */
	public void SetApplicationContext(Context context) {
		this.context = context;
		final Reader attached = Reader.find(context, 11279);
		if (attached != null && event != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					event.OnDeviceAttached(11279, attached.getDevice().getProductId(), true);
				}
			});
		}
	}

	public int LoadFirmware() {
		return Reader.find(context, 11279) == null ? NO_DEVICE : 0;
	}

	public int Init(String key) {
		reader = Reader.find(context, 11279);
		return reader == null ? NO_DEVICE : 0;
	}

	public int Init(byte[] key) {
		return Init("");
	}

	public int UnInit() {
		reader = null;
		return 0;
	}

	public DeviceInfo GetDeviceInfo() {
		return reader == null ? null : new DeviceInfo(reader.serialNumber());
	}

	public int AutoCapture(FingerData fingerData, int timeout, boolean detectFinger) {
		if (reader == null) {
			reader = Reader.find(context, 11279);
		}
		if (reader == null) {
			return NO_DEVICE;
		}
		fingerData.isoTemplate = reader.capture();
		fingerData.quality = reader.quality();
		return 0;
	}
}
