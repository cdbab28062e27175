/*
 * Renders text as a QR code bitmap with ZXing. encodeQrBitmap fixes UTF-8 and medium error
 * correction, then calls createQrBitmap. createQrBitmap encodes the text into a bit matrix, maps
 * set and unset cells to the two given colours, and copies the pixels into an ARGB bitmap. Empty
 * text or a negative size gives null, and so does a WriterException.
 */
package app.util3;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 二维码生成工具类
 */
public class QrCodeUtil {
    public static Bitmap encodeQrBitmap(String contents,
                                        int desiredWidth, int desiredHeight, int displayQrColor, int displayQrBackgroundColor, int qrMargin) {
        return createQrBitmap(contents, desiredWidth, desiredHeight, "UTF-8", ErrorCorrectionLevel.M,qrMargin,displayQrColor,displayQrBackgroundColor);
    }

    public static Bitmap createQrBitmap(String contents, int desiredWidth, int desiredHeight, String characterSet, ErrorCorrectionLevel errorCorrectionLevel, int margin, int displayQrColor, int displayQrBackgroundColor) {
        if(TextUtils.isEmpty(contents)||desiredHeight<0||desiredWidth<0){
            return null;
        }
        Bitmap ruseltBitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            if (!TextUtils.isEmpty(characterSet)){
                hst.put(EncodeHintType.CHARACTER_SET,characterSet);
            }
            if (errorCorrectionLevel!=null){
                hst.put(EncodeHintType.ERROR_CORRECTION,errorCorrectionLevel);
            }
            // The margin is passed as a string, which ZXing parses as the quiet-zone width in
            // modules.
            hst.put(EncodeHintType.MARGIN, margin + "");
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // ZXing scales the code up to at least the requested size. The loops read one cell per
            // output pixel within desiredWidth x desiredHeight.
            BitMatrix matrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight,hst);
            int[] pixels = new int[desiredWidth * desiredHeight];
            for (int y = 0; y < desiredHeight; y++) {
                for (int x = 0; x < desiredWidth; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row-major, so (x, y) lands at y * desiredWidth + x;
                        // (3, 2) in a 100-wide image is index 203.
                        pixels[y * desiredWidth + x] = displayQrColor;
                    } else {
                        pixels[y * desiredWidth + x] = displayQrBackgroundColor;
                    }
                }
            }
            ruseltBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight,
                    Bitmap.Config.ARGB_8888);
            // The stride equals desiredWidth, which matches the row-major layout of the pixel
            // array.
            ruseltBitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return ruseltBitmap;
    }
}
