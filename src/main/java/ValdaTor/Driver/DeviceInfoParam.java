package ValdaTor.Driver;

/**
 * The details that a sensor's getDeviceInfo fills in.
 */
public class DeviceInfoParam {
}
