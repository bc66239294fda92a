/*
 * Runs one of four startup or storage jobs chosen by kind, with owner, extra and value holding
 * different types in each branch; the constructor used decides which field holds what. The two
 * typed constructors fix kind 2, which reports a file as a path/label map, and kind 1, which
 * stores a key/text pair. The generic constructor takes any kind, including 0, which loads or
 * clears the font in the activity and reports whether it loaded, and any other value, which starts
 * emoji font loading on an executor.
 */
package app.tasks;

import android.content.Context;

import bridge.ResultCallback;

import collections.MapFactory;

import com.cymetro.launch_r.MainActivity;

import core.KeyValue;

import emoji.EmojiFontConfig;
import emoji.FontMetadataLoader;
import emoji.LoaderCallback;

import helpers.FontHelper;

import startup.ContextHolder;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class StartupTask implements Runnable {
    public final int kind;

    public final Object owner;

    public final Object extra;

    public final Object value;

    /**
     * Builds the kind 2 job: owner is the callback, extra the file and value its label.
     */
    public StartupTask(ResultCallback owner, File extra, String value) {
        super();
        kind = 2;
        this.owner = owner;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String path = (String) value;
                MainActivity mainActivity = (MainActivity) owner;
                ResultCallback resultCallback = (ResultCallback) extra;
                // loaded stays true when path is null, because clearing the font counts as
                // success.
                boolean loaded = true;
                if (path == null) {
                    mainActivity.iconPackCache = null;
                    mainActivity.pendingText = null;
                } else {
                    FontState state = FontHelper.loadFont(mainActivity, path);
                    mainActivity.iconPackCache = state;
                    // pendingText is set to the path only when loading produced a state, so a
                    // failed load leaves both fields null.
                    mainActivity.pendingText = state == null ? null : path;
                    if (state == null) {
                        loaded = false;
                    }
                }
                // The result is posted to the UI thread; for example, a path whose load returns
                // null reports false.
                mainActivity.runOnUiThread(new BooleanCallback(resultCallback, loaded));
                return;
            }

            case 1: {
                MainActivity mainActivity = (MainActivity) owner;
                String key = (String) value;
                String text = (String) extra;
                try {
                    // Failures are swallowed and no callback runs, so the caller gets no signal
                    // whether storing worked.
                    mainActivity.storeValue(key, text);
                } catch (Throwable e) {
                }
                return;
            }

            case 2: {
                ResultCallback resultCallback = (ResultCallback) owner;
                KeyValue[] entries = new KeyValue[2];
                File file = (File) extra;
                String label = (String) value;
                // Unlike kind 0, this branch calls success directly on the running thread instead
                // of posting it.
                String absolutePath = file.getAbsolutePath();
                entries[0] = new KeyValue("path", absolutePath);
                entries[1] = new KeyValue("label", label);
                resultCallback.success(MapFactory.mapOf(entries));
                return;
            }

            default: {
                // Loads the emoji font on the given executor; on failure reports it and stops the executor.
                ContextHolder holder = (ContextHolder) value;
                FontHelper loadCallback = (FontHelper) owner;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
                try {
                    // A null config means no font provider, and it is turned into an exception so
                    // it takes the same failure path as any other error.
                    EmojiFontConfig config = FontHelper.createFontConfig((Context) holder.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader loader = (FontMetadataLoader) config.loader;
                    // The loader's executor is set while holding the loader's lock, and before
                    // load is called.
                    synchronized (loader.lock) {
                        loader.executor = executor;
                    }
                    config.loader.load(new LoaderCallback(loadCallback, executor));
                } catch (Throwable e) {
                    // After reporting the failure the executor is shut down, so no further tasks
                    // can be submitted to it.
                    loadCallback.onFailed(e);
                    executor.shutdown();
                }
                return;
            }
        }
    }

    /**
     * Builds the kind 1 job: value is the key and extra the text to store.
     */
    public StartupTask(MainActivity owner, String value, String extra) {
        super();
        kind = 1;
        this.owner = owner;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Generic form for kind 0 and any other kind; the arguments come in the order value, owner,
     * extra.
     */
    public StartupTask(Object value, Object owner, Object extra, int kind) {
        super();
        this.kind = kind;
        this.value = value;
        this.owner = owner;
        this.extra = extra;
    }
}
