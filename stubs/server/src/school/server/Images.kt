// Stand-in for the school's server (not served): small PNG pictures it draws itself — the
// captcha (digits from a built-in pixel font, so no system font is needed) and plain placeholders
// for the avatars, banners and course pictures named in the seed.
package school.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Random
import javax.imageio.ImageIO

internal object Images {
    init {
        System.setProperty("java.awt.headless", "true")
    }

    private val digits = arrayOf(
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111",
    )

    /** A 120x40 picture of [text] (digits), each glyph 3x5 cells of 5 px, with noise over it. */
    fun captcha(text: String, random: Random): ByteArray {
        val img = BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(235, 240, 248); g.fillRect(0, 0, 120, 40)
        g.color = Color(190, 200, 215)
        repeat(6) { g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40)) }
        text.forEachIndexed { i, ch ->
            val glyph = digits[ch - '0']
            g.color = Color(30 + random.nextInt(80), 40 + random.nextInt(80), 90 + random.nextInt(120))
            val x0 = 14 + i * 26 + random.nextInt(5); val y0 = 4 + random.nextInt(9)
            for (cell in glyph.indices) if (glyph[cell] == '1') g.fillRect(x0 + cell % 3 * 5, y0 + cell / 3 * 5, 5, 5)
        }
        repeat(60) { img.setRGB(random.nextInt(120), random.nextInt(40), 0x8090A0) }
        g.dispose()
        return png(img)
    }

    /** A soft two-colour gradient with a circle, coloured from [key]. */
    fun placeholder(key: String, width: Int, height: Int): ByteArray {
        val hue = (key.hashCode() and 0xffff) / 65535f
        val a = Color.getHSBColor(hue, 0.35f, 0.95f); val b = Color.getHSBColor(hue, 0.55f, 0.75f)
        val img = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        for (y in 0 until height) {
            val t = y / height.toFloat()
            g.color = Color((a.red + (b.red - a.red) * t).toInt(), (a.green + (b.green - a.green) * t).toInt(), (a.blue + (b.blue - a.blue) * t).toInt())
            g.drawLine(0, y, width, y)
        }
        val d = minOf(width, height) / 2
        g.color = Color(255, 255, 255, 120); g.fillOval((width - d) / 2, (height - d) / 2, d, d)
        g.dispose()
        return png(img)
    }

    private fun png(img: BufferedImage): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
