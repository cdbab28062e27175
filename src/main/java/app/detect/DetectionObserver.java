package app.detect;

/**
 * Told the charset a CharsetDetector found.
 */
public class DetectionObserver {

    private String charset;

    public void notify(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
}
