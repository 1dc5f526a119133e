// Stand-in for expandable-fab (com.nambimobile.widgets.efab): a FAB whose click opens and closes the FabOptions beside it.
package com.nambimobile.widgets.efab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExpandableFab extends FloatingActionButton {
    private boolean open;

    public ExpandableFab(Context context) {
        this(context, null);
    }

    public ExpandableFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setOptionsShown(!open));
    }

    @Override
    public void hide() {
        setOptionsShown(false);
        super.hide();
    }

    /**
     * Options appear or vanish at once, with no animation, unlike the library, which animates them
     * open and closed.
     */
    private void setOptionsShown(boolean shown) {
        open = shown;
        if (!(getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof FabOption) child.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
