/*
 * Inflates the main dial-pad layout and checks that the call and end-call buttons and the contact
 * photo took their colours and their stroke or border widths from the layout. It then measures,
 * lays out and draws the layout at 480 by 800 pixels and checks the sizes the views worked out
 * from their bounds.
 */
package com.selsafen.ui2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.marsdialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: the round call button and contact photo read their attributes and draw in the dial pad layout. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * Converts dp to whole pixels with the test app's display metrics and drops any fraction, so
     * the expected widths compare with the int fields the views store.
     */
    private static int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void viewsReadTheirAttributesAndDraw() {
        // Inflated with no parent and not yet measured, so the first checks see only what the
        // views took from their attributes.
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null);
        CircleButton call = (CircleButton) layout.findViewById(R.id.call);
        assertEquals(0xFF2E7D32, call.color);
        assertEquals(0xFF2E7D32, call.circlePaint.getColor());
        assertEquals(dp(4), call.strokeWidth);
        assertEquals(0xFFC62828, ((CircleButton) layout.findViewById(R.id.end_call)).color);

        CircularImageView photo = (CircularImageView) layout.findViewById(R.id.contact_photo);
        assertEquals(dp(2), photo.borderWidth);
        assertEquals(0xFF1565C0, photo.borderPaint.getColor());
        assertEquals(View.LAYER_TYPE_SOFTWARE, photo.getLayerType());

        int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        layout.measure(size, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // A button laid out at, say, 200 by 160 pixels must report centerX 100 and radius 80,
        // which is half its smaller side.
        assertEquals(call.getWidth() / 2, call.centerX);
        assertEquals(Math.min(call.getWidth(), call.getHeight()) / 2, call.radius);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        // imageSize is read only after drawing and may differ from the photo's smaller side by up
        // to 2 pixels.
        assertEquals(photo.getWidth() < photo.getHeight() ? photo.getWidth() : photo.getHeight(), photo.imageSize, 2);
    }
}
