package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's finger details of a template (see JSGFPLib). */
public class SGFingerInfo {

	public int FingerNumber;
	public int ImageQuality;
}
