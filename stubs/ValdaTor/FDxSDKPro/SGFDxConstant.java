package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's constants (see JSGFPLib). */
public class SGFDxConstant {

	public static final short TEMPLATE_FORMAT_ISO19794 = SGFDxTemplateFormat.TEMPLATE_FORMAT_ISO19794;
}
