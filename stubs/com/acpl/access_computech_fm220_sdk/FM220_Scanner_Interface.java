package com.acpl.access_computech_fm220_sdk;

import android.graphics.Bitmap;

/** Stand-in for the Startek FM220 SDK's scanner listener (see acpl_FM220_SDK). */
public interface FM220_Scanner_Interface {

	void ScanCompleteFM220(fm220_Capture_Result result);

	void ScanMatchFM220(fm220_Capture_Result result);

	void ScannerProgressFM220(boolean bCompleted, Bitmap bitmap, boolean bHaveFinger, String sMessage);
}
