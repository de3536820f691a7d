package server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the back-end replacement (see BackEnd): a new connection's number and SIM reservation
 * (prepaid and postpaid, with the vanity step) and the e-CAF that the declaration submits. A
 * reserved number leaves the free list until it is unreserved or activated by an e-CAF.
 */
class ConnectionServices {

	private final BackEnd backEnd;
	/** Free numbers (with 91): vanity type and price, empty for an ordinary number. */
	final Map<String, String[]> free = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> pool = new LinkedHashMap<String, String[]>();
	/** SIMs in stock by SIM number: IMSI and connection type. */
	final Map<String, String[]> sims = new LinkedHashMap<String, String[]>();

	ConnectionServices(BackEnd backEnd) throws Exception {
		this.backEnd = backEnd;
		for (String[] number : BackEnd.read("numbers.txt")) {
			pool.put(number[0], new String[] { number[1], number[2] });
		}
		for (String[] sim : BackEnd.read("sims.txt")) {
			sims.put(sim[0], new String[] { sim[1], sim[2] });
		}
		free.putAll(pool);
		backEnd.connections = this;
		backEnd.route("prepaid/newsim", this::prepaidReserve);
		backEnd.route("postpaid/newsim", this::postpaidReserve);
		backEnd.route("generatecef", this::generateCaf);
		backEnd.route("revgeneratecef", this::reverifyCaf);
		backEnd.route("simswap/validaadhar", this::validateSwap);
		backEnd.route("simswapecef", this::swapCaf);
		backEnd.route("genforeigncef", this::foreignCaf);
	}

	/** A SIM swap is allowed when the number is on record with this Aadhaar number and the new SIM is in stock. */
	JSONObject validateSwap(JSONObject request) throws Exception {
		String msisdn = "91" + request.getString("cus_msisdn");
		String[] onRecord = backEnd.ecafOf(msisdn);
		if (onRecord == null || !onRecord[4].equals(request.getString("cus_aadhar"))) {
			return BackEnd.reply(false, "The Aadhaar number does not match the number's owner");
		}
		String sim = findSim(request.getString("new_sim"), "Prepaid");
		if (sim == null) {
			return BackEnd.reply(false, "New SIM number not found in your stock");
		}
		return BackEnd.reply(true, "SIM swap allowed").put("new_imsi", sims.get(sim)[0]).put("old_sim", onRecord[5])
				.put("old_imsi", "").put("crmid", "CRM" + Math.abs(msisdn.hashCode() % 100000));
	}

	/** Records the new SIM against the number once the customer's fingerprint is verified. */
	JSONObject swapCaf(JSONObject request) throws Exception {
		JSONObject service = request.getJSONObject("serdetail");
		String uid = request.getJSONObject("custdetail").getString("uid");
		JSONObject reply = BackEnd.reply(false, "");
		String msisdn = service.getString("msisdn");
		String[] onRecord = backEnd.ecafOf(msisdn);
		String sim = service.optString("sim");
		if (onRecord == null || !onRecord[4].equals(uid) || !sims.containsKey(sim)) {
			return reply.put("message", "SIM swap not allowed for " + msisdn);
		}
		request.put("uid", uid);
		if (backEnd.kyc.authenticate(request, reply) == null) {
			return reply;
		}
		String caf = backEnd.addEcaf(msisdn, "SIM swapped", "AD", uid, sim);
		sims.remove(sim);
		return reply.put("success", true).put("message", "SIM swap " + caf + " submitted").put("ecef", caf)
				.put("transaction", backEnd.kyc.transaction("ECAF", uid));
	}

	/**
	 * A foreign customer's CAF: the agent's fingerprint and the customer's number (verified by OTP
	 * earlier), stored against the passport.
	 */
	JSONObject foreignCaf(JSONObject request) throws Exception {
		JSONObject customer = request.getJSONObject("custdetail");
		JSONArray numbers = request.optJSONArray("reverify_num");
		JSONObject reply = BackEnd.reply(false, "");
		if (numbers == null || numbers.length() == 0 || customer.optString("poinum").isEmpty()) {
			return reply.put("message", "The customer's number and passport are needed");
		}
		request.put("uid", request.getJSONObject("posdetail").getString("uid"));
		if (backEnd.kyc.authenticate(request, reply) == null) {
			return reply;
		}
		String caf = backEnd.addEcaf(numbers.getString(0), "Submitted (foreign national)", "PP",
				customer.getString("poinum"), "");
		return reply.put("success", true).put("message", "CAF " + caf + " submitted")
				.put("reverifData", new JSONArray().put(new JSONObject().put("ecef", caf).put("type", "prepaid")
						.put("imsi", "").put("msisdn", numbers.getString(0))))
				.put("transaction", backEnd.kyc.transaction("ECAF", customer.getString("poinum")));
	}

	/** Puts an unreserved number of the pool back on the free list. */
	void release(String msisdn) {
		if (pool.containsKey(msisdn)) {
			free.put(msisdn, pool.get(msisdn));
		}
	}

	/** The SIM in stock of the type whose number is sim or, for prepaid, ends with it. */
	String findSim(String sim, String type) {
		for (Map.Entry<String, String[]> stock : sims.entrySet()) {
			if (stock.getValue()[1].equalsIgnoreCase(type) && !backEnd.reserved.containsValue(stock.getKey())
					&& (stock.getKey().equals(sim) || (sim.length() == 5 && stock.getKey().endsWith(sim)))) {
				return stock.getKey();
			}
		}
		return null;
	}

	/** Refuses, or reserves the number for the SIM and fills in the reply's SIM and IMSI. */
	JSONObject reserve(String msisdn, String sim, JSONObject reply) throws Exception {
		if (sim == null) {
			return reply.put("message", "SIM number not found in your stock");
		}
		if (!free.containsKey(msisdn)) {
			return reply.put("message", "Number " + msisdn + " is not available");
		}
		free.remove(msisdn);
		backEnd.reserved.put(msisdn, sim);
		return reply.put("success", true).put("message", "Number " + msisdn + " reserved").put("sim", sim)
				.put("imsi", sims.get(sim)[0]);
	}

	JSONObject prepaidReserve(JSONObject request) throws Exception {
		JSONObject reply = BackEnd.reply(false, "").put("prev_opr", "");
		String sim = findSim(request.getString("sub_sim"), "Prepaid");
		if (request.optBoolean("sub_ismnp")) {
			reply.put("prev_opr", "Other operator");
			return reserve(request.optString("sub_temp_msisdn"), sim, reply);
		}
		return reserve(request.getString("sub_msisdn"), sim, reply);
	}

	/** "vanity" asks whether the number is a vanity one and reserves an ordinary one at once; "vanityReserve" reserves after the price was accepted. */
	JSONObject postpaidReserve(JSONObject request) throws Exception {
		String msisdn = request.getString("sub_msisdn");
		String[] number = free.get(msisdn);
		boolean vanity = number != null && !number[0].isEmpty();
		JSONObject reply = BackEnd.reply(false, "").put("vanity", vanity).put("vanity_type", vanity ? number[0] : "")
				.put("amount", vanity ? number[1] : "").put("imsi", "").put("sim", "").put("prev_opr", "");
		String sim = findSim(request.getString("sub_sim"), "Postpaid");
		if (vanity && "vanity".equals(request.getString("service_id"))) {
			return reply.put("success", sim != null).put("sim", sim == null ? "" : sim)
					.put("imsi", sim == null ? "" : sims.get(sim)[0]);
		}
		return reserve(msisdn, sim, reply);
	}

	/**
	 * The reverification e-CAF: each number to reverify must be on record with the Aadhaar number
	 * whose fingerprint the declaration carries; each gets a new e-CAF, status Reverified.
	 */
	JSONObject reverifyCaf(JSONObject request) throws Exception {
		JSONObject customer = request.getJSONObject("custdetail");
		JSONObject reply = BackEnd.reply(false, "");
		String uid = customer.getString("uid");
		JSONArray numbers = request.getJSONArray("reverify_num");
		String[][] onRecord = new String[numbers.length()][];
		for (int i = 0; i < numbers.length(); i++) {
			onRecord[i] = backEnd.ecafOf(numbers.getString(i));
			if (onRecord[i] == null || !onRecord[i][4].equals(uid)) {
				return reply.put("message", "Number " + numbers.getString(i) + " is not on record for this customer");
			}
		}
		request.put("uid", uid);
		if (numbers.length() == 0 || backEnd.kyc.authenticate(request, reply) == null) {
			return reply;
		}
		JSONArray reverified = new JSONArray();
		for (int i = 0; i < numbers.length(); i++) {
			String caf = backEnd.addEcaf(numbers.getString(i), "Reverified", "AD", uid, onRecord[i][5]);
			reverified.put(new JSONObject().put("ecef", caf).put("type", "Reverification")
					.put("imsi", "").put("msisdn", numbers.getString(i)));
		}
		return reply.put("success", true).put("message", "Reverification submitted")
				.put("ecef", reverified.getJSONObject(0).getString("ecef")).put("reverifData", reverified)
				.put("transaction", backEnd.kyc.transaction("ECAF", uid));
	}

	JSONObject generateCaf(JSONObject request) throws Exception {
		JSONObject customer = request.getJSONObject("custdetail");
		JSONObject service = request.getJSONObject("serdetail");
		JSONObject reply = BackEnd.reply(false, "");
		String msisdn = service.getString("msisdn");
		// A ported-in number is reserved under the temporary number that comes with it.
		String reservedAs = service.optString("temp_mnp_msisdn").isEmpty() ? msisdn : service.getString("temp_mnp_msisdn");
		String sim = backEnd.reserved.get(reservedAs);
		if (sim == null || !sim.equals(service.optString("sim"))) {
			return reply.put("message", "Number " + msisdn + " is not reserved for this SIM");
		}
		request.put("uid", customer.getString("uid"));
		if (backEnd.kyc.authenticate(request, reply) == null) {
			return reply;
		}
		String caf = backEnd.addEcaf(msisdn, request.optBoolean("outstation") ? "Submitted (outstation)" : "Submitted",
				"AD", customer.getString("uid"), sim);
		backEnd.reserved.remove(reservedAs);
		sims.remove(sim);
		return reply.put("success", true).put("message", "e-CAF " + caf + " submitted").put("ecef", caf)
				.put("transaction", backEnd.kyc.transaction("ECAF", customer.getString("uid")));
	}
}
