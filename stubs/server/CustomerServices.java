package server;

import org.json.JSONObject;

/**
 * Part of the back-end replacement (see BackEnd): the OTP sent to a customer's own number, for
 * reverification (the number must have an e-CAF on record, and the reply names the Aadhaar
 * number it was activated with) and for a foreign customer (the reply carries the transaction).
 */
class CustomerServices {

	private final BackEnd backEnd;

	CustomerServices(BackEnd backEnd) {
		this.backEnd = backEnd;
		backEnd.route("generatereveificustotp", this::generateOtp);
		backEnd.route("revotp", this::validateOtp);
	}

	JSONObject generateOtp(JSONObject request) throws Exception {
		String msisdn = request.getString("cus_msisdn");
		if (!request.optBoolean("foreign") && backEnd.ecafOf(msisdn) == null) {
			return BackEnd.reply(false, "No connection on record for " + msisdn);
		}
		backEnd.sendOtp(msisdn);
		return BackEnd.reply(true, "OTP sent to " + msisdn);
	}

	JSONObject validateOtp(JSONObject request) throws Exception {
		String msisdn = request.getString("msisdn");
		if (!backEnd.checkOtp(msisdn, request.optString("otp"))) {
			return BackEnd.reply(false, "Invalid OTP").put("re_verification", false);
		}
		JSONObject reply = BackEnd.reply(true, "OTP verified");
		if (request.optBoolean("foreign")) {
			return reply.put("transaction", backEnd.kyc.transaction("FOREIGN_OTP", msisdn));
		}
		return reply.put("aadhar_num", backEnd.ecafOf(msisdn)[4]);
	}
}
