package stubs.opentsdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an OpenTSDB server: the parts of its HTTP API that the metrics code calls
 * (/api/put, /api/query, /api/suggest), with the points kept in memory.
 */
public class OpenTSDBServer {

	private static final List<JSONObject> points = new CopyOnWriteArrayList<>();

	private interface Handler {
		Object handle(Map<String, String> params, String body);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		route(server, "/api/put", OpenTSDBServer::put);
		route(server, "/api/query", OpenTSDBServer::query);
		route(server, "/api/suggest", OpenTSDBServer::suggest);
		server.start();
		return server;
	}

	private static void route(HttpServer server, String path, Handler handler) {
		server.createContext(path, exchange -> {
			int code = 200;
			Object answer;
			try {
				answer = handler.handle(params(exchange), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				code = 400;
				answer = Map.of("error", Map.of("code", code, "message", String.valueOf(e.getMessage())));
			}
			byte[] bytes = JSON.toJSONString(answer, SerializerFeature.WriteNonStringKeyAsString).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static Object put(Map<String, String> params, String body) {
		List<JSONObject> received = JSON.parseArray(body, JSONObject.class);
		int success = 0;
		for (JSONObject point : received) {
			if (point.get("metric") != null && point.get("timestamp") != null && point.get("value") != null
					&& point.get("tags") != null) {
				points.add(point);
				success++;
			}
		}
		return Map.of("success", success, "failed", received.size() - success);
	}

	private static Object query(Map<String, String> params, String body) {
		JSONObject request = JSON.parseObject(body);
		long start = request.getLongValue("start"), end = request.getLongValue("end");
		JSONArray result = new JSONArray();
		for (JSONObject sub : request.getJSONArray("queries").toJavaList(JSONObject.class)) {
			String metric = sub.getString("metric");
			if (points.stream().noneMatch(p -> metric.equals(p.getString("metric")))) {
				throw new IllegalArgumentException("No such name for 'metrics': '" + metric + "'");
			}
			JSONArray filters = sub.getJSONArray("filters");
			Map<Map<String, String>, Map<Long, List<Double>>> groups = new LinkedHashMap<>();
			for (JSONObject point : points) {
				long timestamp = point.getLongValue("timestamp");
				if (!metric.equals(point.getString("metric")) || timestamp < start || timestamp > end) {
					continue;
				}
				Map<String, String> group = new TreeMap<>();
				boolean pass = true;
				for (JSONObject filter : filters == null ? List.<JSONObject>of() : filters.toJavaList(JSONObject.class)) {
					String value = point.getJSONObject("tags").getString(filter.getString("tagk"));
					pass &= value != null && matches(filter.getString("type"), filter.getString("filter"), value);
					if (filter.getBooleanValue("groupBy")) {
						group.put(filter.getString("tagk"), value);
					}
				}
				if (pass) {
					groups.computeIfAbsent(group, g -> new TreeMap<>())
							.computeIfAbsent(timestamp, t -> new ArrayList<>()).add(point.getDoubleValue("value"));
				}
			}
			for (Map.Entry<Map<String, String>, Map<Long, List<Double>>> group : groups.entrySet()) {
				Map<Long, Double> dps = new TreeMap<>();
				group.getValue().forEach((timestamp, values) -> dps.put(timestamp, aggregate(sub.getString("aggregator"), values)));
				result.add(Map.of("metric", metric, "tags", group.getKey(), "dps", dps));
			}
		}
		return result;
	}

	private static boolean matches(String type, String filter, String value) {
		return type.equals("literal_or") ? Arrays.asList(filter.split("\\|")).contains(value)
				: value.matches(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
	}

	private static double aggregate(String aggregator, List<Double> values) {
		DoubleSummaryStatistics stats = values.stream().mapToDouble(Double::doubleValue).summaryStatistics();
		return switch (aggregator) {
		case "sum" -> stats.getSum();
		case "avg" -> stats.getAverage();
		case "min" -> stats.getMin();
		case "max" -> stats.getMax();
		default -> throw new IllegalArgumentException("No such aggregator: " + aggregator);
		};
	}

	private static Object suggest(Map<String, String> params, String body) {
		String type = params.get("type"), prefix = params.getOrDefault("q", "");
		if (!List.of("metrics", "tagk", "tagv").contains(type)) {
			throw new IllegalArgumentException("Invalid 'type' parameter: " + type);
		}
		Set<String> names = new TreeSet<>();
		for (JSONObject point : points) {
			JSONObject tags = point.getJSONObject("tags");
			for (Object name : type.equals("metrics") ? List.of(point.get("metric")) : type.equals("tagk") ? tags.keySet() : tags.values()) {
				if (String.valueOf(name).startsWith(prefix)) {
					names.add(String.valueOf(name));
				}
			}
		}
		return names;
	}
}
