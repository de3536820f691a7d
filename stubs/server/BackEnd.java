package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the eKYC back end that the app posts to: a small HTTP server on the JDK's
 * com.sun.net.httpserver, one handler per ekyc/rest path, its state in memory and its seed data
 * in the plain files beside this one (stubs/server). Each reply is built from the fields the app
 * sent and echoes its service_id. An OTP is written to the console and to target/backend.log,
 * standing in for the SMS.
 */
public class BackEnd {

	/** The port of urlhttp in the app's profile.properties, the one setting that points the app here. */
	public static final int PORT = URI.create(profile().getProperty("urlhttp")).getPort();
	static final String DATA = "stubs/server/";

	private static BackEnd running;

	final Map<String, String[]> retailers = new HashMap<String, String[]>();
	final Map<String, String> otps = new HashMap<String, String>();
	/** e-CAFs by CAF number: CAF number, customer number, status, document type, document number, SIM. */
	final Map<String, String[]> ecafs = new LinkedHashMap<String, String[]>();
	/** Reserved numbers (with 91) and the SIM each is reserved for. */
	final Map<String, String> reserved = new HashMap<String, String>();
	/** SRs: number, customer number, type, status, date. */
	final List<String[]> srs = new ArrayList<String[]>();
	final List<String[]> tickets = new ArrayList<String[]>();
	final Map<String, double[]> locations = new HashMap<String, double[]>();
	/** Agents of each retailer (number with 91), as "name-Aadhaar number". */
	final Map<String, List<String>> agents = new HashMap<String, List<String>>();
	final Map<String, String[]> residents = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();
	final HttpServer server;
	KycServices kyc;
	ConnectionServices connections;

	interface Service {
		JSONObject answer(JSONObject request) throws Exception;
	}

	private BackEnd(int port) throws Exception {
		for (String[] retailer : read("retailers.txt")) {
			retailers.put(retailer[0], retailer);
		}
		for (String[] agent : read("agents.txt")) {
			agentsOf(agent[0]).add(agent[1] + "-" + agent[2]);
		}
		for (String[] resident : read("residents.txt")) {
			residents.put(resident[0], resident);
		}
		for (String[] ecaf : read("ecafs.txt")) {
			ecafs.put(ecaf[0], ecaf);
		}
		for (String[] number : read("reserved.txt")) {
			reserved.put(number[0], number[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("generateotp", this::generateOtp);
		route("validateotp", this::validateOtp);
		new HomeServices(this);
		new KycServices(this);
		new ConnectionServices(this);
		new CustomerServices(this);
		server.createContext("/banner.htm", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, "text/html", "<html><head><title>oneact</title></head>"
						+ "<body>Activate SIMs with eKYC</body></html>");
			}
		});
		server.start();
	}

	/** Starts the server on PORT once for this process; later calls return the running one. */
	public static synchronized BackEnd start() throws Exception {
		if (running == null) {
			try {
				running = new BackEnd(PORT);
			} catch (BindException e) {
				// Already serving in this process, from another class loader.
				return null;
			}
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Back end listening on http://localhost:" + PORT + "/");
	}

	/** The last OTP sent to the number (with 91), as the SMS would show it. */
	public static String lastOtp(String msisdn) {
		return running.otps.get(msisdn);
	}

	void route(String path, final Service service) {
		server.createContext("/ekyc/rest/" + path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()),
							StandardCharsets.UTF_8));
					JSONObject reply;
					synchronized (BackEnd.this) {
						reply = service.answer(request);
					}
					reply.put("service_id", request.optString("service_id"));
					send(exchange, 200, "application/json", reply.toString());
				} catch (Exception e) {
					log("error: " + e);
					send(exchange, 500, "text/plain", String.valueOf(e));
				}
			}
		});
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static JSONObject reply(boolean success, String message) throws Exception {
		return new JSONObject().put("success", success).put("message", message).put("popup", false);
	}

	/** A fresh six-digit OTP for the number, sent by "SMS". */
	String sendOtp(String msisdn) {
		String otp = String.format("%06d", random.nextInt(1000000));
		otps.put(msisdn, otp);
		log("SMS to " + msisdn + ": your OTP is " + otp);
		return otp;
	}

	/** True, once, when the OTP is the last one sent to the number. */
	boolean checkOtp(String msisdn, String otp) {
		if (otp != null && otp.equals(otps.get(msisdn))) {
			otps.remove(msisdn);
			return true;
		}
		return false;
	}

	JSONObject generateOtp(JSONObject request) throws Exception {
		String msisdn = request.getString("ret_msisdn");
		if (!retailers.containsKey(msisdn)) {
			return reply(false, "This number is not registered as a retailer");
		}
		sendOtp(msisdn);
		return reply(true, "OTP sent to " + msisdn);
	}

	JSONObject validateOtp(JSONObject request) throws Exception {
		String msisdn = request.getString("ret_msisdn");
		String[] retailer = retailers.get(msisdn);
		JSONObject reply = reply(false, "Invalid OTP").put("re_verification", false);
		if (retailer == null || !checkOtp(msisdn, request.optString("ret_otp"))) {
			return reply;
		}
		return retailerDetails(reply, retailer).put("success", true).put("message", "Login successful");
	}

	/** Stores a new e-CAF: its number, then the given fields (number, status, document, ...). */
	String addEcaf(String... fields) {
		String caf = "CAF" + (100001 + ecafs.size());
		String[] ecaf = new String[fields.length + 1];
		ecaf[0] = caf;
		System.arraycopy(fields, 0, ecaf, 1, fields.length);
		ecafs.put(caf, ecaf);
		return caf;
	}

	/** The latest e-CAF of the number (with 91), or null. */
	String[] ecafOf(String msisdn) {
		String[] found = null;
		for (String[] ecaf : ecafs.values()) {
			found = ecaf[1].equals(msisdn) ? ecaf : found;
		}
		return found;
	}

	List<String> agentsOf(String retailer) {
		if (!agents.containsKey(retailer)) {
			agents.put(retailer, new ArrayList<String>());
		}
		return agents.get(retailer);
	}

	/** The retailer's details, agents, roles and devices, as login and the agent list answer them. */
	JSONObject retailerDetails(JSONObject reply, String[] retailer) throws Exception {
		JSONObject address = new JSONObject().put("addline_1", retailer[3]).put("addline_2", retailer[4])
				.put("addline_3", retailer[5]).put("vtc", retailer[6]).put("state", retailer[7])
				.put("pin", retailer[8]);
		JSONArray roles = new JSONArray();
		for (String role : retailer[9].split(",")) {
			roles.put(role);
		}
		JSONArray devices = new JSONArray();
		for (String[] device : read("devices.txt")) {
			devices.put(reader(device));
		}
		JSONArray registered = new JSONArray();
		for (String reader : retailer[10].split(",")) {
			if (!reader.isEmpty()) {
				registered.put(reader(reader.split(":")));
			}
		}
		return reply.put("re_verification", retailer[9].contains("REVERIFICATION"))
				.put("pos_code", retailer[1]).put("pos_name", retailer[2]).put("pos_address", address)
				.put("agent_uidai", new JSONArray(agentsOf(retailer[0]))).put("ekyc_roles", roles)
				.put("deviceList", devices).put("regDeviceList", registered);
	}

	/** A reader as the device lists carry it: vendor id, product id and no licence key. */
	static JSONObject reader(String[] ids) throws Exception {
		return new JSONObject().put("vid", ids[0]).put("pid", ids[1]).put("key", new JSONArray());
	}

	static Properties profile() {
		Properties profile = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/profile.properties")) {
			profile.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return profile;
	}

	/** The lines of a seed file, split at '|', without blank and comment lines. */
	static List<String[]> read(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(DATA + file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	static void log(String line) {
		System.out.println("[back end] " + line);
		try {
			new File("target").mkdirs();
			FileWriter writer = new FileWriter("target/backend.log", true);
			writer.write(line + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
