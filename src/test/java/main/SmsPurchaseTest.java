/*
 * Drives the game only through simulated key presses and by polling its static state, so every
 * step waits or presses until a condition holds. toFirstLevel and openMall bring the game from
 * whatever mode the previous test left it in to the mall's first item, and waitResult waits for
 * the purchase screen's answer. The billing connection is static shared state: a test that grants
 * its own Connection gets every sent message appended to a Vector it owns, and the @After method
 * withdraws the grant. Each test ends by closing the mall, so the next test finds a running level.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;

import unnamed.HeroBag;
import unnamed.SmsService;

/**
 * Job 12: an SMS purchase from the mall (left soft key in a level): the offer, the confirmation, the sending thread and
 * its answer. A user's message is refused by the billing stand-in; only the test's own connection lets one through.
 */
public class SmsPurchaseTest {
    /**
     * bridge.Connector keeps the granted connection in a static field, so without this reset a
     * later test would still find this test's connection granted.
     */
    @After
    public void refuseAgain() {
        bridge.Connector.grant(null);
    }

    /**
     * No connection is granted here, so the send is refused and the result is 1. Gold and the
     * activation flag SaveManager.enabled must both be unchanged, and the right soft key then
     * leaves the mall for the level, mode 7.
     */
    @Test
    public void aUsersPurchaseIsAnsweredUnpaidAndTheGameStaysUnactivated() {
        openMall();
        // Gold is read before the offer, so any credit given despite the refusal shows up as a
        // difference.
        int gold = HeroBag.getGold();
        Game.press(Game.FIRE); // 购买金币
        assertTrue("the offer is shown", SmsPurchaseScreen.purchasing);
        // The offer is state 1; waitResult later waits for state 3, the answer.
        assertEquals(1, SmsPurchaseScreen.state);
        assertEquals("喜天而降，立刻获得18888金币。", ShopFlow.getTitle());

        Game.press(Game.FIRE); // 确定: the message is sent
        waitResult();
        assertEquals("not permitted", 1, SmsService.getResult());
        // This third FIRE dismisses the answer and closes the offer.
        Game.press(Game.FIRE);
        assertFalse("the answer closes the offer", SmsPurchaseScreen.purchasing);
        assertTrue("back in the mall", ShopFlow.isMenuOpen());
        assertEquals("no gold without payment", gold, HeroBag.getGold());
        assertFalse("the game stays unactivated", SaveManager.enabled);

        Game.press(Game.RSK);
        assertFalse(ShopFlow.isMenuOpen());
        assertEquals(7, GameState.gameMode);
    }

    /**
     * The grant comes before openMall, so the connection is in place when the message is sent;
     * sent collects every message for the address check.
     */
    @Test
    public void aPaidPurchaseAppliesItsRewardAndKeepsIt() {
        final Vector sent = new Vector();
        bridge.Connector.grant(new Connection(sent));
        openMall();
        // openMall leaves the cursor on item 0, so two DOWN presses select the third offer.
        Game.press(Game.DOWN, 2); // 无限魔力
        Game.press(Game.FIRE);
        assertEquals("即可开启超级技能魔力无限。", ShopFlow.getDetail());
        assertFalse(ShopFlow.autoCollect);
        Game.press(Game.FIRE);
        waitResult();
        assertEquals("sent", 0, SmsService.getResult());
        // The address is the one passed to newMessage(type, address) on the granted connection.
        assertEquals("sms://10660000", ((TextMessage) sent.elementAt(0)).getAddress());
        assertTrue("the reward is applied", ShopFlow.autoCollect);
        Game.press(Game.FIRE);
        assertFalse(SmsPurchaseScreen.purchasing);
        assertFalse("a paid item does not activate the full game", SaveManager.enabled);

        // The flag is cleared in memory and then reloaded, so the assertion passes only if
        // loadData restores it from storage, not merely because it was set during the purchase.
        ShopFlow.autoCollect = false;
        SmsPurchaseScreen.loadData();
        assertTrue("the purchase is kept in the record store", ShopFlow.autoCollect);
        // Closes the mall, so the next test's toFirstLevel finds mode 7 and skips the menu route.
        Game.press(Game.RSK);
    }

    /** From the start into the first level, its opening script skipped (the 0 key), the hero free to act. */
    static void toFirstLevel() {
        // If a level is already running (mode 7), the route through the main menu, slot and
        // new-game confirmation is skipped.
        if (GameState.gameMode != 7) {
            Game.toMainMenu(false);
            Game.press(Game.FIRE); // 开始游戏
            Game.waitMode(18, 5000);
            Game.press(Game.FIRE); // the first slot
            Game.press(Game.FIRE); // 开始新的游戏？确定
            Game.waitMode(7, 30000);
        }
        // Within 30 s, each pass either skips a running script with '0' and then FIRE, or waits
        // one frame for mode 7. The final assertion reports a timeout.
        long end = System.currentTimeMillis() + 30000;
        while ((GameState.scriptRunning || GameState.gameMode != 7) && System.currentTimeMillis() < end) {
            if (GameState.scriptRunning) {
                Game.press('0');
                Game.press(Game.FIRE); // its dialogs take the fire key
            } else {
                Game.waitFrames(1);
            }
        }
        assertEquals(7, GameState.gameMode);
    }

    /** The left soft key in a level opens the mall. */
    static void openMall() {
        toFirstLevel();
        // LSK is pressed again and again until the menu opens or 15 s pass; the assertion after
        // the loop reports the failure.
        long end = System.currentTimeMillis() + 15000;
        while (!ShopFlow.isMenuOpen() && System.currentTimeMillis() < end) {
            Game.press(Game.LSK);
        }
        assertTrue("the left soft key opens the mall", ShopFlow.isMenuOpen());
        // Index-based navigation in the tests (such as DOWN twice for the third offer) relies on
        // the mall opening at item 0.
        assertEquals(0, ShopFlow.shopIndex);
    }

    static void waitResult() {
        // waitFor gives false if state 3 is not reached within 5000 ms, which fails the assertion.
        assertTrue("sending, then the answer", Game.waitFor(new Game.Condition() {
            boolean holds() {
                return SmsPurchaseScreen.state == 3;
            }
        }, 5000));
    }

    /** The connection a test hands to the billing stand-in: it takes every message. */
    static final class Connection implements MessageConnection {
        private final Vector sent;

        Connection(Vector sent) {
            this.sent = sent;
        }

        /**
         * The type argument is ignored; every message made here is a Text.
         */
        public Message newMessage(String type) {
            return new Text();
        }

        public Message newMessage(String type, String address) {
            Message message = new Text();
            message.setAddress(address);
            return message;
        }

        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() {
            return null;
        }

        public void send(Message message) {
            sent.addElement(message);
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    /**
     * Address and text stay null until set, and the timestamp is always null.
     */
    static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
