/*
 * Shows the full channel list as a centered, full-width dialog holding a grid of
 * ChannelLoginAdapter cells. It is created through Builder with a game id and listener, pulls
 * channel resources from the SDK and builds items with ChannelLoginActivity.buildChannelItems.
 * Choosing a channel reports its LoginType through the listener; closing with either close button
 * or cancelling the dialog hands control back through listener.showLogin.
 */
package com.netease.mpay.oversea.task.handlers.channellogin;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.handlers.ChannelItem;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity;
import com.netease.mpay.oversea.task.handlers.ChannelLoginActivity.ChannelLoginListener;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.resources.LoadingDialogHelper;

import java.util.ArrayList;

/**
 * 渠道登录
 */
public class MoreChannelDialogFragment extends DialogFragment {

    private static final String TAG = "c";

    private LoadingDialogHelper loadingHelper;

    private ChannelLoginListener listener;
    private String gameId;

    /**
     * Private, so the Builder is the way gameId and listener get set.
     */
    private MoreChannelDialogFragment init(String gameId, ChannelLoginListener listener) {
        this.gameId = gameId;
        this.listener = listener;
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

        public MoreChannelDialogFragment build() {
            return new MoreChannelDialogFragment().init(gameId, listener);
        }

    }

    /**
     * Empty resources or items trigger listener.onCancel and leave the grid without an adapter,
     * yet both close buttons are still wired below.
     */
    public void setupViews(View rootView) {
        GridView gridView = ((GridView) rootView.findViewById(loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_more_items)));

        final ArrayList<ChannelItem<ChannelItem.Display>> items = new ArrayList<>();
        final ArrayList<ResourceResponse.Resource> channelList = OverseaSdk.getInstance().getChannelResources();
        boolean landscape = isLandscape();

        // false here versus true in ChannelLoginFragment, over the same resource list.
        final ArrayList<ChannelItem<ChannelItem.Display>> channelLoginItems = ChannelLoginActivity.buildChannelItems(
                getActivity(), gameId, channelList, false, landscape);
        items.addAll(channelLoginItems);
        if (channelList ==  null || channelList.isEmpty() || items == null || items.isEmpty()) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            // Three columns in landscape, two in portrait; in portrait the adapter also gives the
            // MORE item the compact layout.
            gridView.setNumColumns(landscape ? 3 : 2);
            gridView.setAdapter(new ChannelLoginAdapter(getActivity(),
                    landscape, items, listener));
        }

        // 关闭
        rootView.findViewById(
                loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_more_close_left))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both close buttons do the same: dismiss the dialog, then ask the
                        // listener to show login. The listener must have been set through the
                        // Builder, since it is called here without a null check.
                        dismiss();
                        listener.showLogin();
                    }
                });

        rootView.findViewById(
                loadingHelper.getResId(R.id.netease_mpay_oversea__channel_login_more_close_right))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.showLogin();
                    }
                });
    }

    /**
     * Needs an attached activity; it is only called from setupViews.
     */
    public boolean isLandscape() {
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by Back; like the close buttons it then
        // calls showLogin, again without a null check on listener.
        super.onCancel(dialog);
        listener.showLogin();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the dialog style id is resolved through LoadingDialogHelper.
        setStyle(STYLE_NO_TITLE, LoadingDialogHelper.getInstance().getResId(R.style.NeteaseMpay_channelLogin_Dialog));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // As in the main fragment, ids and the layout resolve through LoadingDialogHelper, so this
        // must come before setupViews.
        loadingHelper = LoadingDialogHelper.getInstance();

        View rootView = LoadingDialogHelper.getInstance().inflate(getActivity(), R.layout.netease_mpay_overease__channel_login_more,
                container, false);
        setupViews(rootView);

        Window window = getDialog().getWindow();
        // The transparent background and zero decor padding leave the inflated layout as the only
        // visible frame; the attributes below center the dialog, span the full width and size its
        // height to the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return rootView;
    }
}
