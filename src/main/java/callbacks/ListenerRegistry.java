/*
 * Static register and unregister entry points for load listeners; both bodies are empty.
 */
package callbacks;

public final class ListenerRegistry {

    public static void register(LoadListener listener) {
    }

    public static void unregister(LoadListener listener) {
    }
}
