package clicklistener;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

import app.ads2.DialogFactory;

/**
 * Reports a consent choice to the factory's resultCallback: kind 0 passes true and every other
 * kind passes false.
 */
public final class ConsentClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogFactory state;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                DialogFactory factory = this.state;
                ((Function1) factory.getResultCallback()).invoke(Boolean.TRUE);
                return;
            }
            default: {
                DialogFactory factory = this.state;
                ((Function1) factory.getResultCallback()).invoke(Boolean.FALSE);
                return;
            }
        }
    }

    public ConsentClickListener(DialogFactory state, int kind) {
        this.kind = kind;
        this.state = state;
    }
}
