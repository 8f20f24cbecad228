/*
 * Stand-in for the listings service behind zap_login_URL and zap_API_base_URL: a small HTTP server
 * on localhost (JDK com.sun.net.httpserver) answering POST /login, /api/user/favorites and
 * /api/program/overviewDetails, every answer computed from the accounts, favourites and schedule
 * in listings.txt. Airings there are days from today plus a local time, so the sample stays current.
 * By hand: java -cp <classes>:stubs listings.ListingsServer [port] [data file]
 */
package listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ListingsServer {
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'").withZone(ZoneOffset.UTC);
	// email -> {email, password, postal code, country, headendId:device, favourite ids}
	private static final Map<String, String[]> accounts = new HashMap<>();
	private static final Map<String, String> titles = new HashMap<>();
	// {series id, episode title, synopsis, new|repeat, airings}
	private static final List<String[]> episodes = new ArrayList<>();
	private static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
				args.length > 1 ? new FileInputStream(args[1]) : null);
		System.out.println("Listings stand-in on http://localhost:" + server.getAddress().getPort());
	}

	public static void start(int port) throws IOException {
		start(port, null);
	}

	private static synchronized void start(int port, InputStream data) throws IOException {
		if (data == null) data = ListingsServer.class.getResourceAsStream("/listings/listings.txt");
		load(data);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ListingsServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
		tokens.clear();
	}

	private static void load(InputStream data) throws IOException {
		accounts.clear();
		titles.clear();
		episodes.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(data, UTF_8));
		for (String line; (line = reader.readLine()) != null; ) {
			if (line.length() < 2 || line.startsWith("#")) continue;
			String[] f = line.substring(2).split("\\|", -1);
			if (line.startsWith("A ")) accounts.put(f[0], f);
			if (line.startsWith("S ")) titles.put(f[0], f[1]);
			if (line.startsWith("E ")) episodes.add(f);
		}
		reader.close();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
		String path = exchange.getRequestURI().getPath();
		String[] account = tokens.get(String.valueOf(form.get("token")));
		String seriesId = form.get("programSeriesID");
		int code = 200;
		String body;
		if (path.equals("/login")) {
			account = accounts.get(form.get("emailid"));
			if (account != null && account[1].equals(form.get("password"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, account);
				body = login(token, account);
			} else {
				body = "<html><body><p class=\"error\">Invalid Username or Password</p></body></html>";
			}
		} else if (account == null) {
			code = 401;
			body = "{\"error\": \"Unknown or expired token\"}";
		} else if (path.equals("/api/user/favorites")) {
			StringBuilder shows = new StringBuilder();
			for (String id : account[5].trim().split(" +")) {
				if (!id.isEmpty()) shows.append(shows.length() > 0 ? ", " : "").append(q(id));
			}
			body = "{\"shows\": [" + shows + "]}";
		} else if (path.equals("/api/program/overviewDetails") && titles.containsKey(seriesId)) {
			body = overview(seriesId);
		} else {
			code = 404;
			body = "{\"error\": \"Not found\"}";
		}
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The login answer: a new token, the account's lineup, and this machine's time zone rules. */
	private static String login(String token, String[] account) {
		ZoneRules rules = ZoneId.systemDefault().getRules();
		Instant yearStart = LocalDate.now().withDayOfYear(1).atStartOfDay(ZoneId.systemDefault()).toInstant();
		int std = rules.getStandardOffset(yearStart).getTotalSeconds() / 60;
		int dst = std;
		String dstStart = "", dstEnd = "";
		for (ZoneOffsetTransition t = rules.nextTransition(yearStart);
				t != null && t.getInstant().isBefore(yearStart.plusSeconds(366L * 86400)); t = rules.nextTransition(t.getInstant())) {
			if (t.isGap()) {
				dstStart = UTC.format(t.getInstant());
				dst = t.getOffsetAfter().getTotalSeconds() / 60;
			} else {
				dstEnd = UTC.format(t.getInstant());
			}
		}
		return "{\"token\":" + q(token) + ", \"DSTUTCOffset\": " + q("" + dst) + ", \"StdUTCOffset\": " + q("" + std)
				+ ", \"DSTStart\": " + q(dstStart) + ", \"DSTEnd\": " + q(dstEnd) + ", \"properties\": {\"2002\": "
				+ q(account[2]) + ", \"2003\": " + q(account[3]) + ", \"2004\": " + q(account[4]) + "}}";
	}

	/** A series' episodes with their airings still to come, as UTC times with their channels. */
	private static String overview(String seriesId) {
		Instant now = Instant.now();
		StringBuilder tab = new StringBuilder();
		for (String[] e : episodes) {
			if (!e[0].equals(seriesId)) continue;
			StringBuilder timings = new StringBuilder();
			for (String airing : e[4].split(";")) {
				// "days time lcn callSign,lcn callSign"
				String[] a = airing.trim().split(" ", 3);
				Instant time = LocalDate.now().plusDays(Long.parseLong(a[0])).atTime(LocalTime.parse(a[1]))
						.atZone(ZoneId.systemDefault()).toInstant();
				if (!time.isAfter(now)) continue;
				StringBuilder channels = new StringBuilder();
				for (String channel : a[2].split(",")) {
					String[] c = channel.trim().split(" ", 2);
					channels.append(channels.length() > 0 ? ", " : "").append("{\"lcn\": ").append(q(c[0]))
							.append(", \"callSign\": ").append(q(c[1])).append("}");
				}
				timings.append(timings.length() > 0 ? ", " : "").append("{\"time\": ").append(q(UTC.format(time)))
						.append(", \"channels\": [").append(channels).append("]}");
			}
			if (timings.length() == 0) continue;
			tab.append(tab.length() > 0 ? ", " : "").append("{\"episodeTitle\": ").append(q(e[1]))
					.append(", \"synopsis\": ").append(q(e[2])).append(", \"isNew\": ").append(e[3].equals("new"))
					.append(", \"timings\": [").append(timings).append("]}");
		}
		return "{\"seriesTitle\": " + q(titles.get(seriesId)) + ", \"upcomingEpisodeTab\": [" + tab + "]}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
