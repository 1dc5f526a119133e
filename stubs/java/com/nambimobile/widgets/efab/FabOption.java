// Stand-in for expandable-fab (com.nambimobile.widgets.efab): one option of an ExpandableFab, hidden until it opens.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabOption extends FloatingActionButton {
    public FabOption(Context context) {
        this(context, null);
    }

    public FabOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
