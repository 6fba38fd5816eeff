/*
 * Stand-in for the TMS API server, which can't be had here: a small HTTP server on 127.0.0.1 written from the SDK's
 * request classes and APIManager. It takes {"id": app user id, "d": params} on POST /<api>.m and answers
 * {"code", "msg", fields}. It keeps devices (app user id per app key and uuid), customers, consent flags, messages
 * (added with addMessage, as the server's operators would) and every receipt it is sent; it answers from what it
 * keeps. Its licence answer always refuses ("E"): nothing here grants a licence.
 */
package tmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TmsStubServer {
	/** A certified device and what the server keeps for it. */
	public static class Device {
		public final String appUserId, appKey, uuid, encKey;
		public String pushToken, custId = "", notiFlag = "Y", mktFlag = "N";
		public final List<JSONObject> messages = new ArrayList<>();

		Device(String appUserId, String appKey, String uuid) {
			this.appUserId = appUserId;
			this.appKey = appKey;
			this.uuid = uuid;
			this.encKey = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** One request as it arrived: the API name, the sender's app user id and its params. */
	public static class Received {
		public final String api, appUserId;
		public final JSONObject params;

		Received(String api, String appUserId, JSONObject params) {
			this.api = api;
			this.appUserId = appUserId;
			this.params = params;
		}
	}

	private final HttpServer server;
	private final Map<String, Device> devices = new LinkedHashMap<>();
	public final List<Received> received = new ArrayList<>();
	/** Operator settings sent with every device certification. */
	public String collectApiLogFlag = "N", collectPrivateLogFlag = "N", privateFlag = "N", privateProtocol = "T";
	/** The private server's signing keystore and its password, answered by getSignKey.m. */
	public String signKey = "", signPw = "";
	private int nextUserId = 1, nextUserMsgId = 1;

	public TmsStubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public TmsStubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Device device(String appUserId) {
		return devices.get(appUserId);
	}

	public synchronized List<Device> devices() {
		return new ArrayList<>(devices.values());
	}

	public synchronized List<Received> received(String api) {
		List<Received> list = new ArrayList<>();
		for (Received r : received) if (r.api.equals(api)) list.add(r);
		return list;
	}

	/** Puts a message in a device's inbox, as an operator sends one; it gets the next user message id. */
	public synchronized JSONObject addMessage(String appUserId, JSONObject message) throws JSONException {
		message.put("userMsgId", String.valueOf(nextUserMsgId++));
		devices.get(appUserId).messages.add(message);
		return message;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		try {
			String api = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
			JSONObject body = new JSONObject(read(exchange.getRequestBody()));
			answer = answer(api, body.optString("id"), body.optJSONObject("d")).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			answer = ("{\"code\":\"102\",\"msg\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	private synchronized JSONObject answer(String api, String appUserId, JSONObject d) throws JSONException {
		JSONObject params = d == null ? new JSONObject() : d;
		received.add(new Received(api, appUserId, params));
		if ("deviceCert.m".equals(api)) return deviceCert(params);
		if ("sessionErrorTest.m".equals(api)) return result("901", "session expired");
		Device device = devices.get(appUserId);
		if (device == null) return result("105", "unknown app user id");
		switch (api) {
			case "login.m":
				device.custId = params.getString("custId");
				return flags(device);
			case "logout.m":
				device.custId = "";
				return flags(device);
			case "setConfig.m":
				device.notiFlag = params.optString("notiFlag", device.notiFlag);
				device.mktFlag = params.optString("mktFlag", device.mktFlag);
				return flags(device);
			case "newMsg.m":
				return newMsg(device, params);
			case "getSignKey.m":
				return result("000", "ok").put("signKey", signKey).put("signPw", signPw);
			case "readMsg.m":
			case "setArrive.m":
			case "clickMsg.m":
			case "collectLog.m":
				return result("000", "ok");
			default:
				return result("109", "invalid api " + api);
		}
	}

	private static JSONObject result(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static JSONObject flags(Device device) throws JSONException {
		return result("000", "ok").put("notiFlag", device.notiFlag).put("mktFlag", device.mktFlag);
	}

	private JSONObject deviceCert(JSONObject params) throws JSONException {
		String appKey = params.optString("appKey"), uuid = params.optString("uuid");
		if (appKey.isEmpty() || uuid.isEmpty()) return result("100", "appKey and uuid are required");
		Device device = null;
		for (Device known : devices.values()) {
			if (known.appKey.equals(appKey) && known.uuid.equals(uuid)) device = known;
		}
		if (device == null) {
			device = new Device("U" + nextUserId++, appKey, uuid);
			devices.put(device.appUserId, device);
		}
		device.pushToken = params.optString("pushToken");
		device.custId = params.optString("custId");
		return flags(device).put("appUserId", device.appUserId).put("encKey", device.encKey).put("license", "E")
				.put("collectApiLogFlag", collectApiLogFlag).put("collectPrivateLogFlag", collectPrivateLogFlag)
				.put("privateFlag", privateFlag).put("privateProtocol", privateProtocol);
	}

	/** Type "P" lists from the start, type "N" only what is newer than reqUserMsgId; a group code other than "-1" filters. */
	private JSONObject newMsg(Device device, JSONObject params) throws JSONException {
		long after = "N".equals(params.optString("type")) ? Long.parseLong(params.optString("reqUserMsgId", "0")) : -1;
		String group = params.optString("msgGrpCd", "-1");
		JSONObject pageInfo = params.optJSONObject("pageInfo");
		int page = pageInfo == null ? 1 : Integer.parseInt(pageInfo.optString("page", "1"));
		int row = pageInfo == null ? 20 : Integer.parseInt(pageInfo.optString("row", "20"));
		List<JSONObject> matching = new ArrayList<>();
		long max = Math.max(after, 0);
		for (JSONObject message : device.messages) {
			long id = Long.parseLong(message.getString("userMsgId"));
			max = Math.max(max, id);
			if (id > after && ("-1".equals(group) || group.equals(message.optString("msgGrpCd")))) matching.add(message);
		}
		JSONArray msgs = new JSONArray();
		for (int i = (page - 1) * row; i < Math.min(matching.size(), page * row); i++) msgs.put(matching.get(i));
		return result("000", "ok").put("maxUserMsgId", String.valueOf(max)).put("msgs", msgs);
	}
}
