/*
 * Runs the launcher's single activity: a handler registered with setMethodCallHandler on a
 * MethodChannel built from channelName takes calls by name and does the platform work each one
 * needs. Slow calls, such as listing apps, rendering icons, loading icon packs and importing
 * files, run on a three-thread pool and send their answer back with runOnUiThread. Icons are drawn
 * into ARGB bitmaps through an icon pack, a themed recolouring or a shaped tile, then PNG-encoded.
 * Flows that open another activity store the pending result in a field and finish it in
 * onActivityResult, and most refuse a second call while one is pending. Package broadcasts,
 * shortcut pin requests and home intents are passed back through invokeMethod on the same channel.
 */
package com.cymetro.launch_r

import android.accessibilityservice.AccessibilityService
import android.app.ActivityOptions
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.speech.RecognizerIntent
import bind.PendingWidgetBind
import launcher.IconPack
import app.tasks.ShortcutRankComparator
import app.tasks.WidgetViewFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class MainActivity : FlutterActivity() {

    /**
     * Name given to the MethodChannel created in configureFlutterEngine, together with the engine's
     * messenger; the platform-view key registered later there starts with the same prefix.
     */
    private val channelName = "com.cymetro.launch_r/launcher"
    private val executor = Executors.newFixedThreadPool(3)

    /**
     * Set in configureFlutterEngine and read by the package receiver and onNewIntent; before it
     * runs it is null, and those callers skip the call through ?.
     */
    private var methodChannel: MethodChannel? = null
    /**
     * Keeps configureFlutterEngine from registering the package receiver twice, and lets onDestroy
     * unregister only a receiver that was actually registered.
     */
    private var receiverRegistered = false

    // Selected icon pack, or null when none is set.
    @Volatile private var iconPackCache: IconPack? = null
    @Volatile private var iconPackName: String? = null

    // ── Widget hosting ───────────────────────────────────────────────────────
    private val widgetHostHolder = lazy { AppWidgetHost(this, WIDGET_HOST_ID) }
    private val widgetManagerHolder = lazy { AppWidgetManager.getInstance(this) }

    /**
     * The host is created on first use with WIDGET_HOST_ID. Every allocate, delete, listen and
     * configure call in this class goes through this one instance, and WidgetViewFactory receives
     * the same one, so every widget id belongs to that host id.
     */
    private fun getAppWidgetHost(): AppWidgetHost = widgetHostHolder.value
    private fun getAppWidgetManager(): AppWidgetManager = widgetManagerHolder.value

    // A widget placed by us must be started listening for updates, and stopped when we go away.
    override fun onStart() {
        super.onStart()
        // A failure is swallowed so it cannot abort onStart; the first call here may also be what
        // creates the lazy host.
        try { getAppWidgetHost().startListening() } catch (_: Exception) {}
    }

    override fun onStop() {
        // Listening stops before super.onStop, the reverse of onStart's order.
        try { getAppWidgetHost().stopListening() } catch (_: Exception) {}
        super.onStop()
    }

    /**
     * The one widget add in progress: its allocated id, provider info and the call's result. While
     * it is non-null, addWidget and configureWidget are refused; continueWidgetBind and
     * finishWidgetBind read it, and finishWidgetBind or onDestroy clear it and delete the id when
     * the add does not finish.
     */
    private var pendingWidgetBind: PendingWidgetBind? = null

    companion object {
        /** Host id of our [AppWidgetHost]. */
        const val WIDGET_HOST_ID = 0

        /**
         * Request codes for startActivityForResult. onActivityResult switches on them, so they
         * must stay distinct, and any other code goes to super. CONFIGURE_REQ is the configure
         * step inside addWidget; CONFIGURE_WIDGET_REQ is the separate reconfigure call.
         */
        private const val BIND_WIDGET_REQ = 7001
        private const val CONFIGURE_REQ = 7002
        private const val PICK_FONT_REQ = 7003
        private const val PICK_BACKGROUND_REQ = 7004
        private const val CONFIGURE_WIDGET_REQ = 7005
        private const val VOICE_SEARCH_REQ = 7006
        private const val SAVE_BACKUP_REQ = 7007
        private const val PICK_BACKUP_REQ = 7008

        /** Draw a [Drawable] into a square bitmap of [iconSize]. */
        fun drawableToBitmap(drawable: Drawable, iconSize: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // setBounds changes the caller's drawable, so a drawable passed in is left with bounds
            // 0..iconSize afterwards.
            drawable.setBounds(0, 0, iconSize, iconSize)
            drawable.draw(canvas)
            return bitmap
        }

        /** PNG-encode a bitmap into a freshly-allocated byte array suitable for a platform channel. */
        fun bitmapToPngBytes(bitmap: Bitmap): ByteArray {
            val out = ByteArrayOutputStream()
            // The quality value has no effect for lossless PNG, and the stream grows as needed, so
            // any bitmap size fits.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            return out.toByteArray()
        }
    }

    /** Load the icon for a package, applying the selected icon pack (or adaptive masking as fallback). */
    private fun renderAppIcon(packageName: String, iconSize: Int, shape: String, themedBg: Int? = null, themedFg: Int? = null): ByteArray {
        val pm = packageManager
        // When the package has a launch intent with a component, its activity icon is used,
        // falling back to the application icon if getActivityIcon throws; without a launch intent
        // the application icon is used directly.
        val launchIntent = pm.getLaunchIntentForPackage(packageName)
        val activityIcon: Drawable = if (launchIntent?.component != null) {
            try { pm.getActivityIcon(launchIntent.component!!) }
            catch (_: Throwable) { pm.getApplicationIcon(packageName) }
        } else pm.getApplicationIcon(packageName)

        // The @Volatile cache is read once into a local, so a setIconPack running on another pool
        // thread cannot swap packs in the middle of one render.
        val pack = iconPackCache
        if (pack != null) {
            // The pack's own drawable for the app's activity or package is used as-is.
            val component = pm.getLaunchIntentForPackage(packageName)?.component
            // The exact "package/class" key in componentMap is tried first, then packageMap by
            // package. If the name is found but loadDrawable returns null, mapped is null and the
            // code goes on to composition.
            val componentKey = component?.let { "${it.packageName}/${it.className}" }
            val mapped = (componentKey?.let { pack.componentMap[it] } ?: pack.packageMap[packageName])
                ?.let { pack.loadDrawable(it) }
            if (mapped != null) {
                return bitmapToPngBytes(drawableToBitmap(mapped, iconSize))
            }

            // Otherwise compose: an icon back picked by package hash, the app's own icon scaled
            // onto it, cut by the pack's mask, with the pack's "upon" overlay on top.
            if (pack.iconBacks.isNotEmpty()) {
                val backs = pack.iconBacks
                val base = if (backs.isEmpty()) null else {
                    // The AND with Int.MAX_VALUE clears the sign bit, so a negative hashCode still
                    // gives a valid index. For example, hash -7 becomes 2147483641, and with three
                    // backs that is index 1. A package therefore always gets the same back.
                    val index = (packageName.hashCode() and Int.MAX_VALUE) % backs.size
                    pack.loadDrawable(backs[index])
                }

                // If the chosen back cannot be loaded, composition is skipped and the plain
                // shaped-tile path below draws the icon instead.
                if (base != null) {
                    val size = iconSize.toFloat()
                    val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)

                    // 1) icon back at full size, below the layer
                    base.setBounds(0, 0, iconSize, iconSize)
                    base.draw(canvas)
                    // Everything drawn after saveLayer lands in a separate layer. The CLEAR cut
                    // and the DST_IN/DST_OUT mask affect only the app icon inside it, and the back
                    // drawn below stays whole until restoreToCount puts the layer over it.
                    val save = canvas.saveLayer(0f, 0f, size, size, null)

                    // 2) the app's own icon, centered at the pack scale
                    val iconPx = size * pack.scale
                    // Example: with iconSize 192 and pack scale 0.8, iconPx is 153.6 and
                    // iconOffset is 19.2, so the icon sits in the centre with about 19 px free on
                    // every side.
                    val iconOffset = (size - iconPx) / 2f
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityIcon is AdaptiveIconDrawable) {
                        // Draw the layers over their bleed area (1/0.6667 of the visible size),
                        // then clear everything outside a rounded square of the icon size.
                        val ext = iconPx / 0.6667f
                        // For iconPx 153.6, ext is about 230.4 and margin is (192 - 230.4) / 2,
                        // which truncates to -19. The layers therefore overhang the canvas, and
                        // the rounded-square cut below trims them back to the 153.6 px square.
                        val margin = ((size - ext) / 2f).toInt()
                        val margined = Rect(margin, margin, ext.toInt() + margin, ext.toInt() + margin)
                        activityIcon.background?.apply { bounds = margined; draw(canvas) }
                        activityIcon.foreground?.apply { bounds = margined; draw(canvas) }
                        // The corner radius is 22% of the icon size; for 153.6 px that is about
                        // 33.8 px.
                        val corner = iconPx * 0.22f
                        val cut = Path().apply {
                            addRoundRect(
                                RectF(iconOffset, iconOffset, iconPx + iconOffset, iconPx + iconOffset),
                                corner, corner, Path.Direction.CW
                            )
                            // With inverse fill the path covers everything outside the rounded
                            // square, so drawing it with CLEAR erases the overhanging layer edges
                            // and keeps the inside.
                            fillType = Path.FillType.INVERSE_WINDING
                        }
                        val cutPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        }
                        canvas.drawPath(cut, cutPaint)
                    } else {
                        // Bounds are truncated to whole pixels; with offset 19.2 and size 153.6
                        // the icon spans 19..172.
                        val il = iconOffset.toInt()
                        val ir = (iconOffset + iconPx).toInt()
                        activityIcon.setBounds(il, il, ir, ir)
                        activityIcon.draw(canvas)
                    }

                    // 3) the pack's full-size mask: an opaque centre keeps what it covers
                    //    (DST_IN), a transparent one cuts it away (DST_OUT)
                    (pack.iconMask?.let { pack.loadDrawable(it) })?.let { maskDrawable ->
                        val maskBitmap = drawableToBitmap(maskDrawable, iconSize)
                        // The mask is rendered at full tile size and only its centre pixel is
                        // checked. Alpha above 127 counts as opaque, which selects the keep mode.
                        val center = maskBitmap.getPixel(iconSize / 2, iconSize / 2)
                        val whiteIsKeep = Color.alpha(center) > 127
                        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            xfermode = PorterDuffXfermode(
                                if (whiteIsKeep) PorterDuff.Mode.DST_IN else PorterDuff.Mode.DST_OUT
                            )
                        }
                        // The mask is drawn at the origin over the whole layer, so it trims only
                        // the app icon in the layer and not the back underneath.
                        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
                    }
                    // Restoring here puts the masked layer over the back. The upon overlay is
                    // drawn after this, so the mask does not cut it.
                    canvas.restoreToCount(save)

                    // 4) "upon" overlay on top
                    (pack.iconUpon?.let { pack.loadDrawable(it) })?.let { upon ->
                        upon.setBounds(0, 0, iconSize, iconSize)
                        upon.draw(canvas)
                    }

                    // When a pack is set but has no backs, and the component and package are not
                    // mapped, this return is never reached and the plain path below runs.
                    return bitmapToPngBytes(bitmap)
                }
            }
        }

        // ── No icon pack: draw the app icon onto a tile and cut it to [shape] ──
        val full = Bitmap.Config.ARGB_8888
        val masked = Bitmap.createBitmap(iconSize, iconSize, full)
        val mc = Canvas(masked)
        val s = iconSize.toFloat()
        // The layer starts transparent; the inverse shape path cleared at the end leaves
        // transparent corners outside the shape.
        val save = mc.saveLayer(0f, 0f, s, s, null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityIcon is AdaptiveIconDrawable) {
            // Adaptive layers extend a quarter of the tile beyond it on every side.
            val inset = (s * 0.25f).toInt()
            // For 192 px the inset is 48, so the layers span -48..240, 288 px or 1.5 times the
            // tile. Only the middle part stays visible.
            val drawBounds = Rect(-inset, -inset, inset + iconSize, inset + iconSize)
            var themed = false
            // Theming is tried only when both colours are given. If neither the monochrome route
            // nor the foreground route works, themed stays false and the normal layers are drawn.
            if (themedBg != null && themedFg != null) {
                // Themed icon: the monochrome layer tinted on the theme colour, else the
                // foreground recoloured when it covers a sensible share of the tile.
                val monochrome = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    // The monochrome layer exists only on API 33 and above; below that this is
                    // null and the foreground route is used.
                    activityIcon.monochrome else null
                if (monochrome != null) {
                    mc.drawColor(themedBg)
                    // mutate gives this drawable its own state, so setTint does not change the
                    // same icon when it is drawn elsewhere.
                    val tinted = monochrome.mutate()
                    tinted.setTint(themedFg)
                    tinted.bounds = drawBounds
                    tinted.draw(mc)
                    themed = true
                } else {
                    val foreground = activityIcon.foreground
                    if (foreground != null) {
                        val glyph = Bitmap.createBitmap(iconSize, iconSize, full)
                        foreground.bounds = drawBounds
                        foreground.draw(Canvas(glyph))
                        // Coverage counts pixels with alpha above 40 out of iconSize². For 192 px
                        // there are 36864 pixels, and the glyph is recoloured only when between
                        // 738 (2%) and 31334 (85%) of them are opaque. Outside that range themed
                        // stays false.
                        val total = iconSize * iconSize
                        val pixels = IntArray(total)
                        glyph.getPixels(pixels, 0, iconSize, 0, 0, iconSize, iconSize)
                        var opaque = 0
                        for (i in 0 until total) {
                            if (Color.alpha(pixels[i]) > 40) opaque++
                        }
                        val coverage = opaque.toFloat() / total
                        if (!(coverage < 0.02f) && !(coverage > 0.85f)) {
                            mc.drawColor(themedBg)
                            val glyphPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                // With SRC_IN the theme colour replaces every colour in the glyph
                                // and keeps only its alpha, so the icon shows as a single-colour
                                // shape on the themedBg tile.
                                colorFilter = PorterDuffColorFilter(themedFg, PorterDuff.Mode.SRC_IN)
                            }
                            mc.drawBitmap(glyph, 0f, 0f, glyphPaint)
                            themed = true
                        }
                        // The temporary glyph bitmap has already been drawn into mc, so it is
                        // recycled whether or not it was used.
                        glyph.recycle()
                    }
                }
            }
            if (!themed) {
                activityIcon.background?.apply { bounds = drawBounds; draw(mc) }
                activityIcon.foreground?.apply { bounds = drawBounds; draw(mc) }
            }
        } else {
            // Non-adaptive icon: light grey tile with the icon inset.
            mc.drawColor(0xFFF2F2F2.toInt())
            // 0xFFF2F2F2 is an opaque light grey. A 16% inset on 192 px is 30 px, so the icon
            // spans 30..162.
            val glyphInset = (s * 0.16f).toInt()
            val glyphEnd = iconSize - glyphInset
            activityIcon.setBounds(glyphInset, glyphInset, glyphEnd, glyphEnd)
            activityIcon.draw(mc)
        }

        // The shape path is built at the tile size, inverted and drawn with CLEAR inside the
        // layer, so only pixels inside the shape remain when restoreToCount puts the layer onto
        // the empty bitmap.
        val maskPath = createShapePath(shape, s)
        maskPath.fillType = Path.FillType.INVERSE_WINDING
        mc.drawPath(maskPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        })
        mc.restoreToCount(save)
        return bitmapToPngBytes(masked)
    }

    /**
     * Renders an app shortcut icon masked to [shape], with the source app's icon composited
     * as a small white-ringed badge in the bottom-right corner.
     */
    private fun renderShortcutIcon(packageName: String, shortcutId: String, iconSize: Int, shape: String): ByteArray? {
        // Returns null below API 25, when the LauncherApps service is missing, when the query
        // throws SecurityException or finds nothing, or when no icon drawable comes back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return null
        val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return null
        // Dynamic, pinned and manifest shortcuts are all matched, so the id is found whatever kind
        // it is; only the first match is used.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(packageName)
            .setShortcutIds(listOf(shortcutId))
            .setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
            )
        val shortcut = try {
            launcherApps.getShortcuts(query, Process.myUserHandle())?.firstOrNull()
        } catch (_: SecurityException) { null } ?: return null
        val creatorDrawable = launcherApps.getShortcutIconDrawable(
            shortcut,
            resources.displayMetrics.densityDpi
        ) ?: return null

        val full = Bitmap.Config.ARGB_8888
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, full)
        val canvas = Canvas(bitmap)
        val s = iconSize.toFloat()
        val save = canvas.saveLayer(0f, 0f, s, s, null)

        // Adaptive icon layers extend a quarter of the tile beyond it on every side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && creatorDrawable is AdaptiveIconDrawable) {
            // Same geometry as in renderAppIcon: for 192 px the layers are drawn over -48..240 and
            // later cut to the shape.
            val inset = (s * 0.25f).toInt()
            val drawBounds = Rect(-inset, -inset, iconSize + inset, iconSize + inset)
            creatorDrawable.background?.apply {
                bounds = drawBounds
                draw(canvas)
            }
            creatorDrawable.foreground?.apply {
                bounds = drawBounds
                draw(canvas)
            }
        } else {
            // Non-adaptive fallback: light grey tile + smaller glyph.
            canvas.drawColor(0xFFF2F2F2.toInt())
            val glyphInset = (s * 0.16f).toInt()
            creatorDrawable.setBounds(glyphInset, glyphInset, iconSize - glyphInset, iconSize - glyphInset)
            creatorDrawable.draw(canvas)
        }

        // Clear everything outside the shape mask.
        val maskPath = createShapePath(shape, s)
        maskPath.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(maskPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        })

        // The layer is restored before the badge is drawn, so the badge is not cut by the shape
        // and can cover the tile's bottom-right corner.
        canvas.restoreToCount(save)

        // Draw the source app's icon as the badge, rendered at 40% of the tile size.
        val badgeBasePx = (s * 0.40f).toInt()
        // For a 192 px tile the badge is 76 px (76.8 truncated), centred at (154, 154) with radius
        // 38. The white ring adds 2.88 px, so it reaches past 192 and is cut off at the bitmap
        // edge. Any failure while building the badge only drops the badge.
        try {
            // The badge reuses renderAppIcon with the circle shape, so a selected icon pack also
            // applies to the badge, while themed colours are not passed. It goes through PNG bytes
            // and is decoded back into a bitmap.
            val appBadgeBytes = renderAppIcon(packageName, badgeBasePx, "circle")
            val appBitmap = BitmapFactory.decodeByteArray(appBadgeBytes, 0, appBadgeBytes.size)
            if (appBitmap != null) {
                val cx = s - badgeBasePx / 2f
                val cy = s - badgeBasePx / 2f
                val radius = badgeBasePx / 2f
                val ringWidth = s * 0.015f

                // White ring behind the badge.
                canvas.drawCircle(cx, cy, radius + ringWidth, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = Color.WHITE
                })

                canvas.drawBitmap(appBitmap,
                    s - badgeBasePx.toFloat(),
                    s - badgeBasePx.toFloat(),
                    Paint(Paint.ANTI_ALIAS_FLAG))
                appBitmap.recycle()
            }
        } catch (_: Throwable) {
            // If the app icon fails to render, skip the badge.
        }

        return bitmapToPngBytes(bitmap)
    }

    /** Lazy cache of the framework's default icon mask path, 100×100. null below API 26 or when unavailable. */
    private var systemIconMask: Path? = null
    private var systemIconMaskComputed = false
    /**
     * Synchronized because several pool threads can render at once. The computed flag is set
     * before the attempt, so a failure is stored as null and never tried again.
     */
    @Synchronized private fun getSystemIconMask(): Path? {
        if (systemIconMaskComputed) return systemIconMask
        systemIconMaskComputed = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Two transparent layers are enough, because only the mask outline is wanted. It
                // is taken at 100×100 bounds and copied into a new Path, which is what callers
                // scale.
                val ai = AdaptiveIconDrawable(
                    ColorDrawable(Color.TRANSPARENT),
                    ColorDrawable(Color.TRANSPARENT)
                )
                ai.setBounds(0, 0, 100, 100)
                systemIconMask = Path(ai.iconMask)
            } catch (_: Throwable) {
                systemIconMask = null
            }
        }
        return systemIconMask
    }

    /**
     * Create a Path matching one of the supported masked tile shapes. Sized to [s].
     * "system" uses the device icon-mask path on API 26+. Unknown names fall back
     * to the squircle.
     */
    private fun createShapePath(shape: String, s: Float): Path {
        val half = s / 2f
        return when (shape) {
            // The device's own icon mask, scaled to our canvas size.
            "system" -> {
                val base = getSystemIconMask()
                if (base != null) {
                    // The stored mask is 100 px, so scale s/100 fits it to the canvas. The path is
                    // copied first because transform changes the path in place, and the stored
                    // copy must keep its 100 px size.
                    val scale = s / 100f
                    val p = Path(base)
                    p.transform(Matrix().apply { setScale(scale, scale) })
                    p
                } else createSquircleMaskPath(s)
            }
            "circle" -> Path().apply { addOval(RectF(0f, 0f, s, s), Path.Direction.CW) }
            "teardrop" -> {
                // Rounded square with a tighter bottom-right corner (radii index 4 and 5).
                val small = s * 0.12f
                // addRoundRect reads radii as x/y pairs for top-left, top-right, bottom-right and
                // bottom-left. Three corners use the half-size radius, and bottom-right uses 12%,
                // for example 23 px against 96 px on a 192 px tile.
                val radii = floatArrayOf(half, half, half, half, small, small, half, half)
                Path().apply {
                    addRoundRect(RectF(0f, 0f, s, s), radii, Path.Direction.CW)
                }
            }
            "hexagon" -> {
                val cx = half
                val cy = half
                val r = half
                val xs = FloatArray(6); val ys = FloatArray(6)
                for (i in 0..5) {
                    // Pointy-top hexagon, first vertex at the top
                    val angle = -Math.PI / 2 + i * Math.PI / 3
                    xs[i] = cx + r * cos(angle).toFloat()
                    ys[i] = cy + r * sin(angle).toFloat()
                }
                Path().apply {
                    // Each corner starts 28% of the way toward the previous vertex and curves,
                    // with the vertex as the quad control point, to the point 28% toward the next
                    // vertex. The lineTo between corners covers the middle 44% of each edge.
                    val inset = 0.28f
                    for (i in 0..5) {
                        val px = xs[i]; val py = ys[i]
                        val pxp = xs[(i + 5) % 6]; val pyp = ys[(i + 5) % 6]
                        val pxn = xs[(i + 1) % 6]; val pyn = ys[(i + 1) % 6]
                        val cpx = px + (pxp - px) * inset
                        val cpy = py + (pyp - py) * inset
                        val cnx = px + (pxn - px) * inset
                        val cny = py + (pyn - py) * inset
                        if (i == 0) moveTo(cpx, cpy) else lineTo(cpx, cpy)
                        quadTo(px, py, cnx, cny)
                    }
                    close()
                }
            }
            else -> createSquircleMaskPath(s) // "squircle" and safe fallback
        }
    }

    private fun createSquircleMaskPath(s: Float): Path {
        val half = s / 2f
        // A superellipse: each point is sign(cos)·|cos|^(2/n) and sign(sin)·|sin|^(2/n), scaled by
        // half and moved to the centre, with n = 4.6. At 45° both coordinates are 0.7071^0.435,
        // about 0.86 of the half-size, so the corners reach farther out than a circle's 0.71.
        val n = 4.6
        val steps = 160 // dense enough that the polyline reads as a smooth curve
        val path = Path()
        // The loop runs 0..steps inclusive, 161 points in all; the last point repeats the start at
        // 2π, and close() joins them.
        for (i in 0..steps) {
            val theta = 2.0 * Math.PI * i / steps
            val cosT = Math.cos(theta)
            val sinT = Math.sin(theta)
            val x = (Math.pow(Math.abs(cosT), 2.0 / n) * Math.signum(cosT)).toFloat() * half + half
            val y = (Math.pow(Math.abs(sinT), 2.0 / n) * Math.signum(sinT)).toFloat() * half + half
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }

    // ── Widget provider enumeration + preview ────────────────────────────────

    /** Read an installed widget provider as a flat map for the Dart side. */
    private fun widgetInfoToMap(info: AppWidgetProviderInfo): HashMap<String, Any?> {
        val pm = packageManager
        // Provider sizes are pixel values; dividing by density and truncating gives dp, for
        // example 440 px at density 2.75 is 160.
        val density = resources.displayMetrics.density
        val pkg = info.provider.packageName
        // If the provider's package cannot be read, its package name stands in for the app label.
        val appLabel = try {
            val appInfo = pm.getApplicationInfo(pkg, 0)
            pm.getApplicationLabel(appInfo).toString()
        } catch (_: Exception) { pkg }
        return hashMapOf<String, Any?>(
            "component" to info.provider.flattenToString(),
            "package" to pkg,
            "label" to (info.loadLabel(pm)?.toString() ?: pkg),
            "appLabel" to appLabel,
            "minW" to (info.minWidth / density).toInt(),
            "minH" to (info.minHeight / density).toInt(),
            "minResizeW" to (info.minResizeWidth / density).toInt(),
            "minResizeH" to (info.minResizeHeight / density).toInt(),
            "resizeMode" to info.resizeMode
        ).apply {
            // These keys exist only on API 31 and above; below that they are left out of the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                put("maxResizeW", (info.maxResizeWidth / density).toInt())
                put("maxResizeH", (info.maxResizeHeight / density).toInt())
                put("targetCellW", info.targetCellWidth)
                put("targetCellH", info.targetCellHeight)
            }
        }
    }

    /** Render a provider's preview (or icon) as a PNG for the widget chooser. */
    private fun getWidgetPreviewPng(component: String?, iconSize: Int): ByteArray? {
        // Returns null when the component string does not parse, no installed provider matches it,
        // or neither a preview nor an icon loads.
        val cn = component?.let { ComponentName.unflattenFromString(it) } ?: return null
        val info = getAppWidgetManager().installedProviders.find { it.provider == cn } ?: return null
        val density = resources.displayMetrics.densityDpi
        val drawable = info.loadPreviewImage(this, density) ?: info.loadIcon(this, density) ?: return null
        val intrinsicW = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else iconSize
        val intrinsicH = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else iconSize
        // Scale to fit iconSize while preserving aspect ratio; never upscale a small drawable.
        val scale = min(1f, iconSize.toFloat() / max(intrinsicW, intrinsicH))
        // The floor of 1 px keeps createBitmap from getting a zero width or height after
        // truncation.
        val w = max(1, (intrinsicW * scale).toInt())
        val h = max(1, (intrinsicH * scale).toInt())
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bmp))
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    private val packageChangeReceiver = object : BroadcastReceiver() {
        // The intent's action and package are not read; every matching broadcast sends the same
        // onPackageChanged call through invokeMethod.
        override fun onReceive(context: Context?, intent: Intent?) {
            // Packages added, removed or changed while we're alive: let Dart re-sync.
            runOnUiThread { methodChannel?.invokeMethod("onPackageChanged", null, null) }
        }
    }

    /**
     * Record a pending shortcut-pin request so Dart can later ask us to accept or reject it.
     * Returns `true` if the intent was a valid ShortcutPinRequest (and we now hold it).
     */
    private fun storePinRequest(intent: Intent?): Boolean {
        // Below API 26, or on a wrong action, a missing service, a throwing or null
        // getPinItemRequest, a request that is not a shortcut, or one that is no longer valid,
        // this returns false and pendingPinRequest keeps its old value. A valid request replaces
        // any earlier one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        if (intent?.action != LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT) return false
        val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return false
        val request = try {
            launcherApps.getPinItemRequest(intent)
        } catch (_: Throwable) { null } ?: return false
        if (request.requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) return false
        if (!request.isValid) return false
        pendingPinRequest = request
        return true
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channelName)
        methodChannel = channel
        // Each branch takes its arguments through call.argument and answers with result.success,
        // result.error (code and message) or, for unknown names, result.notImplemented. Branches
        // that do slow work answer from the pool through runOnUiThread; the rest answer directly.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "getApps" -> executor.execute {
                    val pm = packageManager
                    val intent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
                    // Every MAIN/LAUNCHER activity is queried and only the first activity per
                    // package is kept, so apps with several launcher entries appear once, and this
                    // app's own package is left out.
                    val apps = pm.queryIntentActivities(intent, 0)
                    val seen = HashSet<String>()
                    // Build results on background thread, deliver on UI thread.
                    val list = mutableListOf<Map<String, Any?>>()
                    for (ri in apps) {
                        val pkg = ri.activityInfo.packageName
                        if (pkg == this.packageName) continue // exclude self
                        if (!seen.add(pkg)) continue
                        val label = ri.loadLabel(pm).toString().ifEmpty { pkg }
                        // An entry is dropped when its label is blank or is just the package name
                        // (an empty label was already replaced by pkg), or when neither the
                        // activity nor its application declares an icon resource.
                        val hasLabel = label.isNotBlank() && label != pkg
                        val hasIcon = try {
                            ri.activityInfo.icon != 0 || ri.activityInfo.applicationInfo.icon != 0
                        } catch (_: Throwable) { false }
                        if (hasLabel && hasIcon) {
                            list.add(mapOf(
                                "package" to pkg,
                                "label" to label,
                                "activity" to ri.activityInfo.name
                            ))
                        }
                    }
                    runOnUiThread { result.success(list) }
                }

                "getIcon" -> {
                    val pkg = call.argument<String>("package")
                    // Defaults are 192 px and squircle. The theme colours are read as Number and
                    // converted with toInt, so both Int and Long values are accepted.
                    val iconSize = call.argument<Int>("size") ?: 192
                    val shape = call.argument<String>("shape") ?: "squircle"
                    val themedBg = call.argument<Number>("themedBg")?.toInt()
                    val themedFg = call.argument<Number>("themedFg")?.toInt()
                    // A missing package answers null without queuing any work.
                    if (pkg == null) { result.success(null); return@setMethodCallHandler }
                    // A package that is gone or not visible answers null.
                    executor.execute {
                        val pngBytes: ByteArray? = try { renderAppIcon(pkg, iconSize, shape, themedBg, themedFg) } catch (_: Throwable) { null }
                        runOnUiThread { result.success(pngBytes) }
                    }
                }

                "getShortcuts" -> {
                    val pkg = call.argument<String>("package")
                    val size = call.argument<Int>("size") ?: 96
                    // Below API 25, or without a package, the answer is an empty list rather than
                    // null.
                    if (pkg == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        result.success(emptyList<Any>())
                        return@setMethodCallHandler
                    }
                    executor.execute {
                        val list = getShortcutList(pkg, size)
                        runOnUiThread { result.success(list) }
                    }
                }

                "getShortcutIcon" -> {
                    val pkg = call.argument<String>("package")
                    val shortcutId = call.argument<String>("id")
                    val size = call.argument<Int>("size") ?: 192
                    val shape = call.argument<String>("shape") ?: "squircle"
                    // Both package and id are needed; otherwise the answer is null at once.
                    // renderShortcutIcon can also give null, and that is passed through.
                    if (pkg == null || shortcutId == null) { result.success(null); return@setMethodCallHandler }
                    executor.execute {
                        val pngBytes = renderShortcutIcon(pkg, shortcutId, size, shape)
                        runOnUiThread { result.success(pngBytes) }
                    }
                }

                "getDefaultDock" -> {
                    // Default dock apps: the default handlers for dialing, messaging, browsing
                    // and the camera.
                    val intents = listOf(
                        Intent(Intent.ACTION_DIAL),
                        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")),
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")),
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    )
                    val apps = mutableListOf<String>()
                    for (intent in intents) {
                        // Each intent resolves to its default handler with flags 0. Duplicates and
                        // this app are skipped, so the list holds at most four packages in the
                        // order dial, messaging, browser, camera.
                        val info = packageManager.resolveActivity(intent, 0)
                        val pkg = info?.activityInfo?.packageName ?: continue
                        // "android" = the chooser shown when no default is set; never a real dock app.
                        if (pkg == "android" || pkg == packageName || pkg in apps) continue
                        apps.add(pkg)
                    }
                    result.success(apps)
                }

                "getWidgetProviders" -> executor.execute {
                    // Providers are sorted by the application label of their package, then turned
                    // into maps on the pool thread.
                    val providers = getAppWidgetManager().installedProviders
                        .sortedBy { packageManager.getApplicationLabel(packageManager.getApplicationInfo(it.provider.packageName, 0)).toString() }
                        .map { widgetInfoToMap(it) }
                    runOnUiThread { result.success(providers) }
                }

                "getWidgetPreview" -> {
                    val component = call.argument<String>("component")
                    // The default size is 256; a null component is handled in getWidgetPreviewPng,
                    // which then answers null.
                    val iconSize = call.argument<Int>("size") ?: 256
                    executor.execute {
                        val bytes = getWidgetPreviewPng(component, iconSize)
                        runOnUiThread { result.success(bytes) }
                    }
                }

                "addWidget" -> {
                    // Async: resolves via callback after the system bind + optional configure flow.
                    val component = call.argument<String>("component")
                    val cn = component?.let { ComponentName.unflattenFromString(it) }
                    val info = cn?.let { getAppWidgetManager().installedProviders.find { p -> p.provider == it } }
                    // Refused with null when the component is unknown or another add is in
                    // progress, because pendingWidgetBind holds only one. After the id is
                    // allocated, each path leads to finishWidgetBind, which answers the id or
                    // deletes it and answers null, unless onDestroy deletes it first.
                    if (info == null || pendingWidgetBind != null) {
                        result.success(null)
                        return@setMethodCallHandler
                    }
                    val newId = try { getAppWidgetHost().allocateAppWidgetId() }
                    catch (_: Exception) { result.success(null); return@setMethodCallHandler }
                    pendingWidgetBind = PendingWidgetBind(newId, info, result)
                    // Silent bind when granted; otherwise the system consent dialog.
                    val bound = getAppWidgetManager().bindAppWidgetIdIfAllowed(newId, info.provider)
                    if (bound) {
                        continueWidgetBind()
                    } else {
                        val bindIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND).apply {
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newId)
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
                        }
                        try {
                            startActivityForResult(bindIntent, BIND_WIDGET_REQ)
                        } catch (_: Exception) {
                            finishWidgetBind(false)
                        }
                    }
                }

                "deleteWidget" -> {
                    val id = call.argument<Int>("id")
                    // A null id is ignored, deletion errors are swallowed, and the call answers
                    // null either way.
                    if (id != null) {
                        try { getAppWidgetHost().deleteAppWidgetId(id) } catch (_: Exception) {}
                    }
                    result.success(null)
                }

                "canConfigureWidget" -> {
                    val id = call.argument<Int>("id")
                    val info = id?.let { try { getAppWidgetManager().getAppWidgetInfo(it) } catch (_: Exception) { null } }
                    // True only when the id resolves to provider info that names a configure
                    // activity; a null id or failed lookup gives false.
                    result.success(info?.configure != null)
                }

                "configureWidget" -> {
                    val id = call.argument<Int>("id")
                    val info = id?.let { try { getAppWidgetManager().getAppWidgetInfo(it) } catch (_: Exception) { null } }
                    // Answers false unless the widget has a configure activity and neither an add
                    // nor another configure is in progress. The result is stored in
                    // configureWidgetResult and answered under CONFIGURE_WIDGET_REQ.
                    if (id == null || info?.configure == null || pendingWidgetBind != null || configureWidgetResult != null) {
                        result.success(false)
                        return@setMethodCallHandler
                    }
                    configureWidgetResult = result
                    try {
                        getAppWidgetHost().startAppWidgetConfigureActivityForResult(
                            this, id, 0, CONFIGURE_WIDGET_REQ, null
                        )
                    } catch (_: Exception) {
                        configureWidgetResult = null
                        result.success(false)
                    }
                }

                "getIconPacks" -> executor.execute {
                    val pm = packageManager
                    val intent = Intent("org.adw.ActivityStarters.ICONPACKS")
                    val visited = HashSet<String>()
                    val packs = ArrayList<Map<String, String>>()
                    for (filter in listOf("org.adw.launcher.THEMES", "com.novalauncher.THEME", "com.teslacoilsw.launcher.THEME")) {
                        // One intent is reused for the three category queries. Each category is
                        // added, queried and removed before the next, so each query matches that
                        // category alone. visited lists a pack once even when it declares several
                        // categories, using the label from its first match.
                        intent.addCategory(filter)
                        val infos = pm.queryIntentActivities(intent, 0)
                        for (info in infos) {
                            val pkg = info.activityInfo.packageName
                            if (visited.add(pkg)) {
                                val label = info.loadLabel(pm)?.toString() ?: pkg
                                packs.add(mapOf("packageName" to pkg, "label" to label))
                            }
                        }
                        intent.removeCategory(filter)
                    }
                    runOnUiThread { result.success(packs) }
                }

                "setIconPack" -> {
                    val pkg = call.argument<String>("package")
                    executor.execute {
                        iconPackName = pkg
                        // The pack is built on the pool; a null package, or one that is not
                        // installed, clears it, so later icons take the shaped-tile path. Renders
                        // already running keep the pack they read.
                        iconPackCache = pkg?.let { try { IconPack(this, it) } catch (_: Throwable) { null } }
                        runOnUiThread { result.success(null) }
                    }
                }

                "openHomeSettings" -> {
                    try {
                        // If home settings cannot be opened, the general settings screen is opened
                        // instead.
                        startActivity(Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    result.success(null)
                }

                "getPendingPin" -> {
                    val req = pendingPinRequest
                    val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && req != null && req.isValid)
                        req.shortcutInfo else null
                    // A request that has become invalid or has no shortcut info is cleared here
                    // and answered null, so later calls do not see it again. The label uses the
                    // short label, then the long label, then an empty string.
                    if (info == null) {
                        pendingPinRequest = null
                        result.success(null)
                        return@setMethodCallHandler
                    }
                    result.success(mapOf(
                        "package" to info.getPackage(),
                        "id" to info.id,
                        "label" to (info.shortLabel?.toString() ?: info.longLabel?.toString() ?: "")
                    ))
                }

                "acceptPin" -> {
                    val req = pendingPinRequest
                    // The request is cleared before accepting, so it is used once whether accept
                    // succeeds, returns false or throws.
                    pendingPinRequest = null
                    val ok = try {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && req != null && req.isValid && req.accept()
                    } catch (_: Throwable) { false }
                    result.success(ok)
                }

                "rejectPin" -> {
                    pendingPinRequest = null
                    result.success(null)
                }

                "startShortcut" -> {
                    val pkg = call.argument<String>("package")
                    val id = call.argument<String>("id")
                    if (pkg == null || id == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        result.success(false); return@setMethodCallHandler
                    }
                    // Scale the shortcut's activity up from the tapped tile, like app launches.
                    val origin = call.argument<Int>("left")?.let { l ->
                        val t = call.argument<Int>("top") ?: return@let null
                        val w = call.argument<Int>("width") ?: return@let null
                        val h = call.argument<Int>("height") ?: return@let null
                        ActivityOptions.makeScaleUpAnimation(window.decorView, l, t, w, h).toBundle()
                    }
                    // origin is null unless all four of left, top, width and height arrived, and
                    // then the shortcut starts without the scale-up animation. Any throw, such as
                    // a shortcut that cannot be started, answers false.
                    val ok = try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps
                            if (launcherApps != null) {
                                launcherApps.startShortcut(pkg, id, null, origin, Process.myUserHandle())
                                true
                            } else false
                        } else false
                    } catch (_: Throwable) { false }
                    result.success(ok)
                }

                "pickBackup" -> {
                    // Let the user pick a previous backup with the system document picker.
                    if (backupPickResult != null) { result.success(null); return@setMethodCallHandler }
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json", "text/plain", "application/octet-stream"))
                    }
                    backupPickResult = result
                    try {
                        startActivityForResult(intent, PICK_BACKUP_REQ)
                    } catch (_: Exception) {
                        backupPickResult = null
                        result.error("backup_read_failed", "No file picker available", null)
                    }
                }

                "saveBackup" -> {
                    // SAF CREATE_DOCUMENT: the user picks where the backup lands.
                    val content = call.argument<String>("content")
                    if (content == null) {
                        result.error("backup_save_failed", "Nothing to save", null)
                        return@setMethodCallHandler
                    }
                    // A save while another is pending answers false, not an error. The content is
                    // kept in pendingBackupContent until the user picks a destination; both fields
                    // are set together and cleared together on failure, because SAVE_BACKUP_REQ
                    // needs both.
                    if (backupSaveResult != null) { result.success(false); return@setMethodCallHandler }
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "application/json"
                        putExtra(Intent.EXTRA_TITLE, call.argument<String>("name") ?: "launch-r-backup.json")
                    }
                    backupSaveResult = result
                    pendingBackupContent = content
                    try {
                        startActivityForResult(intent, SAVE_BACKUP_REQ)
                    } catch (_: Exception) {
                        backupSaveResult = null
                        pendingBackupContent = null
                        result.error("backup_save_failed", "No file picker available", null)
                    }
                }

                "pickFont" -> {
                    // SAF picker so the user can choose any font file from any provider.
                    if (fontPickResult != null) { result.success(null); return@setMethodCallHandler }
                    // The generic octet-stream type is also listed, so font files that a provider
                    // labels only as binary can still be chosen.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            arrayOf(
                                "font/ttf", "font/otf", "font/sfnt",
                                "application/x-font-ttf", "application/x-font-otf",
                                "application/x-font-opentype", "application/font-sfnt",
                                "application/vnd.ms-opentype", "application/octet-stream",
                            )
                        )
                    }
                    fontPickResult = result
                    try {
                        startActivityForResult(intent, PICK_FONT_REQ)
                    } catch (_: Exception) {
                        fontPickResult = null
                        result.success(null)
                    }
                }

                "pickBackground" -> {
                    // SAF picker for the app background image (one image/* file).
                    if (backgroundPickResult != null) { result.success(null); return@setMethodCallHandler }
                    // Same pattern as pickFont: the stored result is answered with null when no
                    // picker starts or nothing is picked.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "image/*"
                    }
                    backgroundPickResult = result
                    try {
                        startActivityForResult(intent, PICK_BACKGROUND_REQ)
                    } catch (_: Exception) {
                        backgroundPickResult = null
                        result.success(null)
                    }
                }

                "startVoiceSearch" -> {
                    // The microphone in the search bar: hand off to the system
                    // speech-to-text UI. Resolves with the top transcript, or null.
                    voiceSearchResult?.let {
                        // Unlike the pickers, a new call first answers any voice call still
                        // waiting with null and takes its place, so only the newest call waits for
                        // a transcript.
                        voiceSearchResult = null
                        try { it.success(null) } catch (_: Exception) {}
                    }
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        // Only one transcript is requested; onActivityResult passes the first
                        // string, or null on cancel.
                        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                        putExtra(RecognizerIntent.EXTRA_PROMPT, "Search")
                        putExtra("calling_package", packageName)
                    }
                    // When no recogniser resolves, the call fails with no_speech and
                    // voiceSearchResult stays null.
                    if (intent.resolveActivity(packageManager) == null) {
                        result.error("no_speech", "No speech recogniser available", null)
                        return@setMethodCallHandler
                    }
                    voiceSearchResult = result
                    try {
                        startActivityForResult(intent, VOICE_SEARCH_REQ)
                    } catch (_: Exception) {
                        voiceSearchResult = null
                        result.error("no_speech", "No speech recogniser available", null)
                    }
                }

                "openWallpaperPicker" -> {
                    try {
                        // The chooser lets the user pick among all wallpaper apps; any failure to
                        // start is ignored and the call still answers null.
                        startActivity(
                            Intent.createChooser(
                                Intent(Intent.ACTION_SET_WALLPAPER),
                                "Wallpaper"
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (_: Exception) {}
                    result.success(null)
                }

                "openRecents" -> {
                    // Opens the overview through the AccessibilityService's global action;
                    // false when the service isn't running.
                    val svc = LaunchRAccessibilityService.instance
                    result.success(svc?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS) ?: false)
                }

                "hasRecentsAccess" -> {
                    result.success(hasRecentsAccess())
                }

                "lockScreen" -> {
                    // Falls back to `false` when Accessibility isn't enabled or on API < 28
                    // (GLOBAL_ACTION_LOCK_SCREEN).
                    val svc = LaunchRAccessibilityService.instance
                    result.success(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && svc != null) {
                            svc.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)
                        } else {
                            false
                        }
                    )
                }

                "openAccessibilitySettings" -> {
                    try {
                        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (_: Exception) {}
                    result.success(null)
                }

                "expandNotifications" -> {
                    // Opens the system notification shade through StatusBarManager via reflection;
                    // any failure is swallowed so the call still resolves.
                    try {
                        val statusBarService = getSystemService("statusbar")
                        val statusBarManager = Class.forName("android.app.StatusBarManager")
                        statusBarManager.getMethod("expandNotificationsPanel").invoke(statusBarService)
                    } catch (_: Exception) {
                    }
                    result.success(null)
                }

                "openNotificationAccessSettings" -> {
                    startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    result.success(null)
                }

                "hasNotificationAccess" -> {
                    val enabled = Settings.Secure.getString(
                        contentResolver, "enabled_notification_listeners")
                    // The setting lists the enabled listener components as one string; this checks
                    // whether it contains the package name, and an unset setting gives false.
                    result.success(enabled != null &&
                        enabled.indexOf(packageName) >= 0)
                }

                "getBadges" -> {
                    result.success(LaunchRNotificationListener.badgeCounts)
                }

                "launchApp" -> {
                    val pkg = call.argument<String>("package")
                    val launch = pkg?.let { packageManager.getLaunchIntentForPackage(it) }
                    if (launch == null) { result.success(false); return@setMethodCallHandler }
                    // The app starts in its own task, which is reset if needed. The scale-up
                    // animation is used only when all four rect values arrive, and any exception
                    // from startActivity answers false.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    try {
                        // Scale the opening app up from the tapped tile's screen rect.
                        val left = call.argument<Int>("left")
                        val top = call.argument<Int>("top")
                        val width = call.argument<Int>("width")
                        val height = call.argument<Int>("height")
                        if (left != null && top != null && width != null && height != null) {
                            startActivity(
                                launch,
                                ActivityOptions.makeScaleUpAnimation(
                                    window.decorView, left, top, width, height
                                ).toBundle()
                            )
                        } else {
                            startActivity(launch)
                        }
                        result.success(true)
                    }
                    catch (_: Exception) { result.success(false) }
                }

                "openAppInfo" -> {
                    val pkg = call.argument<String>("package")
                    if (pkg != null) {
                        // The package: URI names the app whose details page opens; a null package
                        // just answers null.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:$pkg")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    result.success(null)
                }

                "uninstallApp" -> {
                    val pkg = call.argument<String>("package")
                    if (pkg != null) {
                        val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$pkg"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    result.success(null)
                }

                "unpinShortcut" -> {
                    // Unpin on the executor.
                    val pkg = call.argument<String>("package")
                    val id = call.argument<String>("id")
                    if (pkg != null && id != null) {
                        // The call answers null before unpinning finishes, so it does not report
                        // whether removal worked.
                        executor.execute { removeShortcutById(pkg, id) }
                    }
                    result.success(null)
                }

                "restartApp" -> {
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                        setPackage(packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    // Starts this app's own home activity in a cleared new task, then kills the
                    // process 150 ms later; result.success runs at once, before that delayed kill.
                    startActivity(intent)
                    Handler(Looper.getMainLooper()).postDelayed({
                        Process.killProcess(Process.myPid())
                    }, 150)
                    result.success(null)
                }

                "getSystemIconMask" -> {
                    // The device's icon mask outline sampled at 180 points as x/y pairs,
                    // divided by the 100px mask size; null when unavailable.
                    val mask = getSystemIconMask()
                    var points: DoubleArray? = null
                    if (mask != null) {
                        // PathMeasure with forceClosed measures the outline as closed. A length of
                        // zero or less leaves points null.
                        val measure = PathMeasure(mask, true)
                        val length = measure.length
                        if (!(length <= 0f)) {
                            val sampled = DoubleArray(360)
                            val pos = FloatArray(2)
                            var complete = true
                            for (i in 0 until 180) {
                                // 180 samples at equal distances fill 360 doubles as x,y pairs.
                                // For a length of 300 the step is about 1.67. Dividing by 100
                                // turns mask pixels into fractions, so (50, 0) becomes 0.5, 0.0
                                // as Doubles. If any getPosTan fails, the whole answer is null,
                                // not a partial list.
                                if (!measure.getPosTan(i * length / 180, pos, null)) {
                                    complete = false
                                    break
                                }
                                sampled[i * 2] = (pos[0] / 100f).toDouble()
                                sampled[i * 2 + 1] = (pos[1] / 100f).toDouble()
                            }
                            if (complete) points = sampled
                        }
                    }
                    result.success(points?.toList())
                }

                else -> result.notImplemented()
            }
        }

        // Native-view factory for the Widgets page.
        val platformViews = flutterEngine.platformViewsController.registry
        // The factory gets this activity's host and manager, so embedded widget views and
        // addWidget share one host and one id space.
        val widgetFactory = WidgetViewFactory(this, getAppWidgetHost(), getAppWidgetManager(), flutterEngine.dartExecutor.binaryMessenger)
        // registerViewFactory keeps the first factory of a view type, so if configureFlutterEngine
        // runs again the first factory stays.
        platformViews.registerViewFactory("com.cymetro.launch_r/widget", widgetFactory)

        if (!receiverRegistered) {
            // Add, remove, replace and change broadcasts carry a package: data URI, so the filter
            // must declare the package scheme to match them. On API 33 and above the receiver is
            // registered as not exported.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                addAction(Intent.ACTION_PACKAGE_CHANGED)
                addDataScheme("package")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(packageChangeReceiver, filter, RECEIVER_NOT_EXPORTED)
            } else registerReceiver(packageChangeReceiver, filter)
            receiverRegistered = true
        }

        // Callback from the notification listener to Dart; cleared in onDestroy.
        LaunchRNotificationListener.listener = {
            runOnUiThread { channel.invokeMethod("onPackageChanged", null, null) }
        }
    }

    /** Enumerate shortcuts for [pkg] via LauncherApps.getShortcuts + getShortcutIconDrawable → PNG bytes. */
    private fun getShortcutList(pkg: String, iconSize: Int): List<Any?> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return emptyList<Any>()
        val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return emptyList<Any>()
        // Only dynamic and manifest shortcuts are queried here, so shortcuts that are only pinned
        // do not appear. Old API levels, a missing service or a SecurityException give an empty
        // list.
        val query = LauncherApps.ShortcutQuery()
            .setPackage(pkg)
            .setQueryFlags(
                LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                    LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
            )
        // getShortcuts can throw SecurityException
        val shortcuts = try {
            launcherApps.getShortcuts(query, Process.myUserHandle())
        } catch (_: SecurityException) { null } ?: return emptyList<Any>()

        val density = resources.displayMetrics.densityDpi

        // Enabled shortcuts, sorted, at most four.
        val appShortcuts = shortcuts.filter { it.isEnabled }
            .sortedWith(ShortcutRankComparator())
            .take(4)

        // Shortcuts without a label are dropped.
        return appShortcuts.mapNotNull { s ->
            val label = (s.shortLabel ?: s.longLabel)?.toString().orEmpty()
            // An icon that fails to load is sent as null instead of dropping the entry. Entries
            // without a label are removed after take(4), so fewer than four can come back even
            // when more exist.
            val bytes = try {
                (launcherApps.getShortcutIconDrawable(s, density))?.let { bitmapToPngBytes(drawableToBitmap(it, iconSize)) }
            } catch (_: Throwable) { null }
            mapOf(
                "id" to s.id,
                "label" to label,
                "icon" to bytes,
            )
        }.filter { (it["label"] as? String)?.isNotEmpty() == true }
    }

    /** Best-effort removal of a pinned shortcut. Unpinning by filtering the current pin set. */
    private fun removeShortcutById(pkg: String, id: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val handle = Process.myUserHandle()
        val launcherApps = getSystemService(LAUNCHER_APPS_SERVICE) as? LauncherApps ?: return
        // Reads the pinned ids for the package and pins all of them except id, because
        // pinShortcuts replaces the whole pinned set for this caller. A SecurityException or null
        // list leaves pins as they are, and a null id re-pins the same set.
        val pinned = try {
            launcherApps.getShortcuts(
                LauncherApps.ShortcutQuery().setPackage(pkg).setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED),
                handle
            )
        } catch (_: SecurityException) { null }?.map { it.id } ?: return
        val newList = pinned.filter { it != id }
        launcherApps.pinShortcuts(pkg, newList, handle)
    }

    /** Shortcut-pin request waiting for Dart to accept or reject it. */
    @Volatile private var pendingPinRequest: LauncherApps.PinItemRequest? = null

    /** Whether our accessibility service is listed among the enabled accessibility services. */
    private fun hasRecentsAccess(): Boolean {
        val enabled = Settings.Secure.getString(contentResolver, "enabled_accessibility_services")
            ?: return false
        // The setting is a colon-separated list of flattened component names. A match needs this
        // package and a class name ending in LaunchRAccessibilityService; entries that do not
        // parse are skipped.
        return enabled.split(':').any { entry ->
            val name = ComponentName.unflattenFromString(entry)
            name != null && name.packageName == packageName &&
                name.className.endsWith("LaunchRAccessibilityService")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A pin request that launched the activity is only stored here for getPendingPin;
        // onNewIntent is the path that also sends onPinRequest.
        storePinRequest(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            BIND_WIDGET_REQ -> {
                // Approval moves on to the configure step; refusal or cancel goes through
                // finishWidgetBind(false), which deletes the allocated id.
                if (resultCode == RESULT_OK) continueWidgetBind() else finishWidgetBind(false)
            }
            CONFIGURE_REQ -> finishWidgetBind(resultCode == RESULT_OK)
            CONFIGURE_WIDGET_REQ -> {
                // The stored result may already be null, for example after onDestroy, and then
                // nothing is answered.
                configureWidgetResult?.success(resultCode == RESULT_OK)
                configureWidgetResult = null
            }

            PICK_FONT_REQ -> {
                // Each picker branch takes and clears its stored result first, so a result with
                // nothing stored returns early. A cancelled pick with no URI answers null;
                // otherwise the import runs on the pool and answers through the callback passed to
                // it.
                val callback = fontPickResult ?: return
                fontPickResult = null
                val uri = if (resultCode == RESULT_OK) data?.data else null
                if (uri == null) { callback.success(null); return }
                // Import off the UI thread.
                executor.execute { FlutterBackupChannel.importFont(this, uri, callback) }
            }

            PICK_BACKGROUND_REQ -> {
                val callback = backgroundPickResult ?: return
                backgroundPickResult = null
                val uri = if (resultCode == RESULT_OK) data?.data else null
                if (uri == null) { callback.success(null); return }
                executor.execute { FlutterBackupChannel.importBackground(this, uri, callback) }
            }

            VOICE_SEARCH_REQ -> {
                val callback = voiceSearchResult
                voiceSearchResult = null
                // The first transcript is answered, or null when the recogniser was cancelled or
                // returned nothing.
                val texts = if (resultCode == RESULT_OK)
                    data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) else null
                callback?.success(texts?.firstOrNull())
            }

            SAVE_BACKUP_REQ -> {
                val callback = backupSaveResult ?: return
                // The content is read before both fields are cleared; a cancelled picker or
                // missing content answers false.
                val content = pendingBackupContent
                backupSaveResult = null
                pendingBackupContent = null
                val uri = if (resultCode == RESULT_OK) data?.data else null
                if (uri == null || content == null) { callback.success(false); return }
                executor.execute { FlutterBackupChannel.writeTextFile(this, uri, content, callback) }
            }

            PICK_BACKUP_REQ -> {
                val callback = backupPickResult ?: return
                backupPickResult = null
                val uri = if (resultCode == RESULT_OK) data?.data else null
                if (uri == null) { callback.success(null); return }
                executor.execute { FlutterBackupChannel.importBackup(this, uri, callback) }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Stored results, one per flow. Each is set by its channel call and cleared and answered in
     * onActivityResult; while non-null it marks that flow as in progress.
     */
    private var fontPickResult: MethodChannel.Result? = null
    private var backgroundPickResult: MethodChannel.Result? = null
    private var voiceSearchResult: MethodChannel.Result? = null
    private var backupSaveResult: MethodChannel.Result? = null
    private var pendingBackupContent: String? = null
    private var backupPickResult: MethodChannel.Result? = null
    private var configureWidgetResult: MethodChannel.Result? = null

    private fun continueWidgetBind() {
        val pending = pendingWidgetBind ?: return
        // Runs once the bind has succeeded, either silently or through the consent dialog. A
        // provider without a configure activity finishes at once with success; otherwise that
        // activity's result decides under CONFIGURE_REQ.
        val provider = pending.info
        // configure != null → provider has a config activity to run before first render.
        if (provider.configure == null) {
            finishWidgetBind(true)
            return
        }
        try {
            getAppWidgetHost().startAppWidgetConfigureActivityForResult(
                this, pending.widgetId, 0, CONFIGURE_REQ, null
            )
        } catch (_: Exception) {
            finishWidgetBind(false)
        }
    }

    private fun finishWidgetBind(success: Boolean) {
        val pending = pendingWidgetBind ?: return
        val widgetId = pending.widgetId
        val callback = pending.callback
        // The field is cleared before the callback is answered, so the next addWidget is not
        // refused. On failure the allocated id is deleted so it does not stay in the host.
        pendingWidgetBind = null
        if (success) {
            callback.success(widgetId)
        } else {
            try { getAppWidgetHost().deleteAppWidgetId(widgetId) } catch (_: Exception) {}
            callback.success(null)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A valid pin request replaces any pending one before onPinRequest is sent, so
        // getPendingPin returns the newest.
        if (storePinRequest(intent)) {
            methodChannel?.invokeMethod("onPinRequest", null, null)
        }
        // Home button fired while we're already running → signal so we can
        // reset to the home page.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            methodChannel?.invokeMethod("onHome", null, null)
        }
    }

    override fun onDestroy() {
        // Unregisters only if registered, and clears the shared listener so it no longer refers to
        // this activity. A bind still in progress has its id deleted, a stored configure result is
        // dropped, and the pool is shut down once its queued work is done.
        if (receiverRegistered) {
            try { unregisterReceiver(packageChangeReceiver) } catch (_: Exception) {}
            receiverRegistered = false
        }
        LaunchRNotificationListener.listener = null
        configureWidgetResult = null
        pendingWidgetBind?.let { pending ->
            try { getAppWidgetHost().deleteAppWidgetId(pending.widgetId) } catch (_: Exception) {}
            pendingWidgetBind = null
        }
        executor.shutdown()
        super.onDestroy()
    }
}
