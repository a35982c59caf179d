package nl.valvivel.hse.tools

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

class Helpers {
    /**
     * The QR code of text as a size by size bitmap, its dark modules in foreground.
     */
    fun generateQRCode(size: Int, text: String, background: Int, foreground: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) foreground else background }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
