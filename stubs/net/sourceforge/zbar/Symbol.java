package net.sourceforge.zbar;

/** Stand-in for the ZBar library's symbol types (see ZBarScannerActivity). */
public class Symbol {

	public static final int QRCODE = 64;
	public static final int CODE128 = 128;
}
