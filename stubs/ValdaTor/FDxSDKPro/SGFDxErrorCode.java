package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's error codes (see JSGFPLib). */
public class SGFDxErrorCode {

	public static final long SGFDX_ERROR_NONE = 0;
	public static final long SGFDX_ERROR_DEVICE_NOT_FOUND = 55;
	public static final long SGFDX_ERROR_INVALID_PARAM = 3;
}
