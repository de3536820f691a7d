package ValdaTor.Driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * Base for ValdaTor sensor drivers. It finds the USB device, keeps the shared capture settings, and
 * sends the common vendor control commands. Model-specific work is left to subclasses.
 */
public abstract class ISensor {

    private static final String TAG = "ValdaTor.Driver.ISensor";

    /**
     * Every product ID match in selectDevice also requires this vendor ID.
     */
    private static final int VALDATOR_USB_VID = 0x1162; // V.I.D of ValdaTor USB Device


    protected static final int VALDATOR_SDU03P_PID = 0x1000; // SDU03P P.I.D
    protected static final int VALDATOR_SDU04P_PID = 0x2000; // SDU04P P.I.D
    protected static final int VALDATOR_U20_PID = 0x2200; // U20 P.I.D
    protected static final int MAX_DEVS = 10;

    // Sensor Type ID
    protected static final int SG_DEV_FDU03 = 4;
    protected static final int SG_DEV_FDU04 = 5;
    protected static final int SG_DEV_FDU05 = 6; // U20 Reader

    /**
     * A device is matched only when its product ID and its vendor ID both agree.
     */
    protected static final int USB = 957;

    protected static final int VXD_SENSOR_CHIP_TYPE_UNKNOWN = 0;
    protected static final int VXD_SENSOR_CHIP_TYPE_PO3130 = 1;
    protected static final int VXD_SENSOR_CHIP_TYPE_PO3130_REV1 = 2;
    protected static final int VXD_SENSOR_CHIP_TYPE_POA030R = 4;
    protected static final int VXD_SENSOR_CHIP_TYPE_SIDO020A = 5;

    //
    // Device Error
    //
    protected long m_ErrorCode;

    protected byte[] m_ImageBuffer;
    protected int m_Brightness;

    protected int m_Contrast;
    protected int m_ExpGain;

    protected boolean m_AutoOnFlag;

    protected boolean m_UseSensor_LED;
    protected boolean m_bTurnOnIRLed;
    protected boolean m_bIRLedPopulated;

    protected int m_iFakeDetectionLevel;
    protected long m_howToDetectFinger;

    protected static final int FAKE_DETECTION_LEVEL_1 = 1;

    protected static final int FAKE_DETECTION_LEVEL_DEFAULT = FAKE_DETECTION_LEVEL_1;
    protected static final int MAX_BRIGHTNESS = 100;


    /**
     * Each sensor starts with its own interface object, which setSGUsbInterface can replace.
     */
    private SGUsbInterface mSGUsbInterface;

    public ISensor() {
        mSGUsbInterface = new SGUsbInterface();
    }

    @Override
    protected void finalize() throws Throwable {
        mSGUsbInterface = null;
        m_ImageBuffer = null;
        super.finalize();
    }


    public void setSGUsbInterface(SGUsbInterface SGUsbInterface) {
        mSGUsbInterface = SGUsbInterface;
    }

    public SGUsbInterface getSGUsbInterface() {
        return mSGUsbInterface;
    }

    public long getError() {
        return (m_ErrorCode);
    }

    /**
     *
     * Select ValdaTor Specific Device
     *
     * @param devID sensor type ID, or 255 for any supported device
     * @return 0 if found, 55 otherwise
     */
    public long selectDevice(long devID) {

        Collection<UsbDevice> deviceList;
        UsbDevice usbDev;
        // The interface's UsbManager must already be set, because getDeviceList is called on it
        // directly.
        UsbManager manager = getSGUsbInterface().getUsbManager();
        HashMap<String, UsbDevice> deviceHashMap = manager.getDeviceList();
        int i = 0;
        if (deviceHashMap.size() > 0) {
            deviceList = deviceHashMap.values();
            for (i = 0; i < deviceList.size(); i++) {
                usbDev = (UsbDevice) (deviceList.toArray()[i]);

                int id = usbDev.getProductId();

                // 255 matches any supported device
                if ((devID == 255L || devID == SG_DEV_FDU03)
                        && (VALDATOR_USB_VID == usbDev.getVendorId() && VALDATOR_SDU03P_PID == id)) {
                    Log.d(TAG, "Found SDU03P");
                    m_ErrorCode = 0L;
                    // This only records the device. No connection is opened here.
                    getSGUsbInterface().setDevice(usbDev);
                    return m_ErrorCode;
                }
                if ((devID == 255L || devID == SG_DEV_FDU04)
                        && (VALDATOR_USB_VID == usbDev.getVendorId() && VALDATOR_SDU04P_PID == id)) {
                    Log.d(TAG, "Found SDU04P");
                    m_ErrorCode = 0L;
                    getSGUsbInterface().setDevice(usbDev);
                    return m_ErrorCode;
                }
                if ((devID == 255L || devID == SG_DEV_FDU05)
                        && (VALDATOR_USB_VID == usbDev.getVendorId() && VALDATOR_U20_PID == id)) {
                    Log.d(TAG, "Found U20");
                    m_ErrorCode = 0L;
                    getSGUsbInterface().setDevice(usbDev);
                    return m_ErrorCode;
                }
            }
        }
        // An empty device list and a list with no match both end here.
        m_ErrorCode = 55L;
        return m_ErrorCode;
    }

    /**
     * Reset a specific device
     *
     * @param deviceID
     * @return
     */
    public long resetDevice(long deviceID) {
        // A reset is simply a fresh openDevice with the same ID.
        return openDevice(deviceID);
    }

    /**
     * Turn on LED
     *
     * @param On
     * @return
     */
    public long setLedOn(boolean On) {
        return setLedOnEx(On);
    }

    /**
     * Turn on LED
     *
     * @param On
     * @return
     */
    protected long setLedOnEx(boolean On) {
        //
        // Send USB command 0x11 to switch the sensor LED
        //
        if (null == getSGUsbInterface()) {
            // A missing interface is reported as 2, the same code as a failed transfer.
            m_ErrorCode = 2L;
            return m_ErrorCode;
        }

        m_ErrorCode = 0L;
        int uselampOn = 0x0;
        // The lamp value is 1 only when the sensor LED is in use and On is true. Otherwise 0 is
        // sent, so setLedOn(true) still switches the LED off when m_UseSensor_LED is false.
        if (m_UseSensor_LED) {
            if (On) uselampOn = 0x1;
        }

        // 0x40 is a host-to-device vendor request to the device. Any non-zero result is collapsed
        // to 2.
        m_ErrorCode = getSGUsbInterface().fduUSBControlMessage(0x40, 0x11, uselampOn, 0x0, null, 0);
        if (m_ErrorCode != 0) {
            m_ErrorCode = 2L;
            return m_ErrorCode;
        }

        return m_ErrorCode;
    }

    /**
     * Set Brightness
     *
     * @param brightness
     * @return
     */
    public long setBrightness(int brightness) {
        // Values above 100 return 3 without touching m_ErrorCode. Every other value is passed on
        // with both set to true.
        if (brightness > MAX_BRIGHTNESS) {
            return 3L;
        }
        m_ErrorCode = setBrightnessEx(brightness, true);
        return m_ErrorCode;
    }

    /**
     * Get Firmware Version
     *
     * @return nFirmwareVersion
     */
    protected long getFirmwareVersion() {
        // Stays 0 when the descriptor read fails, so 0 also means "unknown".
        int nFirmwareVersion = 0;
        USBDeviceDescriptor devDescriptor = new USBDeviceDescriptor();
        long result = getDeviceDescriptor(devDescriptor);

        if (result == 0) {
            nFirmwareVersion = devDescriptor.bcdDevice;
        }

        return nFirmwareVersion;
    }

    /**
     * Get Device Descriptor
     *
     * @param pDeviceDescriptor
     * @return
     */
    protected long getDeviceDescriptor(USBDeviceDescriptor pDeviceDescriptor) {
        long dwStatus = 0;

        // The standard USB device descriptor is 18 bytes. The request is 0x80 (device-to-host,
        // standard), GET_DESCRIPTOR (0x06), and wValue 0x100 (device descriptor type 1 in the high
        // byte, index 0).
        byte[] buffer = new byte[18];
        // Call "GET_DESCRIPTOR" USB command to get Device Descriptor
        int bmRequest = 0x80;
        int bRequest = 0x06;
        int wValue = 0x100;
        int wIndex = 0;

        dwStatus = getSGUsbInterface().fduUSBControlMessage(bmRequest, bRequest, wValue, wIndex, buffer, 18);
        if (dwStatus < 0) {
            return 2L;
        }

        pDeviceDescriptor.bLength = buffer[0];
        pDeviceDescriptor.bDescriptorType = buffer[1];

        pDeviceDescriptor.bcdUSB = buffer[3];
        // Multi-byte descriptor fields are little-endian, with the high byte at the odd offset.
        // For example, byte 12 = 0x00 and byte 13 = 0x02 give bcdDevice 0x0200.
        pDeviceDescriptor.bcdUSB = (short) (pDeviceDescriptor.bcdUSB << 8 | (buffer[2] & 0xFF));
        pDeviceDescriptor.bDeviceClass = buffer[4];
        pDeviceDescriptor.bDeviceSubClass = buffer[5];
        pDeviceDescriptor.bDeviceProtocol = buffer[6];
        pDeviceDescriptor.bMaxPacketSize0 = buffer[7];

        pDeviceDescriptor.idVendor = buffer[9];
        pDeviceDescriptor.idVendor = (short) (pDeviceDescriptor.idVendor << 8 | (buffer[8] & 0xFF));
        pDeviceDescriptor.idProduct = buffer[11];
        pDeviceDescriptor.idProduct = (short) (pDeviceDescriptor.idProduct << 8 | (buffer[10] & 0xFF));
        pDeviceDescriptor.bcdDevice = buffer[13];
        pDeviceDescriptor.bcdDevice = (short) (pDeviceDescriptor.bcdDevice << 8 | (buffer[12] & 0xFF));

        pDeviceDescriptor.iManufacturer = buffer[14];
        pDeviceDescriptor.iProduct = buffer[15];
        pDeviceDescriptor.iSerialNumber = buffer[16];
        pDeviceDescriptor.bNumConfigurations = buffer[17];

        return 0L;

    }


    public long HowToDetectFinger() {
        return (long) this.m_howToDetectFinger;
    }

    /**
     * Read or write serial number
     *
     * @param SN
     * @param write
     * @return
     */
    public long ReadWriteSN(byte[] SN, boolean write) {
        // SN must hold at least 15 bytes in both directions.
        long status;
        if (write) {
            status = vxdWriteSerialNum(SN);
        } else {
            status = vxdReadSerialNum(SN);
        }
        return status;
    }


    /**
     * Turn on IR LED
     *
     * @param bOn true - Turn On, false - Turn Off
     * @return status
     */
    protected long setIRLedOnEx(boolean bOn) {
        // In this class the IR LED is unsupported and 4 is returned.
        return 4L;
    }


    /**
     * Reset CMOS
     *
     * @return status
     */
    protected long resetCMOSImager() {
        return 4L;
    }


    //Internal Function
    protected long setIRLedOn()
    {
        return setIRLedOnEx(m_bTurnOnIRLed);
    }

    protected long getStatusOfIRLed(boolean[] pStatus)
    {
        long dwStatus = 0L;

        // A null array gives 3. Otherwise the cached m_bTurnOnIRLed is reported and the device is
        // not queried.
        if (pStatus == null ) dwStatus = 3L;

        if (dwStatus != 0L) return dwStatus;

        pStatus[0] = m_bTurnOnIRLed;
        return dwStatus;
    }


    //------------------------------------------------------------------------------
    //  Name: 	vxdSetIrLedOn()
    //
    //  Desc:	Turn ON/OFF IR LED
    //
    //  Param:	true - Turn On, false - Turn Off.
    //
    //  Return:	Result of the USB command.
    //-------------------------------------------------------------------------------
    protected long vxdSetIrLedOn(boolean on)	{

        // The raw transfer result, 0 or 2, is kept as the error code.
        m_ErrorCode = getSGUsbInterface().fduUSBControlMessage(0x40, 0x12, (on?1:0), 0x0, null, 0 );

        return m_ErrorCode;
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdIsIRLedPopulated()
    //
    //  Desc:	Check if the device has IR LED
    //
    //  Param:	Sensor chip type.
    //
    //  Return:	true if the chip type has an IR LED.
    //-------------------------------------------------------------------------------
    protected boolean vxdIsIRLedPopulated(long iSensorChipType)	{
        boolean bIsIrPopulated = false;

        // Only the POA030R chip type counts as having an IR LED.
        if(iSensorChipType == VXD_SENSOR_CHIP_TYPE_POA030R)	{
            bIsIrPopulated = true;
        }

        return bIsIrPopulated;
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdStartSendingImage()
    //
    //  Desc:	Start Sending Image
    //
    //  Param:	None.
    //
    //  Return:	0 on success, 2 on failure.
    //------------------------------------------------------------------------------
    protected long vxdStartSendingImage()	{
        // Vendor request 0x01 starts image streaming and 0x02 stops it.
        long result = getSGUsbInterface().fduUSBControlMessage(0x40, 0x1, 0x0, 0x0, null, 0 );
        if (result != 0)
        {
            return 2L;
        } else {
            return 0L;
        }
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdStopSendingImage()
    //
    //  Desc:	Stop Sending Image
    //
    //  Param:	None.
    //
    //  Return:	0 on success, 2 on failure.
    //------------------------------------------------------------------------------
    protected long vxdStopSendingImage(){
        long result = getSGUsbInterface().fduUSBControlMessage(0x40, 0x2, 0x0, 0x0, null, 0 );
        if (result != 0)
        {
            return 2L;
        } else {
            return 0L;
        }
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdReadSerialNum()
    //
    //  Desc:	Read Serial Number
    //
    //  Param:	Buffer receiving 15 bytes.
    //
    //  Return:	0 on success, 2 on failure.
    //------------------------------------------------------------------------------
    protected long vxdReadSerialNum(byte[] buffer) {

        // The device returns 30 bytes, with the 15 serial bytes at even offsets. For example,
        // sn_buf[0], [2], … [28] become buffer[0..14], and the odd offsets are dropped.
        byte[] sn_buf = new byte[30];

        long result = getSGUsbInterface().fduUSBControlMessage(0xC0, 0x25, 0, 0, sn_buf, 30 );

        // Only a negative result counts as failure here.
        if (result < 0)
        {
            return 2L;
        }

        for (int i = 0; i < 15; i++) {
            buffer[i] = sn_buf[i * 2];
        }

        return 0;
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdWriteSerialNum()
    //
    //  Desc:	Write Serial Number
    //
    //  Param:	Buffer holding 15 bytes.
    //
    //  Return:	0 on success, 2 on failure.
    //------------------------------------------------------------------------------
    protected long vxdWriteSerialNum(byte[] buffer) {

        byte[] sn_buf = new byte[30];

        for (int i = 0; i < 30; i++) sn_buf[i] = 0x00;

        // Mirrors the read layout: serial bytes go at even offsets and the odd offsets stay 0.
        for (int i = 0; i < 15; i++) sn_buf[i * 2] = buffer[i];

        long result = getSGUsbInterface().fduUSBControlMessage(0x40, 0x25, 0, 0, sn_buf, 30 );
        if (result < 0) {
            return 2L;
        }
        return 0;
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdSetExposureByCommand()
    //
    //  Desc:	Set exposure time
    //
    //  Param:	Value to set.
    //
    //  Return:	0 on success, 51 on failure.
    //------------------------------------------------------------------------------
    protected long vxdSetExposureByCommand(long ExposureLine) {

        long dwStatus = 0L;

        byte[] Data = new byte[4];

        // Only the low 32 bits are sent, most significant byte first. For example, 0x00012345
        // becomes 00 01 23 45.
        Data[0] = (byte) ((ExposureLine & 0xFF000000) >> 24);
        Data[1] = (byte) ((ExposureLine & 0x00FF0000) >> 16);
        Data[2] = (byte) ((ExposureLine & 0x0000FF00) >> 8);
        Data[3] = (byte) (ExposureLine & 0x000000FF);

        long result = getSGUsbInterface().fduUSBControlMessage(0x40, 0x40, 0, 0, Data, 0x4 );
        if (result != 0) dwStatus = 51L;

        return dwStatus;
    }

    //------------------------------------------------------------------------------
    //
    //  Name: 	vxdGetFakeDetectionLevel()
    //
    //  Desc:	Read the fake detection level from a device with IR LED
    //
    //  Param:	None.
    //
    //  Return:	Fake detection level.
    //------------------------------------------------------------------------------
    protected int vxdGetFakeDetectionLevel() {

        // Level 1 is used when there is no IR LED or the read fails.
        int iFakeDetectionLevel = FAKE_DETECTION_LEVEL_1;
        if (m_bIRLedPopulated) {
            byte[] Data = new byte[4];
            Data[0] = 0;
            Data[1] = 0;
            Data[2] = 0;
            Data[3] = 0;

            // A 1-byte read, so only Data[0] is taken from the reply.
            long result = getSGUsbInterface().fduUSBControlMessage(0xC0, 0x31, 0, 0, Data, 1);
            if (result == 0) {
                iFakeDetectionLevel = Data[0];
            }
        }

        return iFakeDetectionLevel;
    }

    //
    // Virtual Methods
    //

    public abstract void writeData(byte Address, byte Data);

    public abstract long WriteFWData(byte[] fwBytes, int len, boolean check);

    public abstract long setBrightnessEx(int brightness, boolean both);

    public abstract long getImageEx(byte[] buffer, long timeout_msec, long reserved, long quality);

    public abstract long getImage(byte[] buffer);

    public abstract long captureImage(byte[] buffer, boolean takeBackgroundImage, int[] quality,
                                      int[] nfiq, boolean[] qualityFlag);

    public abstract long captureImage(byte[] buffer, boolean takeBackgroundImage, boolean reserved,
                                      int[] quality, int[] nfiq, boolean[] qualityFlag);


    public abstract long dumpFrame();

    public abstract long setExposureEx(long offLine, long onLine);

    public abstract long getDeviceInfo(DeviceInfoParam deviceInfo);

    public abstract long openDevice(long devID);

    public abstract long closeDevice();

    public abstract long getStatusOfTouchChip(boolean[] pFinger);

    public abstract long close();

}
