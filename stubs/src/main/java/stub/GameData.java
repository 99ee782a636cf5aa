/*
 * Data of the server STAND-IN (see StubServer): the more-apps catalogue, the Hangman word pool, generated traffic levels and the score tables it keeps. Each request name
 * that the mobilets send is answered here from this data or from the request itself.
 */
package stub;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.Node;
import com.weltalin.mitr.j2me.resource.serial.StringValue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class GameData {
    /** name, store id */
    private static final String[][] APPS = {
        {"Hangman", "2001"}, {"VelnoLor", "2002"}, {"Blocked Traffic", "2003"}, {"Picture Puzzle", "2004"}};
    private static final String[] WORDS = {
        "APPLE", "BRIDGE", "CANDLE", "DOLPHIN", "ENGINE", "FOREST", "GARDEN", "HARBOUR", "ISLAND", "JUNGLE",
        "KETTLE", "LANTERN", "MARKET", "NEEDLE", "ORANGE", "PEPPER", "QUARTZ", "RABBIT", "SADDLE", "TICKET",
        "UMBRELLA", "VALLEY", "WINDOW", "YELLOW", "ZIPPER", "ANCHOR", "BASKET", "CIRCUS", "DESERT", "FALCON",
        "GUITAR", "HELMET", "INSECT", "JACKET", "KITTEN", "LEMON", "MIRROR", "NAPKIN", "OYSTER", "PIRATE",
        "ROCKET", "SILVER", "TURTLE", "VIOLIN", "WALNUT", "PLANET", "BOTTLE", "CASTLE", "DRAGON", "FINGER"};
    private static final String[] HEADINGS = {"blue", "green", "yellow", "orange"};
    /** levels the stand-in can hand out through SendLevels */
    private static final int LEVEL_POOL = 40;

    private final File dir;
    /** level key -> list of {name, moves} */
    private final Map<String, List<Object[]>> scores = new HashMap<String, List<Object[]>>();
    private final Map<String, Integer> clicks = new HashMap<String, Integer>();
    private final List<ItemList> usageReports = new ArrayList<ItemList>();

    GameData(File dir) {
        this.dir = dir;
    }

    /** Answers one request by its name (the event name), else by its target */
    synchronized StubServer.Reply answer(String target, String name, Node arg, byte[] raw) throws IOException {
        String key = known(name) ? name : target;
        if (key.equals("moreappser")) return ok(moreApps());
        if (key.equals("moreapp")) {
            String app = text(arg, 0);
            Integer n = clicks.get(app);
            clicks.put(app, n = Integer.valueOf(n == null ? 1 : n.intValue() + 1));
            return ok(list(new IntValue(n.intValue())));
        }
        if (key.equals("clientinfo")) {
            if (!(arg instanceof ItemList)) return error();
            usageReports.add((ItemList) arg);
            return ok(list(new IntValue(usageReports.size())));
        }
        if (key.equals("Bestscore")) return bestScore(arg);
        if (key.equals("share")) {
            // [number, text]: the SMS VelnoLor asks to send, answered with the number
            if (!(arg instanceof ItemList) || ((ItemList) arg).size() < 2) return error();
            return ok(list(new StringValue(text(arg, 0))));
        }
        if (key.equals("SendLevels")) return sendLevels(arg);
        if (key.equals("getWord")) return words(arg);
        if (key.equals("res")) return resource(target, arg instanceof StringValue ? arg.toString() : null);
        if (key.equals("monitor") || key.equals("logservice")) return new StubServer.Reply(0, null);
        return error();
    }

    private static boolean known(String name) {
        String[] names = {"moreappser", "moreapp", "clientinfo", "Bestscore", "share", "SendLevels", "getWord", "res"};
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return true;
        return false;
    }

    /** [tag, [[name, image, storeId]...]]; the tag changes with the catalogue */
    private ItemList moreApps() throws IOException {
        ItemList apps = new ItemList();
        for (int i = 0; i < APPS.length; i++) {
            String file = APPS[i][0].toLowerCase().replace(' ', '-') + ".png";
            apps.add(list(new StringValue(APPS[i][0]), bytesValue(file, png(file, 48, 48)), new StringValue(APPS[i][1])));
        }
        return list(new StringValue(String.valueOf(1000 + APPS.length)), apps);
    }

    /**
     * [level, name, moves] with level "E42" or 42: the table of that level ranked by fewest moves,
     * as [ranks, names, moves] holding the first three rows and then the sender's own row.
     */
    private StubServer.Reply bestScore(Node arg) throws IOException {
        if (!(arg instanceof ItemList) || ((ItemList) arg).size() < 3) return error();
        ItemList a = (ItemList) arg;
        String level = a.get(0).toString();
        String player = text(a, 1);
        int moves = number(a.get(2));
        List<Object[]> table = scores.get(level);
        if (table == null) scores.put(level, table = new ArrayList<Object[]>());
        Object[] own = {player, Integer.valueOf(moves)};
        int pos = 0;
        while (pos < table.size() && ((Integer) table.get(pos)[1]).intValue() <= moves) pos++;
        table.add(pos, own);
        ItemList ranks = new ItemList(), names = new ItemList(), counts = new ItemList();
        for (int i = 0; i < table.size() && i < 3; i++) {
            ranks.add(new IntValue(i + 1));
            names.add(new StringValue((String) table.get(i)[0]));
            counts.add(new IntValue(((Integer) table.get(i)[1]).intValue()));
        }
        ranks.add(new IntValue(pos + 1));
        names.add(new StringValue(player));
        counts.add(new IntValue(moves));
        return ok(list(ranks, names, counts));
    }

    /**
     * [2, alreadyDownloaded, perRequest]: the next levels of the pool, each [number, record + 1,
     * car...] with a car [id, col, row, direction, kind, length, heading]; code = the number sent,
     * 0 when the pool is used up.
     */
    private StubServer.Reply sendLevels(Node arg) throws IOException {
        if (!(arg instanceof ItemList) || ((ItemList) arg).size() < 3) return error();
        ItemList a = (ItemList) arg;
        int from = number(a.get(1));
        int count = number(a.get(2));
        ItemList levels = new ItemList();
        for (int n = from; n < from + count && n < LEVEL_POOL; n++) levels.add(level(n));
        return new StubServer.Reply(levels.size(), Node.toBytes(levels, null));
    }

    /**
     * Level n on a 6x6 board: the target car (kind 1) in row 2, columns 0-1, and 1 + n % 4
     * vertical blockers crossing row 2 in columns 2..5, each with room to leave that row.
     */
    private static ItemList level(int n) {
        int blockers = 1 + n % 4;
        // each blocker leaves row 2 in one move, then the target car drives out: blockers + 1
        ItemList level = list(new IntValue(n + 1), new IntValue(blockers + 2));
        level.add(car(1, 0, 2, 1, 1, 2, "red"));
        for (int b = 0; b < blockers; b++) {
            int length = (n + b) % 3 == 0 ? 3 : 2;
            // a length-2 blocker covers rows 1-2 or 2-3, a length-3 blocker rows 0-2 or 2-4
            int top = (n + b) % 2 == 0 ? 3 - length : 2;
            level.add(car(2 + b, 2 + b, top, 0, 0, length, HEADINGS[(n + b) % HEADINGS.length]));
        }
        return level;
    }

    private static ItemList car(int id, int col, int row, int dir, int kind, int length, String heading) {
        return list(new IntValue(id), new IntValue(col), new IntValue(row), new IntValue(dir), new IntValue(kind),
                new IntValue(length), new StringValue(heading));
    }

    /**
     * ChoiceItem [code] -> ListItem (struct type 1) [code, [words...]]: ten words of the pool,
     * starting at a place given by the code.
     */
    private StubServer.Reply words(Node arg) throws IOException {
        int code = arg instanceof ItemList && ((ItemList) arg).size() > 0 ? number(((ItemList) arg).get(0)) : 0;
        ItemList words = new ItemList();
        int start = Math.abs(code * 7) % WORDS.length;
        for (int i = 0; i < 10; i++) words.add(new StringValue(WORDS[(start + i) % WORDS.length]));
        byte[] body = Node.toBytes(list(new IntValue(code), words), null);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(10);
        b.write(1);
        b.write(body);
        return new StubServer.Reply(0, b.toByteArray());
    }

    /** An image the JAR lacks: a file under <dataDir>/<group>/, else a plain PNG made for the name */
    private StubServer.Reply resource(String group, String file) throws IOException {
        if (file == null) return error();
        if (dir != null) {
            File f = new File(new File(dir, group), file);
            if (f.isFile()) return new StubServer.Reply(3, Files.readAllBytes(f.toPath()));
        }
        if (!file.toLowerCase().endsWith(".png")) return new StubServer.Reply(-6, null);
        return new StubServer.Reply(3, png(file, 16, 16));
    }

    /** A one-colour PNG whose colour is taken from the name */
    static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A BytesValue read from its wire form (tag 7, name, bytes) */
    private static Node bytesValue(String name, byte[] bytes) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte(7);
        Node.writeBytes(out, name.getBytes("UTF-8"));
        Node.writeBytes(out, bytes);
        return Node.fromBytes(b.toByteArray(), null);
    }

    private static ItemList list(Node... nodes) {
        ItemList l = new ItemList();
        for (int i = 0; i < nodes.length; i++) l.add(nodes[i]);
        return l;
    }

    private static String text(Node arg, int i) {
        if (!(arg instanceof ItemList) || ((ItemList) arg).size() <= i || ((ItemList) arg).get(i) == null) return "";
        return ((ItemList) arg).get(i).toString();
    }

    private static int number(Node n) {
        if (n instanceof IntValue) return ((IntValue) n).value();
        try {
            return Integer.parseInt(String.valueOf(n).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static StubServer.Reply ok(Node payload) throws IOException {
        return new StubServer.Reply(0, Node.toBytes(payload, null));
    }

    private static StubServer.Reply error() {
        return new StubServer.Reply(-6, null);
    }
}
