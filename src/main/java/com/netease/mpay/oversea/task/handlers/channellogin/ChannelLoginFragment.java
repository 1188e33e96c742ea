/*
 * Builds the main channel login screen: a close button, one row per channel item, and an optional
 * shortcut for the last used login type. Items come from the SDK's channel resources through
 * ChannelLoginActivity.buildChannelItems and are rendered by ChannelLoginAdapter straight into a
 * LinearLayout. User actions end in the ChannelLoginListener, either onCancel or
 * onChannelSelected. onCreateView must assign loadingHelper before setupViews runs, since every
 * view and resource lookup goes through it.
 */
package com.netease.mpay.oversea.task.handlers.channellogin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.handlers.ChannelItem;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity.ChannelLoginListener;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.resources.LoadingDialogHelper;

import java.util.ArrayList;

/**
 * 渠道登录
 */
public class ChannelLoginFragment extends Fragment {

    private LoadingDialogHelper loadingHelper;

    private ChannelLoginListener listener;
    private String gameId;
    private LoginType lastLoginType;

    /**
     * Private so instances are made through Builder, which passes the game id and listener in one
     * step; either may be null if never set.
     */
    private ChannelLoginFragment init(String gameId, ChannelLoginListener listener) {
        this.listener = listener;
        this.gameId = gameId;
        return this;
    }

    public static class Builder {

        private ChannelLoginListener listener;
        private String gameId;

        public Builder setListener(ChannelLoginListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public ChannelLoginFragment build() {
            return new ChannelLoginFragment().init(gameId, listener);
        }

    }

    /**
     * When the channel list or the built items are empty, onCancel is sent at once, but the method
     * keeps going and still sets up the last-login row.
     */
    public void setupViews(View rootView) {
        rootView.findViewById(loadingHelper.getResId(R.id.netease_mpay_oversea__close))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

        final LinearLayout itemsLayout = ((LinearLayout) rootView.findViewById(
                loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_items)));

        final ArrayList<ChannelItem<ChannelItem.Display>> items = new ArrayList<>();
        final ArrayList<ResourceResponse.Resource> channelList = OverseaSdk.getInstance().getChannelResources();
        boolean landscape = isLandscape();

        // Passes true as the fourth argument, where MoreChannelDialogFragment passes false for the
        // same resource list; the landscape flag is forwarded too.
        final ArrayList<ChannelItem<ChannelItem.Display>> channelLoginItems = ChannelLoginActivity.buildChannelItems(
                getActivity(), gameId, channelList, true, landscape);
        items.addAll(channelLoginItems);
        // With no resources or no resulting items there is nothing to pick, so the listener's
        // onCancel is called and the items layout stays empty.
        if (channelList ==  null || channelList.isEmpty() || items == null || items.isEmpty()) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            final int count = items.size();
            // The adapter serves only as a row factory here: passing null as convertView inflates
            // a fresh view for each of the count positions, appended in list order.
            final ChannelLoginAdapter adapter = new ChannelLoginAdapter(getActivity(), landscape, items, listener);

            for (int i = 0; i < count; ++i) {
                itemsLayout.addView(adapter.getView(i, null, itemsLayout));
            }
        }

        // Optional in the layout; each use below checks it for null first.
        final View lastLoginLayout = rootView.findViewById(loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_last));
        // Read from the store for gameId. Null or UNKNOWN hides the row with INVISIBLE, so it
        // keeps its space in the layout.
        lastLoginType = new LoginAccountStore(getActivity(), gameId).load().getLastLoginType();
        if (lastLoginType == null || LoginType.UNKNOWN == lastLoginType) {
            if (lastLoginLayout != null) {
                lastLoginLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (lastLoginLayout != null) {
                lastLoginLayout.setVisibility(View.VISIBLE);
            }
            // The icon is built from the saved login type alone, independent of the channel list
            // above.
            final ChannelItem.Icon lastIcon = ChannelItem.createIcon(getActivity(), lastLoginType);
            TextView textView = ((TextView) rootView.findViewById(loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_last_text)));
            ImageView imageView = ((ImageView) rootView.findViewById(loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_last_icon)));
            if (textView != null) {
                // Shows the fixed last-login label rather than the channel's name; the string id
                // also passes through getResId.
                textView.setText(loadingHelper.getResId(R.string.netease_mpay_oversea__login_channel_last_login));
            }
            if (imageView != null) {
                imageView.setImageDrawable(lastIcon.getDrawable());
            }
            if (lastLoginLayout != null) {
                lastLoginLayout.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached whatever the saved type is; the click reads the lastLoginType
        // field loaded above.
        if (lastLoginLayout != null) {
            lastLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChannelSelected(lastLoginType);
                    }
                }
            });
        }
    }

    /**
     * Requires an attached activity; it is called from setupViews during onCreateView.
     */
    public boolean isLandscape() {
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadingHelper = LoadingDialogHelper.getInstance();

        // Inflation goes through LoadingDialogHelper, and the inflater argument is not used.
        View rootView = LoadingDialogHelper.getInstance().inflate(getActivity(), R.layout.netease_mpay_overease__channel_login_home,
                container, false);
        setupViews(rootView);

        return rootView;
    }

}
