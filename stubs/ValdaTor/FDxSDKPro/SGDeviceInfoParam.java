package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's device details (see JSGFPLib). */
public class SGDeviceInfoParam {

	public int imageWidth;
	public int imageHeight;
	byte[] serial = new byte[0];

	public byte[] deviceSN() {
		return serial;
	}
}
