package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stand-in for the WiFi camera (a device, not rebuilt): a small HTTP server on this machine that
 * answers the requests the app makes, in the forms its parsers read. Everything it answers comes
 * from the folder it is given: the card is SD/Photo and SD/Video, the video thumbnails are
 * thumb/Video/NAME, and the settings are kept in camera.properties (missing keys take the
 * defaults below).
 *
 * Start: java standin.CameraStandIn PORT FOLDER, then run the app with -Ddv.camera=127.0.0.1:PORT.
 */
public class CameraStandIn {
    static final String MODE = "Camera.Preview.MJPEG.status.mode";
    static final String RECORD = "Camera.Preview.MJPEG.status.record";
    static final String REMAINING = "Camera.Capture.Remaining";
    static final int PAGE = 20;

    /** What the camera offers: each menu's item ids and their texts; the first is the default. */
    static final Map<String, String[][]> MENUS = new LinkedHashMap<>();

    static {
        MENUS.put("Videores", new String[][]{{"1080P30fps", "1080P 30fps"}, {"720P60fps", "720P 60fps"}, {"720P30fps", "720P 30fps"}, {"VGA30fps", "VGA 30fps"}});
        MENUS.put("Imageres", new String[][]{{"12MP", "12M"}, {"8MP", "8M"}, {"5MP", "5M"}});
        MENUS.put("AWB", new String[][]{{"Auto", "Auto"}, {"Daylight", "Daylight"}, {"Cloudy", "Cloudy"}, {"Fluorescent", "Fluorescent"}});
        MENUS.put("LoopingVideo", new String[][]{{"OFF", "Off"}, {"1MIN", "1 min"}, {"3MIN", "3 min"}});
    }

    final File folder;
    final HttpServer server;
    final int port;
    boolean running;

    public CameraStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        new File(folder, "SD/Photo").mkdirs();
        new File(folder, "SD/Video").mkdirs();
        new File(folder, "thumb/Video").mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        running = true;
    }

    public int getPort() {
        return port;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        server.stop(0);
        running = false;
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("camera stand-in on 127.0.0.1:" + camera.getPort() + " over " + camera.folder);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/cgi-bin/Config.cgi")) {
            reply(exchange, 200, config(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/cdv/cammenu.xml")) {
            reply(exchange, 200, menu().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(folder, path);
            if (!path.contains("..") && file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private String config(Map<String, String> q) throws IOException {
        String action = q.get("action");
        String property = q.get("property");
        Properties settings = settings();
        if ("get".equals(action)) {
            StringBuilder answer = new StringBuilder("0\nOK\n");
            String prefix = property.endsWith("*") ? property.substring(0, property.length() - 1) : property;
            for (String key : settings.stringPropertyNames()) {
                if (property.endsWith("*") ? key.startsWith(prefix) : key.equals(property)) {
                    answer.append(key).append('=').append(settings.getProperty(key)).append('\n');
                }
            }
            return answer.toString();
        }
        if ("dir".equals(action)) {
            return list("Photo".equals(property) ? "SD/Photo" : "SD/Video", Integer.parseInt(q.getOrDefault("from", "0")));
        }
        if ("del".equals(action)) {
            File file = new File(folder, property);
            return property.startsWith("/SD/") && !property.contains("..") && file.delete() ? "0\nOK\n" : "711\nError\n";
        }
        if (!"set".equals(action)) {
            return "701\nError\n";
        }
        String value = q.get("value");
        if ("Video".equals(property)) {
            if ("record".equals(value)) {
                settings.setProperty(MODE, "Videomode");
                settings.setProperty(RECORD, "Recording".equals(settings.getProperty(RECORD)) ? "Standby" : "Recording");
            } else if ("capture".equals(value)) {
                int remaining = Integer.parseInt(settings.getProperty(REMAINING));
                if (remaining <= 0) {
                    return "712\nError\n";
                }
                takePhoto();
                settings.setProperty(MODE, "Capturemode");
                settings.setProperty(REMAINING, String.valueOf(remaining - 1));
            } else {
                return "703\nError\n";
            }
        } else if (MENUS.containsKey(property)) {
            if (text(property, value) == null) {
                return "703\nError\n";
            }
            settings.setProperty(property, value);
        } else if ("Exposure".equals(property) || "TimeSettings".equals(property)) {
            settings.setProperty(property, value);
        } else if ("SD0".equals(property) && "format".equals(value)) {
            for (String dir : new String[]{"SD/Photo", "SD/Video", "thumb/Video"}) {
                for (File file : files(dir)) {
                    file.delete();
                }
            }
            return "0\nOK\n";
        } else if ("FactoryReset".equals(property)) {
            new File(folder, "camera.properties").delete();
            return "0\nOK\n";
        } else {
            return "702\nError\n";
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "camera.properties"))) {
            settings.store(out, null);
        }
        return "0\nOK\n";
    }

    /** The held settings over the defaults. */
    public Properties settings() throws IOException {
        Properties settings = new Properties();
        settings.setProperty(MODE, "Capturemode");
        settings.setProperty(RECORD, "Standby");
        settings.setProperty(REMAINING, "999");
        for (Map.Entry<String, String[][]> menu : MENUS.entrySet()) {
            settings.setProperty(menu.getKey(), menu.getValue()[0][0]);
        }
        File file = new File(folder, "camera.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            }
        }
        return settings;
    }

    private String text(String menu, String id) {
        for (String[] item : MENUS.get(menu)) {
            if (item[0].equals(id)) {
                return item[1];
            }
        }
        return null;
    }

    private String menu() throws IOException {
        Properties settings = settings();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (Map.Entry<String, String[][]> menu : MENUS.entrySet()) {
            xml.append("<menu id=\"").append(menu.getKey()).append("\" title=\"").append(menu.getKey()).append("\">\n");
            for (String[] item : menu.getValue()) {
                xml.append("<item id=\"").append(item[0]).append("\">").append(item[1]).append("</item>\n");
            }
            xml.append("<sel>").append(settings.getProperty(menu.getKey())).append("</sel>\n</menu>\n");
        }
        return xml.append("</camera>\n").toString();
    }

    private File[] files(String dir) {
        File[] files = new File(folder, dir).listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** One page of a folder's files, by name, from the given index. */
    private String list(String dir, int from) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        File[] files = files(dir);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = from; i < files.length && i < from + PAGE; i++) {
            String name = files[i].getName();
            xml.append("<file><name>/").append(dir).append('/').append(name).append("</name>")
                    .append("<format>").append(name.substring(name.lastIndexOf('.') + 1)).append("</format>")
                    .append("<size>").append(files[i].length()).append("</size>")
                    .append("<attr>RW</attr>")
                    .append("<time>").append(format.format(new Date(files[i].lastModified()))).append("</time></file>\n");
        }
        return xml.append("</DCIM>\n").toString();
    }

    /** A capture writes a small grey picture to the card. */
    private void takePhoto() throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, 0x808080);
            }
        }
        ImageIO.write(image, "jpg", new File(folder, "SD/Photo/IMG" + System.currentTimeMillis() + ".JPG"));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
