/*
 * Stand-in for the theme store server and the ad server, which cannot be had here. It is not
 * part of the app: a single-file program, started from the project root with
 *
 *     java stubs/server/StoreServer.java
 *
 * It listens on 127.0.0.1:80 (the app's URLs carry no port; stubs/server/hosts maps the app's
 * host names to 127.0.0.1) and answers the URLs that StoreApi and the ad SDK build, computed from
 * stubs/server/catalogue.json: lists with paging and filters, search, detail by cpid, related
 * items, like and download counts, labels, banners, the welcome list, the app's newer version,
 * and a plain page for each /h5/ and /web/ address (the launcher's pull-down page).
 * Files are made on the fly: .theme zips, solid-colour images, fonts copied from the machine's
 * DejaVu fonts (Debian's fonts-dejavu-core), an .apk-named upgrade file. Purchases never
 * complete (App/Statis/charge and App/Pay/order?query=1 answer charged=false) and the ad query
 * answers config and no ads.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class StoreServer {

    static final String[] ARRAYS = {"themes", "wallpapers", "keyguards", "icons", "fonts"};
    static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    static final int PAGE = 18;

    static Map<String, Object> cat;
    static List<Map<String, Object>> items;
    static final Map<String, AtomicInteger> downloads = new ConcurrentHashMap<>();
    static final Map<String, AtomicInteger> loves = new ConcurrentHashMap<>();
    static final Map<String, String> orders = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String path = args.length > 0 ? args[0] : "stubs/server/catalogue.json";
        cat = (Map<String, Object>) new Json(Files.readString(Path.of(path))).value();
        items = (List<Map<String, Object>>) cat.get("items");
        for (Map<String, Object> it : items) {
            downloads.put(str(it, "cpid"), new AtomicInteger(num(it, "downloads")));
            loves.put(str(it, "cpid"), new AtomicInteger(num(it, "loves")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StoreServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("StoreServer: " + items.size() + " items, listening on 127.0.0.1:80");
    }

    /** One request: the query and the form body are both read; the body's values lose to the query's. */
    static class Req {
        Map<String, String> p = new HashMap<>();
        String base;

        String get(String k) { return p.getOrDefault(k, ""); }
        int num(String k, int def) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return def; } }
        int w() { return Math.min(2048, Math.max(16, num("width", 720))); }
        int h() { return Math.min(2048, Math.max(16, num("height", 1280))); }
        String img(String color, int w, int h, String name) { return base + "img/" + color + "/" + w + "x" + h + "/" + name; }
    }

    static volatile boolean failing = false;

    static void handle(HttpExchange ex) throws IOException {
        // "//App/Banner/get" (StoreApi adds a second slash) parses as an authority: put it back.
        URI uri = ex.getRequestURI();
        String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                + uri.getRawPath()).replaceAll("/+", "/");
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "127.0.0.1" : host) + "/";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
            while (m.find()) r.p.put(m.group(1), m.group(2));
        } else {
            form(body, r.p);
        }
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] out;
        String mime = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (path.equals("/stand-in/fail")) {
                // For tests of the app's retry: while failing is on, the store's API answers 503.
                failing = "1".equals(r.get("on"));
                out = Json.write(ok("failing", failing)).getBytes(StandardCharsets.UTF_8);
            } else if (failing && path.startsWith("/App/")) {
                code = 503;
                out = Json.write(error("the store server is down")).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/") || path.startsWith("/files/") || path.startsWith("/h5/") || path.startsWith("/web/")) {
                out = file(path, r);
                mime = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".png") ? "image/png"
                        : path.startsWith("/h5/") || path.startsWith("/web/") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                out = Json.write(route(path, r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) { // a request the store refuses: {"result":false,"error":...}
            out = Json.write(error(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (NoSuchElementException e) { // an unknown path or file
            code = 404;
            out = Json.write(error(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = Json.write(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", mime);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static Object route(String path, Req r) {
        int mtype = r.num("mtype", -1);
        switch (path) {
            case "/App/App/Entry": {
                Map<String, Object> e = new LinkedHashMap<>((Map<String, Object>) cat.get("entry"));
                for (String k : new String[] {"wallpaper", "font", "ring"}) {
                    Map<String, Object> o = new LinkedHashMap<>((Map<String, Object>) e.get(k));
                    o.put("url", r.base + o.get("url"));
                    e.put(k, o);
                }
                return e;
            }
            case "/App/List": return list(r, filter(r, mtype, it -> true), mtype);
            case "/App/Search": {
                String k = r.get("keyword").toLowerCase(Locale.ROOT);
                return list(r, filter(r, mtype, it -> !k.isEmpty() && text(it).contains(k)), mtype);
            }
            case "/App/Album": {
                int album = r.num("album", -1) >= 0 ? r.num("album", -1) : banners(-1, -1).stream()
                        .filter(b -> str(b, "identity").equals(r.get("identity"))).mapToInt(b -> num(b, "album")).findFirst().orElse(-1);
                return list(r, filter(r, mtype, it -> num(it, "album") == album), mtype);
            }
            case "/App/Like": case "/App/Like/getLikes": {
                Map<String, Object> self = find(r.get("cpid"));
                String label = self == null ? r.get("cpid") : str(self, "label");
                List<Map<String, Object>> rel = filter(r, mtype, it -> it != self);
                // Related: the same label first, then by downloads.
                rel.sort(Comparator.comparing((Map<String, Object> it) -> !label.equals(str(it, "label")))
                        .thenComparingInt(it -> -downloads.get(str(it, "cpid")).get()));
                return list(r, rel, mtype);
            }
            case "/App/Detail": return ok("detail", detail(need(r.get("cpid")), r));
            case "/App/Detail/love": {
                AtomicInteger n = loves.get(str(need(r.get("cpid")), "cpid"));
                return ok("loves", "1".equals(r.get("tweet")) ? n.incrementAndGet() : n.updateAndGet(v -> Math.max(0, v - 1)));
            }
            case "/App/Labelist": {
                if (mtype != 0 && mtype != 1) throw new IllegalArgumentException("no labels for mtype " + mtype);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> l : (List<Map<String, Object>>) cat.get("labels")) {
                    if (num(l, "mtype") != mtype) continue;
                    Map<String, Object> o = names(l, r);
                    o.put("id", l.get("id"));
                    o.put("code", l.get("code"));
                    o.put("imgurl", r.img(str(l, "color"), 240, 160, "label_" + l.get("code") + ".jpg"));
                    o.put("special", l.get("special"));
                    o.put("sort", out.size());
                    o.put("insert_time", l.get("date"));
                    out.add(o);
                }
                Map<String, Object> res = ok("total", out.size());
                res.put(ARRAYS[mtype], out);
                return res;
            }
            case "/App/App/checkNew": {
                List<Map<String, Object>> v = versions(r);
                return ok("app", v.get(0));
            }
            case "/App/App/hostory": return ok("history", versions(r));
            case "/App/Statis": {
                Map<String, Object> it = find(r.get("cpid"));
                if (it != null && "2".equals(r.get("optype"))) downloads.get(str(it, "cpid")).incrementAndGet();
                return ok("optype", r.num("optype", -1));
            }
            case "/App/Statis/charge": return ok("charged", false);
            case "/App/Pay/order": {
                Map<String, Object> it = need(r.get("cpid"));
                if (!bool(it, "ischarge")) return error("item is free");
                String key = str(it, "cpid") + "/" + r.get("meid");
                if ("1".equals(r.get("query"))) {
                    // An order query answers whether the order is paid: never, here.
                    if (!orders.containsKey(key)) return error("no order");
                    Map<String, Object> res = ok("orderno", orders.get(key));
                    res.put("charged", false);
                    return res;
                }
                return ok("orderno", orders.computeIfAbsent(key, k -> "SO" + str(it, "cpid") + "-" + (orders.size() + 1)));
            }
            case "/App/Banner": {
                // The online page's banners, by where they show: the top flip, the rows, the
                // footer pairs; "local" (the local page's) stays empty here.
                Map<String, Object> labels = new LinkedHashMap<>();
                for (String slot : new String[] {"top", "bottom", "foot", "local"}) labels.put(slot, new ArrayList<Object>());
                for (Map<String, Object> b : banners(mtype, r.num("album", -1))) {
                    int style = num(b, "style"), placement = num(b, "placement");
                    String slot = placement == 2 ? "foot" : style == 0 && placement == 0 ? "top" : "bottom";
                    ((List<Object>) labels.get(slot)).add(banner(b, r));
                }
                return ok("labels", labels);
            }
            case "/App/Banner/getList": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : banners(mtype, r.num("album", -1))) out.add(banner(b, r));
                return ok("banner", out);
            }
            case "/App/Banner/get": {
                for (Map<String, Object> b : banners(mtype, -1))
                    if (str(b, "identity").equals(r.get("cpid"))) return ok("banner", banner(b, r));
                throw new IllegalArgumentException("no banner " + r.get("cpid"));
            }
            case "/App/Load": {
                String today = LocalDate.now().toString();
                boolean notices = "1".equals(r.get("type"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> l : (List<Map<String, Object>>) cat.get("load")) {
                    if (l.containsKey("content") != notices || today.compareTo(str(l, "from")) < 0 || today.compareTo(str(l, "to")) > 0) continue;
                    Map<String, Object> o = new LinkedHashMap<>(l);
                    o.remove("color"); o.remove("from"); o.remove("to"); o.remove("show_from"); o.remove("show_to");
                    o.put("imgurl", r.img(str(l, "color"), r.w(), r.h(), "load_" + l.get("flag") + ".jpg"));
                    if (notices) o.put("adicon", r.img(str(l, "color"), 96, 96, "icon_" + l.get("flag") + ".png"));
                    o.put("valid_date_start", l.get("from"));
                    o.put("valid_date_end", l.get("to"));
                    o.put("show_time_start", l.get("show_from"));
                    o.put("show_time_end", l.get("show_to"));
                    Map<String, Object> ev = new LinkedHashMap<>((Map<String, Object>) l.get("event_data"));
                    if (ev.containsKey("url")) ev.put("url", r.base + ev.get("url"));
                    o.put("event_data", ev);
                    out.add(o);
                }
                return ok("load", out);
            }
            case "/App/Search/hotword": {
                List<Object> out = new ArrayList<>();
                for (Object w : (List<Object>) cat.get("hotwords")) {
                    String k = String.valueOf(w).toLowerCase(Locale.ROOT);
                    items.stream().filter(it -> text(it).contains(k))
                            .max(Comparator.comparingInt(it -> downloads.get(str(it, "cpid")).get())).ifPresent(it -> {
                                Map<String, Object> o = new LinkedHashMap<>();
                                o.put("mtype", it.get("mtype"));
                                o.put("cpid", it.get("cpid"));
                                o.put("weight", downloads.get(str(it, "cpid")).get());
                                o.put("choice", bool(it, "ischarge") ? 0 : 1);
                                o.put("hotword", w);
                                out.add(o);
                            });
                }
                return ok("hotwords", out);
            }
            case "/App/Open/block": case "/App/Open/modal": {
                boolean block = path.endsWith("block");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : (List<Map<String, Object>>) cat.get(block ? "blocks" : "modal")) {
                    Map<String, Object> o = new LinkedHashMap<>(b);
                    o.remove("color");
                    o.put("img", r.img(str(b, "color"), block ? 240 : 480, block ? 240 : 640, (block ? "block_" : "modal_") + b.get("type") + ".png"));
                    if (block) {
                        // The shortcut's action (type) and the page the "url" action opens; the
                        // title in the request's language, else empty (the app then shows "title").
                        o.put("weight", out.size() + 1);
                        o.put("url", str(b, "url").isEmpty() ? "" : r.base + b.get("url"));
                        o.put("loc_title", r.get("language").startsWith("zh") ? b.get("loc_title") : "");
                    }
                    out.add(o);
                }
                return ok(block ? "blocks" : "modal", out);
            }
            case "/Adsdk/query": {
                List<Object> cfg = new ArrayList<>();
                ((Map<String, Object>) cat.get("adconfig")).forEach((k, v) -> cfg.add(new LinkedHashMap<>(Map.of("key", k, "value", v))));
                Map<String, Object> res = ok("configInfos", Map.of("configInfos", cfg));
                res.put("ads", List.of());
                res.put("errorCode", 1001);
                res.put("errorMessage", "no fill");
                return res;
            }
        }
        throw new NoSuchElementException("unknown path " + path);
    }

    // ---- catalogue queries ----

    static List<Map<String, Object>> filter(Req r, int mtype, java.util.function.Predicate<Map<String, Object>> p) {
        if (mtype < 0 || mtype > 4) throw new IllegalArgumentException("unknown mtype " + mtype);
        String sub = r.get("subtype"), charge = r.get("charge"), author = r.get("author");
        List<Map<String, Object>> out = items.stream().filter(it -> num(it, "mtype") == mtype && p.test(it)
                && (sub.isEmpty() || sub.equals(str(it, "label")) || labelIds(str(it, "label"), mtype).contains(sub))
                && (charge.isEmpty() || charge.equals(bool(it, "ischarge") ? "1" : "0"))
                && (author.isEmpty() || author.equals(str(it, "author")))
                && (!"1".equals(r.get("choice")) || !bool(it, "ischarge"))).collect(Collectors.toList());
        if ("new".equals(r.get("sort"))) out.sort(Comparator.comparing(it -> str(it, "date"), Comparator.reverseOrder()));
        if ("hot".equals(r.get("sort"))) out.sort(Comparator.comparingInt(it -> -downloads.get(str(it, "cpid")).get()));
        return out;
    }

    static Set<String> labelIds(String code, int mtype) {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> l : (List<Map<String, Object>>) cat.get("labels"))
            if (code.equals(l.get("code")) && num(l, "mtype") == (mtype == 1 ? 1 : 0)) ids.add(String.valueOf(l.get("id")));
        return ids;
    }

    /** {"result":true,"total":all matches,"rnum":on this page,"<array>":[...]}; page counts from 0. */
    static Map<String, Object> list(Req r, List<Map<String, Object>> all, int mtype) {
        int size = Math.max(1, r.num("reqnum", PAGE)), page = Math.max(0, r.num("page", 0));
        List<Object> out = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) out.add(item(all.get(i), r));
        Map<String, Object> res = ok("total", all.size());
        res.put("rnum", out.size());
        res.put(ARRAYS[mtype], out);
        return res;
    }

    static Map<String, Object> item(Map<String, Object> it, Req r) {
        String id = str(it, "cpid"), color = str(it, "color");
        int mtype = num(it, "mtype");
        Map<String, Object> o = names(it, r);
        o.put("cpid", id);
        o.put("insert_time", it.get("date"));
        o.put("download_times", downloads.get(id).get());
        o.put("size", String.valueOf(file(url(it, r).substring(r.base.length() - 1), r).length));
        o.put("pre_url", r.img(color, r.w() / 3, r.h() / 3, id + "_pre.jpg"));
        o.put("url", url(it, r));
        o.put("isnew", rank(it, Comparator.comparing(x -> str(x, "date"), Comparator.reverseOrder())) < 3 ? 1 : 0);
        o.put("ishot", rank(it, Comparator.comparingInt(x -> -downloads.get(str(x, "cpid")).get())) < 3 ? 1 : 0);
        o.put("ischarge", bool(it, "ischarge"));
        o.put("price", it.get("price"));
        o.put("original_price", it.get("original_price"));
        if (bool(it, "ischarge")) {
            o.put("waresid", "sku_" + id);
            o.put("warename", "Google Play");
        }
        o.put("chp", "cp" + Math.abs(str(it, "author").hashCode() % 1000));
        o.put("chpname", it.get("author"));
        o.put("is_h5", false);
        o.put("h5_url", "");
        o.put("loves", loves.get(id).get());
        return o;
    }

    static Map<String, Object> detail(Map<String, Object> it, Req r) {
        Map<String, Object> o = item(it, r);
        String id = str(it, "cpid"), color = str(it, "color"), loc = r.get("language").startsWith("zh") ? "" : "en";
        o.put("keyword", it.get("keyword"));
        o.put("enkeyword", it.get("enkeyword"));
        o.put("intro", it.get("intro"));
        o.put("enintro", it.get("enintro"));
        if (!r.get("language").isEmpty()) {
            o.put("lockeyword", it.get(loc + "keyword"));
            o.put("locintro", it.get(loc + "intro"));
        }
        o.put("author", it.get("author"));
        o.put("kernel", String.valueOf(it.getOrDefault("kernel", "")));
        o.put("star_level", String.valueOf(it.getOrDefault("star", 0)));
        List<Object> previews = new ArrayList<>();
        for (String n : new String[] {"preview01.jpg", "preview02.jpg", "preview03.jpg", "preview_icons_small.jpg", "w1.jpg"})
            previews.add(Map.of("url", r.img(color, r.w() / 2, r.h() / 2, id + "/" + n)));
        o.put("preview_info", previews);
        if (num(it, "mtype") == 4) {
            o.put("language", it.get("language"));
            o.put("fname", it.get("font"));
            o.put("lurl", r.img(color, r.w(), r.h() / 4, id + "_font.png"));
            o.put("note", it.get(loc + "intro"));
        }
        return o;
    }

    /** The download URL, without a query: download.DownloadManager appends ?auth_key=... */
    static String url(Map<String, Object> it, Req r) {
        String id = str(it, "cpid");
        switch (num(it, "mtype")) {
            case 1: return r.img(str(it, "color"), r.w(), r.h(), id + ".jpg");
            case 4: return r.base + "files/" + id + ".ttf";
            default: return r.base + "files/" + id + ".theme";
        }
    }

    static int rank(Map<String, Object> it, Comparator<Map<String, Object>> c) {
        List<Map<String, Object>> same = items.stream().filter(x -> x.get("mtype").equals(it.get("mtype"))).sorted(c).collect(Collectors.toList());
        return same.indexOf(it);
    }

    /** name, enname, and locname in the request's language (form field "language"). */
    static Map<String, Object> names(Map<String, Object> m, Req r) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", m.get("name"));
        o.put("enname", m.get("enname"));
        if (!r.get("language").isEmpty()) o.put("locname", m.get(r.get("language").startsWith("zh") ? "name" : "enname"));
        return o;
    }

    static List<Map<String, Object>> versions(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : (List<Map<String, Object>>) cat.get("app")) {
            Map<String, Object> o = names(v, r);
            for (String k : new String[] {"cpid", "vercode", "version", "note", "ennote", "upgrade", "enupgrade"}) o.put(k, v.get(k));
            o.put("icon", r.img(str(v, "color"), 96, 96, "app_icon.png"));
            o.put("insert_time", v.get("date"));
            o.put("url", r.base + "files/ThemeStore_" + v.get("vercode") + ".apk");
            o.put("md5", md5(file("/files/ThemeStore_" + v.get("vercode") + ".apk", r)));
            out.add(o);
        }
        out.sort(Comparator.comparingInt(v -> -num(v, "vercode")));
        return out;
    }

    /** The served file's MD5, lower-case hex, as the upgrade checks it. */
    static String md5(byte[] b) {
        try {
            return HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(b));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Map<String, Object>> banners(int mtype, int album) {
        return ((List<Map<String, Object>>) cat.get("banners")).stream()
                .filter(b -> (mtype < 0 || num(b, "mtype") == mtype) && (album < 0 || num(b, "album") == album)).collect(Collectors.toList());
    }

    static Map<String, Object> banner(Map<String, Object> b, Req r) {
        Map<String, Object> o = names(b, r);
        for (String k : new String[] {"identity", "intro", "enintro", "mtype", "album", "istop", "h5", "style", "placement"}) o.put(k, b.get(k));
        o.put("url", r.img(str(b, "color"), r.w(), r.w() / 2, "banner_" + b.get("identity") + ".jpg"));
        o.put("turl", r.img(str(b, "color"), r.w() / 2, r.w() / 4, "banner_" + b.get("identity") + "_t.jpg"));
        o.put("H5Url", num(b, "h5") == 1 ? r.base + "h5/" + b.get("identity") : "");
        o.put("ad_override", 0);
        return o;
    }

    static Map<String, Object> find(String cpid) {
        return items.stream().filter(it -> cpid.equals(it.get("cpid"))).findFirst().orElse(null);
    }

    static Map<String, Object> need(String cpid) {
        Map<String, Object> it = find(cpid);
        if (it == null) throw new IllegalArgumentException("no item " + cpid);
        return it;
    }

    static String text(Map<String, Object> it) {
        return (str(it, "name") + " " + str(it, "enname") + " " + str(it, "keyword") + " " + str(it, "enkeyword")
                + " " + str(it, "author")).toLowerCase(Locale.ROOT);
    }

    // ---- files ----

    /** /img/<rgb>/<w>x<h>/<name>.jpg|png, /files/<cpid>.theme|.ttf|.zip, /files/ThemeStore_<vercode>.apk, /h5/<page>, /web/<page>/<file>. */
    static byte[] file(String path, Req r) {
        return files.computeIfAbsent(path, p -> {
            try {
                String[] s = p.substring(1).split("/");
                if (s[0].equals("img") && s.length >= 4) {
                    String[] wh = s[2].split("x");
                    return image(s[1], Math.min(2048, Integer.parseInt(wh[0])), Math.min(2048, Integer.parseInt(wh[1])), p.endsWith(".png") ? "png" : "jpg");
                }
                if (s[0].equals("h5") && s.length == 2 || s[0].equals("web") && s.length == 3)
                    return ("<html><head><title>" + s[1] + "</title></head><body><h1>" + s[1] + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                if (s[0].equals("files") && s.length == 2) {
                    String name = s[1], id = name.substring(0, name.lastIndexOf('.'));
                    if (name.startsWith("ThemeStore_") && name.endsWith(".apk")) return apk(id.substring(11));
                    Map<String, Object> it = need(id);
                    if (name.endsWith(".ttf") && num(it, "mtype") == 4) return Files.readAllBytes(Path.of(FONT_DIR + str(it, "font")));
                    if (name.endsWith(".zip") && num(it, "mtype") == 4) return zip(Map.of(str(it, "font"), Files.readAllBytes(Path.of(FONT_DIR + str(it, "font")))));
                    if (name.endsWith(".theme") && num(it, "mtype") != 1 && num(it, "mtype") != 4) return theme(it);
                }
            } catch (IllegalArgumentException e) { // also a bad number in the path
                throw new NoSuchElementException("no file " + p);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            throw new NoSuchElementException("no file " + p);
        });
    }

    static byte[] image(String rgb, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A .theme: description.xml (key/value items), the previews and wallpapers the channel ThemeUtils read, a lockscreen. */
    static byte[] theme(Map<String, Object> it) throws IOException {
        String c = str(it, "color");
        int mtype = num(it, "mtype");
        StringBuilder d = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<theme>\n");
        String[][] kv = {{"label-zh-rCN", str(it, "name")}, {"label_zh", str(it, "name")}, {"label_en", str(it, "enname")},
                {"intro", str(it, "intro")}, {"intro_zh", str(it, "intro")}, {"intro_en", str(it, "enintro")},
                {"author", str(it, "author")}, {"themeVersion", str(it, "kernel")}, {"ischarge", bool(it, "ischarge") ? "1" : "0"},
                {"keyword", str(it, "keyword")}, {"type", new String[] {"theme", "", "lockscreen", "icons"}[mtype]}, {"cp_themestyle", str(it, "label")}};
        for (String[] e : kv) d.append("  <item key=\"").append(e[0]).append("\" value=\"").append(xml(e[1])).append("\"/>\n");
        Map<String, byte[]> z = new LinkedHashMap<>();
        z.put("description.xml", d.append("</theme>\n").toString().getBytes(StandardCharsets.UTF_8));
        z.put("preview/min_preview.jpg", image(c, 240, 400, "jpg"));
        z.put("res/preview01.jpg", image(c, 720, 1280, "jpg"));
        if (mtype != 2) {
            z.put("res/preview_icons_small.jpg", image(c, 240, 400, "jpg"));
            z.put("res/preview02.jpg", image(c, 720, 1280, "jpg"));
            z.put("res/preview03.jpg", image(c, 720, 1280, "jpg"));
        }
        if (mtype == 0) {
            z.put("res/preview04.png", image(c, 120, 120, "png"));
            z.put("res/w1.jpg", image(c, 1080, 1920, "jpg"));
            z.put("deskwallpaper/desk_wallpaper.jpg", image(c, 1080, 1920, "jpg"));
            z.put("android/res/drawable-nodpi/default_wallpaper.jpg", image(c, 1080, 1920, "jpg"));
        }
        if (mtype != 3) {
            String info = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LockInfo><LockName>" + xml(str(it, "cpid")) + "</LockName></LockInfo>\n";
            z.put("lockscreen", zip(Map.of("lockInfo.xml", info.getBytes(StandardCharsets.UTF_8), "preview.jpg", image(c, 240, 400, "jpg"))));
        }
        return zip(z);
    }

    /** The upgrade file: an .apk-named zip whose manifest names the catalogue's version. It is not signed, so the app will not install it. */
    static byte[] apk(String vercode) throws IOException {
        for (Map<String, Object> v : (List<Map<String, Object>>) cat.get("app"))
            if (String.valueOf(v.get("vercode")).equals(vercode))
                return zip(Map.of("META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nPackage: com.quadetia.themestore\nVersion-Code: "
                        + vercode + "\nVersion-Name: " + v.get("version") + "\n").getBytes(StandardCharsets.UTF_8)));
        throw new NoSuchElementException("no version " + vercode);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- small helpers ----

    static Map<String, Object> ok(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put(k, v);
        return m;
    }

    static Map<String, Object> error(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", false);
        m.put("error", msg);
        return m;
    }

    static String str(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : String.valueOf(v); }
    static int num(Map<String, Object> m, String k) { Object v = m.get(k); return v instanceof Number ? ((Number) v).intValue() : 0; }
    static boolean bool(Map<String, Object> m, String k) { Object v = m.get(k); return Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).intValue() != 0); }
    static String xml(String s) { return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A tiny JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                for (ws(); s.charAt(i) != '}'; ws()) {
                    String k = (String) value();
                    ws(); i++; // ':'
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                for (ws(); s.charAt(i) != ']'; ws()) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.contains(".") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t);
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object v) {
            if (v == null) return "null";
            if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            if (v instanceof Map) return ((Map<?, ?>) v).entrySet().stream()
                    .map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (v instanceof List) return ((List<?>) v).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            StringBuilder b = new StringBuilder("\"");
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
