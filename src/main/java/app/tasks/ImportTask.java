/*
 * Runs one of three imports from a content Uri, chosen by mode, and hands the outcome to the
 * activity's UI thread. Mode 0 copies a font into files/fonts and posts a StartupTask with the
 * file and a label. Mode 1 decodes a downsampled image, saves it as JPEG in files/backgrounds and
 * posts BackgroundTask 0. Every other mode reads the whole file into memory and posts
 * BackgroundTask 1 with the bytes. An exception in a branch deletes any file that branch had
 * started and posts a FailureReporter tagged 3, 0 or 1 respectively.
 */
package app.tasks;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.cymetro.launch_r.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImportTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final Uri uri;
    public final io.flutter.plugin.common.MethodChannel.Result result;

    public ImportTask(MainActivity activity, Uri uri, io.flutter.plugin.common.MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                File destination = null;
                Exception failure;
                try {
                    String fileName = null;
                    try {
                        // The display name from the content resolver is preferred, but a blank name
                        // is ignored.
                        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String displayName = cursor.getString(0);
                                    if (displayName != null && !kotlin.text.StringsKt.isBlank(displayName)) {
                                        fileName = displayName;
                                    }
                                }
                            } catch (Throwable error) {
                                kotlin.io.CloseableKt.closeFinally(cursor, error);
                                throw error;
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        // Without a display name the last path segment is used.
                        fileName = null;
                    }

                    // Falls back to the Uri's last path segment, then to "font.ttf", when the
                    // query gave nothing, failed or returned an empty cursor.
                    if (fileName == null) {
                        fileName = uri.getLastPathSegment();
                        if (fileName == null) {
                            fileName = "font.ttf";
                        }
                    }

                    // Only a name that ends with ".otf", in any case, is stored as otf; every other
                    // name, including an unrecognised one, gets a ttf extension.
                    String extension = kotlin.text.StringsKt.endsWith(fileName, ".otf", true) ? "otf" : "ttf";
                    File fontsDir = new File(activity.getFilesDir(), "fonts");
                    fontsDir.mkdirs();
                    // The stored name uses the current time in milliseconds rather than the picked
                    // name. destination is set before copying so that the catch below can delete
                    // a partial file.
                    destination = new File(fontsDir, "font_" + System.currentTimeMillis() + "." + extension);
                    InputStream input = activity.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new IOException("Unreadable file");
                    }

                    try {
                        FileOutputStream output = new FileOutputStream(destination);
                        try {
                            byte[] buffer = new byte[65536];
                            long written = 0L;

                            int read;
                            while((read = input.read(buffer)) >= 0) {
                                written += (long)read;
                                // The running total is checked before each chunk is written, so a
                                // font over 26214400 bytes fails having written at most that many,
                                // while exactly 26214400 bytes is accepted.
                                if (written > 26214400L) {
                                    throw new IOException("Font file is too large");
                                }

                                output.write(buffer, 0, read);
                            }
                        } catch (Throwable e1) {
                            kotlin.io.CloseableKt.closeFinally(output, e1);
                            throw e1;
                        }
                        output.close();
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(input, error);
                        throw error;
                    }

                    input.close();
                    // The label is the text before the last '.', or the whole name without one.
                    // It becomes "Custom font" when it is blank.
                    int dot = fileName.lastIndexOf('.');
                    String label = fileName;
                    if (dot != -1) {
                        label = fileName.substring(0, dot);
                    }

                    if (kotlin.text.StringsKt.isBlank(label)) {
                        label = "Custom font";
                    }
                    activity.runOnUiThread(new StartupTask(result, destination, label));
                    return;
                } catch (Exception e) {
                    failure = e;
                }

                // delete() is attempted even if nothing was written, and its own failure is
                // ignored so that the error report still goes out.
                if (destination != null) {
                    try {
                        destination.delete();
                    } catch (Exception ignored) {
                    }
                }

                activity.runOnUiThread(new FailureReporter(result, failure, 3));
                return;
            }
            case 1: {
                File target = null;
                Exception failure;
                try {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // The larger screen side in pixels is the downsampling reference, whatever the
                    // orientation.
                    int maxDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first pass reads only the image size. That stream is used up, so a
                    // second one is opened for the real decode.
                    bounds.inJustDecodeBounds = true;
                    InputStream input = activity.getContentResolver().openInputStream(uri);
                    if (input != null) {
                        try {
                            BitmapFactory.decodeStream(input, null, bounds);
                        } catch (Throwable error) {
                            kotlin.io.CloseableKt.closeFinally(input, error);
                            throw error;
                        }
                        input.close();
                    }

                    // A non-positive size, as when decoding found no image, stops here before any
                    // file is created.
                    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                        throw new IOException("Not a readable image");
                    }

                    // Halve the resolution while it stays at least half the larger screen side.
                    int sampleSize;
                    // Example: a 4000 by 3000 image on a 1080 by 2400 screen gives a half side of
                    // 1200. At sampleSize 1 the halves 2000 and 1500 both reach 1200, so the size
                    // doubles to 2. Then 1000 falls below 1200 and the loop ends, decoding at
                    // about 2000 by 1500.
                    for(sampleSize = 1; bounds.outWidth / (sampleSize * 2) >= maxDimension / 2 && bounds.outHeight / (sampleSize * 2) >= maxDimension / 2; sampleSize *= 2) {
                    }

                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    input = activity.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new IOException("Could not decode image");
                    }

                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    input.close();

                    if (bitmap == null) {
                        throw new IOException("Could not decode image");
                    }

                    File backgroundsDir = new File(activity.getFilesDir(), "backgrounds");
                    backgroundsDir.mkdirs();
                    // The image is saved as JPEG at quality 90 under a time-based name, whatever
                    // the source format was, and the bitmap is recycled only after a successful
                    // save.
                    target = new File(backgroundsDir, "bg_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream stream = new FileOutputStream(target);

                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    } catch (Throwable e) {
                        kotlin.io.CloseableKt.closeFinally(stream, e);
                        throw e;
                    }
                    stream.close();

                    bitmap.recycle();
                    activity.runOnUiThread(new BackgroundTask(0, result, target));
                    return;
                } catch (Exception e) {
                    failure = e;
                }

                // A failed save removes the partly written JPEG before FailureReporter 0 is
                // posted.
                if (target != null) {
                    try {
                        target.delete();
                    } catch (Exception ignored) {
                    }
                }

                activity.runOnUiThread(new FailureReporter(result, failure, 0));
                return;
            }
            default: {
                Exception failure;
                try {
                    InputStream input = activity.getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new IOException("Couldn't open the file");
                    }

                    byte[] archive;
                    try {
                        // The whole backup is buffered in memory, so the size check runs before
                        // each write. A chunk that would push the total past 2097152 bytes aborts
                        // the read, while exactly 2097152 bytes is accepted.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[16384];

                        int read;
                        while((read = input.read(buffer)) >= 0) {
                            if (output.size() + read > 2097152) {
                                throw new IOException("That file is too large to be a Launch-R backup");
                            }

                            output.write(buffer, 0, read);
                        }

                        archive = output.toByteArray();
                    } catch (Throwable error) {
                        kotlin.io.CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    input.close();
                    activity.runOnUiThread(new BackgroundTask(1, result, archive));
                    return;
                } catch (Exception e) {
                    failure = e;
                }

                // This branch creates no file, so a failure only needs the report tagged 1.
                activity.runOnUiThread(new FailureReporter(result, failure, 1));
                return;
            }
        }
    }
}
