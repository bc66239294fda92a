/*
 * Parses an icon pack's appfilter.xml into lookup tables and loads drawables from the pack's
 * resources. load looks for the file first in the pack's XML resources. If that yields no item
 * mappings, it tries the pack's assets instead. The file goes to parseAppFilter: item tags become
 * component and package mappings through addMapping, while iconback, iconmask, iconupon and scale
 * tags fill the remaining fields. Names are normalized before storage so that loadDrawable can
 * resolve them as drawable or mipmap resources.
 */
package app.core;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import androidx.lifecycle.h0_2;

import collections.Lists;
import collections.SharedOps;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;

import strings.Concat;
import text.ComponentPattern;
import text.FloatSyntax;
import text.MatchGroups;
import text.Strings;

public final class IconPack {

    /**
     * Shared component regex; addMapping reads group 1 as the package and group 2 as the class.
     */
    public static final ComponentPattern patterns = new ComponentPattern();
    /**
     * Keys are package/class strings built in addMapping, values are normalized drawable names,
     * and the first mapping for a key wins.
     */
    public final HashMap componentToDrawable;
    /**
     * Maps a package name to the drawable of the first item seen for that package.
     */
    public final HashMap packageToDrawable;
    /**
     * Every img attribute of every iconback tag, in document order.
     */
    public final ArrayList iconBacks;
    /**
     * These two fields hold the first img value of the last iconmask or iconupon tag that has one;
     * each stays null if there is none.
     */
    public String iconMask;
    public String iconUpon;
    public final String packageName;
    public final Resources resources;
    /**
     * Starts at 0.7 and is replaced only by a positive factor from a scale tag, capped at 1.0.
     */
    public float scale;
    /**
     * Stripped in this order, so 'a.xml.png' loses both suffixes while 'a.png.xml' keeps '.png'.
     */
    public static final String[] IMAGE_EXTENSIONS = {".png", ".webp", ".jpg", ".jpeg", ".xml"};
    public static final String[] THEME_INTENTS = {
        "org.adw.launcher.THEMES",
        "com.novalauncher.THEME",
        "com.anddoes.launcher.THEME",
        "org.adw.launcher.icons.ACTION_PICK_ICON"
    };

    public IconPack(String str, Resources resources) {
        this.packageName = str;
        this.resources = resources;
        this.componentToDrawable = new HashMap();
        this.packageToDrawable = new HashMap();
        this.iconBacks = new ArrayList();
        this.scale = 0.7f;
    }

    // Reads appfilter.xml from the pack's resources, falling back to its assets.
    public static final void load(IconPack pack) {
        Resources resources = pack.resources;
        // getIdentifier returns 0 when the pack has no res/xml/appfilter, which skips straight to
        // the assets fallback.
        int identifier = resources.getIdentifier("appfilter", "xml", pack.packageName);
        if (identifier != 0) {
            try {
                XmlResourceParser xml = resources.getXml(identifier);
                try {
                    pack.parseAppFilter(xml);
                } finally {
                    xml.close();
                }
            } catch (Throwable ignored) {
            }
        }
        // The fallback runs whenever no item tag produced a mapping, even if iconback or scale
        // data was read.
        if (pack.componentToDrawable.isEmpty() && pack.packageToDrawable.isEmpty()) {
            try {
                InputStream stream = resources.getAssets().open("appfilter.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(stream, null);
                    pack.parseAppFilter(parser);
                } catch (Throwable error) {
                    // On failure the stream is closed with the error attached and the error is
                    // rethrown. The outer catch then drops it, and the pack keeps whatever was
                    // parsed.
                    SharedOps.closeFinally(stream, error);
                    throw error;
                }
                SharedOps.closeFinally(stream, null);
            } catch (Throwable ignored) {
            }
        }
    }

    // Trims the value, keeps the part after the last '/' and strips known image extensions.
    public static String normalizeDrawableName(String value) {
        if (value == null || Strings.isBlank(value)) {
            return null;
        }
        int end = value.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Two-ended trim: the first phase moves start past blanks, and the second pulls end back.
        // A character counts as blank if Java treats it as whitespace or as a space char, which
        // also covers no-break spaces.
        while (start <= end) {
            char ch = value.charAt(!startFound ? start : end);
            boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!blank) {
                break;
            }
            end--;
        }
        String trimmed = value.subSequence(start, end + 1).toString();
        // Example: '  res/drawable/foo.png ' trims to 'res/drawable/foo.png', keeps 'foo.png'
        // after the last slash, and ends as 'foo'. Without a slash, the whole trimmed string is
        // kept.
        String name = Strings.substringAfterLast(trimmed, '/', trimmed);
        for (String extension : IMAGE_EXTENSIONS) {
            if (Strings.endsWith(name, extension)) {
                name = name.substring(0, Math.max(0, name.length() - extension.length()));
            }
        }
        // A value that was only an extension, such as '.png', ends up empty and returns null.
        if (name.length() == 0) {
            return null;
        }
        return name;
    }

    /**
     * Collects each attribute whose name starts with img (img1, img2, ...) in attribute order,
     * normalized, and skips values that normalize to null.
     */
    public static ArrayList readImageAttributes(XmlPullParser parser) {
        ArrayList list = new ArrayList<>();
        int attributeCount = parser.getAttributeCount();
        for (int index = 0; index < attributeCount; index++) {
            String attributeName = parser.getAttributeName(index);
            if (attributeName.startsWith("img")) {
                String name = normalizeDrawableName(parser.getAttributeValue(index));
                if (name != null) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    /**
     * Records one item tag. A value without a usable drawable name, or a component the pattern
     * does not match, is ignored.
     */
    public final void addMapping(String component, String drawable) {
        String normalizeDrawableName = normalizeDrawableName(drawable);
        if (normalizeDrawableName == null) {
            return;
        }
        ComponentPattern regex = IconPack.patterns;
        Matcher matcher = regex.pattern.matcher(component);
        h0_2 match;
        if (!matcher.find(0)) {
            match = null;
        } else {
            match = new h0_2(matcher, component);
        }
        if (match == null) {
            return;
        }
        if ((MatchGroups) match.g == null) {
            match.g = new MatchGroups(match);
        }
        MatchGroups groups = (MatchGroups) match.g;
        String targetPackage = (String) groups.get(1);
        if ((MatchGroups) match.g == null) {
            match.g = new MatchGroups(match);
        }
        MatchGroups classGroups = (MatchGroups) match.g;
        String className = (String) classGroups.get(2);
        // A class starting with '.' is joined onto the package through Concat.join; any other
        // class is used as written. Either way, the key is the package, a '/', then the class.
        String key = targetPackage + "/" + (className.startsWith(".") ? Concat.join(targetPackage, className) : className);
        // putIfAbsent keeps the earliest mapping, so a later duplicate item for the same component
        // or package does not override it.
        this.componentToDrawable.putIfAbsent(key, normalizeDrawableName);
        this.packageToDrawable.putIfAbsent(targetPackage, normalizeDrawableName);
    }

    /**
     * Resolves a normalized name among the pack's own resources, trying drawable before mipmap.
     * Returns null when neither exists or loading throws.
     */
    public final Drawable loadDrawable(String str) {
        int identifier = this.resources.getIdentifier(str, "drawable", this.packageName);
        if (identifier == 0) {
            identifier = this.resources.getIdentifier(str, "mipmap", this.packageName);
        }
        if (identifier == 0) {
            return null;
        }
        try {
            return this.resources.getDrawable(identifier, null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public final void parseAppFilter(XmlPullParser xmlPullParser) {
        String attributeValue;
        String attributeValue2;
        // Any throwable ends parsing early but keeps every entry stored so far.
        try {
            // In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG, so attributes are read
            // while the parser sits on each start tag.
            for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                if (eventType == 2) {
                    String name = xmlPullParser.getName();
                    if (name != null) {
                        switch (name.hashCode()) {
                            case -737518368:
                                if (name.equals("iconback")) {
                                    this.iconBacks.addAll(readImageAttributes(xmlPullParser));
                                }
                                break;
                            case -737190171:
                                if (name.equals("iconmask")) {
                                    // Only the first img value is used, and a later iconmask tag
                                    // overwrites an earlier one.
                                    String mask = (String) Lists.firstOrNull(readImageAttributes(xmlPullParser));
                                    if (mask != null) {
                                        this.iconMask = mask;
                                    }
                                }
                                break;
                            case -736937549:
                                if (name.equals("iconupon")) {
                                    String upon = (String) Lists.firstOrNull(readImageAttributes(xmlPullParser));
                                    if (upon != null) {
                                        this.iconUpon = upon;
                                    }
                                }
                                break;
                            case 3242771:
                                // An item needs both a component and a drawable attribute; if
                                // either is missing, the tag is skipped.
                                if (name.equals("item") && (attributeValue = xmlPullParser.getAttributeValue(null, "component")) != null && (attributeValue2 = xmlPullParser.getAttributeValue(null, "drawable")) != null) {
                                    addMapping(attributeValue, attributeValue2);
                                }
                                break;
                            case 109250890:
                                if (name.equals("scale")) {
                                    String factorValue = xmlPullParser.getAttributeValue(null, "factor");
                                    Float factor = null;
                                    if (factorValue != null) {
                                        try {
                                            // Worked values: '0.85' sets 0.85 and '1.3' is capped
                                            // to 1.0, while '0', '-1' or unparsable text leave the
                                            // scale unchanged.
                                            if (FloatSyntax.isValid(factorValue)) {
                                                factor = Float.valueOf(Float.parseFloat(factorValue));
                                            }
                                        } catch (NumberFormatException ignored) {
                                        }
                                    }
                                    if (factor != null && factor.floatValue() > 0.0f) {
                                        this.scale = Math.min(factor.floatValue(), 1.0f);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
