/*
 * Runs the SMS purchase dialog as a per-frame state machine. beginPurchase puts it in state 1,
 * where the item from ShopFlow is shown. Confirming sends the SMS and moves to state 2, which
 * polls SmsService until it finishes, then state 3 shows the outcome until close. A success
 * applies the ShopFlow reward and writes five flags and values to a record store named after
 * SaveManager.rmsName plus "Sms"; loadData reads them back in the same order at init. The same
 * class also draws the exit/game-center page used in gameMode 86.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.GraphicsUtil;
import unnamed.ResourceLoader;
import unnamed.SmsService;
import unnamed.TextPager;

/**
 * 短信购买界面：显示 ShopFlow 当前购买项，确认后经 SmsService 发短信，
 * 成功则 ShopFlow.applyReward，被拒绝或失败则提示后 ShopFlow.closeShop。
 * 已购买的效果（激活、魔力无限、双倍经验金钱）存于记录 SGTM2Sms。
 * 另含平台 2 的 QQ游戏中心链接和退出页（gameMode 86）。
 */
public final class SmsPurchaseScreen {
    /** 0 关闭, 1 显示商品等待确认, 2 短信发送中, 3 显示结果等待关闭 */
    public static int state = 0;
    /** 购买界面是否打开 */
    public static boolean purchasing = false;

    /** 计费档（beginPurchase 的 kind）对应的资费，单位元 */
    private static final int[] prices = {6, 2, 4, 2};
    private static final String smsNumber = "10660000";
    private static final String gameCenterUrl = "http://g.3g.qq.com/";

    /**
     * Index into prices, so beginPurchase must be given 0 to 3 or the price lookup throws.
     */
    private static int kind = 0;
    /** 本次购买是否成功 */
    private static boolean paid = false;
    /**
     * Set when the send finishes and shown in state 3.
     */
    private static String resultText;
    private static SmsService smsService = new SmsService();

    /** 退出页背景 */
    private static Image exitImage;
    /** 退出页由“退出游戏”打开 */
    private static boolean exiting = false;

    /** 启动时读回已购买的效果 */
    public static void init() {
        state = 0;
        purchasing = false;
        loadData();
    }

    /** 打开购买界面，kind 为计费档 */
    public static void beginPurchase(int kind) {
        SmsPurchaseScreen.kind = kind;
        paid = false;
        resultText = null;
        state = 1;
        purchasing = true;
    }

    public static int getState() {
        return state;
    }

    public static boolean isActive() {
        return purchasing;
    }

    /** 每帧调用；界面打开时绘制并处理按键，否则交给商城（ShopFlow.updateMenu），返回 true 表示本帧已处理 */
    public static boolean update() {
        // While no purchase is open, the frame belongs to the shop menu and its return value is
        // passed straight through.
        if (!purchasing) {
            return ShopFlow.updateMenu();
        }
        Graphics g = GameState.graphics;
        drawPanel(g);
        int y = 20;
        switch (state) {
            case 1:
                y = drawParagraph(g, ShopFlow.getTitle(), y, 0xFFE45F);
                // The subtitle is skipped when it only repeats the title.
                if (!ShopFlow.getSubtitle().equals(ShopFlow.getTitle())) {
                    y = drawParagraph(g, ShopFlow.getSubtitle(), y, 0xFFFFFF);
                }
                y = drawParagraph(g, new StringBuffer("点击“确定”发送一条短信，资费").append(prices[kind])
                        .append("元（不含通信费）。").toString(), y, 0xFFFFFF);
                drawParagraph(g, ShopFlow.getDetail(), y, 0xFFFFFF);
                TextPager.drawFooter(g, "确定", "返回");
                // Any of the bits in 0xC020 acts as the 确定 choice in the footer, and 0x10000 acts
                // as 返回.
                if ((GameState.pendingAction & 0xC020) != 0) {
                    // The message body is rmsName followed by the shop stage. State 2 is set right
                    // after, so a held key cannot send twice.
                    smsService.send(prices[kind], smsNumber,
                            new StringBuffer(SaveManager.rmsName).append(ShopFlow.stage).toString());
                    state = 2;
                } else if ((GameState.pendingAction & 0x10000) != 0) {
                    close();
                }
                break;
            case 2:
                // The subtraction is done before the shift, so this is (height - lineHeight) / 2:
                // at height 320 and lineHeight 16 the text sits at y=152.
                drawParagraph(g, "正在发送短信，请稍候……", MainScreen.screenHeight - GraphicsUtil.lineHeight() >> 1,
                        0xFFFFFF);
                // Polls each frame until the send is over. Result 0 means success, 1 means
                // refused, and anything else means failure.
                if (!SmsService.isSending()) {
                    switch (SmsService.getResult()) {
                        case 0:
                            // The reward is applied before saveData, so the saved flags already
                            // include it.
                            ShopFlow.applyReward();
                            saveData();
                            paid = true;
                            resultText = "购买成功！";
                            break;
                        case 1:
                            resultText = "短信发送被拒绝，购买未成功。";
                            break;
                        default:
                            resultText = "短信发送失败，购买未成功。";
                            break;
                    }
                    state = 3;
                }
                break;
            case 3:
                drawParagraph(g, resultText, MainScreen.screenHeight - GraphicsUtil.lineHeight() >> 1, 0xFFE45F);
                TextPager.drawFooter(g, "确定", "");
                if ((GameState.pendingAction & 0xC020) != 0) {
                    close();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** 关闭界面；未购买成功时交给 ShopFlow.closeShop */
    private static void close() {
        state = 0;
        purchasing = false;
        if (!paid) {
            ShopFlow.closeShop();
        }
    }

    private static void drawPanel(Graphics g) {
        g.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        g.setColor(0x228BE6);
        // The frame stops one line above the bottom, leaving room for the footer.
        g.drawRect(4, 4, MainScreen.screenWidth - 9, MainScreen.screenHeight - GraphicsUtil.lineHeight() - 9);
    }

    /** 按屏宽折行绘制一段文字，返回下一段的 y */
    private static int drawParagraph(Graphics g, String text, int y, int color) {
        if (text == null || text.length() == 0) {
            return y;
        }
        // Lines wrap to the screen width minus the 20-pixel margins on each side.
        String[] lines = TextPager.wrapText(text, MainScreen.screenWidth - 40);
        for (int i = 0; i < lines.length; i++) {
            TextPager.drawOutlinedText(g, lines[i], 20, y, color, 0, 20);
            y += GraphicsUtil.lineHeight() + 2;
        }
        // Adds half a line of extra gap after the paragraph.
        return y + GraphicsUtil.lineHeight() / 2;
    }

    /** 主菜单“QQ游戏中心”：交给手机浏览器打开 */
    public static void openLink() {
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, and in that case gameMode is set to 0.
            if (cMIDlet.instance.platformRequest(gameCenterUrl)) {
                GameState.gameMode = 0;
            }
        } catch (Exception e) {
        }
    }

    /** 主菜单“退出游戏”（平台 2）：载入退出页并进入 */
    public static void openExitPage() {
        exitImage = ResourceLoader.loadImage("/gjlogo/exit_bg.png");
        exiting = true;
        GameState.gameMode = 86;
    }

    /** 退出页 / 精品游戏推荐页 */
    public static void render() {
        Graphics g = GameState.graphics;
        g.setClip(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
        if (exitImage != null) {
            g.drawImage(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        TextPager.drawOutlinedText(g, "更多精彩游戏", -1,
                (MainScreen.screenHeight - GraphicsUtil.lineHeight() >> 1) - GraphicsUtil.lineHeight(), 0xFFFFFF, 0, 0);
        TextPager.drawOutlinedText(g, "尽在QQ游戏中心", -1, MainScreen.screenHeight - GraphicsUtil.lineHeight() >> 1,
                0xFFFFFF, 0, 0);
        TextPager.drawFooter(g, "确定", exiting ? "退出" : "返回");
        // On an exit page, confirming both opens the link and sets gameMode 0; on a plain page it
        // only opens the link.
        if ((GameState.pendingAction & 0xC020) != 0) {
            openLink();
            if (exiting) {
                GameState.gameMode = 0;
            }
        } else if ((GameState.pendingAction & 0x10000) != 0) {
            // Going back returns to gameMode 5 from a plain page, or 0 from an exit page, and
            // drops the background image.
            if (exiting) {
                GameState.gameMode = 0;
            } else {
                GameState.gameMode = 5;
            }
            exitImage = null;
            exiting = false;
        }
    }

    /** 保存已购买的效果 */
    public static void saveData() {
        // The record holds three booleans followed by two ints, 11 bytes in all, and loadData must
        // read them in the same order. Any failure is swallowed, which leaves the earlier record
        // as it was.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SaveManager.enabled);
            dos.writeBoolean(ShopFlow.autoCollect);
            dos.writeBoolean(ShopFlow.finished);
            dos.writeInt(ShopFlow.gameState);
            dos.writeInt(ShopFlow.phase);
            byte[] data = baos.toByteArray();
            dos.close();
            RecordStore store = RecordStore.openRecordStore(
                    new StringBuffer(SaveManager.rmsName).append("Sms").toString(), true);
            // The store is assumed to keep this data only in record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** 读回已购买的效果；没有记录时不变 */
    public static void loadData() {
        try {
            RecordStore store = RecordStore.openRecordStore(
                    new StringBuffer(SaveManager.rmsName).append("Sms").toString(), true);
            if (store.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                SaveManager.enabled = dis.readBoolean();
                ShopFlow.autoCollect = dis.readBoolean();
                ShopFlow.finished = dis.readBoolean();
                ShopFlow.gameState = dis.readInt();
                ShopFlow.phase = dis.readInt();
                dis.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
