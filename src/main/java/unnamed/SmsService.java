/*
 * Sends one text message at a time on a background thread and keeps a persistent count of messages
 * sent. A call to send records the number and text in static fields and starts a thread only when
 * no send is in progress; run then stores the outcome in result and clears the sending flag, so
 * callers poll isSending and then read getResult. Each successful send increments sentCount and
 * writes it as a single int record to a record store named from SaveManager.rmsName plus "Bank";
 * loadBank reads that value back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import bridge.Connector;

public final class SmsService implements Runnable {
    private static String smsNumber;
    private static String smsText;
    /**
     * Shared by all instances, so at most one send runs at a time across the whole class.
     */
    private static boolean sending = false;
    private static int result;
    public static int sentCount = 0;

    public final void send(int price, String number, String content) {
        if (!sending) {
            sending = true;
            smsNumber = number;
            smsText = content;
            new Thread(this).start();
        }
    }

    public final void run() {
        // Result is stored before the flag is cleared, so a caller that sees isSending() return
        // false reads the finished result.
        result = sendSms(smsNumber, smsText);
        sending = false;
    }

    public static boolean isSending() {
        return sending;
    }

    public static int getResult() {
        return result;
    }

    // 0 = sent, 1 = not permitted, 2 = failed
    private static byte sendSms(String number, String content) {
        MessageConnection smsConn = null;
        // Starts as the failure code so an IOException leaves 2 without setting it again.
        byte ret = 2;
        try {
            String addr = new StringBuffer().append("sms://").append(number).toString();
            smsConn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) smsConn.newMessage("text");
            msg.setAddress(addr);
            msg.setPayloadText(content);
            smsConn.send(msg);
            sentCount++;
            // The count is saved only after the message has been handed to send, so a failed
            // attempt never changes the stored value.
            saveBank(sentCount);
            ret = 0;
        } catch (SecurityException e) {
            ret = 1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (smsConn != null) {
                    // Closing happens in finally so the connection is released on success and on
                    // both caught failures.
                    smsConn.close();
                }
            } catch (IOException ignored) {
            }

        }

        return ret;
    }

    public static int loadBank() {
        int value = 0;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(
                    new StringBuffer(String.valueOf(main.SaveManager.rmsName)).append("Bank").toString(), true);
            // An empty store leaves value at 0; the int is taken from record 1, the first record
            // id a new record store hands out.
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                value = dis.readInt();
                bais.close();
                dis.close();
                store.closeRecordStore();
                store = null;
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }

        return value;
    }

    public static void saveBank(int value) {
        byte[] data = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes the count as four big-endian bytes, the form loadBank reads back with
            // readInt.
            dos.writeInt(value);
            data = baos.toByteArray();
            baos.close();
            dos.close();
        } catch (Exception ignored) {
        }

        try {
            RecordStore store = RecordStore.openRecordStore(
                    new StringBuffer(String.valueOf(main.SaveManager.rmsName)).append("Bank").toString(), true);
            // Overwrites record 1 when it exists so the store keeps a single record holding the
            // latest count.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}
