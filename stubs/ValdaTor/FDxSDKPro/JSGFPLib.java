package ValdaTor.FDxSDKPro;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import device.Reader;

/**
 * Stand-in for the SecuGen-style fingerprint reader SDK, a device. It works with a reader of
 * vendor 4450 attached through Android's UsbManager: an image is a grey gradient of the reader's
 * size, a template is a synthetic ISO record (device.Reader). Without a reader it answers
 * SGFDX_ERROR_DEVICE_NOT_FOUND.
 */
public class JSGFPLib {

	public static final long SGFDX_ERROR_NONE = SGFDxErrorCode.SGFDX_ERROR_NONE;
	static final int WIDTH = 260, HEIGHT = 300, MAX_TEMPLATE = 400;

	private final UsbManager manager;
	private Reader reader;
	private byte[] lastTemplate;

	public JSGFPLib(UsbManager manager) {
		this.manager = manager;
	}

	public long Init(long deviceName) {
		reader = Reader.find(manager, 4450);
		return reader == null ? SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND : SGFDX_ERROR_NONE;
	}

	public UsbDevice GetUsbDevice() {
		return reader == null ? null : reader.getDevice();
	}

	public long OpenDevice(long port) {
		return reader == null ? SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND : SGFDX_ERROR_NONE;
	}

	public long GetDeviceInfo(SGDeviceInfoParam info) {
		if (reader == null) {
			return SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND;
		}
		info.imageWidth = WIDTH;
		info.imageHeight = HEIGHT;
		info.serial = reader.serialNumber().getBytes();
		return SGFDX_ERROR_NONE;
	}

	public long SetTemplateFormat(short format) {
		return format == SGFDxTemplateFormat.TEMPLATE_FORMAT_ISO19794 ? SGFDX_ERROR_NONE
				: SGFDxErrorCode.SGFDX_ERROR_INVALID_PARAM;
	}

	public long GetMaxTemplateSize(int[] size) {
		size[0] = MAX_TEMPLATE;
		return SGFDX_ERROR_NONE;
	}

	public long GetImageEx(byte[] image, long timeout, long quality) {
		if (reader == null) {
			return SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND;
		}
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i % WIDTH);
		}
		return SGFDX_ERROR_NONE;
	}

	public long CreateTemplate(SGFingerInfo info, byte[] image, byte[] template) {
		if (reader == null) {
			return SGFDxErrorCode.SGFDX_ERROR_DEVICE_NOT_FOUND;
		}
		lastTemplate = reader.capture();
		Arrays.fill(template, (byte) 0);
		System.arraycopy(lastTemplate, 0, template, 0, Math.min(lastTemplate.length, template.length));
		return SGFDX_ERROR_NONE;
	}

	public long GetTemplateSize(byte[] template, int[] size) {
		size[0] = lastTemplate == null ? 0 : Math.min(lastTemplate.length, template.length);
		return SGFDX_ERROR_NONE;
	}
}
