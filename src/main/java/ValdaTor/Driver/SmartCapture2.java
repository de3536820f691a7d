/*
 * Holds integer sensor-type constants; the constructor ignores its argument and close does
 * nothing.
 */
package ValdaTor.Driver;

public class SmartCapture2 {

    public static final int SCST_FDU03 = 0;
    public static final int SCST_FDU04 = 1;
    public static final int SCST_SDU03M = 2;
    public static final int SCST_SDU03P = 3;
    public static final int SCST_UNKNOWN = -1;

    SmartCapture2(int iSmartCaptureSensorType) {

    }

    public void close() {

    }

}
