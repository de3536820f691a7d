package device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Shared by the fingerprint reader stand-ins in stubs/: finds the attached reader through
 * Android's UsbManager by vendor id (under Robolectric a test attaches one through the
 * UsbManager shadow) and makes a synthetic ISO 19794-2 finger minutiae record for it. No real
 * sensor is read: the record is made from the reader's serial number and a capture counter.
 */
public class Reader {

	private final UsbDevice device;
	private int captures;

	private Reader(UsbDevice device) {
		this.device = device;
	}

	/** The attached reader of one of the vendors, or null when none is attached. */
	public static Reader find(Context context, int... vendorIds) {
		return context == null ? null
				: find((UsbManager) context.getSystemService(Context.USB_SERVICE), vendorIds);
	}

	/** The attached reader of one of the vendors, or null when none is attached. */
	public static Reader find(UsbManager manager, int... vendorIds) {
		if (manager == null) {
			return null;
		}
		for (UsbDevice usbDevice : manager.getDeviceList().values()) {
			for (int vid : vendorIds) {
				if (usbDevice.getVendorId() == vid) {
					return new Reader(usbDevice);
				}
			}
		}
		return null;
	}

	public UsbDevice getDevice() {
		return device;
	}

	public String serialNumber() {
		return String.format("%04X%04X-%s", device.getVendorId(), device.getProductId(),
				Integer.toHexString(device.getDeviceName().hashCode() & 0xffff).toUpperCase());
	}

	/** The quality of the last capture, 0 to 100. */
	public int quality() {
		return 60 + (captures * 7) % 40;
	}

	/** One capture: an ISO 19794-2 record with twelve minutiae. */
	public byte[] capture() {
		captures++;
		return isoTemplate(serialNumber() + "#" + captures, quality());
	}

	/** An ISO 19794-2 record with twelve minutiae placed from the seed's SHA-256 digest. */
	public static byte[] isoTemplate(String seedText, int quality) {
		try {
			byte[] seed = MessageDigest.getInstance("SHA-256").digest(seedText.getBytes("UTF-8"));
			int minutiae = 12;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { 'F', 'M', 'R', 0, ' ', '2', '0', 0 });
			int length = 24 + 4 + minutiae * 6 + 2;
			out.write(new byte[] { 0, 0, (byte) (length >> 8), (byte) length });
			out.write(new byte[] { 0, 0 }); // capture equipment
			out.write(new byte[] { 1, 4, 1, (byte) 0xf4, 0, (byte) 0xc5, 0, (byte) 0xc5 }); // 260x500, 197 ppcm
			out.write(new byte[] { 1, 0 }); // one view
			out.write(new byte[] { 1, 0, (byte) quality, (byte) minutiae }); // right thumb
			for (int i = 0; i < minutiae; i++) {
				int x = ((seed[i] & 0xff) % 250) + 5;
				int y = ((seed[i + 12] & 0xff) % 490) + 5;
				out.write(new byte[] { (byte) (0x40 | (x >> 8)), (byte) x, (byte) (y >> 8), (byte) y,
						seed[(i + 5) % 32], (byte) (40 + i) });
			}
			out.write(new byte[] { 0, 0 });
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
