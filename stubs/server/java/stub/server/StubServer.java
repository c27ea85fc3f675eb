// A small stand-in for the app's server, written for this project's runs and tests.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves any host's paths: /api/*.php computed from the state loaded from data/api and data/data/pic
 * (users, pictures, albums, videos) plus what the calls add; every other path is the file of that
 * path under the data folder. Config files (JSON objects under /cnf/) are kept readable in the data
 * and sent as the app reads them: merged over their "_base" file, every string but v71 in Base64.
 */
public class StubServer
{
	private static final int PAGE = 2; // rows per page of the computed lists
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final File dir;
	private final HttpServer http;
	private final Random random = new Random();
	private final List<User> users;
	private final List<Item> albums, videos;
	private final Map<String, List<JsonObject>> pictures = new LinkedHashMap<>(); // category id -> rows
	private final Map<String, List<String>> favs = new HashMap<>(); // user id -> picture ids
	private final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> last SMS code
	private final Map<String, String> files = new ConcurrentHashMap<>(); // path -> text served instead
	private final Set<String> down = ConcurrentHashMap.newKeySet();

	static class User
	{
		String user_id, user_mobile, user_name, user_level, user_invitecode, user_status, headimgurl, nickname, pwd, token;
	}

	// an album (tp: its pictures) or a video (v, islive)
	static class Item
	{
		String id, cat, tt, cv, v, islive;
		List<String> tp;
	}

	private StubServer(File dir) throws IOException
	{
		this.dir = dir;
		users = load("api/users.json", new TypeToken<List<User>>() {}.getType());
		albums = load("api/albums.json", new TypeToken<List<Item>>() {}.getType());
		videos = load("api/videos.json", new TypeToken<List<Item>>() {}.getType());
		// picture lists: data/pic/<category>_<page>.txt
		File[] lists = new File(dir, "data/pic").listFiles();
		Arrays.sort(lists);
		for (File f : lists)
		{
			String cat = f.getName().substring(0, f.getName().lastIndexOf('_'));
			for (JsonElement row : this.<JsonObject>load("data/pic/" + f.getName(), JsonObject.class).getAsJsonArray("r"))
				pictures.computeIfAbsent(cat, k -> new ArrayList<>()).add(row.getAsJsonObject());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
	}

	public static StubServer start(File dataDir) throws IOException
	{
		StubServer server = new StubServer(dataDir);
		server.http.start();
		return server;
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	/** The last SMS code made for that phone, or null. */
	public String codeFor(String phone)
	{
		return codes.get(phone);
	}

	/** Serves text at that path instead of the data file (null goes back to the file). */
	public void setFile(String path, String text)
	{
		if (text == null)
			files.remove(path);
		else
			files.put(path, text);
	}

	/** While down, requests for that path (or path?query) fail with 503. */
	public void setDown(String path, boolean isDown)
	{
		if (isDown)
			down.add(path);
		else
			down.remove(path);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		int status = 503;
		byte[] body = null;
		if (!down.contains(path) && !down.contains(path + "?" + uri.getRawQuery()))
		{
			try
			{
				if (path.startsWith("/api/"))
				{
					Object answer = api(path.substring(5), params(uri.getRawQuery()));
					body = answer == null ? null : GSON.toJson(answer).getBytes(UTF_8);
				}
				else
					body = file(path);
				status = body == null ? 404 : 200;
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				status = 500;
			}
		}
		String ext = path.substring(path.lastIndexOf('.') + 1);
		ex.getResponseHeaders().set("Content-Type", ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
				: (ext.equals("html") ? "text/html" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, String> params(String query)
	{
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&"))
			{
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return p;
	}

	private <T> T load(String name, Type type) throws IOException
	{
		return GSON.fromJson(new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8), type);
	}

	private byte[] raw(String path) throws IOException
	{
		String text = files.get(path);
		if (text != null)
			return text.getBytes(UTF_8);
		File f = new File(dir, path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private byte[] file(String path) throws IOException
	{
		byte[] raw = raw(path);
		if (raw == null || !path.startsWith("/cnf/"))
			return raw;
		JsonElement json = GSON.fromJson(new String(raw, UTF_8), JsonElement.class);
		return json.isJsonObject() ? GSON.toJson(encode(config(json.getAsJsonObject()), "")).getBytes(UTF_8) : raw;
	}

	private JsonObject config(JsonObject o) throws IOException
	{
		JsonElement base = o.remove("_base");
		if (base == null)
			return o;
		JsonObject all = GSON.fromJson(new String(raw("/cnf/" + base.getAsString()), UTF_8), JsonObject.class);
		o.entrySet().forEach(e -> all.add(e.getKey(), e.getValue()));
		return all;
	}

	// the app's DecryptUtil.my_decode reads Base64 text; v71 and numbers stay plain
	private static JsonElement encode(JsonElement e, String key)
	{
		if (e.isJsonObject())
		{
			JsonObject o = new JsonObject();
			e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), encode(en.getValue(), en.getKey())));
			return o;
		}
		if (e.isJsonArray())
		{
			JsonArray a = new JsonArray();
			e.getAsJsonArray().forEach(x -> a.add(encode(x, key)));
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && !key.equals("v71"))
			return new JsonPrimitive(Base64.getEncoder().encodeToString(e.getAsString().getBytes(UTF_8)));
		return e;
	}

	private synchronized Object api(String name, Map<String, String> q)
	{
		switch (name)
		{
			case "smscode.php":
				return smscode(q.get("m"), q.get("t"));
			case "register.php":
				return register(q);
			case "login.php":
				return login(q);
			case "member.php":
				return member(q);
			case "fav.php":
				return fav(q);
			case "favget.php":
				List<JsonObject> rows = favs.getOrDefault(q.get("u"), Collections.emptyList()).stream()
						.map(this::picture).collect(Collectors.toList());
				return map("r", rows, "c", rows.isEmpty() ? 0 : 1);
			case "srchpic.php":
				String k = q.getOrDefault("k", "");
				return page(pictures.getOrDefault(q.get("id"), Collections.emptyList()).stream()
						.filter(r -> r.get("tt").getAsString().contains(k)).collect(Collectors.toList()), q.get("p"), r -> r);
			case "album_list.php":
				return page(of(albums, q.get("id")), q.get("p"), a -> map("id", a.id, "tt", a.tt, "cv", a.cv, "tn", "" + a.tp.size()));
			case "album_view.php":
				Item a = find(albums, q.get("id"));
				if (a == null)
					return null;
				List<Object> tp = new ArrayList<>();
				for (int i = 0; i < a.tp.size(); i++)
					tp.add(map("pid", a.id + "_" + (i + 1), "plk", a.tp.get(i)));
				return map("tt", a.tt, "tp", tp, "tn", "" + a.tp.size());
			case "video_list.php":
				return page(of(videos, q.get("id")), q.get("p"), v -> map("id", v.id, "tt", v.tt, "cv", v.cv));
			case "video_view.php":
				Item v = find(videos, q.get("id"));
				return v == null ? null : map("tt", v.tt, "v", v.v, "cv", v.cv, "islive", v.islive);
			case "live.php":
				return live(q.get("r"));
			default:
				return null;
		}
	}

	private Object smscode(String m, String t)
	{
		User u = user(m);
		if ("1".equals(t) && u != null)
			return res(false, "该手机号已注册");
		if (!"1".equals(t) && u == null)
			return res(false, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(m, code);
		System.out.println("SMS to " + m + ": " + code);
		return res(true, "验证码已发送");
	}

	private Object register(Map<String, String> q)
	{
		String m = q.get("m");
		if (user(m) != null)
			return res(false, "该手机号已注册");
		if (!codeOk(m, q.get("s")))
			return res(false, "验证码错误");
		User u = new User();
		u.user_id = "" + (users.stream().mapToInt(x -> Integer.parseInt(x.user_id)).max().orElse(0) + 1);
		u.user_mobile = m;
		u.pwd = q.get("p");
		u.user_level = "1";
		u.user_invitecode = q.getOrDefault("i", "");
		u.user_name = u.nickname = u.headimgurl = "";
		u.user_status = "default";
		users.add(u);
		return res(true, "注册成功");
	}

	private Object login(Map<String, String> q)
	{
		User u = user(q.get("u"));
		if (u == null)
			return res(false, "该手机号未注册");
		boolean byCode = "1".equals(q.get("t"));
		if (byCode ? !codeOk(u.user_mobile, q.get("p")) : !u.pwd.equals(q.get("p")))
			return res(false, byCode ? "验证码错误" : "密码错误");
		u.token = UUID.randomUUID().toString().replace("-", "");
		return res(true, "登录成功", "token", u.token, "expire", System.currentTimeMillis() / 1000 + 7 * 86400,
				"user_id", u.user_id, "user_mobile", u.user_mobile, "user_name", u.user_name, "user_level", u.user_level);
	}

	private Object member(Map<String, String> q)
	{
		String a = q.get("a");
		if ("r".equals(a))
		{
			User u = user(q.get("m"));
			if (u == null)
				return res(false, "该手机号未注册");
			if (!codeOk(u.user_mobile, q.get("s")))
				return res(false, "验证码错误");
			u.pwd = q.get("p");
			return res(true, "密码已重置");
		}
		User u = users.stream().filter(x -> x.user_id.equals(q.get("v"))).findFirst().orElse(null);
		if (u == null || u.token == null || !u.token.equals(q.get("tk")))
			return res(false, "登录已失效，请重新登录");
		if ("i".equals(a))
		{
			JsonObject info = GSON.toJsonTree(u).getAsJsonObject();
			info.remove("pwd");
			info.remove("token");
			return res(true, "", "user_info", info, "token", u.token, "user_id", u.user_id, "user_level", u.user_level);
		}
		if (!"e".equals(a))
			return null;
		if (q.containsKey("op"))
		{
			if (!u.pwd.equals(q.get("op")))
				return res(false, "原密码错误");
			u.pwd = q.get("p");
		}
		if (q.containsKey("n"))
			u.nickname = q.get("n");
		if (!q.getOrDefault("i", "").isEmpty())
			u.user_invitecode = q.get("i");
		return res(true, "修改成功");
	}

	private Object fav(Map<String, String> q)
	{
		String p = q.get("p");
		if (users.stream().noneMatch(x -> x.user_id.equals(q.get("u"))))
			return res(false, "请先登录");
		if (picture(p) == null)
			return res(false, "图片不存在");
		boolean add = "a".equals(q.get("a"));
		List<String> list = favs.computeIfAbsent(q.get("u"), x -> new ArrayList<>());
		list.remove(p);
		if (add)
			list.add(p);
		return res(true, add ? "收藏成功" : "已取消收藏", "pic_id", p, "fav_id", add ? 1 : 0);
	}

	// a draw per region and day: year, issue (day of the year), seven numbers out of 49
	private static List<String> live(String region)
	{
		LocalDate d = LocalDate.now();
		Random r = new Random(d.toEpochDay() * 31 + ("" + region).hashCode());
		List<String> draw = new ArrayList<>(List.of("" + d.getYear(), String.format("%03d", d.getDayOfYear())));
		while (draw.size() < 9)
		{
			String n = String.format("%02d", 1 + r.nextInt(49));
			if (!draw.contains(n))
				draw.add(n);
		}
		return draw;
	}

	private boolean codeOk(String phone, String code)
	{
		return code != null && code.equals(codes.get(phone));
	}

	private User user(String phone)
	{
		return users.stream().filter(x -> x.user_mobile.equals(phone)).findFirst().orElse(null);
	}

	private JsonObject picture(String id)
	{
		return pictures.values().stream().flatMap(List::stream).filter(r -> r.get("id").getAsString().equals(id))
				.findFirst().orElse(null);
	}

	private static List<Item> of(List<Item> all, String cat)
	{
		return all.stream().filter(x -> x.cat.equals(cat)).collect(Collectors.toList());
	}

	private static Item find(List<Item> all, String id)
	{
		return all.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
	}

	// page p (from 1) of the rows, and c = the page count
	private static <T> Map<String, Object> page(List<T> all, String p, Function<T, Object> row)
	{
		int from = Math.min(all.size(), (p == null ? 0 : Integer.parseInt(p) - 1) * PAGE);
		List<Object> r = all.subList(from, Math.min(all.size(), from + PAGE)).stream().map(row).collect(Collectors.toList());
		return map("r", r, "c", (all.size() + PAGE - 1) / PAGE);
	}

	private static Map<String, Object> res(boolean status, String message, Object... more)
	{
		Map<String, Object> m = map("status", status, "message", message);
		m.putAll(map(more));
		return m;
	}

	private static Map<String, Object> map(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
