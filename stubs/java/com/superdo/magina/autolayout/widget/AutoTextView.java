/* Stand-in for the unpublished layout library (see AutoLayout): a text view sized in design units. */
package com.superdo.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.superdo.magina.autolayout.util.AutoSizeUtil;

public class AutoTextView extends TextView {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text size in design units. */
    public void setUnitTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtil.scaleSizeFloat(size));
    }
}
