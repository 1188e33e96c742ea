/*
 * Grid adapter that turns a list of channel entries into rows showing each channel's icon and
 * name. For an unbound channel the row offers binding. For a bound channel the row shows the
 * username and either an unbind action or a plain bound label. Rows are tappable only when an
 * action exists, and a tap hands the row's item to the supplied listener.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.ChannelItem.Info;
import com.netease.mpay.oversea.widget.listener.OnViewClickListener;

import java.util.ArrayList;

public class BindChannelAdapter extends BaseAdapter {
    /**
     * Stored by the constructor, but getCount and getView do not read it.
     */
    protected int numColumns;

    protected ArrayList<ChannelItem<Info>> items;
    protected Context context;

    protected OnBindItemClickListener listener;

    public BindChannelAdapter(Context context, int numColumns, ArrayList<ChannelItem<Info>> items, OnBindItemClickListener listener) {
        this.context = context;
        this.numColumns = numColumns;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Positions at or past the end give null instead of throwing; a negative position still
     * reaches ArrayList.get and throws.
     */
    @Override
    public Object getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Inflates a row only when the list has no recycled view to reuse, so every view lookup
        // below must work on either a fresh or a reused row.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.netease_mpay_oversea__select_bind_entry, parent, false);
        }

        ImageView channelIconView = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_icon);
        TextView channelNameView = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_name);
        TextView channelUsernameView = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_username);

        View bindContainer = convertView.findViewById(R.id.netease_mpay_oversea__bind_text);
        TextView unbindContainer = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__unbind_text);

        View enter = convertView.findViewById(R.id.netease_mpay_oversea__enter);

        final ChannelItem<Info> item = items.get(position);
        channelIconView.setImageDrawable(item.payload.channel.getIcon());
        channelIconView.setVisibility(View.VISIBLE);

        channelNameView.setText(item.payload.channel.getName());
        channelNameView.setVisibility(View.VISIBLE);
        // Unbound rows are always actionable; for bound rows this becomes canUnbind, so a bound
        // channel that cannot be unbound gives a disabled row.
        boolean enable = true;

        if (item.payload.bound) {
            channelUsernameView.setText(item.payload.username);
            channelUsernameView.setVisibility(View.VISIBLE);

            enable = item.payload.canUnbind;

            bindContainer.setVisibility(View.GONE);


            // A bound row that can be unbound reads "go unbind" with an arrow, and one that cannot
            // reads "bound" with no arrow.
            unbindContainer.setText(item.payload.canUnbind ? R.string.netease_mpay_oversea__go_unbind : R.string.netease_mpay_oversea__bound);
            unbindContainer.setVisibility(View.VISIBLE);

            enter.setVisibility(item.payload.canUnbind ? View.VISIBLE : View.GONE);

        } else {
            channelUsernameView.setVisibility(View.GONE);

            bindContainer.setVisibility(View.VISIBLE);
            unbindContainer.setVisibility(View.GONE);

            enter.setVisibility(View.VISIBLE);
        }

        // Clickable and enabled are set together so that disabled rows neither react nor look
        // pressable.
        convertView.setClickable(enable);
        convertView.setEnabled(enable);
        if (enable) {
            // The anonymous listener captures this row's item, so a recycled view always reports
            // the item it currently shows.
            convertView.setOnClickListener(new OnViewClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else {
            // Clears the listener so that a recycled row that was enabled before does not keep
            // firing for its old item.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Receives the tapped row's entry; the adapter skips the call when no listener was given.
     */
    public interface OnBindItemClickListener {

        void onItemClick(ChannelItem<Info> item);
    }

}
