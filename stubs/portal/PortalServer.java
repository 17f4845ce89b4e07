/*
 * Stand-in for the game's portal / score server (the QQ "mbox" community gateway that the
 * unnamed.RequestManager / ConnectionManager classes talk to). No such server is reachable, so
 * this plain Java SE program answers the same requests on 127.0.0.1:
 *
 *   - every request is a POST whose body the client built in RequestManager.buildBody and
 *     encrypted with TeaCipher (QQ-style TEA, key "KEY_PLACEHOLDER_"); it is decrypted and
 *     parsed here (channel, game id, account, device uuid, request type, parameters);
 *   - the player is the logged-in QQ account, or else the device uuid;
 *   - request type 3 uploads a score (the best one is kept, a lower one is refused),
 *     7 answers the best score, 12 the ranking, 10/100/101 the home, help and login pages;
 *     other pages are named by the last part of the URL (main, help, login, dologin, rank);
 *   - answers are the tag markup that unnamed.TableParser reads (<a value=".."/>, <br/>, ...).
 *
 * Start: java -cp target/classes portal.PortalServer [--port 8642] [--data scores.txt]
 * and give the MIDlet the property  Portal-URL: http://127.0.0.1:8642/game/
 */
package portal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PortalServer {

    /** The key RequestManager.buildBody encrypts with. */
    static final byte[] KEY = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.US_ASCII);

    static final int CMD_UPLOAD = 3;
    static final int CMD_VIEW = 7;
    static final int CMD_RANKING = 12;
    static final int PAGE_HOME = 10;
    static final int PAGE_HELP = 100;
    static final int PAGE_LOGIN = 101;

    /** Rows in the ranking. */
    static final int RANK_ROWS = 10;

    /** One decoded client request. */
    static final class Packet {
        int channel;
        int gameId;
        int userId;
        String account;
        String uuid;
        int type;
        final Map<String, String> params = new LinkedHashMap<String, String>();

        String player() {
            return gameId + (account.length() > 0 ? ":qq:" + account : ":id:" + uuid);
        }
    }

    /** A player's kept best score. */
    static final class Entry {
        final String player;
        String nick;
        int best;

        Entry(String player, String nick, int best) {
            this.player = player;
            this.nick = nick;
            this.best = best;
        }
    }

    private final Map<String, Entry> scores = new HashMap<String, Entry>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final File dataFile;

    PortalServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    public static void main(String[] args) throws IOException {
        int port = 8642;
        File data = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--data") && i + 1 < args.length) {
                data = new File(args[++i]);
            } else {
                System.err.println("usage: PortalServer [--port N] [--data file]");
                System.exit(2);
            }
        }
        start(port, data);
        System.out.println("portal stand-in listening on http://127.0.0.1:" + port + "/game/");
    }

    /** Starts the stand-in on 127.0.0.1:port (scores kept in data, or only in memory when data is null). */
    public static HttpServer start(int port, File data) throws IOException {
        final PortalServer portal = new PortalServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> portal.handle(exchange));
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(exchange.getRequestBody());
            Packet packet = null;
            if ("POST".equals(exchange.getRequestMethod()) && body.length > 0) {
                byte[] plain = decrypt(body, KEY);
                if (plain != null) {
                    packet = parsePacket(plain);
                }
            }
            if (packet == null) {
                reply(exchange, 400, "bad request: expected an encrypted portal packet\n");
                return;
            }
            String answer = answer(page, packet);
            System.out.println("[portal] " + page + " type=" + packet.type + " player=" + packet.player()
                    + " params=" + packet.params.keySet());
            reply(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "server error\n");
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            data.write(buf, 0, n);
        }
        return data.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    synchronized String answer(String page, Packet p) {
        if (page.length() == 0 || page.equals("main")) {
            switch (p.type) {
                case CMD_UPLOAD:
                    return upload(p);
                case CMD_VIEW:
                    return view(p);
                case CMD_RANKING:
                    return ranking(p);
                case PAGE_HELP:
                    return helpPage();
                case PAGE_LOGIN:
                    return loginPage("");
                default:
                    return homePage(p);
            }
        }
        if (page.equals("help")) {
            return helpPage();
        }
        if (page.equals("login")) {
            return loginPage("");
        }
        if (page.equals("dologin")) {
            return doLogin(p);
        }
        if (page.equals("rank")) {
            return rankPage(p);
        }
        Markup m = new Markup();
        m.text("\u6ca1\u6709\u8fd9\u4e2a\u9875\u9762: " + page).br();
        m.button("\u4e13\u533a\u9996\u9875", "main");
        return m.toString();
    }

    private String upload(Packet p) {
        Markup m = new Markup();
        String value = p.params.get("score");
        int score;
        try {
            score = Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            score = -1;
        }
        if (score < 0) {
            m.tag("return", "cmd", CMD_UPLOAD, "code", 1, "data", "\u79ef\u5206\u65e0\u6548");
            return m.toString();
        }
        Entry e = scores.get(p.player());
        boolean saved;
        if (e == null) {
            e = new Entry(p.player(), nick(p), score);
            scores.put(e.player, e);
            saved = true;
        } else {
            e.nick = nick(p);
            // the best score is kept: a lower one is refused
            saved = score > e.best;
            if (saved) {
                e.best = score;
            }
        }
        save();
        m.tag("return", "cmd", CMD_UPLOAD, "code", 0, "saved", saved ? 1 : 0, "data", String.valueOf(e.best));
        return m.toString();
    }

    private String view(Packet p) {
        Entry e = scores.get(p.player());
        Markup m = new Markup();
        m.tag("return", "cmd", CMD_VIEW, "code", 0, "score", e == null ? 0 : e.best,
                "rank", e == null ? 0 : rankOf(e, p.gameId), "data", e == null ? "" : e.nick);
        return m.toString();
    }

    private String ranking(Packet p) {
        StringBuilder data = new StringBuilder();
        for (Entry e : sorted(p.gameId, RANK_ROWS)) {
            data.append(e.best).append('|').append(e.nick).append("|#|");
        }
        Markup m = new Markup();
        m.tag("return", "cmd", CMD_RANKING, "code", 0, "data", data.toString());
        return m.toString();
    }

    private String homePage(Packet p) {
        Entry mine = scores.get(p.player());
        List<Entry> all = sorted(p.gameId, Integer.MAX_VALUE);
        Markup m = new Markup();
        m.text("\u4e13\u533a\u9996\u9875", 1, 1, 0xFFE08A).br();
        m.tag("partline", "height", 6);
        m.br();
        m.text("\u6b22\u8fce\u4f60, " + nick(p) + "!").br();
        if (mine == null) {
            m.text("\u4f60\u8fd8\u6ca1\u6709\u4e0a\u4f20\u8fc7\u79ef\u5206\u3002").br();
        } else {
            m.text("\u4f60\u7684\u6700\u9ad8\u79ef\u5206: " + mine.best).br();
            m.text("\u6392\u540d: \u7b2c" + rankOf(mine, p.gameId) + "\u540d / \u5171" + all.size() + "\u4eba").br();
            m.tag("img", "data", scoreBar(mine.best, all.get(0).best), "align", 4, "valign", 16);
            m.br();
        }
        m.text("\u5df2\u4e0a\u4f20\u79ef\u5206\u7684\u73a9\u5bb6: " + all.size() + "\u4eba").br();
        m.tag("partline", "height", 6);
        m.br();
        m.button("\u79ef\u5206\u699c\u5355", "rank").br();
        m.button("\u73a9\u6cd5\u5e2e\u52a9", "help").br();
        if (p.account.length() == 0) {
            m.button("QQ\u767b\u5f55", "login").br();
        }
        return m.toString();
    }

    private String helpPage() {
        Markup m = new Markup();
        m.text("\u5e2e\u52a9", 1, 1, 0xFFE08A).br();
        m.tag("partline", "height", 6);
        m.br();
        m.text("\u6218\u6597\u529b\u8bc4\u5206\u7b49\u540c\u4e8e\u79ef\u5206\u3002\u5728\u6e38\u620f\u7684\u72b6\u6001\u754c\u9762\u6309"
                + "\u201c\u79ef\u5206\u201d\u5373\u53ef\u514d\u8d39\u4e0a\u4f20\u3002\u793e\u533a\u53ea\u4fdd\u7559\u6bcf\u4f4d\u73a9\u5bb6"
                + "\u7684\u6700\u9ad8\u79ef\u5206\uff0c\u4f4e\u4e8e\u6700\u9ad8\u5206\u7684\u79ef\u5206\u4e0d\u4f1a\u8986\u76d6\u3002").br();
        m.text("\u767b\u5f55QQ\u540e\uff0c\u79ef\u5206\u8bb0\u5728QQ\u53f7\u4e0b\uff0c\u5426\u5219\u8bb0\u5728\u672c\u673a\u4e0b\u3002").br();
        m.text("\u83dc\u5355\u952e\u53ef\u5237\u65b0\u3001\u524d\u8fdb\u6216\u8fd4\u56de\u6e38\u620f\u3002").br();
        m.br();
        m.button("\u4e13\u533a\u9996\u9875", "main");
        return m.toString();
    }

    private static String loginPage(String notice) {
        Markup m = new Markup();
        m.text("QQ\u767b\u5f55", 1, 1, 0xFFE08A).br();
        m.tag("partline", "height", 6);
        m.br();
        if (notice.length() > 0) {
            m.text(notice, -1, -1, 0xFF6060).br();
        }
        m.text("QQ\u53f7\u7801:").br();
        m.tag("input", "name", "qq", "prompt", "QQ\u53f7\u7801", "len", 11, "size", 120, "imp", 1).br();
        m.text("\u5bc6    \u7801:").br();
        m.tag("input", "name", "pwd", "prompt", "\u5bc6\u7801", "len", 16, "size", 120, "imp", 2).br();
        m.br();
        m.tag("button", "value", "\u767b\u5f55", "href", "dologin", "addField", "qq&pwd");
        m.text("  ");
        m.button("\u4e13\u533a\u9996\u9875", "main");
        return m.toString();
    }

    private String doLogin(Packet p) {
        String qq = p.params.containsKey("qq") ? p.params.get("qq").trim() : "";
        String pwd = p.params.containsKey("pwd") ? p.params.get("pwd") : "";
        if (!qq.matches("[1-9][0-9]{4,10}") || pwd.length() == 0) {
            return loginPage("\u8bf7\u8f93\u51655-11\u4f4dQQ\u53f7\u7801\u548c\u5bc6\u7801\u3002");
        }
        String known = passwords.get(qq);
        if (known != null && !known.equals(pwd)) {
            return loginPage("QQ\u53f7\u7801\u6216\u5bc6\u7801\u9519\u8bef\u3002");
        }
        if (known == null) {
            passwords.put(qq, pwd);   // first login registers the number
        }
        // what this device uploaded as a guest goes with the account
        Entry guest = scores.remove(p.gameId + ":id:" + p.uuid);
        String player = p.gameId + ":qq:" + qq;
        Entry e = scores.get(player);
        if (guest != null) {
            if (e == null) {
                e = new Entry(player, qq, guest.best);
                scores.put(player, e);
            } else if (guest.best > e.best) {
                e.best = guest.best;
            }
        }
        save();
        Markup m = new Markup();
        m.tag("return", "cmd", PAGE_LOGIN, "code", 0, "account", qq, "nick", qq);
        m.text("\u767b\u5f55\u6210\u529f, \u6b22\u8fce\u4f60 " + qq + "!").br();
        if (e != null) {
            m.text("\u4f60\u7684\u6700\u9ad8\u79ef\u5206: " + e.best).br();
        }
        m.br();
        m.button("\u4e13\u533a\u9996\u9875", "main");
        return m.toString();
    }

    private String rankPage(Packet p) {
        Markup m = new Markup();
        m.text("\u79ef\u5206\u699c\u5355", 1, 1, 0xFFE08A).br();
        m.tag("partline", "height", 6);
        m.br();
        List<Entry> top = sorted(p.gameId, RANK_ROWS);
        if (top.isEmpty()) {
            m.text("\u79ef\u5206\u699c\u5355\u6682\u65e0\u7528\u6237\u4fe1\u606f").br();
        }
        int rank = 1;
        for (Entry e : top) {
            m.text(rank + ". " + e.nick + "  " + e.best).br();
            rank++;
        }
        Entry mine = scores.get(p.player());
        if (mine != null) {
            m.tag("partline", "height", 6);
            m.br();
            m.text("\u4f60\u7684\u6392\u540d: \u7b2c" + rankOf(mine, p.gameId) + "\u540d, " + mine.best + "\u5206").br();
        }
        m.br();
        m.button("\u4e13\u533a\u9996\u9875", "main");
        return m.toString();
    }

    private List<Entry> sorted(int gameId, int max) {
        List<Entry> list = new ArrayList<Entry>();
        String prefix = gameId + ":";
        for (Entry e : scores.values()) {
            if (e.player.startsWith(prefix)) {
                list.add(e);
            }
        }
        Collections.sort(list, (a, b) -> b.best != a.best ? Integer.compare(b.best, a.best) : a.nick.compareTo(b.nick));
        return list.size() > max ? list.subList(0, max) : list;
    }

    private int rankOf(Entry mine, int gameId) {
        return sorted(gameId, Integer.MAX_VALUE).indexOf(mine) + 1;
    }

    /** Shown in the ranking's QQ昵称 column: the QQ number, or a guest name from the device uuid. */
    private static String nick(Packet p) {
        String nick = p.account.length() > 0 ? p.account
                : "\u6e38\u5ba2" + (p.uuid.length() > 4 ? p.uuid.substring(p.uuid.length() - 4) : p.uuid);
        return nick.replace('|', ' ').replace('#', ' ');
    }

    /** A small PNG bar: the player's best against the top score. */
    private static String scoreBar(int best, int top) {
        int w = 120;
        int h = 10;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x0B3552));
        g.fillRect(0, 0, w, h);
        int fill = top > 0 ? (int) ((long) (w - 2) * best / top) : 0;
        g.setColor(new Color(0xF0C040));
        g.fillRect(1, 1, fill, h - 2);
        g.setColor(new Color(0x86C5FF));
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // ---------------------------------------------------------------- keeping the scores

    private void load() throws IOException {
        if (dataFile == null || !dataFile.exists()) {
            return;
        }
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        for (String key : props.stringPropertyNames()) {
            String[] v = props.getProperty(key).split("\t", 2);
            if (key.startsWith("pwd.")) {
                passwords.put(key.substring(4), props.getProperty(key));
            } else if (key.startsWith("score.") && v.length == 2) {
                String player = key.substring(6);
                scores.put(player, new Entry(player, v[1], Integer.parseInt(v[0])));
            }
        }
    }

    private void save() {
        if (dataFile == null) {
            return;
        }
        Properties props = new Properties();
        for (Entry e : scores.values()) {
            props.setProperty("score." + e.player, e.best + "\t" + e.nick);
        }
        for (Map.Entry<String, String> e : passwords.entrySet()) {
            props.setProperty("pwd." + e.getKey(), e.getValue());
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(dataFile), StandardCharsets.UTF_8)) {
            props.store(out, "portal stand-in: best scores");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- the client's packet

    /** Reads what RequestManager.buildBody wrote. Returns null when it is not such a packet. */
    static Packet parsePacket(byte[] b) {
        try {
            int ptr = 0;
            if (b[ptr++] != 2 || b[b.length - 1] != 3) {
                return null;
            }
            int size = readInt(b, ptr);
            ptr += 4;
            if (size != b.length) {
                return null;
            }
            ptr += 2;  // short 100
            ptr += 4;  // int 4
            Packet p = new Packet();
            p.channel = readInt(b, ptr);
            ptr += 4;
            p.gameId = readInt(b, ptr);
            ptr += 4;
            p.userId = readInt(b, ptr);
            ptr += 4;
            int len = readShort(b, ptr);
            ptr += 2;
            p.account = new String(b, ptr, len, StandardCharsets.UTF_8);
            ptr += len;
            len = readShort(b, ptr);
            ptr += 2;
            p.uuid = new String(b, ptr, len, StandardCharsets.UTF_8);
            ptr += len;
            ptr += 4;  // int 0
            p.type = (short) readShort(b, ptr);
            ptr += 2;
            int count = readShort(b, ptr);
            ptr += 2;
            for (int i = 0; i < count; i++) {
                int keyLen = b[ptr++] & 0xFF;
                String key = new String(b, ptr, keyLen, StandardCharsets.UTF_8);
                ptr += keyLen;
                int valueLen = readShort(b, ptr);
                ptr += 2;
                p.params.put(key, new String(b, ptr, valueLen, StandardCharsets.UTF_8));
                ptr += valueLen;
            }
            return ptr == b.length - 1 ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static int readShort(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    // ---------------------------------------------------------------- TEA (the inverse of unnamed.TeaCipher)

    /**
     * TeaCipher.encrypt works block by block: X(i) = P(i) ^ C(i-1), C(i) = TEA(X(i)) ^ X(i-1),
     * with C(-1) = X(-1) = 0. The plain stream is: 1 byte (random & 0xF8 | pad), pad random
     * bytes, 2 random bytes, the data, 7 zero bytes. Returns null when the body is not that.
     */
    static byte[] decrypt(byte[] in, byte[] key) {
        if (in.length < 16 || in.length % 8 != 0) {
            return null;
        }
        int[] k = {readInt(key, 0), readInt(key, 4), readInt(key, 8), readInt(key, 12)};
        byte[] plain = new byte[in.length];
        byte[] prevX = new byte[8];
        byte[] prevC = new byte[8];
        byte[] block = new byte[8];
        for (int off = 0; off < in.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (in[off + i] ^ prevX[i]);
            }
            byte[] x = decipher(block, k);
            for (int i = 0; i < 8; i++) {
                plain[off + i] = (byte) (x[i] ^ prevC[i]);
            }
            System.arraycopy(x, 0, prevX, 0, 8);
            System.arraycopy(in, off, prevC, 0, 8);
        }
        int pad = plain[0] & 7;
        int start = 1 + pad + 2;
        int end = plain.length - 7;
        if (end < start) {
            return null;
        }
        for (int i = end; i < plain.length; i++) {
            if (plain[i] != 0) {
                return null;
            }
        }
        byte[] data = new byte[end - start];
        System.arraycopy(plain, start, data, 0, data.length);
        return data;
    }

    private static byte[] decipher(byte[] v, int[] k) {
        int v0 = readInt(v, 0);
        int v1 = readInt(v, 4);
        int delta = 0x9E3779B9;
        // Only 16 rounds, where standard TEA runs 32; the sum therefore starts at delta times 16,
        // wrapping in int, and is back to 0 after the last round.
        int sum = delta * 16;
        for (int round = 0; round < 16; round++) {
            v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
            sum -= delta;
        }
        return new byte[] {(byte) (v0 >>> 24), (byte) (v0 >>> 16), (byte) (v0 >>> 8), (byte) v0,
            (byte) (v1 >>> 24), (byte) (v1 >>> 16), (byte) (v1 >>> 8), (byte) v1};
    }

    // ---------------------------------------------------------------- markup

    /** Writes the tags TableParser reads: <name key="value" .../> */
    static final class Markup {
        private final StringBuilder sb = new StringBuilder();

        Markup tag(String name, Object... attrs) {
            sb.append('<').append(name);
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                sb.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1]))).append('"');
            }
            sb.append("/>\n");
            return this;
        }

        Markup text(String value) {
            return tag("a", "value", value);
        }

        /** size 1 = large font, style 1 = bold; color as 0xRRGGBB (-1 = default). */
        Markup text(String value, int size, int style, int color) {
            List<Object> attrs = new ArrayList<Object>();
            attrs.add("value");
            attrs.add(value);
            if (size >= 0) {
                attrs.add("size");
                attrs.add(size);
            }
            if (style >= 0) {
                attrs.add("style");
                attrs.add(style);
            }
            attrs.add("color");
            attrs.add(color);
            return tag("a", attrs.toArray());
        }

        Markup button(String value, String href) {
            return tag("button", "value", value, "href", href);
        }

        Markup br() {
            return tag("br");
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
