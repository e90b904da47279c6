package com.renlera.track.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Input helpers.
 */
public class Utils {

    /**
     * Anything but letters (any script), digits, spaces, '_' and '-'.
     */
    private static final Pattern SPECIAL = Pattern.compile("[^\\p{L}\\p{N} _\\-]");

    /**
     * Hides the soft keyboard opened for the given field.
     */
    public static void controlKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The window token comes from the view, so only the keyboard on that view's window is
            // hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the text holds a special character (see SPECIAL).
     */
    public static boolean isConSpeCharacters(String text) {
        // find() needs only one such character anywhere. "a.b" gives true and "车 A-1" gives false;
        // null and "" give false.
        return text != null && SPECIAL.matcher(text).find();
    }
}
