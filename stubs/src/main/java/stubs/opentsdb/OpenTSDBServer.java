package stubs.opentsdb;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.*;
import java.util.function.BiFunction;

/**
 * Stand-in for an OpenTSDB server: /api/put, /api/query and /api/suggest, points kept in memory.
 */
public class OpenTSDBServer {

	private static final List<JSONObject> points = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		Map<String, BiFunction<URI, String, Object>> routes = Map.of("/api/put", OpenTSDBServer::put, "/api/query",
				OpenTSDBServer::query, "/api/suggest", OpenTSDBServer::suggest);
		routes.forEach((path, handler) -> server.createContext(path, exchange -> {
			int code = 200;
			Object answer;
			try {
				answer = handler.apply(exchange.getRequestURI(), new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			} catch (RuntimeException e) {
				code = 400;
				answer = Map.of("error", Map.of("code", code, "message", String.valueOf(e.getMessage())));
			}
			byte[] bytes = JSON.toJSONBytes(answer, SerializerFeature.WriteNonStringKeyAsString);
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		}));
		server.start();
	}

	private static Object put(URI uri, String body) {
		List<JSONObject> received = JSON.parseArray(body, JSONObject.class);
		points.addAll(received);
		// Answers with the success count whatever the query string; OpenTSDB also reports failed
		// under summary and, without summary or details, replies 204 with no body.
		return Map.of("success", received.size());
	}

	private static Object query(URI uri, String body) {
		JSONObject request = JSON.parseObject(body);
		List<Object> result = new ArrayList<>();
		for (JSONObject sub : request.getJSONArray("queries").toJavaList(JSONObject.class)) {
			String metric = sub.getString("metric"), aggregator = sub.getString("aggregator");
			if (points.stream().noneMatch(point -> metric.equals(point.getString("metric")))) {
				throw new IllegalArgumentException("No such name for 'metrics': '" + metric + "'");
			}
			Map<Map<String, String>, Map<Long, DoubleSummaryStatistics>> groups = new LinkedHashMap<>();
			for (JSONObject point : points) {
				long timestamp = point.getLongValue("timestamp");
				boolean pass = metric.equals(point.getString("metric")) && timestamp >= request.getLongValue("start")
						&& timestamp <= request.getLongValue("end");
				Map<String, String> group = new TreeMap<>();
				for (JSONObject filter : sub.getJSONArray("filters").toJavaList(JSONObject.class)) {
					String tagk = filter.getString("tagk"), value = point.getJSONObject("tags").getString(tagk);
					String pattern = filter.getString("filter");
					pass &= value != null && (filter.getString("type").equals("literal_or")
							? Arrays.asList(pattern.split("\\|")).contains(value)
							: value.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q")));
					if (filter.getBooleanValue("groupBy")) {
						group.put(tagk, value);
					}
				}
				if (pass) {
					groups.computeIfAbsent(group, g -> new TreeMap<>()).computeIfAbsent(timestamp, t -> new DoubleSummaryStatistics())
							.accept(point.getDoubleValue("value"));
				}
			}
			groups.forEach((tags, series) -> {
				Map<Long, Double> dps = new TreeMap<>();
				series.forEach((timestamp, stats) -> dps.put(timestamp, switch (aggregator) {
				case "sum" -> stats.getSum();
				case "avg" -> stats.getAverage();
				case "min" -> stats.getMin();
				case "max" -> stats.getMax();
				default -> throw new IllegalArgumentException("No such aggregator: " + aggregator);
				}));
				// Series carry only groupBy tags, no aggregateTags, and merge only on equal
				// timestamps; OpenTSDB also keeps tags shared by the group, lists aggregated ones
				// and interpolates.
				result.add(Map.of("metric", metric, "tags", tags, "dps", dps));
			});
		}
		return result;
	}

	private static Object suggest(URI uri, String body) {
		String[] params = uri.getRawQuery().split("[=&]", 4);
		String type = params[1], prefix = URLDecoder.decode(params[3], UTF_8);
		if (!List.of("metrics", "tagk", "tagv").contains(type)) {
			throw new IllegalArgumentException("Invalid 'type' parameter: " + type);
		}
		Set<String> names = new TreeSet<>();
		for (JSONObject point : points) {
			JSONObject tags = point.getJSONObject("tags");
			for (Object name : type.equals("metrics") ? List.of(point.get("metric")) : type.equals("tagk") ? tags.keySet() : tags.values()) {
				names.add(String.valueOf(name));
			}
		}
		// Returns every match, whereas OpenTSDB caps suggestions at 25 unless max is given.
		names.removeIf(name -> !name.startsWith(prefix));
		return names;
	}
}
