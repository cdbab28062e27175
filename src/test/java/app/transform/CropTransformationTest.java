/*
 * Runs CropTransformation on a 100 × 200 image, red on top and blue below, with a 50 × 50 target,
 * under Robolectric's native graphics so pixels can be read back. The image is scaled by 0.5 to 50
 * × 100 to cover the tile, and the crop type picks which 50 rows stay. Pixels are sampled away
 * from the colour boundary.
 */
package app.transform;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Cover art is scaled to cover the tile and cut by the crop type (music mini player, file tiles). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTransformationTest {

    /** 100 x 200, red on top, blue below */
    private static Resource<Bitmap> tallCover() {
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 100; x++) bitmap.setPixel(x, y, y < 100 ? Color.RED : Color.BLUE);
        // Glide's BitmapPoolAdapter keeps no bitmaps, so nothing is reused between calls.
        return BitmapResource.obtain(bitmap, new BitmapPoolAdapter());
    }

    private static Bitmap crop(CropTransformation.CropType type) {
        // Each call builds a fresh source image, so one crop cannot affect the next.
        return new CropTransformation(new BitmapPoolAdapter(), 50, 50, type).transform(tallCover(), 50, 50).get();
    }

    @Test
    public void cropTypeChoosesWhichPartOfATallImageStays() {
        Bitmap top = crop(CropTransformation.CropType.TOP);
        assertEquals(50, top.getWidth());
        assertEquals(50, top.getHeight());
        // TOP keeps scaled rows 0–49, all from the red half; row 45 stays red.
        assertEquals(Color.RED, top.getPixel(25, 45));
        Bitmap bottom = crop(CropTransformation.CropType.BOTTOM);
        // BOTTOM keeps scaled rows 50–99, all blue.
        assertEquals(Color.BLUE, bottom.getPixel(25, 5));
        Bitmap center = crop(CropTransformation.CropType.CENTER);
        // CENTER keeps scaled rows 25–74: rows 0–24 of the result are red and 25–49 blue, so rows
        // 10 and 40 fall clear of the edge.
        assertEquals(Color.RED, center.getPixel(25, 10));
        assertEquals(Color.BLUE, center.getPixel(25, 40));
    }
}
