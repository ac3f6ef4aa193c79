/*
 * Unlike the support library class, this one subclasses androidx's AppCompatEditText.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

// Stands in for the old support library's AppCompatEditText, which materialedittext 2.1.4 extends.
public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {
    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
