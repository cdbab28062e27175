/*
 * Lets a caller cancel one request: attach links a RequestBuilder, and cancel clears the active
 * flag and cancels that builder's current call, if any.
 */
package app.http;

public class CancelHandle {
    private HttpClient.RequestBuilder call;
    private boolean active;
    private final Object tag;

    public CancelHandle() {
        this(null);
    }

    public CancelHandle(Object tag) {
        this.active = true;
        this.tag = tag;
    }

    public void attach(HttpClient.RequestBuilder requestBuilder) {
        this.call = requestBuilder;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Only the first call acts; later calls do nothing.
     */
    public void cancel() {
        if (this.active) {
            this.active = false;
            if (this.call != null) {
                this.call.cancel();
            }
        }
    }
}
