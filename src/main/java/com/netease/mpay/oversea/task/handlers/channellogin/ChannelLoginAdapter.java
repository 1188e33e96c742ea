/*
 * Turns a list of channel items into clickable rows, each showing the item's icon as a background
 * drawable and its styled text. ChannelLoginFragment pulls rows out one by one into a
 * LinearLayout, while MoreChannelDialogFragment hands the adapter to a GridView. A click reports
 * the row's LoginType to the ChannelLoginListener passed in.
 */
package com.netease.mpay.oversea.task.handlers.channellogin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.ChannelItem;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity.ChannelLoginListener;
import com.netease.mpay.oversea.widget.ChannelBackgroundDrawable;
import com.netease.mpay.oversea.widget.TitleBarUtils;

import java.util.ArrayList;

public class ChannelLoginAdapter extends BaseAdapter {

    /**
     * Index 0 is the regular row layout; index 1 is the compact one, used only for the MORE item
     * in portrait.
     */
    private final int[] layoutIds = new int[] {
            R.layout.netease_mpay_oversea__channel_login_item,
            R.layout.netease_mpay_oversea__channel_login_item_small,

    };
    private Context context;
    private ArrayList<ChannelItem<ChannelItem.Display>> items;
    private ChannelLoginListener listener;
    private boolean landscape;

    /**
     * Prefers the application context for inflation, falling back to the activity itself when that
     * returns null. The items list is kept by reference, not copied.
     */
    public ChannelLoginAdapter(Activity activity, boolean landscape, ArrayList<ChannelItem<ChannelItem.Display>> items, ChannelLoginListener listener) {
        context = activity.getApplicationContext();
        if (context == null) {
            context = activity;
        }

        this.items = items;
        this.listener = listener;
        this.landscape = landscape;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelItem<ChannelItem.Display> item = items.get(position);

        final View view;
        // The layout is chosen only when inflating; a supplied convertView is reused unchanged,
        // keeping whichever of the two layouts it was built with.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(item.type == LoginType.MORE && !landscape ? layoutIds[1] : layoutIds[0],
                    parent, false);
        } else {
            view = convertView;
        }


        // 渠道图标
        final ImageView iconView = (ImageView) view.findViewById(R.id.netease_mpay_oversea__switch_channel_background);
        // Clears any earlier background resource before a fresh ChannelBackgroundDrawable is
        // installed.
        iconView.setBackgroundResource(0);
        final ChannelBackgroundDrawable icon = new ChannelBackgroundDrawable(item.payload.style.getIcon());
        // setBackground exists from API 16 (Jelly Bean); older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iconView.setBackground(icon);
        } else {
            iconView.setBackgroundDrawable(icon);
        }

        // 渠道文字
        TextView textView = (TextView) view.findViewById(R.id.netease_mpay_oversea__switch_channel_text);
        textView.setText(item.payload.style.getText());
        textView.setTextColor(item.payload.style.getTextColor());
        // Captured into a final local so the click reports the type of the item bound at this
        // position.
        final LoginType loginType = item.type;
        view.setOnClickListener(new TitleBarUtils.OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (listener != null) {
                    listener.onChannelSelected(loginType);
                }
            }
        });

        return view;
    }
}
