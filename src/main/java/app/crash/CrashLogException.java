/*
 * Throwable that carries extra key/value data and, when reported, posts itself to CrashReport as a
 * caught exception along with a scene tag and the extras as user data. Subclasses choose the tag
 * by overriding getSceneTag; report uses it, while reportWithScene takes it directly.
 */
package app.crash;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bugly Crash collector, use both Context and Bugly's facility
 */
public class CrashLogException extends Throwable {
    private Context context;
    private ArrayList<Object> messages;
    private Map<String, Object> extras;

    public CrashLogException(Context context) {
        // Keeps the application context rather than the one passed in; a null context throws here.
        this.context = context.getApplicationContext();
    }

    /**
     * Empty names and null values are ignored; a repeated name replaces the old value but keeps
     * its first position. Returns this for chaining.
     */
    public CrashLogException addExtra(String name, Object value) {
        if (!TextUtils.isEmpty(name) && null != value) {
            if (null == extras) {
                extras = new LinkedHashMap<>();
            }
            extras.put(name, value);
        }
        return this;
    }

    @Override
    public String getMessage() {
        // With no messages the plain Throwable message is used; otherwise the messages are joined
        // by two U+3000 spaces.
        if (null == this.messages || this.messages.isEmpty()) {
            return super.getMessage();
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.messages.size(); i++) {
            Object message = this.messages.get(i);
            builder.append(message.toString());
            if (i < this.messages.size() - 1) {
                builder.append(getSeparator());
            }
        }
        return builder.toString();
    }

    private String getSeparator() {
        return "\u3000\u3000";
    }

    protected int getSceneTag() {
        return 0;
    }

    public void report() {
        int tag = this.getSceneTag();
        this.reportWithScene(tag);
    }

    public void reportWithScene(int sceneTag) {
        // The class lock stops one report's tag, user data and post from interleaving with another
        // report made through this class.
        synchronized (CrashLogException.class) {
            CrashReport.setUserSceneTag(this.context, sceneTag);
            if (null != this.extras && !this.extras.isEmpty()) {
                for (Map.Entry<String, Object> extra : this.extras.entrySet()) {
                    Object obj = extra.getValue();
                    if (null != obj) {
                        CrashReport.putUserData(this.context, extra.getKey(), obj.toString());
                    }
                }
            }
            CrashReport.postCatchedException(this);
        }
    }
}
