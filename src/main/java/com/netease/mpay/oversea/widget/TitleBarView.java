/*
 * Horizontal LinearLayout built in code: a button-styled TextView for returning and a single-line
 * title that takes the remaining width. The return label starts as the BACK text. setReturnStyle
 * swaps the label, setup sets a back listener and the title, and setReturnListener sets a handler
 * and, optionally, a custom label. Calling setReturnStyle after a custom label replaces that
 * label.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

/**
 * The bar at the top of the SDK's screens: a return button and the title.
 */
public class TitleBarView extends LinearLayout {
    public enum ReturnStyle {
        BACK, CLOSE
    }

    private final TextView returnButton;
    private final TextView title;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.netease_mpay_oversea__bar);
        // 8 dp converted to pixels for the current density, e.g. 16 px at density 2.0; the title's
        // left padding is twice this.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        // The four-argument TextView constructor applies the style as the default style resource;
        // it needs API 21 or later.
        returnButton = new TextView(context, null, 0, R.style.NeteaseMpay_Button);
        addView(returnButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(padding * 2, 0, padding, 0);
        // Zero width with weight 1 makes the title fill the space the button leaves, so a long
        // title is ellipsized instead of pushing the button off.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Sets the initial label; without it the button would be blank.
        setReturnStyle(ReturnStyle.BACK);
    }

    public void setup(TitleBarUtils.BackClickListener listener, String text) {
        // Replaces any earlier listener, including one set by setReturnListener.
        returnButton.setOnClickListener(listener);
        showTitle(text);
    }

    public void setReturnStyle(ReturnStyle style) {
        // Any style other than CLOSE, including null, shows the back text.
        returnButton.setText(style == ReturnStyle.CLOSE ? R.string.netease_mpay_oversea__close : R.string.netease_mpay_oversea__back);
    }

    /**
     * An empty label keeps the word of the return style.
     */
    public void setReturnListener(TitleBarUtils.ClickHandler listener, String label) {
        returnButton.setOnClickListener(listener);
        // A null label is treated like an empty one, so the current text stays.
        if (!TextUtils.isEmpty(label)) {
            returnButton.setText(label);
        }
    }

    public void showTitle(CharSequence text) {
        title.setText(text);
    }
}
