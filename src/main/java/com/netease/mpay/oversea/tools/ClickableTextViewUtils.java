/*
 * Clipboard helper that copies a string as plain text, using the text itself as the clip's label
 * as well.
 */
package com.netease.mpay.oversea.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClickableTextViewUtils {

    /**
     * Puts the text on the clipboard; false when there is none to use.
     */
    public static boolean copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text or a missing clipboard service is refused before any change, so the
        // clipboard keeps its earlier content.
        if (clipboard == null || text == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
