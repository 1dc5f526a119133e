/*
 * Formats the first argCount arguments with the given locale and format, and shows the result in
 * the text view; expression only labels Kotlin's null-check message.
 */
package app.listeners;

import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class TextFormatter {
    public static void setFormattedText(Object[] args, int argCount, Locale locale, String format, String expression, TextView textView) {
        // If argCount exceeds args.length, copyOf pads with nulls.
        String formatted = String.format(locale, format, Arrays.copyOf(args, argCount));
        Intrinsics.checkNotNullExpressionValue(formatted, expression);
        textView.setText(formatted);
    }
}
