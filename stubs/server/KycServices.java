package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the back-end replacement (see BackEnd): eKYC of agents and customers (kycrequest), the
 * agent list, pin code lookup and the app version page. A kycrequest is answered from the
 * resident seed data once its PID block opens (PidBlock) and holds a fingerprint record; the
 * transaction it hands out is kept for the later steps.
 */
class KycServices {

	/** A 4x4 grey PNG, the photo that the resident seed data has for everyone. */
	static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADklEQVR42mNoQAIMxHEAcFIYAZ6uvm8AAAAASUVORK5CYII=";
	private static final Pattern BIO = Pattern.compile("<Bio [^>]*>([^<]+)</Bio>");

	private final BackEnd backEnd;
	/** Transactions handed out, by resCode: the service and the Aadhaar number authenticated. */
	final Map<String, String[]> transactions = new HashMap<String, String[]>();

	KycServices(BackEnd backEnd) {
		this.backEnd = backEnd;
		backEnd.kyc = this;
		backEnd.route("kycrequest", this::kycRequest);
		backEnd.route("agentlist", this::agentList);
		backEnd.route("addagent", this::addAgent);
		backEnd.route("postpaidagent/add", this::addAgent);
		backEnd.route("deleteagent", this::deleteAgent);
		backEnd.route("postpaidagent/del", this::deleteAgent);
		backEnd.route("getstatecity", this::stateCity);
		backEnd.server.createContext("/ekyc/version", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				BackEnd.send(exchange, 200, "application/json",
						"{\"service_id\":\"VERSION\",\"success\":true,\"message\":\"1.0\"}");
			}
		});
	}

	/**
	 * The resident whose PID block the request carries, or null after putting the refusal in
	 * reply: a block that does not open, or that holds no fingerprint record.
	 */
	String[] authenticate(JSONObject request, JSONObject reply) throws Exception {
		JSONObject bio = request.getJSONObject("biometric");
		String pid;
		try {
			pid = PidBlock.open(bio.optString("cert"), bio.optString("skey"), bio.optString("pid"),
					bio.optString("hmac"));
		} catch (PidBlock.Refused e) {
			reply.put("message", "Biometric authentication failed: " + e.getMessage());
			return null;
		}
		Matcher record = BIO.matcher(pid);
		byte[] template = record.find() ? Base64.getMimeDecoder().decode(record.group(1).trim()) : new byte[0];
		if (template.length < 4 || !new String(template, 0, 3, "US-ASCII").equals("FMR")) {
			reply.put("message", "Biometric authentication failed: no fingerprint in the PID");
			return null;
		}
		String[] resident = backEnd.residents.get(request.getString("uid"));
		if (resident == null) {
			reply.put("message", "Aadhaar number not found");
		}
		return resident;
	}

	JSONObject kycRequest(JSONObject request) throws Exception {
		JSONObject reply = BackEnd.reply(false, "");
		String service = request.getString("service_id");
		String uid = request.getString("uid");
		boolean registered = isAgent(request.optString("r_msisdn"), uid);
		if (("RETAILER".equals(request.optString("type")) || "AGENTOUT".equals(request.optString("type"))) && !registered) {
			return reply.put("message", "Agent is not registered with this retailer");
		}
		if ("ADDAGENT".equals(request.optString("type")) && registered) {
			return reply.put("message", "This agent is already registered");
		}
		String[] resident = authenticate(request, reply);
		if (resident == null) {
			return reply;
		}
		String[] retailer = backEnd.retailers.get(request.optString("r_msisdn"));
		return reply.put("success", true).put("message", PHOTO).put("name", resident[1]).put("aadhar_num", uid)
				.put("fatherName", resident[2]).put("dob", resident[3]).put("gender", resident[4])
				.put("pht", PHOTO)
				.put("address", new JSONObject().put("co", resident[5]).put("addline_1", resident[6])
						.put("addline_2", resident[7]).put("addline_3", resident[8]).put("vtc", resident[9])
						.put("state", resident[10]).put("pin", resident[11]))
				.put("outstation", retailer != null && !retailer[7].equals(resident[10]))
				.put("transaction", transaction(service, uid));
	}

	/** A new transaction for the service and Aadhaar number: its code, date and time. */
	JSONObject transaction(String service, String uid) throws Exception {
		Date now = new Date();
		String resCode = "UKC" + String.format("%06d", transactions.size() + 1);
		transactions.put(resCode, new String[] { service, uid });
		return new JSONObject().put("resCode", resCode).put("resDate", new SimpleDateFormat("dd-MM-yyyy").format(now))
				.put("resTime", new SimpleDateFormat("HH:mm:ss").format(now));
	}

	boolean isAgent(String retailer, String uid) {
		for (String agent : backEnd.agentsOf(retailer)) {
			if (agent.endsWith("-" + uid)) {
				return true;
			}
		}
		return false;
	}

	/** Adds an agent whose eKYC for ADDAGENT went through in this run. */
	JSONObject addAgent(JSONObject request) throws Exception {
		String uid = request.getString("agent_aadhar");
		if (!authenticated("AAUTH", uid)) {
			return BackEnd.reply(false, "The agent's eKYC is needed first");
		}
		if (isAgent(request.getString("r_msisdn"), uid)) {
			return BackEnd.reply(false, "This agent is already registered");
		}
		backEnd.agentsOf(request.getString("r_msisdn")).add(request.getString("agent_name") + "-" + uid);
		return BackEnd.reply(true, "Agent " + request.getString("agent_name") + " added");
	}

	JSONObject deleteAgent(JSONObject request) throws Exception {
		String uid = request.getString("agent_aadhar");
		for (String agent : backEnd.agentsOf(request.getString("r_msisdn"))) {
			if (agent.endsWith("-" + uid)) {
				backEnd.agentsOf(request.getString("r_msisdn")).remove(agent);
				return BackEnd.reply(true, "Agent deleted");
			}
		}
		return BackEnd.reply(false, "Agent not found");
	}

	boolean authenticated(String service, String uid) {
		for (String[] transaction : transactions.values()) {
			if (transaction[0].equals(service) && transaction[1].equals(uid)) {
				return true;
			}
		}
		return false;
	}

	JSONObject agentList(JSONObject request) throws Exception {
		String[] retailer = backEnd.retailers.get(request.getString("ret_msisdn"));
		if (retailer == null) {
			return BackEnd.reply(false, "Unknown retailer");
		}
		return backEnd.retailerDetails(BackEnd.reply(true, ""), retailer);
	}

	JSONObject stateCity(JSONObject request) throws Exception {
		Map<String, JSONArray> cities = new HashMap<String, JSONArray>();
		for (String[] row : BackEnd.read("pincodes.txt")) {
			if (row[0].equals(request.getString("pincode"))) {
				if (!cities.containsKey(row[1])) {
					cities.put(row[1], new JSONArray());
				}
				cities.get(row[1]).put(row[2]);
			}
		}
		JSONArray states = new JSONArray();
		for (Map.Entry<String, JSONArray> state : cities.entrySet()) {
			states.put(new JSONObject().put("state", state.getKey()).put("city_list", state.getValue()));
		}
		return new JSONObject().put("status", states.length() > 0).put("state_city_list", states)
				.put("message", states.length() > 0 ? "" : "Pin code " + request.getString("pincode") + " not found");
	}
}
