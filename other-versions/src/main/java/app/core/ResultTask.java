/*
 * Runnable that performs one of four small completions chosen by mode: pass a value to a channel
 * callback, report a file path, reload the activity's icon pack, or hand a typeface to its
 * callback. arg and value change type with the mode and are cast without checks, so callers must
 * pair them correctly.
 */
package app.core;

import android.graphics.Typeface;

import androidx.lifecycle.w_2;

import channel.ResultCallback;

import collections.SharedOps;

import com.cymetro.launch_r.MainActivity;

import fonts.TypefaceCallback;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import text.ComponentPattern;

public final class ResultTask implements java.lang.Runnable {
    public final int mode;
    public final java.lang.Object arg;
    public final java.lang.Object value;

    public ResultTask(int mode, Object arg, Object value) {
        this.mode = mode;
        this.arg = arg;
        this.value = value;
    }

    @Override
    public final void run() {
        // Modes other than 0, 1 and 2 all take the typeface branch.
        if (this.mode != 0) {
            if (this.mode != 1) {
                if (this.mode != 2) {
                    // mode 3: hand the loaded typeface to its callback
                    ((TypefaceCallback) this.arg).deliver((Typeface) this.value);
                } else {
                    // mode 2: reload the icon pack and notify the activity
                    MainActivity activity = (MainActivity) this.arg;
                    String key = (String) this.value;
                    ComponentPattern patterns = IconPack.patterns;
                    // The pack is assigned before w_2 is posted, so that runnable sees the new
                    // pack. A key that fails to load leaves iconPack null.
                    activity.iconPack = SharedOps.loadIconPack(activity, key);
                    activity.runOnUiThread(new w_2(7, activity));
                }
            } else {
                // mode 1: report a file path to the channel callback
                ResultCallback callback = (ResultCallback) this.arg;
                File file = (File) this.value;
                int noFlags = MainActivity.NO_FLAGS;
                // singletonMap gives an immutable one-entry map.
                Map map = Collections.singletonMap("path", file.getAbsolutePath());
                callback.success(map);
            }
        } else {
            // mode 0: report the value to the channel callback
            ResultCallback callback = (ResultCallback) this.arg;
            java.lang.Object value = this.value;
            int noFlags = MainActivity.NO_FLAGS;
            callback.success(value);
        }
    }
}
