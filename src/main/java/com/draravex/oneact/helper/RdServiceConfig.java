/*
 * Holds capture settings as public static strings that any code in the process can read or
 * reassign; numeric-looking values such as the timeout and counts are kept as text.
 */
package com.draravex.oneact.helper;

public class RdServiceConfig {

    public  static String RdServiceEnvironment = "P";

    public static String RdServiceTimeOut = "10000";

    public static String RdServicePosh = "UNKNOWN";

    public static String RdServiceFingerCount = "1";

    public static String  RdServiceFingerType = "0";

    public static String  RdServicePIDVersion = "2.0";

    public static String RdServiceFingerFormat = "0";

    public static String RdServiceICount = "0";

    public static String RdServiceIType = "0";

    public static String RdServicePCount = "0";

    public static String RdServicePType = "0";
}
