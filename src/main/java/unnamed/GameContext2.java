/*
 * Holds the portal context: screen size, soft keys, ids, the login session and cached settings
 * kept in two record stores, and the content screen. The constructor reads the server base from
 * the Portal-URL property into the HttpRequest URL fields, loads both stores, and makes sure a
 * random "_uuid" is stored. refresh shows the content screen, and setState and uploadScore pass
 * work to its ConnectionState. Settings and session share one key/value encoding, written by
 * RequestManager.encodeParams and read by decode.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import main.ScoreScreen;

/**
 * 门户（QQ 社区/积分）上下文：登录会话、存在记录仓库里的缓存设置、软键、
 * 门户页面画布，以及回到游戏画面。
 * 服务器地址取自 MIDlet 属性 Portal-URL（JAD 里给出）；没有这个属性时请求直接失败。
 */
public final class GameContext2 {
    /** JAD 里门户服务器地址的属性名 */
    private static final String URL_PROPERTY = "Portal-URL";
    /**
     * Name of the record store that holds the encoded settings table.
     */
    private static final String SETTINGS_STORE = "mboxSettings";
    /**
     * Name of the record store that holds the encoded session table; deleted when a null session
     * is saved.
     */
    private static final String SESSION_STORE = "mboxSession";

    /** 门户画布在前台 */
    public static boolean busy;

    public int width;
    public int height;
    public int leftSoftKey;
    public int rightSoftKey;
    public int gameId;
    public int userId;
    /** 渠道号，888888 用备用地址 */
    public int channelId;
    /** 登录提示之后要打开的页面 */
    public int pendingPage;
    public boolean pointerEvents;
    public Display display;
    public Displayable menuDisplay;
    public Displayable mainScreen;
    public MIDlet midlet;
    /** 缓存设置（含 "_uuid"），存在记录仓库里 */
    public Hashtable settings;
    /** 登录会话，没有登录时为 null */
    public Hashtable session;
    /** 登录的 QQ 号，没有登录时为 "" */
    public String account;
    View view;
    private ContentScreen content;

    /**
     * menuDisplay and mainScreen both start as the same parent displayable.
     */
    public GameContext2(MIDlet midlet, Display display, Displayable parent, ScoreScreen listener, int width, int height,
            int leftSoftKey, int rightSoftKey, int gameId, int userId, int channelId, String title, boolean returnToGame) {
        this.midlet = midlet;
        this.display = display;
        this.menuDisplay = parent;
        this.mainScreen = parent;
        this.width = width;
        this.height = height;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.gameId = gameId;
        this.userId = userId;
        this.channelId = channelId;
        // The base is trimmed and ends with "/": "abc" becomes "abc/". A missing property leaves
        // an empty base.
        String base = midlet.getAppProperty(URL_PROPERTY);
        if (base == null) {
            base = "";
        } else {
            base = base.trim();
            if (base.length() > 0 && !base.endsWith("/")) {
                base = base + "/";
            }
        }
        HttpRequest.mbsBaseUrl = base;
        HttpRequest.sngameUrl = base;
        HttpRequest.sngameAltUrl = base;
        settings = decode(load(SETTINGS_STORE));
        if (settings == null) {
            settings = new Hashtable();
        }
        // The uuid is made once and saved straight away, so it stays the same across runs.
        if (!settings.containsKey("_uuid")) {
            settings.put("_uuid", newUuid());
            storeSettings(RequestManager.encodeParams(settings));
        }
        session = decode(load(SESSION_STORE));
        account = session != null ? ConnectionState.lookup(session, "account") : "";
        content = new ContentScreen(this);
        content.setScoreScreen(listener);
    }

    public final ContentScreen getContentScreen() {
        return content;
    }

    public final boolean isLoggedIn() {
        return account != null && account.length() > 0;
    }

    /** 打开门户画布：mode 1 直接连接 page 页，mode 0 先提示登录 */
    public final void refresh(int mode, int page) {
        ContentScreen screen = content;
        screen.running = true;
        screen.initScreen();
        pendingPage = page;
        screen.onMenuAction(mode);
        busy = true;
        if (mode == 1) {
            screen.showConnecting(page);
        }
        display.setCurrent(screen);
        if (screen.repaintThread == null || !screen.repaintThread.isAlive()) {
            screen.repaintThread = new Thread(screen);
            screen.repaintThread.start();
        }
    }

    /** 1001 查询最高分，2005 积分榜单 */
    public final void setState(int state) {
        content.progress.setPhase(state);
    }

    /** 上传积分 */
    public final void uploadScore(int score, String text, int param3, int param4, String opt1, String opt2, String opt3) {
        // Request type 3 carries only the score parameter.
        Request request = new Request();
        request.type = 3;
        request.parameters = new Hashtable();
        request.parameters.put("score", String.valueOf(score));
        content.progress.sendRequest(request, null);
    }

    public final View getView() {
        return view;
    }

    /** 保存缓存设置 */
    public static void storeSettings(byte[] data) {
        save(SETTINGS_STORE, data);
    }

    /** 保存登录会话（null 即清除） */
    public static void storeSession(byte[] data) {
        save(SESSION_STORE, data);
    }

    /**
     * Null data deletes the whole store, and a store that is already missing is not an error.
     */
    private static void save(String name, byte[] data) {
        RecordStore store = null;
        try {
            if (data == null) {
                RecordStore.deleteRecordStore(name);
                return;
            }
            store = RecordStore.openRecordStore(name, true);
            // An existing store has its first enumerated record overwritten, so it never grows
            // past one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                store.setRecord(records.nextRecordId(), data, 0, data.length);
                records.destroy();
            }
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            // 本来就没有
        } catch (Exception e) {
            e.printStackTrace();
            main.SaveManager.closeStore(store);
        }
    }

    /**
     * Opens without create, so a missing store returns null.
     */
    private static byte[] load(String name) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                data = records.nextRecord();
                records.destroy();
            }
            store.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            // 第一次运行
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /** RequestManager.encodeParams 的逆过程 */
    private static Hashtable decode(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        Hashtable table = new Hashtable();
        try {
            int count = RequestManager.readShort(data, 0) & 0xFFFF;
            int ptr = 2;
            for (int i = 0; i < count; i++) {
                int keyLen = data[ptr++] & 0xFF;
                String key = new String(data, ptr, keyLen, "UTF-8");
                ptr += keyLen;
                int valueLen = RequestManager.readShort(data, ptr) & 0xFFFF;
                ptr += 2;
                String value = new String(data, ptr, valueLen, "UTF-8");
                ptr += valueLen;
                table.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Builds 32 lowercase hex digits from a Random seeded with the current time.
     */
    private static String newUuid() {
        Random random = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer(32);
        String hex = "0123456789abcdef";
        for (int i = 0; i < 32; i++) {
            sb.append(hex.charAt(random.nextInt(16)));
        }
        return sb.toString();
    }
}
