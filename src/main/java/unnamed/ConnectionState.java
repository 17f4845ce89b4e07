/*
 * Holds the portal request state shared by the UI and the network thread. sendRequest marks a
 * request as pending. The worker calls update with parsed tags, which stores cache values, login
 * data and images and leaves layout tags in page; or it calls update(String) on failure, which
 * leaves a message. layoutPending, called before each canvas paint, turns whichever arrived into a
 * page or an error prompt. Command results in tags of type index 7 go to the ScoreScreen through
 * notifyListeners, which also clears pending.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import main.ScoreScreen;

/**
 * 门户页面控制：发出请求、记录连接状态、把应答排成页面，并把指令结果交给积分界面。
 * 应答在联网线程里到达，页面留到画布下一次绘制（layoutPending）时再排版。
 */
public final class ConnectionState {
    /** 页面编号：专区首页、帮助、登录、注销 */
    private static final int PAGE_HOME = 10;
    /**
     * Opening this page marks the request as secure, which sets locked.
     */
    private static final int PAGE_LOGIN = 101;
    private static final int PHASE_LOGOUT = 102;
    /** 积分指令：上传、查询最高分、积分榜单（结果事件号相同） */
    private static final short CMD_VIEW = 7;
    private static final short CMD_RANKING = 12;

    /** 收到指令结果的积分界面 */
    public ScoreScreen screen;
    /** 1 = 连接中（画布显示进度条） */
    public int state;
    /** 连接进度 0..100 */
    public int percent;
    /** 1 = 有请求在等应答（右软键可取消） */
    public int pending;
    /** 请求不可取消 */
    public boolean locked;
    /** 1 = 联网线程正在收发 */
    public int status;

    /**
     * Created and initialised in the constructor, and the only route requests take to the network.
     */
    private GameContext2 app;
    private RequestManager manager;
    /** 当前请求的类型（页面编号或指令号） */
    private int command;
    /** 等待排版的应答页面 */
    private Hashtable[] page;
    /** 等待显示的出错提示 */
    private String message;

    public ConnectionState(GameContext2 app) {
        this.app = app;
        this.manager = new RequestManager(app, this);
        this.manager.init();
    }

    /** 标签属性，没有时为 "" */
    public static String getString(Hashtable tag, String key) {
        // The value is cast to String, so attributes are expected to hold strings.
        Object value = tag.get(key);
        if (value == null) {
            return "";
        }
        return (String) value;
    }

    /**
     * Trims first and falls back to def on an empty or unparsable value: "12 " gives 12, while "x"
     * gives def.
     */
    public static int getInt(Hashtable tag, String key, int def) {
        String value = getString(tag, key).trim();
        if (value.length() == 0) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 缓存里的值（随请求一起发送），没有时为 "" */
    public static String lookup(Hashtable table, String key) {
        Object value = table.get(key);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /** 画布每次绘制前调用：把联网线程收到的页面或出错提示排到画布上 */
    public final synchronized void layoutPending() {
        Hashtable[] tags = page;
        if (tags != null) {
            // Cleared under the same lock that update uses, so a page is laid out once and a newer
            // reply is not lost.
            page = null;
            showPage(tags);
            app.getContentScreen().addHistory(tags);
            return;
        }
        String text = message;
        if (text != null) {
            message = null;
            app.getContentScreen().showMessage(text);
        }
    }

    public final void reset() {
        state = 0;
        percent = 0;
        page = null;
        message = null;
    }

    /**
     * Only 102, 1001 and 2005 do anything; any other phase is ignored.
     */
    public final void setPhase(int phase) {
        switch (phase) {
            case PHASE_LOGOUT:
                // Logout clears the session in memory and in storage, then reloads the home page.
                app.session = null;
                app.account = "";
                GameContext2.storeSession(RequestManager.encodeParams(app.session));
                openScreen(PAGE_HOME);
                break;
            case 1001:
                sendCommand(CMD_VIEW);
                break;
            case 2005:
                sendCommand(CMD_RANKING);
                break;
        }
    }

    private void sendCommand(short type) {
        Request request = new Request();
        request.type = type;
        request.parameters = new Hashtable();
        sendRequest(request, null);
    }

    /** 离开门户：丢下未完成的请求 */
    public final void close() {
        manager.pause();
        pending = 0;
        locked = false;
        reset();
    }

    /** 按标签排版一页（不记入历史） */
    public final void showPage(Hashtable[] tags) {
        ContentScreen content = app.getContentScreen();
        content.reset();
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] == null) {
                continue;
            }
            String type = getString(tags[i], "type");
            if (type.equals(Element.tagNames[0])) {
                content.addText(tags[i]);
            } else if (type.equals(Element.tagNames[1])) {
                content.addInputField(tags[i]);
            } else if (type.equals(Element.tagNames[2])) {
                content.addLinkTag(tags[i]);
            } else if (type.equals(Element.tagNames[4])) {
                content.newLine();
            } else if (type.equals(Element.tagNames[5])) {
                content.addImage(tags[i]);
            } else if (type.equals(Element.tagNames[8])) {
                content.addHrTag(tags[i]);
            }
        }
        content.finishLayout();
    }

    public final void openScreen(int screenId) {
        Request request = new Request();
        request.type = (short) screenId;
        request.secure = screenId == PAGE_LOGIN;
        sendRequest(request, null);
    }

    public final void sendRequest(Request request, InputField[] fields) {
        // An absolute http URL is handed over without setting command, locked or pending.
        if (request.url.startsWith("http")) {
            // 外部链接交给平台打开
            manager.sendRequest(request, fields);
            return;
        }
        command = request.type;
        locked = request.secure;
        pending = 1;
        manager.sendRequest(request, fields);
    }

    /** 联网线程收到应答：记下缓存、登录信息和图片，页面留给 layoutPending */
    public final synchronized void update(Hashtable[] tags) {
        // Replies are ignored once pending is cleared by close, a failure or notifyListeners.
        if (pending != 1) {
            return;
        }
        if (tags == null) {
            update("\u6570\u636e\u9519\u8bef,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
            return;
        }
        state = 0;
        boolean cached = false;
        boolean layout = false;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] == null) {
                continue;
            }
            String type = getString(tags[i], "type");
            // Cache tags with a name go into app.settings, and all of them are saved once after
            // the loop.
            if (type.equals(Element.tagNames[3])) {
                String name = getString(tags[i], "name");
                if (name.length() > 0) {
                    app.settings.put(name, getString(tags[i], "value"));
                    cached = true;
                }
            } else if (type.equals(Element.tagNames[7])) {
                // A login tag that carries an account replaces the session and saves it at once; a
                // nick is stored only if present.
                String account = getString(tags[i], "account");
                if (account.length() > 0) {
                    app.session = new Hashtable();
                    app.session.put("account", account);
                    String nick = getString(tags[i], "nick");
                    if (nick.length() > 0) {
                        app.session.put("nick", nick);
                    }
                    app.account = account;
                    GameContext2.storeSession(RequestManager.encodeParams(app.session));
                }
            } else if (type.equals(Element.tagNames[5])) {
                loadImage(tags[i]);
                layout = true;
            } else if (type.equals(Element.tagNames[0]) || type.equals(Element.tagNames[1])
                    || type.equals(Element.tagNames[2]) || type.equals(Element.tagNames[4])
                    || type.equals(Element.tagNames[8])) {
                layout = true;
            }
        }
        if (cached) {
            GameContext2.storeSettings(RequestManager.encodeParams(app.settings));
        }
        // The page is kept only when it holds something to show; otherwise the current screen
        // stays as it is.
        if (layout) {
            page = tags;
        }
    }

    /** img 标签带的 Base64 图片解码后放进 pageImages，标签记下编号 */
    private static void loadImage(Hashtable tag) {
        String data = getString(tag, "data");
        if (data.length() == 0 || BaseCanvas.pageImages == null) {
            return;
        }
        try {
            byte[] bytes = Base64Decoder.decode(data);
            Image img = Image.createImage(bytes, 0, bytes.length);
            BaseCanvas.pageImages.addElement(img);
            tag.put("id", String.valueOf(BaseCanvas.pageImages.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Base64 data is removed even when decoding fails, so the tag is never decoded again.
        tag.remove("data");
    }

    /** 请求失败（重试用完）：提示出错，并告诉积分界面 */
    public final synchronized void update(String text) {
        // Clears pending and reports code -1 under the last command's number, with the error text
        // as data.
        if (pending != 1) {
            return;
        }
        pending = 0;
        locked = false;
        state = 0;
        message = text;
        if (screen != null) {
            screen.handleEvent(command, new GameFlow(-1, text));
        }
    }

    /** 应答里的 return 标签是指令结果：交给积分界面 */
    public final void notifyListeners(Hashtable[] tags) {
        // Every result tag is reported; a missing cmd defaults to the current command and a
        // missing code to -1.
        if (pending != 1 || tags == null) {
            return;
        }
        pending = 0;
        locked = false;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] == null || !getString(tags[i], "type").equals(Element.tagNames[7])) {
                continue;
            }
            int cmd = getInt(tags[i], "cmd", command);
            int code = getInt(tags[i], "code", -1);
            // A successful view result (code 0) replaces app.view with a new View built from its
            // score.
            if (cmd == CMD_VIEW && code == 0) {
                app.view = new View(getInt(tags[i], "score", 0));
            }
            if (screen != null) {
                screen.handleEvent(cmd, new GameFlow(code, getString(tags[i], "data")));
            }
        }
    }
}
