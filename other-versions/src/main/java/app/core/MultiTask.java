/*
 * Runnable whose three untyped slots mean different things in each mode. Mode 0 attaches or clears
 * the activity's icon pack and posts a boolean result to the UI thread. Mode 1 reports a saved
 * file's path and label to a callback directly. Any other mode starts loading the emoji font on a
 * given executor and reports failures to the loader callback.
 */
package app.core;

import android.content.Context;

import channel.ResultCallback;

import collections.Maps;
import collections.SharedOps;

import com.cymetro.launch_r.MainActivity;

import emoji.EmojiConfig;

import emojifont.FontMetadataLoader;
import emojifont.FontRequestConfig;
import emojifont.LoadCallback;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import text.ComponentPattern;

import tuples.Pair;

public final class MultiTask implements Runnable {
    public final int mode;
    /**
     * Slots by mode: mode 0 uses key, activity and callback; mode 1 uses label, callback and file;
     * other modes use the emoji config, the loader callback and the executor.
     */
    public final Object arg;
    public final Object target;
    public final Object extra;

    public MultiTask(Object obj, Object obj2, Object obj3, int mode) {
        this.mode = mode;
        this.arg = obj;
        this.target = obj2;
        this.extra = obj3;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                String key = (String) this.arg;
                MainActivity mainActivity = (MainActivity) this.target;
                ResultCallback callback = (ResultCallback) this.extra;
                boolean attached = true;
                // A null key detaches the pack and counts as success.
                if (key == null) {
                    mainActivity.iconPack = null;
                    mainActivity.pendingKey = null;
                } else {
                    int noFlags = MainActivity.NO_FLAGS;
                    ComponentPattern patterns = IconPack.patterns;
                    IconPack iconPack = SharedOps.loadIconPack(mainActivity, key);
                    mainActivity.iconPack = iconPack;
                    // pendingKey is kept only when the pack loaded, so a failed key never stays
                    // next to a null pack, and the caller receives false.
                    mainActivity.pendingKey = iconPack == null ? null : key;
                    if (iconPack == null) {
                        attached = false;
                    }
                }
                mainActivity.runOnUiThread(new BoolResultTask(callback, attached));
                return;
            }
            case 1: {
                ResultCallback callback = (ResultCallback) this.target;
                Pair[] pairs = new Pair[2];
                File file = (File) this.extra;
                String label = (String) this.arg;
                int noFlags = MainActivity.NO_FLAGS;
                pairs[0] = new Pair("path", file.getAbsolutePath());
                pairs[1] = new Pair("label", label);
                // success is called on the thread running this task; unlike mode 0, nothing is
                // posted to the UI thread here.
                callback.success(Maps.mapOf(pairs));
                return;
            }
            default: {
                EmojiConfig config = (EmojiConfig) this.arg;
                SharedOps loaderCallback = (SharedOps) this.target;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    FontRequestConfig fontConfig = SharedOps.findFontRequestConfig((Context) config.context);
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader loader = (FontMetadataLoader) fontConfig.loader;
                    // The executor is set before load is called, so the loader already holds it
                    // when loading starts.
                    synchronized (loader.lock) {
                        loader.executor = threadPoolExecutor;
                    }
                    fontConfig.loader.load(new LoadCallback(loaderCallback, threadPoolExecutor));
                } catch (Throwable th) {
                    // Any failure, including a missing font provider, is reported to the callback,
                    // and the executor is shut down so its threads do not remain.
                    loaderCallback.onFailed(th);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
        }
    }

    /**
     * Shortcut for mode 1 that fills the slots as run expects: the callback as target, the file as
     * extra, the label as arg.
     */
    public MultiTask(ResultCallback callback, File file, String label) {
        this.mode = 1;
        this.target = callback;
        this.extra = file;
        this.arg = label;
    }
}
