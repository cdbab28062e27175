/*
 * Draws a pill-shaped badge bitmap holding an optional icon followed by text and wraps it as a
 * drawable. createTextBadge converts dp and sp sizes to pixels, measures the text and scales the
 * icon to the text height. It sizes the bitmap from paddings, icon, gap and text, then paints the
 * rounded background, icon and text from left to right. createVipBadge fills in fixed styling, and
 * createLevelBadge uses it for level 0.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.melverel.box.androidclient.R;

public class TextBadge{

    public static Drawable createTextBadge(
            Context context,
            int iconResId,
            String text,
            int textColor,
            float textSizeSp,
            int backgroundColor,
            float radiusDp,
            float horizontalPaddingDp,
            float verticalPaddingDp,
            float iconTextGapDp
    ) {
        // density converts the dp values, while scaledDensity converts the sp text size, so user
        // font scaling changes only the text.
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        float radius = radiusDp * density;
        float hPadding = horizontalPaddingDp * density;
        float vPadding = verticalPaddingDp * density;
        float iconTextGap = iconTextGapDp * density;

        // 测量文字
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSizeSp * scaledDensity);
        textPaint.setTypeface(Typeface.DEFAULT);

        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        // 获取 Icon
        Drawable iconDrawable = ContextCompat.getDrawable(context, iconResId);
        Bitmap iconBitmap = null;
        float iconWidth = 0;
        float iconHeight = 0;
        if (iconDrawable != null) {
            // The icon is square at 80% of the text height and at least 1 pixel, so a text height
            // of 20 px gives a 16 px icon.
            int iconSize = (int) (textHeight * 0.8f); // icon 高度跟随文本大小
            iconSize = Math.max(1, iconSize);

            iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            iconDrawable.setBounds(0, 0, iconSize, iconSize);
            iconDrawable.draw(iconCanvas);
            iconWidth = iconBitmap.getWidth();
            iconHeight = iconBitmap.getHeight();
        }

        // The gap counts only when an icon exists. With 8 px padding, a 16 px icon, a 3 px gap and
        // 40 px of text, the width is 75 px.
        float contentWidth = hPadding + iconWidth + (iconBitmap != null ? iconTextGap : 0) + textWidth + hPadding;
        float contentHeight = Math.max(iconHeight, textHeight) + vPadding * 2;

        // Sizes are rounded up so the fractional content fits in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(contentWidth), (int) Math.ceil(contentHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(backgroundColor);
        RectF bgRect = new RectF(0, 0, contentWidth, contentHeight);
        canvas.drawRoundRect(bgRect, radius, radius, bgPaint);

        float currentX = hPadding;
        if (iconBitmap != null) {
            float iconY = (contentHeight - iconHeight) / 2;
            canvas.drawBitmap(iconBitmap,currentX, iconY, null);
            currentX += iconWidth + iconTextGap;
        }

        // ascent is negative, so subtracting it moves from the top of the centered text box down
        // to the baseline. With height 30, text height 20 and ascent -16, the baseline is at 21.
        float textY = (contentHeight - textHeight) / 2 - fm.ascent;
        canvas.drawText(text, currentX, textY, textPaint);

        if (iconBitmap != null) {
            // The icon has already been drawn into the badge bitmap, so its temporary bitmap can
            // be freed.
            iconBitmap.recycle();
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable createVipBadge(Context context){
        // The arguments after the text are text color, text size in sp, background color, then
        // corner radius, horizontal padding, vertical padding and icon gap, all in dp.
        return createTextBadge(context, R.drawable.vip_gemstone_member_small_icon, context.getString(R.string.vip_level_stone_vip), 0xFFFFFFFF,12, 0xB364707B, 8, 8, 3, 3);
    }

    public static Drawable createLevelBadge(Context context, int level){
        if (isZeroLevel(level)){
            return createVipBadge(context);
        }else {
            // Any nonzero level, negatives included, uses the drawable id that
            // VipHelper.getVipTextIcon gives for it.
            return ContextCompat.getDrawable(context, VipHelper.getVipTextIcon(level));
        }
    }

    public static boolean isZeroLevel(int level){
        return level == 0;
    }
}
