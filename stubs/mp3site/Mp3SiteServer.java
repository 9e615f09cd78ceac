// Small working replacement for the MP3 site http://mp3pn.biz that the app scrapes,
// serving search pages, song pages and MP3 downloads from a catalog folder (index.tsv + files).
package mp3site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mp3SiteServer {
    private static final Pattern SEARCH = Pattern.compile("/search/s/f/([^/]+)/(?:page/(\\d{1,9})/)?");
    private static final Pattern SONG = Pattern.compile("/song/(\\d{1,9})/");
    private static final Pattern DOWNLOAD = Pattern.compile("/download/(\\d{1,9})\\.mp3");
    private static final int PAGE_SIZE = 10;

    private final File dir;
    private final List<String[]> tracks = new ArrayList<String[]>(); // file, artist, title, duration
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public Mp3SiteServer(File catalogDir) throws IOException {
        dir = catalogDir;
        for (String line : Files.readAllLines(new File(dir, "index.tsv").toPath(), StandardCharsets.UTF_8)) {
            tracks.add(line.split("\t"));
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> getRequestedPaths() {
        return paths;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getProtocol());
        if (!"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        Matcher m;
        if ((m = SEARCH.matcher(path)).matches()) {
            search(ex, m.group(1), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
        } else if ((m = SONG.matcher(path)).matches() && track(m.group(1)) != null) {
            String id = m.group(1);
            String[] t = track(id);
            String host = ex.getRequestHeaders().getFirst("Host");
            html(ex, "<html><body>\n<h1>" + esc(t[1]) + " - " + esc(t[2]) + "</h1>\n"
                    + "<div class=\"onesongblock-btns\"><a class=\"cplayer-ui-download\" href=\"http://"
                    + esc(host) + "/download/" + id + ".mp3\">Download</a></div>\n</body></html>\n");
        } else if ((m = DOWNLOAD.matcher(path)).matches() && track(m.group(1)) != null) {
            byte[] body = Files.readAllBytes(new File(dir, track(m.group(1))[0]).toPath());
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            send(ex, body);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private void search(HttpExchange ex, String q, int page) throws IOException {
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Integer> hits = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            String[] t = tracks.get(i);
            String hay = (t[1] + " " + t[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= hay.contains(w);
            }
            if (all) {
                hits.add(i + 1);
            }
        }
        int pages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder sb = new StringBuilder("<html><body>\n");
        if (pages > 1 && page >= 1 && page <= pages) {
            sb.append("<div class=\"listalka\"><span class=\"listalka-page\">Page <b>").append(page)
                    .append("</b> of <i>").append(pages).append("</i></span></div>\n");
        }
        sb.append("<ul class=\"mp3list\">");
        int from = (page - 1) * PAGE_SIZE;
        for (int i = Math.max(from, 0); page >= 1 && i < Math.min(from + PAGE_SIZE, hits.size()); i++) {
            int id = hits.get(i);
            String[] t = tracks.get(id - 1);
            sb.append("\n<li class=\"cplayer-sound-item\"><h4><a href=\"/artist/").append(id).append("/\">")
                    .append(esc(t[1])).append("</a> - <a href=\"/song/").append(id).append("/\">")
                    .append(esc(t[2])).append("</a></h4><span class=\"cplayer-data-sound-time\">")
                    .append(esc(t[3])).append("</span></li>");
        }
        if (page >= 1 && from < hits.size()) {
            sb.append('\n');
        }
        html(ex, sb.append("</ul></body></html>\n").toString());
    }

    private String[] track(String id) {
        int i = Integer.parseInt(id);
        return i >= 1 && i <= tracks.size() ? tracks.get(i - 1) : null;
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        Mp3SiteServer s = new Mp3SiteServer(new File(args.length > 0 ? args[0] : "stubs/catalog"));
        int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("MP3 site stub on 127.0.0.1:" + port + "; point a JVM at it with"
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
