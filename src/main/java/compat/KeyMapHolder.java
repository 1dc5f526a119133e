package compat;

import android.view.KeyCharacterMap;

/**
 * Holds a KeyCharacterMap that is passed in as an untyped object.
 */
public abstract class KeyMapHolder {
    public static class CharacterMapHolder extends KeyMapHolder {
        public KeyCharacterMap keyCharacterMap;

        public CharacterMapHolder(Object object) {
            // A non-KeyCharacterMap object throws ClassCastException, while null is stored as it
            // is.
            keyCharacterMap = (KeyCharacterMap) object;
        }
    }
}
