/*
 * Stand-in for the billing bridge's bridge.Connector, through which unnamed.SmsService sends its purchase SMS.
 * Billing is not to be had here, so every purchase stays unpaid: opening an "sms://" address is refused the way a
 * phone refuses an application that may not send messages (SecurityException; SmsService reports "not permitted").
 * Only a test's own call to grant() lets a message through, to the connection that test hands in.
 */
package bridge;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;

public final class Connector {
    private static MessageConnection granted;

    private Connector() {
    }

    public static void grant(MessageConnection connection) {
        granted = connection;
    }

    public static Object open(String address) throws IOException {
        if (address.startsWith("sms://") && granted != null) {
            return granted;
        }
        throw new SecurityException("not permitted: " + address);
    }
}
