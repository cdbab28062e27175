/*
 * Crash log exception that reports under the fixed scene tag 81018 instead of 0.
 */
package app.crash;

import android.content.Context;

public class SceneCrashException extends CrashLogException {
    public SceneCrashException(Context context) {
        super(context);
    }

    @Override
    protected int getSceneTag() {
        return 81018;
    }
}
