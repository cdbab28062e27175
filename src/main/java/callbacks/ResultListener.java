package callbacks;

/**
 * Implementers receive three independent callbacks; none is called by the code here.
 */
public interface ResultListener {
    void onResult(String mode, String value);

    void onToggle(boolean enabled);

    void onSelect(String key, boolean selected);
}
