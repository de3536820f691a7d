/*
 * Wraps an Android USB connection to one selected device: callers set the UsbManager and
 * UsbDevice, then fduUSBInitialize opens the device and claims its single interface, after which
 * control transfers and bulk reads go through that connection. The connection field is static, so
 * all instances share one open connection; initializing again closes the previous one first, and
 * fduUSBCloseValdaTor releases it. Control messages are serialized on the instance and report
 * failure as status 2, while bulk reads return the raw byte count or a negative value.
 */
package ValdaTor.Driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * This class provide USB Communication Interface to the upper layer.
 */
public class SGUsbInterface {

    private static final String TAG = "ValdaTor.Driver.SGUsbInterface";

    private static final int TIMEOUT_CTRL_MSG = 2000;
    private static final int TIMEOUT_BULK_MSG = 2000;


    /**
     * Static, so every instance of this class sees the same connection; initializing or closing
     * through one instance replaces or closes it for the others too.
     */
    private  static UsbDeviceConnection mConnection;
    private UsbDevice mDevice;
    /**
     * Set by fduUSBInitialize once the endpoint checks pass; fduUSBBulkRead uses it directly, so
     * bulk reads need that call first.
     */
    private UsbEndpoint mEndpointBulk;
    private UsbManager mUsbManager;

    public void setConnection(UsbDeviceConnection connection) {
        mConnection = connection;
    }

    public UsbDeviceConnection getConnection() {
        return mConnection;
    }

    public void setDevice(UsbDevice device) {
        mDevice = device;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public void setUsbManager(UsbManager usbManager) {
        mUsbManager = usbManager;
    }

    public UsbManager getUsbManager() {
        return mUsbManager;
    }

    /**
     *
     * Opens the selected USB device and claims its interface
     * @return 0 on success, 2 on failure
     */
    public long fduUSBInitialize() {
        // Starts as failure status 2 and becomes 0 only after the device is opened and its
        // interface claimed.
        long retval = 2L;
        UsbDevice device = mDevice;
        UsbInterface	fingerPrintInterface =null;
        if (device == null) {
            Log.e(TAG, "fduUSBInitialize() - mDevice is null");
            return retval;
        }
        /* There should be only one interface, which we'll use for all USB I/O */
        if (device.getInterfaceCount() != 1) {
            Log.e(TAG,"fduUSBInitialize() could not find interface");
            return retval;
        }

        //
        // Only One interface
        //
        fingerPrintInterface = device.getInterface(0);

        if (fingerPrintInterface.getEndpointCount() != 1) /* there should be only one endpoint */{
            Log.e(TAG,"fduUSBInitialize() could not find endpoint");
            return retval;
        }
        //
        // Get end point bulk type for the first endpoint
        //
        UsbEndpoint endpoint = fingerPrintInterface.getEndpoint(0);
        if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
            Log.e(TAG, "fduUSBInitialize() endpoint is not bulk type.");
            return retval;
        }
        // Stored before the permission check, so it stays set even when opening fails afterwards.
        mEndpointBulk = endpoint;

        // mUsbManager must already be set; without permission nothing is opened and 2 is returned.
        if (mUsbManager.hasPermission(device)) {
            Log.d(TAG,"fduUSBInitialize() User has permission\n");
            // An existing shared connection is closed first so opening again does not leave the
            // earlier handle open.
            if (mConnection != null) {
                fduUSBCloseValdaTor();
            }
            mConnection = mUsbManager.openDevice(device);
            if (mConnection != null) {
                Log.d(TAG, "fduUSBInitialize() openDevice SUCCESS\n");
                boolean forceClaim = true;
                // forceClaim true lets Android detach a kernel driver bound to the interface; if
                // the claim still fails, the new connection is closed and 2 returned.
                boolean retClaim = mConnection.claimInterface(fingerPrintInterface, forceClaim);
                if (retClaim) {
                    Log.d(TAG, "fduUSBInitialize() Claimed Interface [0]\n");
                } else {
                    Log.e(TAG, "fduUSBInitialize() Unable to claim Interface [0]\n");
                    fduUSBCloseValdaTor();
                    return retval;
                }
                //
                // Open succeeded
                //
                if (mConnection != null && retClaim) {
                    Log.d(TAG, "fduUSBInitialize() open SUCCESS\n");
                    retval = 0L;
                } else {
                    Log.e(TAG, "setDevice() open FAIL\n");
                    mConnection = null;
                }
            } else {
                Log.e(TAG, "fduUSBInitialize() openDevice FAIL\n");
            }
        } else {
            Log.e(TAG, "fduUSBInitialize() User does not have permission\n");
        }
        return retval;
    }

    /**
     *
     * VID and PID is Validate
     * @return
     */
    public long vidPIDIsValid() {

        return (0L);

    }

	/*
     * fduUSBOpenValdaTorDevice
	 */

    public long fduUSBOpenValdaTorDevice(int nTrustedDevice) {

        return 0L;
    }

    /**
     *
     * fduUSBInitValdaTor
     *
     * @return 0 : Success
     */
    public long fduUSBInitValdaTor() {

        return 0L;
    }

    /**
     * Closes the current USB connection
     */
    public void fduUSBCloseValdaTor() {
        Log.d(TAG, "fduUSBCloseValdaTor()");

        // When nothing is open this only clears the field.
        if (mConnection != null) {
            mConnection.close();
        }
        mConnection = null;
        return;
    }

    /**
     *
     * @return
     */
    public long  fduUSBResetEndpoint() {

        return 0L;
    }

    /**
     * Reads up to length bytes from the bulk endpoint into buffer with a 2000 ms timeout, the same
     * for short and long reads. Returns the byte count from bulkTransfer, or its negative value on
     * failure.
     */
    public long fduUSBBulkRead(int length, byte[] buffer) {
        long retval;
        int i_timeout = 2000;
        int PacketSize = 16;

        if (length > PacketSize) {
            i_timeout = 2000;
        }

        retval = mConnection.bulkTransfer(mEndpointBulk, buffer, length, i_timeout);
        if (retval < 0) {
            Log.e(TAG,"fduUSBBulkRead() request failed");
            return retval;
        }

        return retval;
    }

    /**
     * @param read_pipe
     * @param length
     * @param buffer
     * @return
     */
    public long fduUSBBulkWrite(int read_pipe, int length, byte[] buffer) {

        return 0;
    }

    /**
     * @param requestType   request Type
     * @param request       request
     * @param value         value
     * @param index         index
     * @param buffer        buffer
     * @param msgLen        buffer length
     * @return 0:success , 2:failed
     */
    public long fduUSBControlMessage(int requestType, int request, int value, int index,
                                       byte[] buffer, int msgLen)
    {
        synchronized (this) {
            long retval = 0;
            int len = msgLen;

            // Clamps the length to the buffer size, e.g. msgLen 18 with a 16-byte buffer transfers
            // 16 bytes; a null buffer keeps msgLen.
            if (buffer != null && len > buffer.length) len = buffer.length;

            // With no open connection the request is skipped and 0 is still returned.
            if (mConnection != null) {
                retval = mConnection.controlTransfer(requestType, request, value, index,
                        buffer, len, TIMEOUT_CTRL_MSG);
                // A negative controlTransfer result is logged with the request fields in hex and
                // mapped to 2; any non-negative count, including bytes read on device-to-host
                // requests, yields 0.
                if (retval < 0) {
                    SGLog.e(TAG, "fduUSBControlMessage() request failed");

                    /* Log Error */

                    String log = "fduUSBControlMessage() " +
                            "requestType[" + Integer.toHexString(requestType) + "] " +
                            "request[" + Integer.toHexString(request) + "] " +
                            "value[" + Integer.toHexString(value) + "] " +
                            "index[" + Integer.toHexString(index) + "]" +
                            "length[" + Integer.toHexString(len) + "]";

                    SGLog.e(TAG, log);

                    return 2L;
                }
            }
            return 0L;
        }
    }
}
