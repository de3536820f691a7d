package com.dm.zbar.android.scanner;

/** Stand-in for the ZBar scanner's result keys (see ZBarScannerActivity). */
public interface ZBarConstants {

	String SCAN_MODES = "SCAN_MODES";
	String SCAN_RESULT = "SCAN_RESULT";
	String ERROR_INFO = "ERROR_INFO";
}
