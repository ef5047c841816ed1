package com.ixtafen.colorfit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.ew.coloring.princess.R;

public class CustomButton extends AppCompatButton {

    /**
     * The app's text color and size are applied unless the customStyle attribute is false. A
     * missing attribute counts as true.
     */
    public CustomButton(Context c, AttributeSet attrs) {
        super(c, attrs);
        TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.Custom);
        boolean create = ta.getBoolean(R.styleable.Custom_customStyle, true);
        ta.recycle();
        if (create) {
            setTextColor(getResources().getColor(R.color.text));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_text_size));
        }
    }

}
