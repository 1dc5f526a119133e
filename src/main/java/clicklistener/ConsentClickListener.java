/*
 * Reports a yes/no answer through the factory's result callback when a dialog button is pressed.
 * Kind 0 passes TRUE, and any other kind passes FALSE. The callback is fetched from the factory at
 * click time, not at construction.
 */
package clicklistener;

import android.content.DialogInterface;

import app.ads2.DialogFactory;

public final class ConsentClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogFactory factory;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                this.factory.getResultCallback().invoke(Boolean.TRUE);
                return;
            }
            default: {
                this.factory.getResultCallback().invoke(Boolean.FALSE);
                return;
            }
        }
    }

    public ConsentClickListener(DialogFactory factory, int kind) {
        this.kind = kind;
        this.factory = factory;
    }
}
