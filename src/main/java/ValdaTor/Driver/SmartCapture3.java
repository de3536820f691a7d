package ValdaTor.Driver;

public class SmartCapture3
{	
    /**
     * Sensor taken from the fake detector in the constructor; every hardware call in this class
     * goes through it.
     */
    private ISensor m_pFDU;
    private FakeDetect m_pFakeDetector;
    /**
     * Cached LED state so SetLedOn only calls the sensor when the requested state differs; it
     * starts false, so an initial SetLedOn(false) does nothing.
     */
    private boolean m_bLedOn;
    /**
     * Touch chip reading kept from Start or the last IsLiveFinger call; IsLiveFinger compares a
     * new live reading against it to ask for frame dumps when the finger has just arrived.
     */
    private boolean m_bIsLiveFinger;
    private int m_iInitBrightness;
    /**
     * Set by the constructor, Start and a non-negative smart brightness; cleared by
     * CaptureNormalImage and a negative smart brightness. While set, the next capture first
     * reapplies the initial exposure or brightness and dumps frames.
     */
    private boolean m_bSetInitBrightnessForCapture;
    private long m_nDeviceId;

    private static final int FAKE_DETECTION_LEVEL_0 = 0;
    private static final int FAKE_DETECTION_LEVEL_1 = 1;
    private static final int FAKE_DETECTION_LEVEL_2 = 2;
    
    public SmartCapture3(FakeDetect pFakeDetector)
    {
	    m_pFakeDetector = pFakeDetector;
	    m_pFDU = pFakeDetector.GetFDU();
	    m_iInitBrightness = pFakeDetector.GetFakeBrightness();
	    m_bSetInitBrightnessForCapture = true;
	    m_nDeviceId = m_pFakeDetector.GetDeviceId();
    }

    public void close()
    {
    }

    /**
     * Records the current touch chip state and turns the LED on only at level 0; at higher levels
     * IsLiveFinger turns it on once a touch is confirmed. The touch chip status is ignored and 0
     * is always returned.
     */
    public long Start(int nFakeDetectionLevel)
    {
	    m_bSetInitBrightnessForCapture = true;
	    boolean[] isLiveFinger = new boolean[1];
	    m_pFDU.getStatusOfTouchChip(isLiveFinger);
	    m_bIsLiveFinger = isLiveFinger[0];
	    if (nFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
	        SetLedOn(true);
	    else
	        SetLedOn(false);	
	    return 0;
    }

    public long End()
    {
    	SetLedOn(false);
    	return 0;
    }

    public long SetLedOn(boolean bOn)
    {
    	long ret = 0;
    	if (bOn != m_bLedOn)
	    {
			// The cached state is updated even if setLedOnEx returns an error, so a failed switch
			// is not retried on the next call with the same value.
			ret = m_pFDU.setLedOnEx(bOn);
			m_bLedOn = bOn;
	    }
	return ret;
    }
	
    /**
     * Level 0 treats the finger as live without asking the sensor. Level 1 and above read the
     * touch chip, and no touch gives status 57. Level 2 and above also run IsFake, where a fake
     * gives status 62 and the LED goes off. A negative level matches neither branch and returns
     * false with status 0. For example, at level 1 a live reading after a previous non-live one,
     * without single capture, still requests a dump.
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
		iGrayQuality[0] = -1;
		if (iFakeDetectionLevel == FAKE_DETECTION_LEVEL_0)
		{
		    bIsLiveFinger = true;
		    if (bSingleCapture)
		        bDumpRequired = true;
		}
		else if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		{
		    boolean[] liveFinger = new boolean[1];
		    dwStatus = m_pFDU.getStatusOfTouchChip(liveFinger);
		    bIsLiveFinger = liveFinger[0];
		    if (dwStatus == 0)
		    {
				if (bIsLiveFinger)
				{
				    dwStatus = 0;
				    if (bSingleCapture)
				        bDumpRequired = true;
				    else if (bIsLiveFinger != m_bIsLiveFinger)
				        bDumpRequired = true;
				}
				else
				    dwStatus = 57;
		    }

		    // Stored before the status check, so the next call compares against this reading even
		    // when the chip query failed.
		    m_bIsLiveFinger = bIsLiveFinger;

		    if (dwStatus == 0)
		    {
				SetLedOn(true);
	
				if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
				{
				    boolean bIsFakeFinger = m_pFakeDetector.IsFake(iFakeDetectionLevel, iCurrentBrightness, iDelta, iQuality, iGrayQuality);
				    if (bIsFakeFinger)
				        bIsLiveFinger = false;
					else
				        bIsLiveFinger = true;
			
				    // At level 2 and above, a passed fake check always requests a dump.
				    if (bIsLiveFinger)
				        bDumpRequired = true;
				    else
				    {
				        dwStatus = 62;
				        SetLedOn(false);
				    }
				}
			}
		}

		if (pbDumpRequired != null)
		    pbDumpRequired[0] = bDumpRequired;
		if (piGrayQuality != null)
		    piGrayQuality[0] = iGrayQuality[0];
		if (pdwStatus != null)
		    pdwStatus[0] = dwStatus;

		return bIsLiveFinger;
    }

    public long GetStatusOfTouchChip(int iFakeDetectionLevel, boolean[] pbIsLiveFinger)
    {
		long dwStatus = 0;
		boolean[] bIsLiveFinger = {false};
		// Below level 1 the sensor is not queried and the finger is reported as live with status
		// 0.
		if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
		    dwStatus = m_pFDU.getStatusOfTouchChip(bIsLiveFinger);
		else
		    bIsLiveFinger[0] = true;
	
		if (pbIsLiveFinger != null)
		    pbIsLiveFinger[0] = bIsLiveFinger[0];
		
		return dwStatus;
    }

    public long CaptureImage(int iFakeDetectionLevel, byte[] destImage, boolean bModify, int[] pDestWidth, int[] pDestHeight, boolean[] pbInvert)
    {
		// After a successful capture the finger is checked again, unless HowToDetectFinger returns
		// 2. The status of that check replaces the capture status, and a finger that is gone gives
		// 57.
		long dwStatus = m_pFDU.captureImage(destImage, bModify, pDestWidth, pDestHeight, pbInvert);
	
		// Check again after capture that the finger is still on the sensor
		if (dwStatus == 0)
		{
		    boolean bIsLiveFinger;
		    if (m_pFDU.HowToDetectFinger() == 2)
		    	bIsLiveFinger = true;
		    else
		    {
		    	boolean[] isLiveFinger = new boolean[1];
		        dwStatus = GetStatusOfTouchChip(iFakeDetectionLevel, isLiveFinger);
		        bIsLiveFinger = isLiveFinger[0];
		    }
	
		    if (!bIsLiveFinger)
		        dwStatus = 57;
		}
		return dwStatus;
    }

    public long CaptureNormalImage(int iFakeDetectionLevel, byte[] buffer, long dwCurrentExposure, boolean bDump, boolean bModify)
    {
		int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];
		iWidth[0] = 0;
		iHeight[0] = 0;
		bInvert[0] = true;
	
		// Exposure is set and two frames dumped at level 2 and above, or when the init flag is
		// set, or for device id 4. The caller's bDump can also force the dumps. For device id 4 an
		// extra capture is made whose status is discarded.
		if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_2)
		{
		    m_pFDU.setExposureEx(dwCurrentExposure, 0);
			bDump = true;
		}
		else if (m_bSetInitBrightnessForCapture || m_nDeviceId == 4)
		{
		    m_pFDU.setExposureEx(dwCurrentExposure, 0);
		    bDump = true;
		    m_bSetInitBrightnessForCapture = false;
		    if (m_nDeviceId == 4)
		    	CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
		}
		
		m_pFDU.setIRLedOn();
		
		if(bDump)
		{
		    m_pFDU.dumpFrame();
		    m_pFDU.dumpFrame();	// Just do 2 dumps	
		}

		return CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
    }

    /**
     * At level 1 and below, a probe capture at the initial brightness supplies the gray quality
     * and overrides the iGrayQuality argument. At level 2 and above the passed value is used as
     * is.
     */
    public long CaptureSmartImage(int iFakeDetectionLevel, byte[] buffer, int iCurrentBrightness, int iGrayQuality, boolean bModify)
    {
    	long dwStatus = 0;
		int[] iWidth = new int[1];
		int[] iHeight = new int[1];
		boolean[] bInvert = new boolean[1];
		boolean bDoCapture = true;
		// Stays true at level 2 and above, because getStatusOfIRLed is only queried in the level 1
		// branch.
		boolean[] bIrStatus = {true};
		// Always equals the initial brightness, so GetSmartBrightness gets the same value twice.
		int iLastBrightness = m_iInitBrightness;
	
		iWidth[0] = 0;
		iHeight[0] = 0;
		bInvert[0] = true;
	
		if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1)
		{
		    if (m_bSetInitBrightnessForCapture || m_nDeviceId == 4)
			{
			    dwStatus = m_pFDU.setBrightnessEx(m_iInitBrightness, false /*not modifyImage*/);
	               if (dwStatus == 0)
	               {
	            	   m_pFDU.dumpFrame();
	            	   m_pFDU.dumpFrame();	// Just dump 2 frames
	               }
			}

		    if (dwStatus == 0)
		    {
		        m_pFDU.getStatusOfIRLed(bIrStatus);
		        dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
		    }

		    if (dwStatus == 0)
		        iGrayQuality = m_pFakeDetector.GetGrayQuality(iWidth[0], iHeight[0], buffer, bInvert[0]);
		}

		if (dwStatus == 0)
		{
			int iBrightness = m_pFakeDetector.GetSmartBrightness(iGrayQuality, iLastBrightness, m_iInitBrightness, bIrStatus[0]);
		    m_pFDU.setIRLedOn();
		    if (iBrightness >= 0)
		    {
		        m_bSetInitBrightnessForCapture = true;
		        dwStatus = m_pFDU.setBrightnessEx(iBrightness, false /*not modifyImage*/);
		    }
		    else
		    {
		        m_bSetInitBrightnessForCapture = false;
		        // With a negative brightness at level 1 or below, the probe image already in the
		        // buffer is kept. At level 2 and above the capture still happens at the unchanged
		        // brightness.
		        if (iFakeDetectionLevel <= FAKE_DETECTION_LEVEL_1)
		            bDoCapture = false;
		    }
	
		    if (bDoCapture)
		    {
		        if (dwStatus == 0)
		        {
		            m_pFDU.dumpFrame();
		        	m_pFDU.dumpFrame();	// Just dump 2 frames
		            dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
		        }
		    }

		    if (dwStatus == 0)
		    {
		        // A lined image is recaptured once and not checked again.
		        if (m_pFakeDetector.IsLinedImage(iWidth[0], iHeight[0], buffer))
		            dwStatus = CaptureImage(iFakeDetectionLevel, buffer, bModify, iWidth, iHeight, bInvert);
		    }
		}
		return dwStatus;
    }

    public long GetImage(byte[] buffer, int iFakeDetectionLevel, int iCurrentBrightness, long dwCurrentExposure, boolean bSingleCapture, boolean bModify, boolean bGetSmartImage)
    {
		int[] iGrayQuality = new int[1];
	    long[] dwStatus = new long[1];
		boolean[] bDumpRequired = {false};
	
		dwStatus[0] = 0;
		iGrayQuality[0] = -1;
	
    	// When no live finger is found, nothing is captured and the status from IsLiveFinger is
    	// returned. At level 0 the LED stays on after capture until End is called.
    	if (IsLiveFinger(iFakeDetectionLevel, iCurrentBrightness, bSingleCapture, bDumpRequired, iGrayQuality, dwStatus))
		{
            if (bGetSmartImage)
                dwStatus[0] = CaptureSmartImage(iFakeDetectionLevel, buffer, iCurrentBrightness, iGrayQuality[0], bModify);
            else
                dwStatus[0] = CaptureNormalImage(iFakeDetectionLevel, buffer, dwCurrentExposure, bDumpRequired[0], bModify);
            if (iFakeDetectionLevel >= FAKE_DETECTION_LEVEL_1)
            	SetLedOn(false);
        }
    	
		return dwStatus[0];
    }
}
