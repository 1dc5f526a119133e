package compat;

/**
 * Lets callers copy text to a clipboard through a single method.
 */
public interface ClipboardWriter {
    void copy(CharSequence text);
}
