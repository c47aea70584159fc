// Stand-in for the voip library's logger: one shared logger writing to android.util.Log under its tag and level.
package voiplib;

import android.util.Log;

public class VoipLogger {

    private static VoipLogger instance;

    private String tag = "voiplib";
    private int level = Log.INFO;

    public static synchronized VoipLogger getInstance() {
        if (instance == null) {
            instance = new VoipLogger();
        }
        return instance;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void log(String message) {
        Log.println(level, tag, message);
    }
}
