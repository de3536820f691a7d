package ValdaTor.FDxSDKPro;

/** Stand-in for the SecuGen-style reader SDK's template formats (see JSGFPLib). */
public class SGFDxTemplateFormat {

	public static final short TEMPLATE_FORMAT_ISO19794 = 0x0300;
}
