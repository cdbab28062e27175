/*
 * Turns a VipAgreement into styled text for a TextView and loads any http or https images in its
 * HTML asynchronously through Glide. Html.fromHtml asks WeakImageGetter for each image, and the
 * getter returns a placeholder drawable at once. When Glide delivers the image, the placeholder is
 * resized to a fitted size and delegates drawing to it. The TextView's text is then reset on its
 * UI thread so the image spans are measured again. The TextView is held only weakly, so callbacks
 * that arrive after it has been collected do nothing.
 */
package app.vip.html;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.vip.model.VipAgreement;

import java.lang.ref.WeakReference;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public final class AgreementHtml{

    /**
     * Returns "" for a null agreement, the plain message when there is no TextView, and "" when
     * the resolved HTML is empty.
     */
    public static CharSequence buildText(TextView textView, VipAgreement agreement){
        if(agreement == null){
            return "";
        }

        if(textView == null){
            return agreement.getMsg();
        }

        String html = agreement.buildResolvedHtml();
        if(TextUtils.isEmpty(html)){
            return "";
        }

        return Html.fromHtml(html, new WeakImageGetter(textView), null);
    }

    /**
     * Uses the larger of the TextView's content width and its parent's content width minus the
     * TextView's own padding. If both are zero or negative, as before layout, it falls back to
     * three quarters of the screen width, for example 810 on a 1080-pixel screen. The result is at
     * least 1.
     */
    private static int computeMaxWidth(TextView textView){
        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if(textView.getParent() instanceof View){
            View parent = (View) textView.getParent();
            int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            maxWidth = Math.max(maxWidth, parentWidth - textView.getPaddingLeft() - textView.getPaddingRight());
        }
        if(maxWidth <= 0){
            DisplayMetrics metrics = textView.getResources().getDisplayMetrics();
            maxWidth = (int)(metrics.widthPixels * 0.75f);
        }
        return Math.max(1, maxWidth);
    }

    /**
     * Scales down with the aspect ratio kept, first to the text width and then to four screen
     * heights. For example, 2000x1000 with maxWidth 800 becomes 800x400. An image with no
     * intrinsic size gets maxWidth with a 16:9 height, so 800 gives 800x450.
     */
    private static int[] computeImageSize(TextView textView, Drawable drawable){
        int maxWidth = computeMaxWidth(textView);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if(width <= 0 || height <= 0){
            return new int[]{maxWidth, Math.max(1, maxWidth * 9 / 16)};
        }

        if(width > maxWidth){
            // The long cast keeps height * maxWidth from overflowing int before the division.
            height = Math.max(1, (int)((long)height * maxWidth / width));
            width = maxWidth;
        }

        int maxHeight = Math.max(1, textView.getResources().getDisplayMetrics().heightPixels * 4);
        if(height > maxHeight){
            width = Math.max(1, (int)((long)width * maxHeight / height));
            height = maxHeight;
        }

        return new int[]{Math.max(1, width), Math.max(1, height)};
    }

    private static boolean isHttpUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // This is a case-insensitive prefix test. Sources with any other scheme get only the empty
        // placeholder.
        return url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8);
    }

    private static final class WeakImageGetter implements Html.ImageGetter{
        /**
         * A pending Glide load holds the getter, so the view is referenced weakly to avoid keeping
         * it alive.
         */
        private final WeakReference<TextView> viewRef;

        private WeakImageGetter(TextView textView){
            viewRef = new WeakReference<>(textView);
        }

        @Override
        public Drawable getDrawable(String source){
            // a 1x1 placeholder that takes over the image once it has been loaded
            PlaceholderDrawable placeholder = new PlaceholderDrawable();
            // Html sizes the image span from the drawable's bounds. The placeholder starts at 1x1
            // and draws nothing until it has a delegate.
            placeholder.setBounds(0, 0, 1, 1);

            if(!isHttpUrl(source)){
                return placeholder;
            }

            TextView textView = viewRef.get();
            if(textView == null){
                return placeholder;
            }

            // Loading through the application context ties the request to the application
            // lifecycle rather than to an activity.
            Glide
                    .with(textView.getContext().getApplicationContext())
                    .load(source)
                    .into(new SimpleTarget<GlideDrawable>(){
                        @Override
                        public void onLoadFailed(Exception exp, Drawable defaultImg){
                            TextView view = viewRef.get();
                            if(view == null){
                                return;
                            }
                            // On failure the placeholder stays 1x1 and empty, and the text is
                            // refreshed anyway.
                            placeholder.setBounds(0, 0, 1, 1);
                            invalidateView(view);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition){
                            TextView view = viewRef.get();
                            if(view == null){
                                return;
                            }
                            int[] size = computeImageSize(view, resource);
                            resource.setBounds(0, 0, size[0], size[1]);
                            // The span measures the placeholder while the loaded drawable does the
                            // painting, so both need the same fitted bounds.
                            placeholder.setBounds(0, 0, size[0], size[1]);
                            placeholder.setDelegate(resource);
                            invalidateView(view);
                        }
                    });

            return placeholder;
        }

        private void invalidateView(TextView textView){
            // Glide callbacks are not assumed to run on the view's thread, so the refresh is
            // posted to the view's message queue.
            textView.post(() -> refreshText(textView));
        }

        private static void refreshText(TextView textView){
            // Setting the same text again rebuilds the layout, so the spans pick up the
            // placeholder's new bounds.
            textView.setText(textView.getText());
            textView.requestLayout();
            textView.invalidate();
        }
    }

    private static final class PlaceholderDrawable extends Drawable{
        private Drawable delegate;

        private void setDelegate(Drawable delegate){
            this.delegate = delegate;
            if(delegate != null){
                // Copies the current bounds so the delegate draws at the size already given to the
                // placeholder.
                delegate.setBounds(getBounds());
            }
        }

        @Override
        public void draw(Canvas canvas){
            if(delegate != null){
                delegate.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha){
            if(delegate != null){
                delegate.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf){
            if(delegate != null){
                delegate.setColorFilter(cf);
            }
        }

        @Override
        public int getOpacity(){
            // Reports TRANSPARENT whether or not a delegate is set.
            return PixelFormat.TRANSPARENT;
        }
    }
}
