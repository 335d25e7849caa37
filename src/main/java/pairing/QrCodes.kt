package pairing

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

/** QR code images for the pairing dialog, drawn locally with zxing. */
object QrCodes {

    /**
     * The QR code of [qrCodeTexto] as a square bitmap of [tamanhoPx] pixels (black on white, a
     * one-module quiet zone), or null when the text cannot be encoded.
     */
    fun paraBitmap(qrCodeTexto: String, tamanhoPx: Int): Bitmap? {
        val matriz = try {
            QRCodeWriter().encode(
                qrCodeTexto, BarcodeFormat.QR_CODE, tamanhoPx, tamanhoPx,
                mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8"),
            )
        } catch (e: WriterException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        val largura = matriz.width
        val altura = matriz.height
        val pixels = IntArray(largura * altura)
        for (y in 0 until altura) {
            for (x in 0 until largura) {
                pixels[y * largura + x] = if (matriz.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, largura, altura, Bitmap.Config.ARGB_8888)
    }
}
