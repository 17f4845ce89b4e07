/*
 * Turns game actions into network requests and feeds server replies back into shared connection
 * state. sendRequest records the action on the content screen, pauses a transfer in progress and
 * resets the state. It then either hands an http URL to the platform or builds a binary packet
 * (header, account, uuid, type, encoded parameters), encrypts it and passes it to the
 * ConnectionManager. Replies are handled in processResponse or processFailure: a body is decoded
 * as UTF-8, split by TableParser into one Hashtable per element, and given to ConnectionState for
 * update and listener notification. init must run first to start the transport.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

public final class RequestManager
{
    /**
     * Supplies the settings, account, channel, game and user ids, the content screen, and the
     * MIDlet used for platform requests.
     */
    private GameContext2 app;

    /**
     * Built from the same context in the constructor; sending, pausing and resuming all go through
     * it.
     */
    private ConnectionManager transport;

    private ConnectionState connectionState;

    public RequestManager(GameContext2 app, ConnectionState data)
    {
        connectionState = data;
        this.app = app;
        transport = new ConnectionManager(app);
    }

    public final void init()
    {
        transport.start();
    }

    public final void processResponse(HttpRequest resp)
    {
        byte[] body;
        // A reply without a body is ignored, so the connection state is neither updated nor
        // notified.
        if ((body = resp.getBody()) == null)
        {
            return;
        }
        Hashtable[] response = parseTables(body);
        // The update runs before the notification, so listeners see the new state; a failed parse
        // passes null or a partly filled array.
        connectionState.update(response);
        connectionState.notifyListeners(response);
    }

    public final void processFailure(HttpRequest request)
    {
        connectionState.update(request.getErrorText());
    }

    private static Hashtable[] parseTables(byte[] body)
    {
        Hashtable[] parsed = null;
        try
        {
            String xml = new String(body, "UTF-8");
            TableParser parser = new TableParser();
            parser.parse(xml);
            // Each parsed element becomes one Hashtable that maps "type" to the element title and
            // holds its entries. A later entry with the same key, including "type", overwrites the
            // earlier one.
            parsed = new Hashtable[parser.count()];
            for (int i = 0; i < parsed.length; ++i)
            {
                parsed[i] = new Hashtable(10);
                ElementList list = parser.getElement(i);
                TableEntry entry = null;
                parsed[i].put("type", list.title);
                for (int j = 0; j < list.items.size(); ++j)
                {
                    entry = list.items.size() == 0 ? null : (TableEntry) list.items.elementAt(j);
                    parsed[i].put(entry.getKey(), entry.getValue());
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null key or value rejected by Hashtable, is printed, and
            // whatever was built is returned. That is null if parsing failed before the array was
            // allocated, otherwise an array whose later slots may be null.
            e.printStackTrace();
        }
        return parsed;
    }

    public final void sendRequest(Request action, InputField[] fields)
    {
        ContentScreen content = app.getContentScreen();
        content.lastRequest = action;
        // When the status is 1, the transport is paused before the state is reset for the new
        // request.
        if (connectionState.status == 1)
        {
            transport.pause();
        }
        connectionState.reset();
        // Only URLs that do not start with "http" go to the game server; an empty URL counts as
        // one of these and is sent under the name "main".
        if (action.url.equals("") || !action.url.startsWith("http"))
        {
            if (action.parameters == null)
            {
                // The parameters live on the action and are reused across sends, so values put by
                // earlier calls stay unless they are overwritten.
                action.parameters = new Hashtable();
            }
            if (action.params != null)
            {
                for (int i = 0; i < action.params.length; ++i)
                {
                    // Each named param is copied from the saved settings. The input fields are put
                    // afterwards and win on a shared key.
                    action.parameters.put(action.params[i], ConnectionState.lookup(app.settings, action.params[i]));
                }
            }
            if (fields != null)
            {
                for (int i = 0; i < fields.length; ++i)
                {
                    action.parameters.put(fields[i].getKey(), fields[i].getValue());
                }
            }
            byte[] body = null;
            try
            {
                body = buildBody(action);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            String name = action.url;
            if (name == null || name.trim().length() == 0)
            {
                name = "main";
            }
            // A channelId of 888888 selects the alternate base URL, and the name is appended
            // directly to it.
            HttpRequest httpRequest = new HttpRequest((app.channelId == 888888) ? HttpRequest.sngameAltUrl + name : HttpRequest.sngameUrl + name, body, this);
            // buildBody returns null when encoding fails or the size check fails, and such
            // requests go out as GET with no body.
            if (body == null)
            {
                httpRequest.setMethod("GET");
            }
            else
            {
                httpRequest.setMethod("POST");
            }
            transport.send(httpRequest);
        }
        else
        {
            try
            {
                // Full http URLs go to the platform instead of the transport; if the platform
                // cannot open one, the error is only printed.
                app.midlet.platformRequest(action.url);
            }
            catch (ConnectionNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void pause()
    {
        transport.pause();
    }

    public final void resume()
    {
        transport.resume();
    }

    private byte[] buildBody(Request action) throws UnsupportedEncodingException
    {
        if (action == null)
        {
            return null;
        }
        byte[] params;
        if ((params = encodeParams(action.parameters)) == null)
        {
            return null;
        }
        byte[] plain;
        String login = app.account;
        // The account is encoded to UTF-8 by hand into a buffer of four bytes per char, then
        // trimmed to the bytes actually written. For example, 'é' (0xE9) becomes 0xC3 0xA9.
        if (login != null)
        {
            // hand-written UTF-8 encoding of the account string
            int slen = login.length();
            byte[] buf = new byte[slen << 2];
            int byteCount = 0;
            for (int i = 0; i < slen; ++i)
            {
                char c = login.charAt(i);
                if (c < 128)
                {
                    buf[byteCount++] = (byte) c;
                }
                else if (c < 0x800)
                {
                    buf[byteCount++] = (byte) ((c >> 6 & 0x1F) | 0xC0);
                    buf[byteCount++] = (byte) ((c & 0x3F) | 0x80);
                }
                else if (c < 0x10000)
                {
                    buf[byteCount++] = (byte) ((c >> 12 & 0xF) | 0xE0);
                    buf[byteCount++] = (byte) ((c >> 6 & 0x3F) | 0x80);
                    buf[byteCount++] = (byte) ((c & 0x3F) | 0x80);
                }
                else if (c < 0x200000)
                {
                    buf[byteCount++] = (byte) ((c >> 18 & 0x7) | 0xF0);
                    buf[byteCount++] = (byte) ((c >> 12 & 0x3F) | 0x80);
                    buf[byteCount++] = (byte) ((c >> 6 & 0x3F) | 0x80);
                    buf[byteCount++] = (byte) ((c & 0x3F) | 0x80);
                }
            }
            byte[] encoded = new byte[byteCount];
            for (int i = 0; i < byteCount; ++i)
            {
                encoded[i] = buf[i];
            }
            plain = encoded;
        }
        else
        {
            plain = new byte[0];
        }
        int plen = plain.length;
        // At most 32 account bytes are sent; a longer account is cut at byte 32.
        if (plen > 32)
        {
            plen = 32;
        }
        String uuid = "";
        // A missing _uuid setting sends an empty uuid with a length of 0.
        if (app.settings.containsKey("_uuid"))
        {
            uuid = (String) app.settings.get("_uuid");
        }
        byte[] uuidBytes = new byte[0];
        try
        {
            uuidBytes = uuid.getBytes("UTF-8");
        }
        catch (Exception e1)
        {
            try
            {
                uuidBytes = uuid.getBytes("UTF-8");
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
            e1.printStackTrace();
        }
        // packet: start marker, total length, header ids, account, uuid, type, params, end marker
        int size = 25 + plen;
        // The 25 fixed bytes are the marker (1), the total size (4), the constant short 100 (2),
        // the constant int 4 (4), the channel, game and user ids (4 each), and the account length
        // (2). Example: account "ab", an empty uuid and an empty parameter table (2 bytes) give 27
        // + 2 + 9 = 38 bytes.
        size += 2 + uuidBytes.length;
        size += 4 + 2 + params.length + 1;
        short type = action.type;
        byte[] body = new byte[size];
        int ptr = 0;
        body[ptr++] = 2;
        writeInt(body, ptr, size);
        ptr += 4;
        writeShort(body, ptr, (short) 100);
        ptr += 2;
        writeInt(body, ptr, 4);
        ptr += 4;
        writeInt(body, ptr, app.channelId);
        ptr += 4;
        writeInt(body, ptr, app.gameId);
        ptr += 4;
        writeInt(body, ptr, app.userId);
        ptr += 4;
        writeShort(body, ptr, (short) plen);
        ptr += 2;
        System.arraycopy(plain, 0, body, ptr, plen);
        ptr += plen;
        writeShort(body, ptr, (short) uuidBytes.length);
        ptr += 2;
        System.arraycopy(uuidBytes, 0, body, ptr, uuidBytes.length);
        ptr += uuidBytes.length;
        // A zero int sits between the uuid and the action type.
        writeInt(body, ptr, 0);
        ptr += 4;
        writeShort(body, ptr, type);
        ptr += 2;
        System.arraycopy(params, 0, body, ptr, params.length);
        ptr += params.length;
        body[ptr++] = 3;
        // If the precomputed size and the bytes written disagree, the request falls back to GET
        // with no body.
        if (size != ptr)
        {
            return null;
        }
        TeaCipher cipher = new TeaCipher();
        // The finished packet, end marker 3 included, goes to TeaCipher.encrypt with the bytes of
        // a constant string, and that output becomes the POST body. getBytes() here uses the
        // platform default charset.
        return cipher.encrypt(body, "KEY_PLACEHOLDER_".getBytes());
    }

    private static void writeInt(byte[] arr, int off, long value)
    {
        // Writes big-endian and keeps the low 32 bits of the value; for example, 300 writes 00 00
        // 01 2C.
        arr[off] = (byte) (value >> 24 & 0xFF);
        arr[off + 1] = (byte) (value >> 16 & 0xFF);
        arr[off + 2] = (byte) (value >> 8 & 0xFF);
        arr[off + 3] = (byte) (value & 0xFF);
    }

    private static void writeShort(byte[] arr, int off, short value)
    {
        // Writes big-endian; for example, -2 writes FF FE.
        arr[off] = (byte) (value >> 8);
        arr[off + 1] = (byte) value;
    }

    public static short readShort(byte[] arr, int off)
    {
        // The high byte is sign-extended, so FF FE reads back as -2 and the pair round-trips with
        // writeShort.
        return (short) ((arr[off] << 8) | (arr[off + 1] & 0xFF));
    }

    public static byte[] encodeParams(Hashtable params)
    {
        if (params == null)
        {
            return null;
        }
        // The layout is a 2-byte entry count, then, for each entry, a 1-byte key length, the key
        // bytes, a 2-byte value length and the value bytes, in Hashtable enumeration order.
        // Example: {"id": "7"} gives 00 01 02 69 64 00 01 37.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int size = params.size();
        try
        {
            Enumeration keys = params.keys();
            byte[] sizebuf = new byte[2];
            writeShort(sizebuf, 0, (short) size);
            baos.write(sizebuf);
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                byte[] keybuf = key.getBytes("UTF-8");
                String value = (String) params.get(key);
                byte[] valuebuf = value.getBytes("UTF-8");
                byte[] buffer = new byte[1 + keybuf.length + 2 + valuebuf.length];
                int ptr = 0;
                // The key length takes one byte, so keys must encode to at most 255 bytes; a
                // value's length must fit the short field.
                buffer[ptr++] = (byte) keybuf.length;
                System.arraycopy(keybuf, 0, buffer, ptr, keybuf.length);
                ptr += keybuf.length;
                writeShort(buffer, ptr, (short) valuebuf.length);
                ptr += 2;
                System.arraycopy(valuebuf, 0, buffer, ptr, valuebuf.length);
                baos.write(buffer);
            }
            return baos.toByteArray();
        }
        catch (Exception e)
        {
            // A non-String key or value, or an encoding error, returns null, which makes buildBody
            // return null too.
            e.printStackTrace();
            return null;
        }
    }
}
