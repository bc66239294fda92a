/*
 * Checks icon rendering, icon packs and app shortcuts as MainActivity answers them over the
 * launcher channel. Apps are installed into Robolectric's package manager before a LauncherHarness
 * is made. Shortcuts go through LauncherAppsWithPins, the shadow named in @Config, which adds
 * pinned-only queries and records shortcut starts. Icon checks decode the answered image bytes and
 * sample single pixels: a transparent pixel shows a shape cut, and the fixed grey 0xFFF2F2F2 shows
 * the plain-icon tile. Pin requests are built from a local IPinItemRequest stub that records
 * whether it was accepted.
 */
package com.cymetro.launch_r

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Icon
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPackageManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LauncherHarness.LauncherAppsWithPins::class])
class IconsAndShortcutsTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notes = ComponentName("com.example.notes", "com.example.notes.Main")
    /**
     * Extracts the shadow of the LauncherApps service, through which a test adds shortcuts and
     * reads started.
     */
    private val launcherApps get() = Shadow.extract<LauncherHarness.LauncherAppsWithPins>(app.getSystemService(LauncherApps::class.java))

    /**
     * Every app installed here is labelled App; only the component and the icon differ.
     */
    private fun install(component: ComponentName, icon: Int = android.R.drawable.sym_def_app_icon) =
        LauncherHarness.installApp(component, "App", icon)

    /**
     * The cast fails the test when getIcon answers null or anything but a byte array.
     */
    private fun icon(h: LauncherHarness, args: Map<String, Any?>): Bitmap {
        val bytes = h.call("getIcon", args).value as ByteArray
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    private fun shortcut(id: String, rank: Int, label: String?, pinned: Boolean = false): ShortcutInfo {
        // ShortcutInfo.Builder takes the package from its context, so this wrapper makes the
        // shortcut belong to the notes app.
        val context = object : ContextWrapper(app) { override fun getPackageName() = notes.packageName }
        val builder = ShortcutInfo.Builder(context, id).setRank(rank).setIntent(Intent(Intent.ACTION_VIEW))
            .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        // A null label leaves the short label unset, which the getShortcuts test expects to be
        // skipped.
        label?.let { builder.setShortLabel(it) }
        return builder.build().apply {
            // Flags are added after build: each shortcut is dynamic, and pinned as well when
            // asked, which the shadow's pinned-only filter reads through isPinned.
            addFlags(ShortcutInfo.FLAG_DYNAMIC or if (pinned) ShortcutInfo.FLAG_PINNED else 0)
        }
    }

    @Test
    fun getIconCutsTheAppIconToTheAskedShape() {
        install(notes)
        // A second app with ic_delete as its icon, used below as the plain case.
        install(ComponentName("com.example.old", "com.example.old.Main"), android.R.drawable.ic_delete)
        val h = LauncherHarness()
        val circle = icon(h, mapOf("package" to notes.packageName, "size" to 192, "shape" to "circle"))
        assertEquals(192, circle.width)
        // At 192 pixels the corner (1,1) falls outside a circle, so it is transparent, while
        // (4,96), at the middle of the left edge, is inside and opaque.
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)))
        assertEquals(255, Color.alpha(circle.getPixel(4, 96)))
        val hexagon = icon(h, mapOf("package" to notes.packageName, "size" to 192, "shape" to "hexagon"))
        // The hexagon cuts away the same (4,96) pixel that the circle keeps.
        assertEquals(0, Color.alpha(hexagon.getPixel(4, 96)))
        // A plain (not adaptive) icon sits on a light grey tile.
        val plain = icon(h, mapOf("package" to "com.example.old", "size" to 192, "shape" to "squircle"))
        // Sampled near the top centre, inside a squircle but away from the drawn icon.
        assertEquals(0xFFF2F2F2.toInt(), plain.getPixel(96, 12))
        // A package that is not installed answers null.
        assertNull(h.call("getIcon", mapOf("package" to "com.example.gone")).value)
    }

    @Test
    fun getIconThemesTheIconOnTheThemeColour() {
        install(notes)
        val h = LauncherHarness()
        val args = mapOf("package" to notes.packageName, "size" to 192, "shape" to "squircle")
        // themedBg is passed as a Long because 0xFF00C000 is larger than Int.MAX_VALUE; the themed
        // icon then paints exactly that colour at (20,96).
        val themed = icon(h, args + mapOf("themedBg" to 0xFF00C000L, "themedFg" to Color.BLACK))
        assertEquals(0xFF00C000.toInt(), themed.getPixel(20, 96))
        // Without the themed arguments the same pixel is a different colour, so the colour comes
        // from themedBg.
        assertTrue(icon(h, args).getPixel(20, 96) != 0xFF00C000.toInt())
    }

    @Test
    fun iconPackMapsAppsThroughItsAppfilterAndComposesTheRest() {
        install(notes)
        install(ComponentName("com.example.other", "com.example.other.Main"))
        // Installs an icon pack: an activity matched by the icon-pack action and the two theme
        // categories.
        LauncherHarness.installApp(ComponentName("com.example.pack", "com.example.pack.Main"), "Red Pack", android.R.drawable.sym_def_app_icon,
            IntentFilter("org.adw.ActivityStarters.ICONPACKS").apply {
                addCategory("org.adw.launcher.THEMES"); addCategory("com.novalauncher.THEME")
            })
        // Reads the pack's resources from target/test-icon-pack.apk and registers them, so the
        // package manager hands them out for com.example.pack.
        val assets = AssetManager()
        assets.addAssetPath(File("target/test-icon-pack.apk").absolutePath)
        ShadowPackageManager.resources["com.example.pack"] = Resources(assets, app.resources.displayMetrics, app.resources.configuration)
        val h = LauncherHarness()
        // Only the pack is listed, with its label; the other installed apps lack the icon-pack
        // filter.
        assertEquals(listOf(mapOf("packageName" to "com.example.pack", "label" to "Red Pack")), h.call("getIconPacks").value)

        // Selects the pack by package; the getIcon calls after this go through it.
        h.call("setIconPack", mapOf("package" to "com.example.pack"))
        val mapped = icon(h, mapOf("package" to notes.packageName, "size" to 96))
        // Going by these checks, the pack maps the notes app to an icon that is red at both the
        // corner and the centre.
        assertEquals(Color.RED, mapped.getPixel(1, 1))
        assertEquals(Color.RED, mapped.getPixel(48, 48))
        val composed = icon(h, mapOf("package" to "com.example.other", "size" to 96))
        // An app the pack does not map gets a composed icon: blue at the corner, something else at
        // the centre.
        assertEquals(Color.BLUE, composed.getPixel(1, 1))
        assertTrue(composed.getPixel(48, 48) != Color.BLUE)

        // A null package clears the pack, so the circle cut applies again and leaves the corner
        // transparent.
        h.call("setIconPack", mapOf("package" to null))
        assertEquals(0, Color.alpha(icon(h, mapOf("package" to notes.packageName, "size" to 96, "shape" to "circle")).getPixel(1, 1)))
        // A pack that is not installed is answered too.
        assertNull(h.call("setIconPack", mapOf("package" to "com.example.gone")).value)
    }

    @Test
    fun getShortcutsGivesUpToFourLabelledShortcutsByRank() {
        val shadow = launcherApps
        // Six shortcuts are added out of rank order, one of them unlabelled; the answer is a, b
        // and c: sorted by rank, without the unlabelled one, with d and e cut off.
        listOf(shortcut("e", 4, "E"), shortcut("b", 1, "B"), shortcut("none", 0, null), shortcut("d", 3, "D"),
            shortcut("a", 0, "A"), shortcut("c", 2, "C")).forEach { shadow.addDynamicShortcut(it) }
        // size 48 asks for 48-pixel icons, so (24,24) below is their centre.
        val list = LauncherHarness().call("getShortcuts", mapOf("package" to notes.packageName, "size" to 48)).value as List<*>
        assertEquals(listOf("a", "b", "c"), list.map { (it as Map<*, *>)["id"] })
        val iconBytes = (list[0] as Map<*, *>)["icon"] as ByteArray
        // The icon is the shortcut's own red bitmap.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size).getPixel(24, 24))
    }

    @Test
    fun getShortcutIconBadgesTheShortcutWithItsApp() {
        install(notes)
        launcherApps.addDynamicShortcut(shortcut("compose", 0, "Compose"))
        val h = LauncherHarness()
        val bytes = h.call("getShortcutIcon", mapOf("package" to notes.packageName, "id" to "compose", "size" to 192)).value as ByteArray
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // (96,20) near the top centre shows the light grey tile, (96,96) shows the red shortcut
        // icon, and (150,150) toward the lower right is not red, so something is drawn over the
        // shortcut there.
        assertEquals(0xFFF2F2F2.toInt(), bitmap.getPixel(96, 20))
        assertEquals(Color.RED, bitmap.getPixel(96, 96))
        assertTrue(bitmap.getPixel(150, 150) != Color.RED)
        // An unknown shortcut id answers null.
        assertNull(h.call("getShortcutIcon", mapOf("package" to notes.packageName, "id" to "missing")).value)
    }

    @Test
    fun startShortcutStartsItThroughLauncherApps() {
        val h = LauncherHarness()
        // The bounds are given as left, top, width and height; the shadow records the start as
        // package/id.
        val args = mapOf("package" to notes.packageName, "id" to "compose", "left" to 0, "top" to 0, "width" to 10, "height" to 10)
        assertEquals(true, h.call("startShortcut", args).value)
        assertEquals(listOf("com.example.notes/compose"), launcherApps.started)
        // Without an id the call answers false.
        assertEquals(false, h.call("startShortcut", mapOf("package" to notes.packageName)).value)
    }

    @Test
    fun unpinShortcutKeepsTheOtherPins() {
        val shadow = launcherApps
        // Both shortcuts carry FLAG_PINNED, so both count as pins before the call.
        shadow.addDynamicShortcut(shortcut("a", 0, "A", pinned = true))
        shadow.addDynamicShortcut(shortcut("b", 1, "B", pinned = true))
        val h = LauncherHarness()
        h.call("unpinShortcut", mapOf("package" to notes.packageName, "id" to "a"))
        // Polls the pin list for up to five seconds until one shortcut remains, since the change
        // may show only after unpinShortcut has answered.
        val end = System.currentTimeMillis() + 5_000
        while (h.call("getShortcuts", mapOf("package" to notes.packageName)).value.let { (it as List<*>).size } != 1 &&
            System.currentTimeMillis() < end) Thread.sleep(10)
        val left = h.call("getShortcuts", mapOf("package" to notes.packageName)).value as List<*>
        // Only a is unpinned; b keeps its pin.
        assertEquals(listOf("b"), left.map { (it as Map<*, *>)["id"] })
    }

    /** A pin request as the system hands it in; records whether it was accepted. */
    private class PinRequest(val info: ShortcutInfo) : IPinItemRequest.Stub() {
        /**
         * Set by accept, which also makes isValid false, so the stub reports itself spent after
         * one acceptance.
         */
        var accepted = false
        override fun isValid() = !accepted
        override fun accept(options: Bundle?): Boolean { accepted = true; return true }
        override fun getShortcutInfo() = info
        /**
         * Only the shortcut side is filled; widget info and extras are null for a shortcut
         * request.
         */
        override fun getAppWidgetProviderInfo() = null
        override fun getExtras() = null
    }

    /**
     * Wraps the stub as a shortcut PinItemRequest inside the confirm-pin intent that the system
     * sends.
     */
    private fun pinIntent(request: PinRequest) = Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(
        LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest(request, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT))

    @Test
    fun pinRequestsAreOfferedToDartThenAcceptedOrRejected() {
        // A request that starts the launcher is only stored.
        val first = PinRequest(shortcut("compose", 0, "Compose"))
        // Here the pin intent is the one that creates the activity.
        val h = LauncherHarness(pinIntent(first))
        // The pending pin exposes package, id and label; acceptPin accepts the stub and clears the
        // pending pin.
        assertEquals(mapOf("package" to notes.packageName, "id" to "compose", "label" to "Compose"), h.call("getPendingPin").value)
        assertEquals(true, h.call("acceptPin").value)
        assertTrue(first.accepted)
        assertNull(h.call("getPendingPin").value)

        // One that arrives while it runs is announced with onPinRequest.
        val second = PinRequest(shortcut("call", 0, "Call"))
        // Delivered with newIntent to the running activity, which announces it to Dart.
        h.controller.newIntent(pinIntent(second))
        assertEquals(listOf("onPinRequest"), h.received)
        // rejectPin clears the pending pin without accepting it, so the later acceptPin has
        // nothing to accept and answers false.
        h.call("rejectPin")
        assertNull(h.call("getPendingPin").value)
        assertEquals(false, h.call("acceptPin").value)
        assertFalse(second.accepted)
    }
}
