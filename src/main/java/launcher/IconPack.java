/*
 * Reads an icon pack's app filter and resolves drawables from the pack's resources. loadAppFilter
 * first parses the pack's compiled appfilter XML resource. Only when both maps are still empty
 * afterwards does it parse an appfilter.xml asset instead. Both routes feed parseAppFilter, which
 * fills the shared state: the component and package maps from item tags, the iconback list, the
 * iconmask and iconupon names, and the scale. Drawable names are cleaned before storage, and
 * loadDrawable later turns such a name into a Drawable from the same package; parse errors are
 * swallowed, so a broken pack just yields fewer entries.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public final class IconPack {

    /**
     * The regex whose groups 1 and 2 addIconMapping reads as the package and the class name.
     */
    public static final Pattern componentPattern = Pattern.compile("ComponentInfo\\{([^/]+)/([^}]+)\\}");
    /**
     * cleanDrawableName checks these in this order, and each later entry is tested against the
     * name already shortened by earlier matches.
     */
    public static final String[] imageExtensions = {".png", ".webp", ".jpg", ".jpeg", ".xml"};
    /**
     * Maps "package/class" keys to cleaned drawable names; entries are added with putIfAbsent, so
     * the first item for a key wins.
     */
    public final HashMap<String, String> componentMap;
    /**
     * Every img attribute of every iconback tag is appended, so several tags accumulate and
     * duplicates are kept.
     */
    public final ArrayList<String> iconBacks;
    public String iconMask;
    public final String packageName;
    public final Resources resources;

    /**
     * Starts at 0.7 and is replaced only by a scale tag whose factor parses to a positive number,
     * clamped to at most 1.
     */
    public float scale;
    public String iconUpon;
    /**
     * Keyed by package alone, holding the drawable of the first item seen for that package.
     */
    public final HashMap<String, String> packageMap;

    /** The installed pack, its resources from the package manager and its appfilter loaded. */
    public IconPack(Context context, String packageName) throws PackageManager.NameNotFoundException {
        this(packageName, context.getPackageManager().getResourcesForApplication(packageName));
        loadAppFilter(this);
    }

    public IconPack(String packageName, Resources resources) {
        this.packageName = packageName;
        this.resources = resources;
        componentMap = new HashMap<>();
        packageMap = new HashMap<>();
        iconBacks = new ArrayList<>();
        scale = 0.7F;
    }

    /**
     * getIdentifier returns 0 for a missing resource, which skips the resource step so that only
     * the asset can supply mappings. The parser is closed in finally even when parsing fails, and
     * any throwable from either source is discarded.
     */
    public static void loadAppFilter(IconPack pack) {
        Resources resources = pack.resources;
        int id = resources.getIdentifier("appfilter", "xml", pack.packageName);
        if (id != 0) {
            try {
                XmlResourceParser parser = resources.getXml(id);
                try {
                    pack.parseAppFilter(parser);
                } finally {
                    parser.close();
                }
            } catch (Throwable throwable) {
            }
        }
        // Fall back to an appfilter.xml in the pack's assets when no mapping was found.
        if (pack.componentMap.isEmpty() && pack.packageMap.isEmpty()) {
            // parseAppFilter keeps whatever it added before an error, so a resource that breaks
            // after one good item still prevents this fallback.
            InputStream stream;
            try {
                stream = resources.getAssets().open("appfilter.xml");
            } catch (Throwable throwable1) {
                return;
            }
            // A parse failure is held in throwable and handed with the stream to closeFinally instead
            // of being rethrown, and a failure there is ignored as well.
            Throwable throwable = null;
            try {
                XmlPullParser parser =  Xml.newPullParser();
                parser.setInput(stream, null);
                pack.parseAppFilter(parser);
            } catch (Throwable throwable1) {
                throwable = throwable1;
            }
            try {
                kotlin.io.CloseableKt.closeFinally(stream, throwable);
            } catch (Throwable throwable1) {
            }
        }
    }

    public final static String[] themeActions = {"org.adw.launcher.THEMES", "com.novalauncher.THEME", "com.anddoes.launcher.THEME", "org.adw.launcher.icons.ACTION_PICK_ICON"};

    // Trims the name, keeps the part after the last '/' and strips known image extensions.
    public static String cleanDrawableName(String name) {
        // A null name, and any blank name, returns null without further work.
        if (name != null && !kotlin.text.StringsKt.isBlank(name)) {
            // Whitespace and space characters are trimmed from both ends, so "  icon.png " keeps
            // "icon.png".
            String trimmed = kotlin.text.StringsKt.trim((CharSequence) name).toString();
            String stripped = kotlin.text.StringsKt.substringAfterLast(trimmed, '/', trimmed);
            for(String str : imageExtensions) {
                // On a match, the last str.length() characters are removed, with the count clamped
                // to the string's length.
                if (kotlin.text.StringsKt.endsWith(stripped, str, true)) {
                    stripped = kotlin.text.StringsKt.dropLast(stripped, str.length());
                }
            }
            return stripped.length() == 0 ? null : stripped;
        }
        return null;
    }

    /**
     * Collects the cleaned values of every attribute of the current start tag whose name starts
     * with "img", in the parser's attribute order. Values that clean to null are dropped, and an
     * empty list is returned when none qualify.
     */
    public static ArrayList<String> readImageAttributes(XmlPullParser parser) {
        ArrayList<String> names = new ArrayList<>();
        int count = parser.getAttributeCount();
        for(int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if (attrName.startsWith("img")) {
                String clean = IconPack.cleanDrawableName(parser.getAttributeValue(i));
                if (clean != null) {
                    names.add(clean);
                }
            }
        }
        return names;
    }

    /**
     * Does nothing when the drawable name cleans to null or when no match of componentPattern's
     * regex is found in the component.
     */
    public final void addIconMapping(String componentName, String drawableName) {
        String cleanDrawable = cleanDrawableName(drawableName);
        if (cleanDrawable != null) {
            Matcher matcher = IconPack.componentPattern.matcher(componentName);
            if (matcher.find(0)) {
                String pkg = matcher.group(1);
                String className = matcher.group(2);
                String fullClassName = className;
                // A class name starting with '.' is combined with the package to the package
                // before the key is built; other class names are used as given.
                if (className.startsWith("."))
                    fullClassName = pkg + className;
                this.componentMap.putIfAbsent(pkg + "/" + fullClassName, cleanDrawable);
                // Both maps keep their first entry, so for a package with several items
                // packageMap holds the first item's drawable.
                this.packageMap.putIfAbsent(pkg, cleanDrawable);
            }
        }
    }

    /**
     * Tries the drawable resource type first and falls back to mipmap under the same name. An
     * unknown name or a getDrawable failure yields null rather than an exception.
     */
    public final Drawable loadDrawable(String name) {
        Resources res = this.resources;
        int id = res.getIdentifier(name, "drawable", this.packageName);
        if (id == 0)
            id = res.getIdentifier(name, "mipmap", this.packageName);
        if (id == 0)
            return null;
        Drawable retrieved = null;
        try {
            retrieved = res.getDrawable(id, null);
        } catch (Throwable e) {
        }
        return retrieved;
    }

    /**
     * Walks events until END_DOCUMENT and acts only on start tags. Any exception stops
     * the walk, but everything stored before it is kept.
     */
    public final void parseAppFilter(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name != null) {
                        switch (name) {
                            case "iconback":
                                this.iconBacks.addAll(IconPack.readImageAttributes(parser));
                                break;
                            case "iconmask":
                                ArrayList<String> masks = IconPack.readImageAttributes(parser);
                                // When the list has a first value, it
                                // replaces the earlier mask name, so a later iconmask tag
                                // overrides an earlier one; otherwise the old value stays.
                                String mask = kotlin.collections.CollectionsKt.firstOrNull(masks);
                                if (mask != null)
                                    this.iconMask = mask;
                                break;
                            case "iconupon":
                                ArrayList<String> upons = IconPack.readImageAttributes(parser);
                                String upon = kotlin.collections.CollectionsKt.firstOrNull(upons);
                                if (upon != null)
                                    this.iconUpon = upon;
                                break;
                            case "item":
                                String component = parser.getAttributeValue(null, "component");
                                String drawable = parser.getAttributeValue(null, "drawable");
                                if (component != null && drawable != null)
                                    this.addIconMapping(component, drawable);
                                break;
                            case "scale":
                                String factor = parser.getAttributeValue(null, "factor");
                                Float value = null;
                                try {
                                    // Text that is no float number, or rejected by parseFloat, leaves value
                                    // null, so the current scale is kept.
                                    if (factor != null && kotlin.text.StringsKt.toFloatOrNull(factor) != null)
                                        value = Float.parseFloat(factor);
                                } catch (NumberFormatException e) {
                                }
                                // Only positive factors are used, capped at 1.
                                if (value != null) {
                                    float factorValue = value;
                                    // For example, factor "1.5" becomes 1.0, "0.85" is kept, and
                                    // "0" or "-2" are ignored.
                                    if (factorValue > 0.0f)
                                        this.scale = factorValue > 1.0f ? 1.0f : factorValue;
                                    break;
                                }
                                break;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Throwable ignored) {
        }
    }
}
