/*
 * Builds toasts through ToastFactory and sets their background to the drawable the current theme
 * gives for backgroundToast. The two factory methods differ only in whether the text comes from a
 * string resource or a plain string. Both pass their toast through getStyledToast.
 */
package app.terminal;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

import app.ui.ToastFactory;
import it.ettoregallina.raspcontroller.huawei.R;

/**
 * Creates {@link Toast}s with the theme's toast background.
 */
public class ToastUtils extends ToastFactory {

    public static Toast makeToast(final Context context, final int messageResId, final int length) {
        // getString throws Resources.NotFoundException for an unknown resource id, before any
        // toast is made.
        final Toast toast = ToastFactory.makeText(context, context.getString(messageResId), length);
        return getStyledToast(toast);
    }

    public static Toast makeTextToast(final Context context, final String message, final int length) {
        final Toast toast = ToastFactory.makeText(context, message, length);
        return getStyledToast(toast);
    }

    /**
     * The attribute is resolved against the theme of the toast view's own context, not the
     * caller's context.
     */
    public static Toast getStyledToast(final Toast toast) {
        // text toasts have no view from Android 11 on
        if (toast.getView() == null) return toast;
        final TypedValue backgroundValue = new TypedValue();
        toast.getView().getContext().getTheme().resolveAttribute(R.attr.backgroundToast, backgroundValue, true);
        // If the theme lacks backgroundToast, resourceId stays 0, and setBackgroundResource(0)
        // removes the background.
        toast.getView().setBackgroundResource(backgroundValue.resourceId);
        return toast;
    }
}
