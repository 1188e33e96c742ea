/*
 * Turns a list of channel items into rows for an AdapterView, reusing recycled row views where it
 * can. Each row's background, text and text colour come from its item's payload style. The click
 * listener pairs the item's LoginType with fresh login data built from the game id, mode and
 * callback that the constructor stored. The adapter keeps the caller's list without copying it, so
 * getCount and getView always read the current list.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginDispatcher;
import com.netease.mpay.oversea.widget.BackgroundDrawable;
import com.netease.mpay.oversea.widget.TitleBarUtils;

import java.util.ArrayList;

/**
 * List adapter showing one styled row per login channel. Tapping a row starts that channel's login
 * with the adapter's game id, mode and callback.
 */
class ChannelAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, and positions index straight into it.
     */
    private ArrayList<ChannelItem<ChannelItem.Display>> channels;
    private Activity activity;
    private String gameId;
    private com.netease.mpay.oversea.task.LoginScene mode;
    private MpayLoginCallback callback;

    ChannelAdapter(Activity activity, String gameId, com.netease.mpay.oversea.task.LoginScene mode, ArrayList<ChannelItem<ChannelItem.Display>> channels, MpayLoginCallback callback) {
        this.activity = activity;
        this.channels = channels;
        this.gameId = gameId;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelItem<ChannelItem.Display> channelItem = channels.get(position);

        // A recycled row is reused as is; only a missing row is inflated. It is inflated with
        // attachToRoot false because the AdapterView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.netease_mpay_oversea__login_channel_item, parent, false);
        }

        // background
        ImageView imageView = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__switch_channel_background);
        // Clears any resource background the recycled row still carries before the new channel
        // drawable is set.
        imageView.setBackgroundResource(0);
        BackgroundDrawable backgroundDrawable = new BackgroundDrawable(channelItem.payload.style.getIcon());
        // View.setBackground exists only from API 16 (JELLY_BEAN). Older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(backgroundDrawable);
        } else {
            imageView.setBackgroundDrawable(backgroundDrawable);
        }

        // text
        TextView textView = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__switch_channel_text);
        textView.setText(channelItem.payload.style.getText());
        textView.setTextColor(channelItem.payload.style.getTextColor());

        // The type is copied into a final local so the anonymous listener can capture it. The
        // listener is replaced on every bind, so a recycled row never launches the previous
        // channel.
        final LoginType type = channelItem.type;
        convertView.setOnClickListener(new TitleBarUtils.SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Fresh LoginData is built on each tap, so taps share no state apart from the
                // adapter's game id, mode and callback.
                TransmissionData.LoginData loginData = new TransmissionData.LoginData(gameId, mode, callback);
                LoginDispatcher.dispatchLogin(activity, type, loginData);
            }
        });

        return convertView;
    }
}
