package com.acpl.access_computech_fm220_sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import device.Reader;

/**
 * Stand-in for the Startek FM220 fingerprint reader SDK, a device. It works with a reader of
 * vendor 3018 attached through Android's UsbManager, makes synthetic ISO templates
 * (device.Reader) and reports each capture to the listener from a background thread (the one
 * that runs the app's AsyncTasks), as the reader does.
 */
public class acpl_FM220_SDK {

	private final Context context;
	private final FM220_Scanner_Interface listener;
	private Reader reader;

	public acpl_FM220_SDK(Context context, FM220_Scanner_Interface listener, Boolean isNewDevice) {
		this.context = context;
		this.listener = listener;
	}

	public fm220_Init_Result InitScannerFM220(UsbManager manager, UsbDevice device, String key) {
		reader = device == null ? null : Reader.find(context, 3018);
		return new fm220_Init_Result(reader != null, reader == null ? "" : reader.serialNumber());
	}

	public void CaptureFM220(int timeoutSeconds) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				listener.ScanCompleteFM220(reader == null ? new fm220_Capture_Result(false, null)
						: new fm220_Capture_Result(true, reader.capture()));
			}
		});
	}

	public void unInitFM220() {
		reader = null;
	}
}
