package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's device names (see JSGFPLib). */
public class SGFDxDeviceName {

	public static final long SG_DEV_AUTO = 0xFF;
}
