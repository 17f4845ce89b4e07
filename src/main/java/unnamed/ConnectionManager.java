/*
 * Runs a single worker thread that takes queued HttpRequests one at a time, in FIFO order. It
 * tries each request up to its retry count, follows up to five redirects, and reports progress
 * through the content screen's ConnectionState. The result goes back to the request's callback.
 * Cancellation relies on the shared field current: pause clears it, and the worker checks it
 * before connecting, between retries and before delivering, so a cancelled request gets no
 * callback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 联网线程：依次发送 HttpRequest，失败时重试，
 * 收到应答交给请求的 RequestManager.processResponse，重试用完则 processFailure（附出错提示）。
 */
public final class ConnectionManager implements Runnable {
    /** 单个请求最长等待（毫秒），超过不再重试 */
    private static final long TIMEOUT = 30000L;
    /**
     * Error text attached to a request before processFailure.
     */
    private static final String FAIL_TEXT = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5!";

    private GameContext2 app;
    private Vector queue = new Vector();
    /**
     * The request the worker owns right now; any other value means it was cancelled.
     */
    private HttpRequest current;
    /**
     * The open connection is kept so that pause can close it from another thread.
     */
    private HttpConnection connection;
    private boolean paused;
    private boolean running;

    public ConnectionManager(GameContext2 app) {
        this.app = app;
    }

    /**
     * running makes repeated calls start only one thread.
     */
    public final void start() {
        if (running) {
            return;
        }
        running = true;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final synchronized void send(HttpRequest request) {
        ConnectionState progress = app.getContentScreen().progress;
        progress.status = 1;
        progress.state = 1;
        progress.percent = 0;
        queue.addElement(request);
        paused = false;
        // Wakes the worker if it is blocked in wait.
        notify();
    }

    /** 停下：丢掉排队的请求，正在收发的请求的应答也不再交回 */
    public final synchronized void pause() {
        paused = true;
        queue.removeAllElements();
        // Clearing current is what makes process and exchange drop the request that is already in
        // flight.
        current = null;
        closeConnection();
        app.getContentScreen().progress.status = 0;
    }

    public final synchronized void resume() {
        paused = false;
        notify();
    }

    public final void run() {
        while (running) {
            HttpRequest request;
            synchronized (this) {
                // The worker sleeps while paused or idle; an interrupt ends the thread.
                while (paused || queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = (HttpRequest) queue.elementAt(0);
                queue.removeElementAt(0);
                current = request;
            }
            process(request);
        }
    }

    private void process(HttpRequest request) {
        ConnectionState progress = app.getContentScreen().progress;
        request.startTime = System.currentTimeMillis();
        byte[] answer = null;
        // Each pass is one attempt. With a retry count of 3 and IOException every time, it makes
        // three attempts a second apart, unless 30 seconds have passed since startTime.
        int tries = request.getRetryCount();
        while (tries-- > 0 && isCurrent(request)) {
            try {
                answer = exchange(request, progress);
                break;
            } catch (ConnectionNotFoundException e) {
                // 地址无效，重试也没用
                e.printStackTrace();
                break;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // 地址不合规（没有配置服务器地址时即如此）或没有联网权限，重试也没用
                e.printStackTrace();
                break;
            }
            closeConnection();
            if (!isCurrent(request) || System.currentTimeMillis() - request.startTime > TIMEOUT) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        closeConnection();
        synchronized (this) {
            // A cancelled request gets neither processResponse nor processFailure.
            if (current != request) {
                return;  // 已被取消
            }
            current = null;
            progress.status = 0;
        }
        if (answer != null) {
            progress.percent = 100;
            request.setBody(answer);
            request.getCallback().processResponse(request);
        } else {
            request.setErrorText(FAIL_TEXT);
            request.getCallback().processFailure(request);
        }
    }

    private synchronized boolean isCurrent(HttpRequest request) {
        return current == request;
    }

    /** 一次收发；遇到转向（3xx）换地址再发 */
    private byte[] exchange(HttpRequest request, ConnectionState progress) throws IOException {
        // Each hop opens a fresh connection to the request's current URL.
        for (int hops = 0; hops < 5; hops++) {
            HttpConnection conn = (HttpConnection) Connector.open(request.getUrl(), Connector.READ_WRITE, true);
            // Checking and storing the connection under the lock stops pause from missing a
            // connection opened just after it ran.
            synchronized (this) {
                if (current != request) {
                    conn.close();
                    throw new IOException("cancelled");
                }
                connection = conn;
            }
            progress.percent = 20;
            conn.setRequestMethod(request.getMethod());
            byte[] body = request.getBody();
            // Only a POST that has a body writes it, as raw octets with an explicit length.
            if (HttpConnection.POST.equals(request.getMethod()) && body != null) {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = conn.openOutputStream();
                out.write(body);
                out.close();
            }
            progress.percent = 50;
            int code = conn.getResponseCode();
            // Responses 301, 302, 303 and 307 are followed. setUrl changes the request itself, so
            // later retries go straight to the new address.
            if (code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MOVED_TEMP
                    || code == HttpConnection.HTTP_SEE_OTHER || code == HttpConnection.HTTP_TEMP_REDIRECT) {
                String location = conn.getHeaderField("Location");
                closeConnection();
                if (location == null) {
                    throw new IOException("HTTP " + code);
                }
                request.setUrl(location);
                continue;
            }
            // Any other code that is not 200 becomes an IOException, so it is retried.
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            progress.percent = 70;
            InputStream in = conn.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            // The whole body is buffered 512 bytes at a time until the end of the stream.
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
            return data.toByteArray();
        }
        throw new IOException("too many redirects");
    }

    /**
     * Synchronized so that the worker and pause never close the same connection twice.
     */
    private synchronized void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }
}
