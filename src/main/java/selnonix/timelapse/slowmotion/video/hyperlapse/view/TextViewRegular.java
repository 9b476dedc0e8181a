/*
 * Declares a text view that always uses the FunctionPro-Medium font from the app's assets instead
 * of the style's typeface.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewRegular extends AppCompatTextView {
    public TextViewRegular(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Each constructor loads the font file from assets again, once per instance.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FunctionPro-Medium.otf"));
    }

    public TextViewRegular(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FunctionPro-Medium.otf"));
    }
}
