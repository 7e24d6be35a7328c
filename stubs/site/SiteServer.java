// Stand-in for the torrent index site that the app reads: a small HTTP server that computes the
// site's list, details and file-list pages from the catalogue beside it (catalogue.tsv), in the
// markup that PirateAPI and TorrentDetails parse. Run it with
//   java stubs/site/SiteServer.java [port]      (port 80 by default, on localhost)
// and point the app at http://localhost through its custom URL settings.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class SiteServer {

    static final int PAGE_SIZE = 30;
    static final int TOP_SIZE = 100;
    static final long HOUR = 3600_000L;

    /** One catalogue line. Upload times are hours before the server started. */
    static class Entry {
        int id;
        int category;
        String title;
        long size;
        String uploader;
        String rank;
        int seeders;
        int leechers;
        long uploaded;
        String language;
        String description;
        List<String[]> files = new ArrayList<>();
        List<String[]> comments = new ArrayList<>();
    }

    final List<Entry> entries = new ArrayList<>();
    final long started = System.currentTimeMillis();
    HttpServer server;

    SiteServer(List<String> catalogue) {
        for (String line : catalogue) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            Entry e = new Entry();
            e.id = Integer.parseInt(f[0]);
            e.category = Integer.parseInt(f[1]);
            e.title = f[2];
            e.size = Long.parseLong(f[3]);
            e.uploader = f[4];
            e.rank = f[5];
            e.seeders = Integer.parseInt(f[6]);
            e.leechers = Integer.parseInt(f[7]);
            e.uploaded = started - Long.parseLong(f[8]) * HOUR;
            e.language = f[9];
            e.description = f[10].replace("\\n", "\n");
            for (String file : f[11].split("\\|")) {
                if (!file.isEmpty()) {
                    e.files.add(file.split("=", 2));
                }
            }
            for (String comment : f[12].split("\\|")) {
                if (!comment.isEmpty()) {
                    String[] c = comment.split("=", 2);
                    String[] by = c[0].split("@", 2);
                    e.comments.add(new String[]{by[0], by[1], c[1]});
                }
            }
            entries.add(e);
        }
    }

    /** Reads the catalogue that ships beside this file; runs start in the project folder. */
    static List<String> catalogue() throws IOException {
        return Files.readAllLines(Paths.get("stubs", "site", "catalogue.tsv"), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        SiteServer site = new SiteServer(catalogue());
        site.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Site stand-in serving " + site.entries.size() + " torrents on http://localhost:"
                + site.server.getAddress().getPort());
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", this::handle);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String type = "text/html; charset=utf-8";
        byte[] body = null;
        try {
            Matcher picture = Pattern.compile("/picture/(\\d+)\\.png").matcher(path);
            if (picture.matches()) {
                if (find(Integer.parseInt(picture.group(1))) != null) {
                    body = picture(Integer.parseInt(picture.group(1)));
                    type = "image/png";
                }
            } else {
                String page = route(path, query);
                body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        int status = body != null ? 200 : 404;
        if (body == null) {
            body = "<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page for a path, or null for a 404. */
    String route(String path, String query) {
        String[] p = path.split("/");
        Matcher m;
        if ((m = Pattern.compile("/top/(48h)?(all|\\d+)/?").matcher(path)).matches()) {
            Predicate<Entry> in = inCategory(m.group(2));
            if (m.group(1) != null) {
                in = in.and(e -> e.uploaded >= started - 48 * HOUR);
            }
            return listPage(select(in, 7), 0, TOP_SIZE);
        }
        if (path.matches("/browse/\\d+/\\d+/\\d+/\\d+/?")) {
            return listPage(select(inCategory(p[2]), Integer.parseInt(p[4])), 0, PAGE_SIZE);
        }
        if (path.matches("/search/[^/]+/\\d+/\\d+/\\d+/?")) {
            String[] words = decode(p[2]).toLowerCase(Locale.ROOT).trim().split("\\s+");
            Predicate<Entry> matches = e -> {
                String title = e.title.toLowerCase(Locale.ROOT);
                for (String word : words) {
                    if (!title.contains(word)) {
                        return false;
                    }
                }
                return true;
            };
            Predicate<Entry> in = "0".equals(p[5]) ? matches : matches.and(inCategory(p[5]));
            return listPage(select(in, Integer.parseInt(p[4])), Integer.parseInt(p[3]), PAGE_SIZE);
        }
        if (path.matches("/user/[^/]+/\\d+/\\d+/\\d+/?")) {
            String user = decode(p[2]);
            return listPage(select(e -> e.uploader.equals(user), Integer.parseInt(p[4])),
                    Integer.parseInt(p[3]), PAGE_SIZE);
        }
        if ((m = Pattern.compile("/torrent/(\\d+)(/.*)?").matcher(path)).matches()) {
            Entry e = find(Integer.parseInt(m.group(1)));
            return e == null ? null : detailsPage(e);
        }
        if (path.equals("/ajax_details_filelist.php") && query != null
                && (m = Pattern.compile("(^|&)id=(\\d+)").matcher(query)).find()) {
            Entry e = find(Integer.parseInt(m.group(2)));
            return e == null ? null : fileList(e);
        }
        return null;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    Entry find(int id) {
        for (Entry e : entries) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /** "all" takes every entry, a code such as 200 takes 201 to 299, any other code itself. */
    static Predicate<Entry> inCategory(String code) {
        if ("all".equals(code) || "0".equals(code)) {
            return e -> true;
        }
        int c = Integer.parseInt(code);
        if (c % 100 == 0) {
            return e -> e.category / 100 == c / 100;
        }
        return e -> e.category == c;
    }

    /** Sort ids: 7 most seeders first, 3 newest first, 5 largest first, 1 by name. */
    List<Entry> select(Predicate<Entry> in, int sort) {
        Comparator<Entry> order;
        switch (sort) {
            case 3:
                order = Comparator.comparingLong((Entry e) -> e.uploaded).reversed();
                break;
            case 5:
                order = Comparator.comparingLong((Entry e) -> e.size).reversed();
                break;
            case 1:
                order = Comparator.comparing((Entry e) -> e.title.toLowerCase(Locale.ROOT));
                break;
            default:
                order = Comparator.comparingInt((Entry e) -> e.seeders).reversed();
        }
        return entries.stream().filter(in).sorted(order.thenComparingInt(e -> e.id))
                .collect(Collectors.toList());
    }

    String listPage(List<Entry> found, int page, int pageSize) {
        StringBuilder html = new StringBuilder("<html><body><table id=\"searchResult\">\n");
        for (Entry e : found.stream().skip((long) page * pageSize).limit(pageSize).collect(Collectors.toList())) {
            html.append("<tr>\n<td class=\"vertTh\"><a href=\"/browse/").append(e.category / 100 * 100)
                .append("\">").append(e.category / 100 * 100).append("</a> (<a href=\"/browse/")
                .append(e.category).append("\">").append(e.category).append("</a>)</td>\n<td>")
                .append("<div class=\"detName\"><a href=\"/torrent/").append(e.id).append('/')
                .append(escape(e.title.replace(' ', '_'))).append("\" class=\"detLink\">")
                .append(escape(e.title)).append("</a></div>\n<a href=\"").append(escape(magnet(e)))
                .append("\" title=\"Download this torrent using magnet\">magnet</a>\n");
            if (!"none".equals(e.rank)) {
                String alt = e.rank.substring(0, 1).toUpperCase(Locale.ROOT) + e.rank.substring(1);
                if ("vip".equals(e.rank)) {
                    alt = "VIP";
                }
                html.append("<img src=\"/static/").append(e.rank).append(".gif\" alt=\"").append(alt)
                    .append("\" title=\"").append(alt).append("\"/>\n");
            }
            html.append("<font class=\"detDesc\">Uploaded ").append(format("MM-dd yyyy", e.uploaded))
                .append(", Size ").append(size(e.size)).append(", ULed by <a class=\"detDesc\" href=\"/user/")
                .append(URLEncoder.encode(e.uploader, StandardCharsets.UTF_8)).append("/\">")
                .append(escape(e.uploader)).append("</a></font></td>\n<td align=\"right\">").append(e.seeders)
                .append("</td>\n<td align=\"right\">").append(e.leechers).append("</td>\n</tr>\n");
        }
        return html.append("</table></body></html>\n").toString();
    }

    String detailsPage(Entry e) {
        StringBuilder html = new StringBuilder("<html><body>\n<div id=\"title\">").append(escape(e.title))
            .append("</div>\n<div id=\"details\">\n<dl class=\"col1\">\n<dt>Files:</dt>\n<dd>")
            .append(e.files.size()).append("</dd>\n<dt>Size:</dt>\n<dd>").append(size(e.size)).append("</dd>\n");
        if (!e.language.isEmpty()) {
            html.append("<dt>Spoken language(s):</dt>\n<dd>").append(escape(e.language)).append("</dd>\n");
        }
        html.append("</dl>\n<dl class=\"col2\">\n<dt>Uploaded:</dt>\n<dd>")
            .append(format("yyyy-MM-dd HH:mm:ss z", e.uploaded)).append("</dd>\n<dt>By:</dt>\n<dd>")
            .append(escape(e.uploader)).append("</dd>\n<dt>Seeders:</dt>\n<dd>").append(e.seeders)
            .append("</dd>\n<dt>Leechers:</dt>\n<dd>").append(e.leechers).append("</dd>\n</dl>\n")
            .append("<div class=\"torpicture\"><img src=\"//localhost/picture/").append(e.id)
            .append(".png\"/></div>\n<div class=\"nfo\"><pre>").append(escape(e.description))
            .append("</pre></div>\n</div>\n<div id=\"comments\">\n");
        int n = 0;
        for (String[] c : e.comments) {
            html.append("<div id=\"comment-").append(++n).append("\"><p class=\"byline\"><a href=\"/user/")
                .append(URLEncoder.encode(c[0], StandardCharsets.UTF_8)).append("/\">").append(escape(c[0]))
                .append("</a> at ").append(format("yyyy-MM-dd HH:mm z", started - Long.parseLong(c[1]) * HOUR))
                .append(":</p><div class=\"comment\">").append(escape(c[2])).append("</div></div>\n");
        }
        return html.append("</div>\n</body></html>\n").toString();
    }

    String fileList(Entry e) {
        StringBuilder html = new StringBuilder("<div><table>\n");
        for (String[] f : e.files) {
            html.append("<tr><td align=\"left\">").append(escape(f[0])).append("</td><td align=\"right\">")
                .append(size(Long.parseLong(f[1]))).append("</td></tr>\n");
        }
        return html.append("</table></div>\n").toString();
    }

    /** A torrent's picture: a square in a colour taken from its id. */
    static byte[] picture(int id) {
        // Every picture here is generated as a plain 96-pixel square in one colour derived from
        // the id, rather than being an image someone uploaded.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id * 0.137f) % 1f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The hash is the SHA-1 of the id and title in hex, not the info hash that a BitTorrent magnet
     * link names, so no client could fetch content with it.
     */
    static String magnet(Entry e) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((e.id + e.title).getBytes(StandardCharsets.UTF_8));
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                hash.append(String.format("%02x", b));
            }
            return "magnet:?xt=urn:btih:" + hash + "&dn=" + URLEncoder.encode(e.title, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Bytes as the site writes them, e.g. 1288490188 gives "1.2 GiB". */
    static String size(long bytes) {
        String[] units = {"B", "KiB", "MiB", "GiB", "TiB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.2f %s", value, units[unit]);
    }

    static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
