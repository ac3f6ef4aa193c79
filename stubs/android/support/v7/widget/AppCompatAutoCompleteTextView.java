/*
 * Unlike the support library class, this one subclasses androidx's AppCompatAutoCompleteTextView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

// Stands in for the old support library's AppCompatAutoCompleteTextView, which materialedittext 2.1.4 extends.
public class AppCompatAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
    public AppCompatAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
