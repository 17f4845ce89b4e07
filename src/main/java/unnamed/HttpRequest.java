/*
 * Holds the parameters of one HTTP request: a target URL, a method that starts as GET, an optional
 * body, the RequestManager to report back to and an error text. The body is copied when set and
 * when read, so callers cannot change the stored bytes.
 */
package unnamed;

public final class HttpRequest {
	
	public static String mbsBaseUrl = "http://gateway.example/";
	public static String sngameUrl = "http://games.example/game/";
	public static String sngameAltUrl = "http://games.example/game/";
	
	/**
	 * Fixed at 5 by the constructor; no setter exists, so getRetryCount always returns 5.
	 */
	private int retryCount;
	private String url;
	private String method;
	private byte[] body;
	private RequestManager callback;
	private String errorText;
	public long startTime;
	
	/**
	 * The body is stored as the given reference here, unlike setBody, which copies it.
	 */
	public HttpRequest(String url, byte[] postData, RequestManager callback) {
		this.retryCount = 5;
		this.errorText="";
		this.startTime = 0;
		this.url=url;
		this.body = postData;
		this.callback = callback;
		method = "GET";
	}

    public final void setUrl(final String url) {
        this.url = url;
    }
	
	public final String getMethod() {
		return this.method;
	}

    public final void setMethod(final String method) {
		this.method = method;
	}
	
	public final String getUrl() {
		return this.url;
	}
	
	public final RequestManager getCallback() {
		return this.callback;
	}
	
	
    /**
     * Returns a fresh copy each call, or null when there is no body.
     */
    public final byte[] getBody() {
        byte[] result = null;
        if (this.body != null) {
            result = new byte[this.body.length];
            System.arraycopy(this.body, 0, result, 0, result.length);
        }
        return result;
    }

    /**
     * Passing null clears the body; otherwise the bytes are copied.
     */
    public final void setBody(final byte[] body) {
        this.body = null;
        if (body != null) {
            this.body = new byte[body.length];
            System.arraycopy(body, 0, this.body, 0, this.body.length);
        }
    }
	
	public final String getErrorText() {
		return this.errorText;
	}
	

    public final void setErrorText(final String errorText) {
        this.errorText = errorText;
    }
	
    public final int getRetryCount() {
		return this.retryCount;
	}
}
