/*
 * Exercises ImageLoadRequest under Robolectric with native graphics. Each test builds a request
 * from an application, activity or fragment, loads it into one shared ImageView and runs the main
 * looper until a decoded bitmap shows up. Sources are temporary PNG files or a local HTTP server
 * that records each query string, so tests can see which spec reached the network. The size and
 * chosen pixels of the final bitmap show which resize, crop, rounding, blur or overlay was
 * applied.
 */
package com.galvonex.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpServer
import com.yto.yzj.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadRequestTest {
    private val app = RuntimeEnvironment.getApplication()
    private val view = ImageView(app)
    private val queries = mutableListOf<String?>()
    private var server: HttpServer? = null

    @After
    fun stop() {
        server?.stop(0)
    }

    /**
     * Pixels with x below width/2 get color and the rest get right, so at width 20 columns 0-9 and
     * 10-19 differ. Without right the image is one colour.
     */
    private fun png(width: Int, height: Int, color: Int, right: Int = color): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) color else right)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun file(width: Int, height: Int, color: Int, right: Int = color) =
        File.createTempFile("img", ".png").apply { writeBytes(png(width, height, color, right)) }

    /** Serves a png of the colour at 127.0.0.1 and notes each query; returns the base url. */
    private fun serve(color: Int): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                queries.add(exchange.requestURI.query)
                val body = png(8, 8, color)
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}/a.png"
    }

    /** Runs the main looper until a loaded bitmap is in the view (the last layer of a cross-fade). */
    private fun await(): Bitmap {
        // 500 rounds with a 10 ms sleep give the background load roughly five seconds before fail
        // ends the test.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val d = view.drawable.let { if (it is TransitionDrawable) it.getDrawable(1) else it }
            if (d is BitmapDrawable) return d.bitmap
            Thread.sleep(10)
        }
        fail("no image arrived")
        // fail always throws, but its declared return is void, so this throw lets the function end
        // without a Bitmap.
        throw AssertionError()
    }

    @Test
    fun fileImageArrivesWithSizeOverrideAndCrossFade() {
        // A 40x40 file asked at size 10 must arrive as 10x10 and still red. It comes wrapped in a
        // TransitionDrawable because cross-fade is on unless turned off.
        ImageLoadRequest.create(app).setFile(file(40, 40, Color.RED)).setSize(10).into(view)
        val bitmap = await()
        assertTrue(view.drawable is TransitionDrawable)
        assertEquals(10, bitmap.width)
        assertEquals(10, bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(5, 5))
    }

    @Test
    fun placeholderCircleShowsPlaceholderThenCircleCroppedImage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The placeholder is in the view before any looper run. The 40x20 image then becomes a
        // 20x20 circle, blue at its centre (10,10) and transparent at (1,1), which lies outside
        // the circle.
        ImageLoadRequest.fromActivity(activity).placeholderCircle().setFile(file(40, 20, Color.BLUE))
            .crossFade(false).into(view)
        assertEquals(app.getDrawable(R.drawable.common_img_people)!!.constantState, view.drawable.constantState)
        val bitmap = await()
        assertTrue(view.drawable is BitmapDrawable)
        assertEquals(20, bitmap.width)
        assertEquals(20, bitmap.height)
        assertEquals(Color.BLUE, bitmap.getPixel(10, 10))
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)))
    }

    @Test
    fun cornerRadiusRoundsCornersUnlessCircleCrop() {
        // The 40x20 image keeps its width. It turns transparent at corner (0,0) and stays green at
        // (2,10), in the middle of the left edge. With placeholderCircle added the circle crop
        // takes over and the width drops to 20.
        ImageLoadRequest.create(app).setFile(file(40, 20, Color.GREEN)).setCornerRadius().into(view)
        var bitmap = await()
        assertEquals(40, bitmap.width)
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(Color.GREEN, bitmap.getPixel(2, 10))
        ImageLoadRequest.create(app).setFile(file(40, 20, Color.GREEN)).setCornerRadius().placeholderCircle().into(view)
        bitmap = await()
        assertEquals(20, bitmap.width)
    }

    @Test
    fun blurAndOverlayColorChangePixels() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // The 20x4 image is black on its left half and white on its right. blur(4) mixes them at
        // column 10 into a grey whose red lies between 60 and 200 and equals its blue, while
        // column 0 stays black.
        ImageLoadRequest.fromFragment(fragment).setFile(file(20, 4, Color.BLACK, Color.WHITE)).blur(4).into(view)
        var bitmap = await()
        val edge = bitmap.getPixel(10, 2)
        assertTrue(Color.red(edge) in 60..200 && Color.red(edge) == Color.blue(edge))
        assertEquals(Color.BLACK, bitmap.getPixel(0, 2))
        ImageLoadRequest.fromFragment(fragment).setFile(file(8, 8, Color.WHITE)).overlayColor(android.R.color.black)
            .into(view)
        bitmap = await()
        assertEquals(Color.BLACK, bitmap.getPixel(4, 4))
    }

    @Test
    fun urlWithSpecAndThumbnailAppendSpec() {
        val url = serve(Color.YELLOW)
        // loadThumbnail adds spec=180 to a URL that has no query. setUrlWithSpec appends &spec=90
        // after the existing w=1, and the list shows both requests in that order.
        ImageLoadRequest.create(app).loadThumbnail(url).into(view)
        assertEquals(Color.YELLOW, await().getPixel(1, 1))
        ImageLoadRequest.create(app).setUrlWithSpec("$url?w=1", 90).into(view)
        await()
        assertEquals(listOf("spec=180", "w=1&spec=90"), queries)
        val file = file(4, 4, Color.CYAN)
        ImageLoadRequest.create(app).setUrlWithSpec(file.toURI().toString()).into(view)
        assertEquals(Color.CYAN, await().getPixel(1, 1))
    }

    @Test
    fun sourcePriorityResourceThenFileThenUrl() {
        val url = serve(Color.YELLOW)
        // The resource placeholder wins over both file and URL, giving the 48-pixel drawable.
        // Without it the file wins over the URL, and the empty query list shows the server was
        // never asked.
        ImageLoadRequest.create(app).setUrlWithSpec(url).setFile(file(4, 4, Color.RED))
            .setPlaceholderRes(R.drawable.common_img_people).into(view)
        val bitmap = await()
        assertEquals(48, bitmap.width)
        assertEquals(0xFF9E9E9E.toInt(), bitmap.getPixel(24, 24))
        ImageLoadRequest.create(app).setUrlWithSpec(url).setFile(file(4, 4, Color.RED)).into(view)
        assertEquals(Color.RED, await().getPixel(1, 1))
        assertEquals(0, queries.size)
    }

    @Test
    fun placeholderWithTransformationIsLoadedTransformedOtherwiseShownAsIs() {
        val red: Drawable = BitmapDrawable(app.resources, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.RED) })
        // no source: only the placeholder ever shows
        ImageLoadRequest.create(app).placeholder(red).into(view)
        assertSame(red, view.drawable)
        // placeholder(red, true) loads the placeholder as the image itself, so the corner radius
        // applies to it: (0,0) goes transparent and the centre (20,10) stays red.
        ImageLoadRequest.create(app).setCornerRadius().placeholder(red, true).into(view)
        val bitmap = await()
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(Color.RED, bitmap.getPixel(20, 10))
    }
}
