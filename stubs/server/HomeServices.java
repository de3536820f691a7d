package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the back-end replacement (see BackEnd): the paths of the home screen and the small
 * screens it opens, SR types and SRs, notifications, e-CAF status, document checks, unreserve,
 * help tickets and the retailer's location.
 */
class HomeServices {

	private final BackEnd backEnd;

	HomeServices(BackEnd backEnd) {
		this.backEnd = backEnd;
		backEnd.route("srtypedetails", this::srTypes);
		backEnd.route("createsr", this::createSr);
		backEnd.route("getsrstatus", this::srStatus);
		backEnd.route("getnotification", this::notifications);
		backEnd.route("ecafstatus", this::ecafStatus);
		backEnd.route("poiservice", this::documentCheck);
		backEnd.route("prepaid/unreserve", this::unreserve);
		backEnd.route("helpsupport", this::helpSupport);
		backEnd.route("gpsservice", this::location);
	}

	JSONObject srTypes(JSONObject request) throws Exception {
		JSONArray srs = new JSONArray();
		for (String[] row : BackEnd.read("sr_types.txt")) {
			srs.put(new JSONObject().put("type", row[0]).put("subtype", row[1]).put("subsubtype", row[2]));
		}
		return BackEnd.reply(true, "").put("srs", srs.toString());
	}

	JSONObject createSr(JSONObject request) throws Exception {
		String customer = request.getString("c_msisdn");
		if (!customer.matches("\\d{10}")) {
			return BackEnd.reply(false, "Invalid customer number");
		}
		String number = "SR" + (5001 + backEnd.srs.size());
		String expected = new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis()
				+ 3 * 24 * 3600 * 1000L));
		backEnd.srs.add(new String[] { number, "91" + customer,
				request.getString("sr_type") + "/" + request.getString("sr_stype") + "/"
						+ request.getString("sr_sstype"), "Open", expected });
		return BackEnd.reply(true, "SR " + number + " created");
	}

	JSONObject srStatus(JSONObject request) throws Exception {
		JSONArray found = new JSONArray();
		for (String[] sr : backEnd.srs) {
			if (sr[1].equals(request.getString("c_msisdn"))) {
				found.put(new JSONObject().put("srno", sr[0]).put("srtype", sr[2]).put("srstatus", sr[3])
						.put("closedDate", sr[4]));
			}
		}
		return BackEnd.reply(found.length() > 0, found.length() > 0 ? "" : "No SR found for this number")
				.put("srs", found);
	}

	JSONObject notifications(JSONObject request) throws Exception {
		String[] retailer = backEnd.retailers.get(request.getString("r_msisdn"));
		if (retailer == null) {
			return BackEnd.reply(false, "Unknown retailer");
		}
		JSONArray panIndia = new JSONArray(), circle = new JSONArray(), own = new JSONArray();
		// After a first fetch the app sends its last fetch time and gets only what is newer.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		String lastFetch = request.optString("last_modified_date");
		Date since = lastFetch.isEmpty() ? null : format.parse(lastFetch);
		for (String[] row : BackEnd.read("notifications.txt")) {
			if (since != null && !format.parse(row[3]).after(since)) {
				continue;
			}
			JSONObject notification = new JSONObject().put("heading", row[1]).put("text", row[2])
					.put("active_dt", row[3]).put("expiry_dt", row[4]);
			if (row[0].equals("panindia")) {
				panIndia.put(notification);
			} else if (row[0].equals("circle:" + retailer[7])) {
				circle.put(notification);
			} else if (row[0].equals("retailer:" + retailer[0])) {
				own.put(notification);
			}
		}
		return BackEnd.reply(true, "").put("panindia_notifications", panIndia)
				.put("circle_notifications", circle).put("retailer_notifications", own);
	}

	JSONObject ecafStatus(JSONObject request) throws Exception {
		String msisdn = request.optString("sub_msisdn"), cafNo = request.optString("sub_ecafno");
		String[] found = null;
		for (String[] ecaf : backEnd.ecafs.values()) {
			if ((!cafNo.isEmpty() && ecaf[0].equalsIgnoreCase(cafNo)) || (!msisdn.isEmpty() && ecaf[1].equals(msisdn))) {
				found = ecaf;
			}
		}
		return BackEnd.reply(found != null, "").put("ecafstatus", found == null ? "No e-CAF found" : found[0] + ": " + found[2]);
	}

	/** How many e-CAFs a proof of identity or address document stands on. */
	JSONObject documentCheck(JSONObject request) throws Exception {
		int uses = 0;
		for (String[] ecaf : backEnd.ecafs.values()) {
			if (ecaf[3].equals(request.optString("type")) && ecaf[4].equalsIgnoreCase(request.getString("number"))) {
				uses++;
			}
		}
		return BackEnd.reply(true, request.getString("proof") + " " + request.getString("number") + " is used by "
				+ uses + " connection" + (uses == 1 ? "" : "s"));
	}

	JSONObject unreserve(JSONObject request) throws Exception {
		String msisdn = request.getString("msisdn");
		String sim = backEnd.reserved.get(msisdn);
		if (sim == null || !sim.endsWith(request.optString("sim"))) {
			return BackEnd.reply(false, "Number " + msisdn + " is not reserved for this SIM");
		}
		backEnd.reserved.remove(msisdn);
		backEnd.connections.release(msisdn);
		return BackEnd.reply(true, "Number " + msisdn + " unreserved");
	}

	JSONObject helpSupport(JSONObject request) throws Exception {
		String issue = request.optString("issue_details");
		if (issue.trim().isEmpty()) {
			return BackEnd.reply(false, "Please describe the issue");
		}
		backEnd.tickets.add(new String[] { request.optString("retailer_number"), issue });
		return BackEnd.reply(true, "Ticket T" + (100 + backEnd.tickets.size()) + " raised, we will call you back");
	}

	JSONObject location(JSONObject request) throws Exception {
		backEnd.locations.put(request.getString("r_msisdn"),
				new double[] { request.getDouble("latitude"), request.getDouble("longitude") });
		return BackEnd.reply(true, "Location updated");
	}
}
