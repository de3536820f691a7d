/*
 * Captures one fingerprint image from a sensor, optionally gated by touch-chip and fake-finger
 * checks, and can record per-capture statistics into a detail record. GetImage first runs
 * IsLiveFinger to decide whether to capture and whether a frame dump is needed. It then uses
 * CaptureNormalImage (fixed brightness or exposure) or CaptureSmartImage (measure gray quality,
 * compute a brightness, capture again). Both paths go through CaptureImage, which rejects a result
 * with status 57 when the finger is no longer detected. LED state, the last touch state and the
 * brightness re-apply flag persist between calls; Start resets them for a capture sequence and End
 * turns the LED off.
 */
package ValdaTor.Driver;

public class SmartCapture3Fdu05
{
	private static final String TAG = "ValdaTor.Driver.SmartCapture3Fdu05"; 

	/**
	 * Levels are tested with >= elsewhere, so any value above 2 behaves like level 2.
	 */
	private static final int FAKE_DETECTION_LEVEL_0 = 0; /* no fake detection */
	private static final int FAKE_DETECTION_LEVEL_1 = 1; /* touch detection */
	private static final int FAKE_DETECTION_LEVEL_2 = 2; /* Level 1 + fake finger check */

	/**
	 * Statistics record filled by the capture methods when one is passed to the constructor; a
	 * null record simply disables recording.
	 */
	public static class SMART_CAPTURE3_DETAIL
	{
		public int gray_quality;
		public int init_brightness;
		public int smart_brightness;
		public int number_of_captures;
		public long error_code;

		public long capture_speed;

		public int line_diff_max;

		public int size;
		public int image_width;
		public int image_height;
		public int image_size;
		public byte[] images;

		public int version;

		/**
		 * Fixed capacity; capture_times gets one elapsed time per successful capture, stored at
		 * index number_of_captures.
		 */
		public int[] brightnesses = new int[SC3_DETAIL_MAX_BRIGHTNESS];
		public int num_of_brightnesses;

		public long[] capture_times = new long[SC3_DETAIL_MAX_IMAGES];
		public int num_of_images;

		/**
		 * Serialized size from DataConversion unit sizes, counting arrays at full capacity
		 * whatever num_of_* holds: 24 intLength units plus 4 longLength units (capture_speed and 3
		 * capture_times).
		 */
		public static int length()
		{
			int len = 0;

			len += DataConversion.intLength; /* gray_quality */
			len += DataConversion.intLength; /* init_brightness */
			len += DataConversion.intLength; /* smart_brightness */
			len += DataConversion.intLength; /* number_of_captures */
			len += DataConversion.intLength; /* error_code */

			len += DataConversion.longLength; /* capture_speed */

			len += DataConversion.intLength; /* line_diff_max */

			len += DataConversion.intLength; /* size */
			len += DataConversion.intLength; /* image_width */
			len += DataConversion.intLength; /* image_height */
			len += DataConversion.intLength; /* image_size */

			len += DataConversion.intLength; /* version */

			len += DataConversion.intLength * SC3_DETAIL_MAX_BRIGHTNESS; /* brightnesses */
			len += DataConversion.intLength; /* num_of_brightnesses */

			len += DataConversion.longLength * SC3_DETAIL_MAX_IMAGES; /* capture_times */
			len += DataConversion.intLength; /* num_of_images */

			return len;
		}
	};

	public static final int SC3_DETAIL_VERSION = 2;
	public static final int SC3_DETAIL_MAX_BRIGHTNESS = 11;
	public static final int SC3_DETAIL_MAX_IMAGES = 3;

	/**
	 * The sensor is taken from the fake detector, so liveness checks and captures drive the same
	 * device.
	 */
	private FakeDetect m_pFakeDetector;
	private SMART_CAPTURE3_DETAIL m_pSCDetail;
	private ISensor m_pFDU;

	private int m_iInitBrightness;
	/**
	 * Cached LED state, letting SetLedOn skip sensor calls when nothing changes.
	 */
	private boolean m_bLedOn;
	/**
	 * Last touch-chip reading; IsLiveFinger compares against it to detect a newly placed finger.
	 */
	private boolean m_bIsLiveFinger;
	/**
	 * When true, DumpFrame does nothing and dump requests travel with the capture call instead.
	 */
	private boolean m_bUseDCaptureCommand;

	private long m_nDeviceId;

	/**
	 * True means the next capture must re-apply brightness or exposure first; set by InitMembers,
	 * Start and a successful smart brightness, cleared after a forced normal capture or a negative
	 * smart brightness.
	 */
	private boolean m_bSetInitBrightnessForCapture;

	public SmartCapture3Fdu05(FakeDetect fakeDetector)
	{
		InitMembers(fakeDetector, null);
	}

	public SmartCapture3Fdu05(FakeDetect fakeDetector, SMART_CAPTURE3_DETAIL scDetail)
	{
		InitMembers(fakeDetector, scDetail);
	}

	/**
	 * fakeDetector is dereferenced and must not be null; scDetail may be null.
	 */
	public void InitMembers(FakeDetect fakeDetector, SMART_CAPTURE3_DETAIL scDetail)
	{
		m_pFakeDetector = fakeDetector;
		m_pSCDetail = scDetail;

		m_iInitBrightness = 0;
		m_bLedOn = false;
		m_bIsLiveFinger = false;
		m_bUseDCaptureCommand = false;
		m_pFDU = fakeDetector.GetFDU();
		m_iInitBrightness = fakeDetector.GetFakeBrightness();
		m_bSetInitBrightnessForCapture = true;
		m_nDeviceId = m_pFakeDetector.GetDeviceId();
	}

	/**
	 * Only drops the statistics record; sensor and LED are left as they are.
	 */
	public void close()
	{
		m_pSCDetail = null;
	}

	/**
	 * Samples the touch chip so the first IsLiveFinger can tell whether a finger was placed after
	 * Start; that call's status is ignored and 0 is always returned. With detection enabled the
	 * LED stays off until a touch is confirmed.
	 */
	public long Start(int iFakeDetectionLevel, boolean useDCaptureCommand)
	{
		m_bUseDCaptureCommand = useDCaptureCommand;
		m_bSetInitBrightnessForCapture = true;

		boolean[] bIsLiveFinger = new boolean[1];
		m_pFDU.getStatusOfTouchChip(bIsLiveFinger);
		m_bIsLiveFinger = bIsLiveFinger[0];

		if (iFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
		{
			SetLedOn(true);
		}
		else
		{
			SetLedOn(false);
		}

		return 0;
	}

	public long End()
	{
		SetLedOn(false);

		return 0;
	}

	/**
	 * Returns 0 without a sensor call when the state already matches; the cached state is updated
	 * even if the sensor returns an error.
	 */
	public long SetLedOn(boolean bOn)
	{
		long dwResult = 0;

		if (bOn != m_bLedOn)
		{
			dwResult = m_pFDU.setLedOnEx(bOn);
			m_bLedOn = bOn;
		}

		return dwResult;
	}

	/**
	 * Results come back through one-element arrays, each of which may be null. Level 0 passes
	 * without any sensor call. From level 1, no touch gives status 57; from level 2 a detected
	 * fake gives 62 and turns the LED off. A level below 0 matches no branch and returns false
	 * with status 0.
	 */
	private boolean IsLiveFinger(int iFakeDetectionLevel, int iCurrentBrightness, boolean bSingleCapture, boolean[] pbDumpRequired, int[] piGrayQuality, long[] pdwStatus)
	{
		long dwStatus = 0;
		boolean bDumpRequired = false;
		boolean bIsLiveFinger = false;

		int[] iDelta = new int[1];
		int[] iQuality = new int[1];
		int[] iGrayQuality = new int[1];
		iDelta[0] = 0;
		iQuality[0] = 0;
		// Stays -1 unless the fake detector writes a value at level 2 or higher.
		iGrayQuality[0] = -1;

		if (iFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
		{
			bIsLiveFinger = true;

			/* for the 2nd, 3rd finger, user puts a finger during dumping */
			if (bSingleCapture)
			{
				bDumpRequired = true;
			}
		}
		else if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		{
			boolean[] bTouched = new boolean[1];
			dwStatus = m_pFDU.getStatusOfTouchChip(bTouched);
			bIsLiveFinger = bTouched[0];

			// A touch-chip error is passed through unchanged, and the LED is not turned on.
			if (dwStatus == 0)
			{
				if (bIsLiveFinger == true)
				{
					dwStatus = 0;

					/* for the 2nd, 3rd finger */
					if (bSingleCapture)
					{
						bDumpRequired = true;
					}
					else if (bIsLiveFinger != m_bIsLiveFinger)
					{
						bDumpRequired = true;
					}
				}
				else
				{
					/*
					 * user has removed the finger. this error is returned to
					 * avoid unwanted dynamic image.
					 */
					dwStatus = 57;
				}
			}

			// Stored even on failure so the next call compares against the latest reading.
			m_bIsLiveFinger = bIsLiveFinger;

			if (dwStatus == 0)
			{
				SetLedOn(true);

				if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
				{
					boolean bIsFakeFinger = m_pFakeDetector.IsFake(iFakeDetectionLevel, iCurrentBrightness, iDelta, iQuality, iGrayQuality);
					if (bIsFakeFinger == true)
					{
						bIsLiveFinger = false;
					}
					else
					{
						bIsLiveFinger = true;
					}

					if (bIsLiveFinger == true)
					{
						bDumpRequired = true;
					}
					else
					{
						dwStatus = 62;
						SetLedOn(false);
					}
				}
			}
		}

		if (pbDumpRequired != null)
		{
			pbDumpRequired[0] = bDumpRequired;
		}

		if (piGrayQuality != null)
		{
			piGrayQuality[0] = iGrayQuality[0];
		}

		if (pdwStatus != null)
		{
			pdwStatus[0] = dwStatus;
		}

		return bIsLiveFinger;
	}

	/**
	 * Below level 1 the finger is reported live without querying the sensor.
	 */
	public long GetStatusOfTouchChip(int iFakeDetectionLevel, boolean[] pbIsLiveFinger)
	{
		boolean[] bIsLiveFinger = new boolean[1];
		bIsLiveFinger[0] = false;

		long dwStatus = 0;

		if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		{
			dwStatus = m_pFDU.getStatusOfTouchChip(bIsLiveFinger);
		}
		else
		{
			bIsLiveFinger[0] = true;
		}

		if (pbIsLiveFinger != null)
		{
			pbIsLiveFinger[0] = bIsLiveFinger[0];
		}

		return dwStatus;
	}

	/**
	 * A frame dump precedes every capture; if it fails the imager is reset. After a good capture
	 * the touch state is checked again unless HowToDetectFinger returns 2, and a missing touch
	 * overrides the status with 57.
	 */
	public long CaptureImage(int iFakeDetectionLevel, byte[] imgBuffer, boolean flagForceCapture, boolean flagDump, int[] nWidth, int[] nHeight, boolean[] bIrStatus)
	{
		SGLog.d(TAG, "Enter CaptureImage()");

		long dwStatus;

		if (m_pFDU.dumpFrame() != 0)
		{
			m_pFDU.resetCMOSImager();
		}

		dwStatus = m_pFDU.captureImage(imgBuffer, flagForceCapture, flagDump, nWidth, nHeight, bIrStatus);

		if (dwStatus == 0)
		{
			boolean bIsLiveFinger;
			if (m_pFDU.HowToDetectFinger() == 2)
			{
				bIsLiveFinger = true;
			}
			else
			{
				boolean[] bTouched = new boolean[1];
				dwStatus = GetStatusOfTouchChip(iFakeDetectionLevel, bTouched);
				bIsLiveFinger = bTouched[0];
			}
			if (!bIsLiveFinger)
			{
				dwStatus = 57;
			}
		}

		SGLog.d(TAG, "Exit CaptureImage() dwStatus=" + dwStatus);

		return dwStatus;
	}

	/**
	 * At level 2 or higher brightness (device id 6) or exposure (other ids) is always applied;
	 * below that only when the re-apply flag is set or the device id is 4, after which the flag is
	 * cleared. iCurrentBrightness is used only for id 6.
	 */
	public long CaptureNormalImage(int iFakeDetectionLevel, byte[] buffer, int iCurrentBrightness, long dwCurrentExposure, boolean bDumpRequired, boolean bModify)
	{
		long dwStatus = 0;

		int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];

		iWidth[0] = 0;
		iHeight[0] = 0;
		bInvert[0] = true;

		if (m_pSCDetail != null)
		{
			m_pSCDetail.gray_quality = 0;
			m_pSCDetail.init_brightness = 0;
			m_pSCDetail.smart_brightness = 0;
			m_pSCDetail.number_of_captures = 0;
			m_pSCDetail.error_code = (long) 0;
			m_pSCDetail.line_diff_max = 0;
		}

		if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
		{
			if (m_nDeviceId == 6)
			{
				m_pFDU.setBrightnessEx(iCurrentBrightness, false);
			}
			else
			{
				m_pFDU.setExposureEx(dwCurrentExposure, 0);
			}
			bDumpRequired = true;
		}
		else if (m_bSetInitBrightnessForCapture || m_nDeviceId == 4)
		{
			// The brightness has not been set or it was before smart
			// capture(the 1st finger).
			if (m_nDeviceId == 6)
			{
				m_pFDU.setBrightnessEx(iCurrentBrightness, false); // force brightness
			}
			else
			{
				m_pFDU.setExposureEx(dwCurrentExposure, 0); // force exposure
			}
			bDumpRequired = true;
			m_bSetInitBrightnessForCapture = false;
		}

		m_pFDU.setIRLedOn();
		// In command mode the dump request is forced true and passed to the capture; otherwise a
		// frame is dumped now and the flag cleared so CaptureImage does not ask again.
		if (m_bUseDCaptureCommand)
		{
			bDumpRequired = m_bUseDCaptureCommand;
		}
		else if (bDumpRequired == true)
		{
			DumpFrame();
			bDumpRequired = false;
		}

		long dwTimeStart = System.currentTimeMillis();

		dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, bDumpRequired, iWidth, iHeight, bInvert);
		long dwTimeElapse = System.currentTimeMillis() - dwTimeStart;

		if (dwStatus == 0)
		{
			// Threshold given to IsLinedImage; a lined image triggers one recapture.
			int iForceRejectDiff = 20;
			int[] iLineDiffMax = new int[1];
			iLineDiffMax[0] = 0;
			boolean bIsTwoToneImage = m_pFakeDetector.IsLinedImage(iWidth[0], iHeight[0], buffer, iForceRejectDiff, iLineDiffMax);

			if (m_pSCDetail != null)
			{
				m_pSCDetail.line_diff_max = iLineDiffMax[0];
			}

			if (bIsTwoToneImage == true)
			{
				// The 2nd capture.
				dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, bDumpRequired, iWidth, iHeight, bInvert);
				if (dwStatus == 0)
				{
					// Capture statistics are updated only on this recapture path, using the
					// elapsed time measured for the first capture.
					if (m_pSCDetail != null)
					{
						int iIndex = m_pSCDetail.number_of_captures;
						m_pSCDetail.capture_times[iIndex] = dwTimeElapse;
						m_pSCDetail.number_of_captures += 1;
					}
				}
			}
		}

		if (m_pSCDetail != null)
		{
			m_pSCDetail.error_code = dwStatus;
		}

		return dwStatus;
	}

	/**
	 * Below level 2 a first capture at the initial brightness supplies the gray quality; from
	 * level 2 the iGrayQuality argument from IsLiveFinger is used instead. The smart brightness is
	 * then set and a second capture made, followed by the same lined-image recapture as
	 * CaptureNormalImage.
	 */
	public long CaptureSmartImage(int iFakeDetectionLevel, byte[] buffer, int iCurrentBrightness, int iGrayQuality, boolean bModify)
	{
		long dwStatus = 0;

		int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];

		boolean bDoCapture = true;
		boolean[] bIrStatus = new boolean[1];
		// Defaults to true and is read from the sensor only on the first-capture path, so from
		// level 2 GetSmartBrightness receives true.
		bIrStatus[0] = true;

		// Always the initial brightness; no earlier brightness is carried between calls.
		int iLastBrightness = m_iInitBrightness;
		int iBrightness;

		long dwTimeStart;
		long dwTimeElapse = 0;

		iWidth[0] = 0;
		iHeight[0] = 0;
		bInvert[0] = true;

		if (m_pSCDetail != null)
		{
			m_pSCDetail.gray_quality = 0;
			m_pSCDetail.init_brightness = m_iInitBrightness;
			m_pSCDetail.smart_brightness = 0;
			m_pSCDetail.number_of_captures = 0;
			m_pSCDetail.error_code = (long) 0;
			m_pSCDetail.line_diff_max = 0;
		}

		if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1)
		{
			if (m_bSetInitBrightnessForCapture || m_nDeviceId == 4)
			{
				// The brightness has not been set or it was before
				// capture(the 1st finger).
				dwStatus = m_pFDU.setBrightnessEx(m_iInitBrightness, false);
				if (dwStatus == 0)
				{
					DumpFrame();
				}
			}

			if (dwStatus == 0)
			{
				boolean bDumpRequired = m_bUseDCaptureCommand;

				m_pFDU.getStatusOfIRLed(bIrStatus);

				dwTimeStart = System.currentTimeMillis();

				dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, bDumpRequired, iWidth, iHeight, bInvert);

				dwTimeElapse = System.currentTimeMillis() - dwTimeStart;
			}

			if (dwStatus == 0)
			{
				iGrayQuality = m_pFakeDetector.GetGrayQuality(iWidth[0], iHeight[0], buffer, bInvert[0]);

				if (dwStatus == 0)
				{
					if (m_pSCDetail != null)
					{
						int iIndex = m_pSCDetail.number_of_captures;
						m_pSCDetail.gray_quality = iGrayQuality;
						m_pSCDetail.capture_times[iIndex] = dwTimeElapse;
						m_pSCDetail.number_of_captures += 1;
					}
				}
			}
		}

		if (dwStatus == 0)
		{
			iBrightness = m_pFakeDetector.GetSmartBrightness(iGrayQuality, iLastBrightness, m_iInitBrightness, bIrStatus[0]);
			m_pFDU.setIRLedOn();

			if (m_pSCDetail != null)
			{
				m_pSCDetail.smart_brightness = iBrightness;
			}

			// A non-negative result is applied and marks brightness for re-apply on the next
			// capture.
			if (iBrightness >= 0)
			{
				m_bSetInitBrightnessForCapture = true;
				dwStatus = m_pFDU.setBrightnessEx(iBrightness, false);
			}
			else
			{
				m_bSetInitBrightnessForCapture = false;
				// Below level 2 the first image stays in the buffer and still goes through the
				// lined-image check; from level 2 capture proceeds at the current brightness.
				if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1)
				{
					bDoCapture = false;
				}
			}

			if (bDoCapture && dwStatus == 0)
			{
				boolean bDumpRequired = m_bUseDCaptureCommand;

				DumpFrame();

				dwTimeStart = System.currentTimeMillis();

				dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, bDumpRequired, iWidth, iHeight, bInvert);
				dwTimeElapse = System.currentTimeMillis() - dwTimeStart;

				if (dwStatus == 0)
				{
					if (m_pSCDetail != null)
					{
						int iIndex = m_pSCDetail.number_of_captures;
						m_pSCDetail.capture_times[iIndex] = dwTimeElapse;
						m_pSCDetail.number_of_captures += 1;
					}
				}
			}

			if (dwStatus == 0)
			{
				int iForceRejectDiff = 20;
				int[] iLineDiffMax = new int[1];
				iLineDiffMax[0] = 0;
				boolean bIsTwoToneImage = m_pFakeDetector.IsLinedImage(iWidth[0], iHeight[0], buffer, iForceRejectDiff, iLineDiffMax);

				if (m_pSCDetail != null)
				{
					m_pSCDetail.line_diff_max = iLineDiffMax[0];
				}

				if (bIsTwoToneImage == true)
				{
					// The 2nd capture.
					boolean bDumpRequired = m_bUseDCaptureCommand;

					dwTimeStart = System.currentTimeMillis();

					dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, bDumpRequired, iWidth, iHeight, bInvert);
					dwTimeElapse = System.currentTimeMillis() - dwTimeStart;

					if (dwStatus == 0)
					{
						if (m_pSCDetail != null)
						{
							int iIndex = m_pSCDetail.number_of_captures;
							m_pSCDetail.capture_times[iIndex] = dwTimeElapse;
							m_pSCDetail.number_of_captures += 1;
						}
					}
				}
			}
		}

		if (m_pSCDetail != null)
		{
			m_pSCDetail.error_code = dwStatus;
		}

		return dwStatus;
	}

	/**
	 * In command mode the dump is requested with the capture instead.
	 */
	public void DumpFrame()
	{
		if (!m_bUseDCaptureCommand)
		{
			m_pFDU.dumpFrame();
		}
	}

	/**
	 * When the liveness check fails its status is returned (57, 62, a touch-chip error, or 0 for a
	 * negative level) and nothing is captured. After a capture the LED is turned off for levels 1
	 * and up; at level 0 it stays on until End.
	 */
	public long GetImage(byte[] buffer, int iFakeDetectionLevel, int iCurrentBrightness, long dwCurrentExposure, boolean bSingleCapture, boolean bModify,
	        boolean bForceSmartCapture)
	{
		int[] iGrayQuality = new int[1];
		long[] dwStatus = new long[1];
		boolean[] bDumpRequired = new boolean[1];

		bDumpRequired[0] = false;
		dwStatus[0] = 0;
		iGrayQuality[0] = -1;

		/*
		 * check whether or not the finger is live
		 */
		if (IsLiveFinger(iFakeDetectionLevel, iCurrentBrightness, bSingleCapture, bDumpRequired, iGrayQuality, dwStatus))
		{
			/*
			 * if the finger is live
			 */
			if (bForceSmartCapture == true)
			{
				dwStatus[0] = CaptureSmartImage(iFakeDetectionLevel, buffer, iCurrentBrightness, iGrayQuality[0], bModify);
			}
			else
			{
				dwStatus[0] = CaptureNormalImage(iFakeDetectionLevel, buffer, iCurrentBrightness, dwCurrentExposure, bDumpRequired[0], bModify);
			}

			if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
			{
				SetLedOn(false);
			}
		}

		return dwStatus[0];
	}

}
