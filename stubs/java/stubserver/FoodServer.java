/*
 * Stand-in for the app's web service (the api.php endpoint that http/HTTPClient posts to): a small
 * HTTP server on the JDK's com.sun.net.httpserver that answers the 31 methods of
 * http/HTTPWrapper from the sample data in the classpath resource stubserver/data.json (read its
 * "_readme" for the sample logins and ids), and serves the images under /img/.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FoodServer {

	/** region_id 1..20, in the order of the app's region list. */
	private static final String[] REGIONS = { "Abruzzo", "Basilicata", "Calabria", "Campania", "Emilia-Romagna",
			"Friuli-Venezia Giulia", "Lazio", "Liguria", "Lombardia", "Marche", "Molise", "Piemonte", "Puglia",
			"Sardegna", "Sicilia", "Toscana", "Trentino-Alto Adige", "Umbria", "Valle d'Aosta", "Veneto" };
	private static final String[] SEASONS = { "primavera", "estate", "inverno", "autunno" };
	/** getProducersAroundMe answers the producers within this distance, in metres. */
	private static final double AROUND_ME_METRES = 50000;

	private final HttpServer http;
	private final String base;
	private final JSONObject data;
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final byte[] placeholder;

	private FoodServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		String text = new String(resource("data.json"), "UTF-8").replace("{server}", base);
		try {
			data = new JSONObject(text);
		} catch (JSONException e) {
			throw new IOException("bad sample data: " + e.getMessage());
		}
		placeholder = resource("placeholder.png");
		http.createContext("/ws/api.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleApi(exchange);
			}
		});
		http.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleImage(exchange);
			}
		});
		http.start();
	}

	/** Starts a server with a fresh copy of the sample data on a free port of 127.0.0.1. */
	public static FoodServer start() throws IOException {
		return new FoodServer();
	}

	public String getEndpoint() {
		return base + "/ws/api.php";
	}

	public void stop() {
		http.stop(0);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleApi(HttpExchange exchange) throws IOException {
		String reply;
		try {
			RequestForm form = RequestForm.read(exchange.getRequestHeaders().getFirst("Content-Type"),
					readAll(exchange.getRequestBody()));
			synchronized (this) {
				reply = answer(form);
			}
		} catch (Exception e) {
			reply = error("Richiesta non valida: " + e.getMessage());
		}
		send(exchange, 200, "application/json; charset=UTF-8", ascii(reply).getBytes("UTF-8"));
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		byte[] image;
		synchronized (this) {
			image = photos.get(exchange.getRequestURI().getPath());
		}
		if (image != null)
			send(exchange, 200, "image/jpeg", image);
		else
			send(exchange, 200, "image/png", placeholder);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---------------------------------------------------------------- methods

	private String answer(RequestForm f) throws JSONException {
		String method = f.get("method");
		if (method == null)
			return error("Metodo mancante");
		if (method.equals("loginBlogger")) {
			for (JSONObject b : list("bloggers")) {
				if (b.getString("username").equals(f.get("login")) && b.getString("password").equals(f.get("password")))
					return new JSONObject().put("blogger_id", b.getLong("id_blogger")).toString();
			}
			return error("Username o password errati");
		} else if (method.equals("signup")) {
			return signup(f);
		} else if (method.equals("getAppuntiProductList")) {
			return notesOf(f, "prodotto");
		} else if (method.equals("getAppuntiProducerList")) {
			return notesOf(f, "produttore");
		} else if (method.equals("getAppuntiPathList")) {
			return notesOf(f, "itinerario");
		} else if (method.equals("setAppuntiProduct")) {
			return addNote(f, "prodotto");
		} else if (method.equals("setAppuntiProducer")) {
			return addNote(f, "produttore");
		} else if (method.equals("setAppuntiPath")) {
			return addNote(f, "itinerario");
		} else if (method.equals("getProducerByText")) {
			String search = f.get("search").toLowerCase();
			int limit = Integer.parseInt(f.get("limit"));
			JSONArray out = new JSONArray();
			for (JSONObject p : list("produttori")) {
				if (out.length() < limit && p.getString("ragione_sociale").toLowerCase().contains(search))
					out.put(producerForPathNote(p));
			}
			return out.toString();
		} else if (method.equals("getProducersInView")) {
			JSONArray out = new JSONArray();
			for (JSONObject p : producersInBox(f))
				out.put(producerForPathNote(p));
			return out.toString();
		} else if (method.equals("getItemsInView")) {
			return itemsInView(f);
		} else if (method.equals("getBloggersList")) {
			JSONArray out = new JSONArray();
			for (JSONObject b : list("bloggers"))
				out.put(blogger(b, false));
			return out.toString();
		} else if (method.equals("getBloggerDetails")) {
			JSONObject b = find("bloggers", "id_blogger", Long.parseLong(f.get("blogger_id")));
			return b == null ? error("Blogger non trovato") : blogger(b, true).toString();
		} else if (method.equals("getPathsList")) {
			JSONArray out = new JSONArray();
			for (JSONObject p : list("itinerari"))
				out.put(path(p, null));
			return out.toString();
		} else if (method.equals("getPathDetails")) {
			JSONObject p = find("itinerari", "id_itinerario", Long.parseLong(f.get("path_id")));
			if (p == null)
				return error("Itinerario non trovato");
			String user = f.get("user_id");
			return path(p, user == null ? "" : user).toString();
		} else if (method.equals("setVoteForMilestone")) {
			return vote(f);
		} else if (method.equals("saveFbUserInfo")) {
			return saveFbUser(f);
		} else if (method.equals("getCategoriesList")) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list("categorie"))
				out.put(new JSONObject().put("id_prodotto_categoria", c.getLong("id_prodotto_categoria"))
						.put("nome", c.getString("nome")).put("img_src", c.getString("img_src")));
			return out.toString();
		} else if (method.equals("getProductsList")) {
			return products(null, null);
		} else if (method.equals("getProductsListForCategory")) {
			return products("id_prodotto_categoria", f.get("category_id"));
		} else if (method.equals("getProductsListForRegion")) {
			return products("id_regione", f.get("region_id"));
		} else if (method.equals("getProductsListForSeasonWithCategory")) {
			String season = seasonKey(f.get("season"));
			if (season == null)
				return error("Stagione sconosciuta");
			JSONArray out = new JSONArray();
			long category = Long.parseLong(f.get("category_id"));
			for (JSONObject p : list("prodotti")) {
				if (p.getLong("id_prodotto_categoria") == category && p.getString(season).equals("1"))
					out.put(product(p));
			}
			return out.toString();
		} else if (method.equals("getSeasonality2")) {
			JSONObject out = new JSONObject();
			for (String season : SEASONS) {
				JSONArray items = new JSONArray();
				for (JSONObject p : list("prodotti")) {
					// Product-like elements: the app opens them by id_prodotto.
					if (p.getString(season).equals("1"))
						items.put(new JSONObject().put("id_prodotto", p.getLong("id_prodotto"))
								.put("nome", p.getString("nome")).put("img_src", p.getString("img_src")));
				}
				out.put(season, items);
			}
			return out.toString();
		} else if (method.equals("getProductsListForProducer")) {
			JSONObject producer = find("produttori", "id_produttore", Long.parseLong(f.get("producer_id")));
			JSONArray out = new JSONArray();
			if (producer != null) {
				for (JSONObject p : list("prodotti")) {
					if (contains(producer.getJSONArray("prodotti"), p.getLong("id_prodotto")))
						out.put(product(p));
				}
			}
			return out.toString();
		} else if (method.equals("getProducersListForProduct")) {
			long id = Long.parseLong(f.get("product_id"));
			JSONArray out = new JSONArray();
			for (JSONObject p : list("produttori")) {
				if (contains(p.getJSONArray("prodotti"), id))
					out.put(producer(p));
			}
			return out.toString();
		} else if (method.equals("getProducersList")) {
			JSONArray out = new JSONArray();
			for (JSONObject p : list("produttori"))
				out.put(producer(p));
			return out.toString();
		} else if (method.equals("getProducersAroundMe")) {
			return producersAroundMe(Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude")));
		} else if (method.equals("getProducersInRange")) {
			return producerInRange(Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude")));
		} else if (method.equals("searchForTerm")) {
			String term = f.get("term").toLowerCase();
			JSONArray out = new JSONArray();
			for (JSONObject p : list("prodotti")) {
				if (p.getString("nome").toLowerCase().contains(term))
					out.put(product(p));
			}
			return out.toString();
		} else if (method.equals("getProductDetails")) {
			JSONObject p = find("prodotti", "id_prodotto", Long.parseLong(f.get("product_id")));
			return p == null ? error("Prodotto non trovato") : product(p).toString();
		} else if (method.equals("getProducerDetails")) {
			JSONObject p = find("produttori", "id_produttore", Long.parseLong(f.get("producer_id")));
			return p == null ? error("Produttore non trovato") : producer(p).toString();
		}
		return error("Metodo sconosciuto: " + method);
	}

	private String signup(RequestForm f) throws JSONException {
		long id = 0;
		for (JSONObject b : list("bloggers"))
			id = Math.max(id, b.getLong("id_blogger"));
		id++;
		JSONObject b = new JSONObject();
		b.put("id_blogger", id);
		b.put("username", f.get("username"));
		b.put("password", f.get("password"));
		b.put("nome", f.get("nome"));
		b.put("cognome", f.get("cognome"));
		b.put("email", f.get("email"));
		b.put("telefono", f.get("telefono"));
		b.put("nome_blog", f.get("blog"));
		b.put("link_blog", "");
		b.put("descrizione", f.get("descrizione"));
		b.put("img_src", base + "/img/bloggers/" + id + ".png");
		b.put("thumb_src", base + "/img/bloggers/" + id + "_thumb.png");
		b.put("data_inserimento", now("yyyy-MM-dd"));
		data.getJSONArray("bloggers").put(b);
		return new JSONObject().put("blogger_id", id).toString();
	}

	private String notesOf(RequestForm f, String kind) throws JSONException {
		long blogger = Long.parseLong(f.get("id_blogger"));
		JSONArray out = new JSONArray();
		for (JSONObject n : list("appunti")) {
			if (n.getLong("id_blogger") != blogger || !n.getString("tipo").equals(kind))
				continue;
			JSONObject note = new JSONObject();
			note.put("id", n.getLong("id"));
			note.put("titolo", n.getString("titolo"));
			note.put("testo", n.getString("testo"));
			if (n.has("photo"))
				note.put("photo", n.getString("photo"));
			note.put("creation_date", n.getString("creation_date"));
			if (kind.equals("itinerario")) {
				JSONArray locations = new JSONArray();
				JSONArray ids = n.getJSONArray("produttori");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject p = find("produttori", "id_produttore", ids.getLong(i));
					if (p != null)
						locations.put(new JSONObject().put("ragione_sociale", p.getString("ragione_sociale"))
								.put("indirizzo", p.getString("indirizzo")).put("citta", p.getString("citta"))
								.put("thumb", p.getString("thumb_src")));
				}
				note.put("locations", locations);
			}
			out.put(note);
		}
		return out.toString();
	}

	private String addNote(RequestForm f, String kind) throws JSONException {
		long blogger = Long.parseLong(f.get("id_blogger"));
		if (find("bloggers", "id_blogger", blogger) == null)
			return error("Blogger non trovato");
		long id = 0;
		for (JSONObject n : list("appunti"))
			id = Math.max(id, n.getLong("id"));
		id++;
		JSONObject note = new JSONObject();
		note.put("id", id);
		note.put("tipo", kind);
		note.put("id_blogger", blogger);
		note.put("titolo", f.get("title"));
		note.put("testo", f.get("description"));
		note.put("creation_date", now("yyyy-MM-dd HH:mm:ss"));
		if (f.fileData != null) {
			String name = f.fileName;
			String path = "/img/appunti/" + id + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
			photos.put(path, f.fileData);
			note.put("photo", base + path);
		}
		if (kind.equals("produttore")) {
			String[] keys = { "indirizzo", "civico", "citta", "cap", "provincia" };
			for (String key : keys)
				note.put(key, f.get(key));
			note.put("latitudine", Double.parseDouble(f.get("latitudine")));
			note.put("longitudine", Double.parseDouble(f.get("longitudine")));
		} else if (kind.equals("itinerario")) {
			note.put("produttori", new JSONArray(f.get("produttori")));
		}
		data.getJSONArray("appunti").put(note);
		return new JSONObject().put("appunto_id", id).toString();
	}

	private String itemsInView(RequestForm f) throws JSONException {
		double offset = Double.parseDouble(f.get("minOffset"));
		List<JSONObject> left = producersInBox(f);
		JSONArray out = new JSONArray();
		// Each producer still alone takes along every other one nearer than minOffset (degrees);
		// the item sits at their centre and counts them in "overlapped" (0 for a producer alone).
		while (!left.isEmpty()) {
			JSONObject first = left.remove(0);
			List<JSONObject> group = new ArrayList<JSONObject>();
			group.add(first);
			for (Iterator<JSONObject> it = left.iterator(); it.hasNext();) {
				JSONObject p = it.next();
				double dLat = p.getDouble("latitude") - first.getDouble("latitude");
				double dLng = p.getDouble("longitude") - first.getDouble("longitude");
				if (Math.sqrt(dLat * dLat + dLng * dLng) < offset) {
					group.add(p);
					it.remove();
				}
			}
			double lat = 0, lng = 0;
			for (JSONObject p : group) {
				lat += p.getDouble("latitude") / group.size();
				lng += p.getDouble("longitude") / group.size();
			}
			JSONObject item = new JSONObject();
			item.put("id_produttore", first.getLong("id_produttore"));
			item.put("id_regione", first.getInt("id_regione"));
			item.put("id_provincia", first.getInt("id_provincia"));
			item.put("thumb_src", first.getString("thumb_src"));
			item.put("lat", lat);
			item.put("lng", lng);
			item.put("overlapped", group.size() > 1 ? group.size() : 0);
			out.put(item);
		}
		return out.toString();
	}

	/** The producers inside the box of topLeft and bottomRight, both "lat:lon". */
	private List<JSONObject> producersInBox(RequestForm f) throws JSONException {
		String[] a = f.get("topLeft").split(":");
		String[] b = f.get("bottomRight").split(":");
		double lat1 = Double.parseDouble(a[0]), lng1 = Double.parseDouble(a[1]);
		double lat2 = Double.parseDouble(b[0]), lng2 = Double.parseDouble(b[1]);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : list("produttori")) {
			double lat = p.getDouble("latitude");
			double lng = p.getDouble("longitude");
			if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lng >= Math.min(lng1, lng2)
					&& lng <= Math.max(lng1, lng2))
				out.add(p);
		}
		return out;
	}

	private String producersAroundMe(final double lat, final double lng) throws JSONException {
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject p : list("produttori")) {
			if (distance(lat, lng, p) <= AROUND_ME_METRES)
				near.add(p);
		}
		Collections.sort(near, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				try {
					return Double.compare(distance(lat, lng, x), distance(lat, lng, y));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject p : near)
			out.put(producer(p));
		return out.toString();
	}

	/** The nearest producer among those within their own maxdistance; [] when there is none. */
	private String producerInRange(double lat, double lng) throws JSONException {
		JSONObject best = null;
		double bestDistance = 0;
		for (JSONObject p : list("produttori")) {
			double d = distance(lat, lng, p);
			if (d <= p.getDouble("maxdistance") && (best == null || d < bestDistance)) {
				best = p;
				bestDistance = d;
			}
		}
		if (best == null)
			return "[]";
		JSONObject out = new JSONObject();
		out.put("id_produttore", best.getLong("id_produttore"));
		out.put("ragione_sociale", best.getString("ragione_sociale"));
		out.put("latitude", best.getDouble("latitude"));
		out.put("longitude", best.getDouble("longitude"));
		out.put("distance", Math.round(bestDistance));
		out.put("maxdistance", best.getDouble("maxdistance"));
		return out.toString();
	}

	private String vote(RequestForm f) throws JSONException {
		long milestone = Long.parseLong(f.get("milestone_id"));
		String user = f.get("fb_id");
		double value = Double.parseDouble(f.get("vote"));
		for (JSONObject p : list("itinerari")) {
			JSONArray halts = p.getJSONArray("tappe");
			for (int i = 0; i < halts.length(); i++) {
				JSONObject h = halts.getJSONObject(i);
				if (h.getLong("id_itinerario_tappa") != milestone)
					continue;
				JSONObject votes = h.getJSONObject("voti");
				String operation = votes.has(user) ? "updated" : "added";
				votes.put(user, value);
				return new JSONObject().put("operation", operation).put("id_itinerario_tappa", milestone)
						.put("user_vote", value).put("voto_medio", average(votes)).toString();
			}
		}
		return error("Tappa non trovata");
	}

	private String saveFbUser(RequestForm f) throws JSONException {
		String[] keys = { "id_fb", "nome", "cognome", "img_src", "email", "provincia", "sesso", "lat", "lng", "url" };
		JSONObject user = new JSONObject();
		for (String key : keys)
			user.put(key, f.get(key));
		JSONArray users = data.getJSONArray("utenti_fb");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("id_fb").equals(f.get("id_fb"))) {
				users.put(i, user);
				return new JSONObject().put("result", "ok").toString();
			}
		}
		users.put(user);
		return new JSONObject().put("result", "ok").toString();
	}

	private String products(String key, String value) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : list("prodotti")) {
			if (key == null || p.getString(key).equals(value))
				out.put(product(p));
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- reply objects

	private JSONObject product(JSONObject p) throws JSONException {
		JSONObject category = find("categorie", "id_prodotto_categoria", p.getLong("id_prodotto_categoria"));
		String icon = base + "/img/ico/categoria" + p.getLong("id_prodotto_categoria");
		int producers = 0;
		for (JSONObject pr : list("produttori")) {
			if (contains(pr.getJSONArray("prodotti"), p.getLong("id_prodotto")))
				producers++;
		}
		JSONObject out = new JSONObject();
		out.put("id_prodotto", p.getLong("id_prodotto"));
		out.put("nome", p.getString("nome"));
		out.put("thumb_src", p.getString("thumb_src"));
		out.put("img_src", p.getString("img_src"));
		out.put("id_prodotto_categoria", p.getLong("id_prodotto_categoria"));
		out.put("nome_categoria", category.getString("nome"));
		out.put("categoria_prodotto", category.getString("nome"));
		out.put("descrizione", p.getString("descrizione"));
		for (String season : SEASONS)
			out.put(season, p.getString(season));
		out.put("map_ico", icon + ".png");
		out.put("map_ico_hover", icon + "_hover.png");
		out.put("map_ico_mini", icon + "_mini.png");
		out.put("stato", p.getInt("stato"));
		out.put("nome_prodotto", p.getString("nome_prodotto"));
		out.put("regione", REGIONS[p.getInt("id_regione") - 1]);
		out.put("data_inserimento", p.getString("data_inserimento"));
		out.put("data_ultima_modifica", p.getString("data_ultima_modifica"));
		out.put("paragrafo", p.getJSONArray("paragrafo"));
		out.put("num_produttori", producers);
		putBlogger(out, p);
		return out;
	}

	private JSONObject producer(JSONObject p) throws JSONException {
		JSONObject out = new JSONObject();
		String[] texts = { "ragione_sociale", "indirizzo", "cap", "citta", "provincia", "img_src", "thumb_src",
				"telefono", "email", "link", "data_inserimento" };
		out.put("id_produttore", p.getLong("id_produttore"));
		for (String key : texts) {
			// A producer without a contact leaves its key out.
			if (p.has(key))
				out.put(key, p.getString(key));
		}
		out.put("regione", REGIONS[p.getInt("id_regione") - 1]);
		out.put("latitude", p.getDouble("latitude"));
		out.put("longitude", p.getDouble("longitude"));
		out.put("num_prodotti", p.getJSONArray("prodotti").length());
		out.put("paragrafo", p.getJSONArray("paragrafo"));
		putBlogger(out, p);
		return out;
	}

	private JSONObject producerForPathNote(JSONObject p) throws JSONException {
		return new JSONObject().put("id_produttore", p.getLong("id_produttore"))
				.put("ragione_sociale", p.getString("ragione_sociale")).put("indirizzo", p.getString("indirizzo"))
				.put("thumb", p.getString("thumb_src")).put("cap", p.getString("cap")).put("citta", p.getString("citta"))
				.put("provincia", p.getString("provincia")).put("latitude", p.getDouble("latitude"))
				.put("longitude", p.getDouble("longitude"));
	}

	/**
	 * A path; with a user (the Facebook id, "" for none) it also carries its halts, each with
	 * its points of interest, its average vote and that user's vote (-1 when not voted).
	 */
	private JSONObject path(JSONObject p, String user) throws JSONException {
		JSONArray halts = p.getJSONArray("tappe");
		JSONObject first = halts.getJSONObject(0);
		JSONObject last = halts.getJSONObject(halts.length() - 1);
		double metres = 0;
		for (int i = 1; i < halts.length(); i++) {
			JSONObject h = halts.getJSONObject(i - 1);
			metres += distance(h.getDouble("latitude"), h.getDouble("longitude"), halts.getJSONObject(i));
		}
		JSONObject out = new JSONObject();
		out.put("id_itinerario", p.getLong("id_itinerario"));
		out.put("nome", p.getString("nome"));
		out.put("descrizione", p.getString("descrizione"));
		// Metres and seconds, both as integer text.
		out.put("km_totale", String.valueOf(Math.round(metres)));
		out.put("durata", String.valueOf(p.getLong("durata")));
		out.put("thumb_src", p.getString("thumb_src"));
		out.put("img_src", p.getString("img_src"));
		out.put("regione", REGIONS[p.getInt("id_regione") - 1]);
		out.put("data_inserimento", p.getString("data_inserimento"));
		out.put("data_ultima_modifica", p.getString("data_ultima_modifica"));
		out.put("tappa_inizio_comune", first.getString("comune"));
		out.put("tappa_inizio_provincia", first.getString("provincia"));
		out.put("tappa_fine_comune", last.getString("comune"));
		out.put("tappa_fine_provincia", last.getString("provincia"));
		if (user != null) {
			JSONArray tappe = new JSONArray();
			for (int i = 0; i < halts.length(); i++) {
				JSONObject h = halts.getJSONObject(i);
				JSONObject votes = h.getJSONObject("voti");
				tappe.put(new JSONObject().put("id_itinerario_tappa", h.getLong("id_itinerario_tappa"))
						.put("nome", h.getString("nome")).put("thumb_src", h.getString("thumb_src"))
						.put("comune", h.getString("comune")).put("provincia", h.getString("provincia"))
						.put("latitude", h.getDouble("latitude")).put("longitude", h.getDouble("longitude"))
						.put("voto_medio", average(votes)).put("user_vote", votes.has(user) ? votes.getDouble(user) : -1)
						.put("poi", h.getJSONArray("poi")));
			}
			out.put("tappe", tappe);
		}
		putBlogger(out, p);
		return out;
	}

	private JSONObject blogger(JSONObject b, boolean details) throws JSONException {
		String[] keys = { "username", "nome", "cognome", "thumb_src", "img_src", "nome_blog", "link_blog",
				"data_inserimento", "descrizione" };
		JSONObject out = new JSONObject();
		out.put("id_blogger", b.getLong("id_blogger"));
		for (String key : keys)
			out.put(key, b.getString(key));
		if (details) {
			long id = b.getLong("id_blogger");
			JSONArray products = new JSONArray();
			for (JSONObject p : list("prodotti")) {
				if (p.optLong("id_blogger") == id)
					products.put(product(p));
			}
			JSONArray producers = new JSONArray();
			for (JSONObject p : list("produttori")) {
				if (p.optLong("id_blogger") == id)
					producers.put(producer(p));
			}
			JSONArray paths = new JSONArray();
			for (JSONObject p : list("itinerari")) {
				if (p.optLong("id_blogger") == id)
					paths.put(path(p, null));
			}
			out.put("num_prodotti", products.length());
			out.put("num_produttori", producers.length());
			out.put("num_itinerari", paths.length());
			out.put("prodotti", products);
			out.put("produttori", producers);
			out.put("itinerari", paths);
		}
		return out;
	}

	/** The blogger block of something a blogger added; nothing when no blogger added it. */
	private void putBlogger(JSONObject out, JSONObject item) throws JSONException {
		JSONObject b = find("bloggers", "id_blogger", item.optLong("id_blogger"));
		if (b == null)
			return;
		out.put("id_blogger", b.getLong("id_blogger"));
		out.put("blogger_name", b.getString("nome"));
		out.put("blogger_surname", b.getString("cognome"));
		out.put("blogger_img", b.getString("thumb_src"));
		out.put("blogger_date", item.getString("data_inserimento"));
		out.put("nome_blog", b.getString("nome_blog"));
	}

	// ---------------------------------------------------------------- helpers

	private List<JSONObject> list(String name) throws JSONException {
		JSONArray array = data.getJSONArray(name);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			out.add(array.getJSONObject(i));
		return out;
	}

	private JSONObject find(String name, String key, long id) throws JSONException {
		for (JSONObject o : list(name)) {
			if (o.getLong(key) == id)
				return o;
		}
		return null;
	}

	private static boolean contains(JSONArray ids, long id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getLong(i) == id)
				return true;
		}
		return false;
	}

	/** The average of the votes, to one decimal; 0 when there are none. */
	private static double average(JSONObject votes) throws JSONException {
		if (votes.length() == 0)
			return 0;
		double sum = 0;
		for (Iterator<String> it = votes.keys(); it.hasNext();)
			sum += votes.getDouble(it.next());
		return Math.round(sum * 10 / votes.length()) / 10.0;
	}

	/** The distance in metres (haversine) from a position to a producer or halt. */
	private static double distance(double lat, double lng, JSONObject to) throws JSONException {
		double lat2 = to.getDouble("latitude");
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(to.getDouble("longitude") - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The data key of a season, from the app's English labels or the Italian names. */
	private static String seasonKey(String season) {
		String[] english = { "SPRING", "SUMMER", "WINTER", "AUTUMN" };
		for (int i = 0; i < SEASONS.length; i++) {
			if (english[i].equalsIgnoreCase(season) || SEASONS[i].equalsIgnoreCase(season))
				return SEASONS[i];
		}
		return null;
	}

	private static String error(String message) {
		try {
			return new JSONObject().put("response_type", "error").put("message", message).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Escapes every non-ASCII character, so the reply reads the same in any client charset. */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder();
		for (char c : json.toCharArray()) {
			if (c < 128)
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = FoodServer.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("missing resource stubserver/" + name);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
