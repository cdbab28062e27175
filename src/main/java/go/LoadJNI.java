/*
 * Finds the application Context once, when the class is initialised, and publishes it in ctx for
 * code that has no Context passed in.
 */
package go;

import android.app.Application;
import android.content.Context;

import java.util.logging.Logger;

public class LoadJNI {

    private static Logger log = Logger.getLogger("GoLoadJNI");

    public static Object ctx;

    // Looks up the application context through AppGlobals via reflection.
    static {
        Context context = null;
        try {
            Class<?> ag = Class.forName("android.app.AppGlobals");
            Application app = (Application) ag.getMethod("getInitialApplication").invoke(null);
            context = app.getApplicationContext();
        } catch (Exception e) {
            log.warning("Global context not found: " + e);
        }
        // ctx is null if the reflective lookup failed.
        ctx = context;
    }
}
