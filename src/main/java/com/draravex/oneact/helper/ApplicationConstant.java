/*
 * Holds string constants shared across the app: service ids that request builders send and reply
 * handlers compare, JSON keys, and the text that marks a failed call. Since they are declared in
 * an interface, each field is public, static and final wherever it is used.
 */
package com.draravex.oneact.helper;

public interface ApplicationConstant {

    public static final String SERVICE_ID = "service_id";
    public static final String GEN_OTP = "GENOTP";
    public static final String VALIDATE_OTP = "VALOTP";
    public static final String VANITY_RESERVE = "vanityReserve";
    public static final String E_CAF = "ECAF";
    public static final String POI_POA = "POIPOA";
    public static final String ECAF_STATUS = "ecafstatus";

    public static final String DEDUP = "dedup";
    public static final String BIO = "bio";
    public static final String UID = "uid";
    /**
     * Compared with the listener result in reply handlers such as onTaskComplete of the foreign
     * OTP screen; a result equal to this text is treated as a server failure instead of being
     * parsed as JSON.
     */
    public static final String SERVER_ERR = "Server Error";
    public static final String VERSION = "VERSION";

    public static final String PINCODE = "outstation_pincode";
    public static final String VANITY = "vanity";
    public static final String CUST_AUTH = "CAUTH";
    public static final String AGENT_AUTH = "AAUTH";
    public static final String ADD_AGENT = "ADDAGENT";
    public static final String DEL_AGENT = "DELAGENT";

    public static final String CUST_OTP = "CustOTP";
    public static final String PROMO_NOTIFICATION = "PROMONOTIFY";
    public static final String SR_TABLE = "srTable";
    public static final String SR_CREATION = "srCreation";
    public static final String R_SIM = "RSIM";
    public static final String UR_SIM = "URSIM";

    public static final String SR_STATUS = "SRSTATUS";
    public static final String NOTIFICATION = "NOTIFICATION";

    public static final String POA = "POA";
    public static final String POI = "POI";
    public static final String HELP_SUPPORT = "SUPPORT";

    public static final String ADD_POSTPAID_AGENT = "AddAgent";
    public static final String REGEN_OTP = "RegenOTP";
    public static final String DEL_POSTPAID_AGENT = "delAgent";

    public static final String SIM_SWAP = "simswapvalidat";

    /**
     * Has the same value as E_CAF, so a handler comparing service ids sees the two as equal.
     */
    public static final String FORIGN_ECAF = "ECAF";
    /**
     * The FIRST ids are sent by the foreign-customer OTP screen and matched there against the
     * service_id of each reply.
     */
    public static final String FORIGN_CUST_OTP_FIRST = "FOREIGN_CUST_OTPGEN_11";
    public static final String FORIGN_CUST_OTP_SECOND = "FOREIGN_CUST_OTPGEN_21";
    public static final String FORIGN_CUST_VAl_OTP_FIRST = "FOREIGN_CUST_OTPVAL_11";
    public static final String FORIGN_CUST_VAl_OTP_SECOND = "FOREIGN_CUST_OTPVAL_21";

    public static final String AGENT = "agentlist";
    public static final String DEDUP_COUNT = "dedupe_count";
    public static final String GPS_Service = "gps";
}
