/*
 * Prepares section names for android.os.Trace. Names of 124 or more characters become their first
 * 124 characters plus "...", 127 in all, and are then encoded through TypefaceCallback before the
 * section begins.
 */
package app.trace;

import shared.TypefaceCallback;

import android.os.Trace;

public abstract class TraceUtils implements AutoCloseable {
	public static String truncateSectionName(String name) {
		String result = name;
		if (name.length() >= 124) {
			StringBuilder builder = new StringBuilder("...");
			builder.insert(0, name.substring(0, 124));
			result = builder.toString();
		}

		return result;
	}

	public static void beginSection(String name) {
		Trace.beginSection(TypefaceCallback.encodeSectionName(truncateSectionName(name)));
	}

}
