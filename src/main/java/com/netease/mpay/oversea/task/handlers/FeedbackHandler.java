/*
 * Shows the feedback form in the user-center host and sends the contact address the user typed.
 * launch parcels the payload and opens MpayUserCenterActivity on its feedback screen. Once the
 * payload is read, onDataReady builds the layout and wires the back and send buttons. send posts
 * the address through FeedbackTask, together with the game's last stored login. Success closes the
 * screen; failure keeps it open behind an alert.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.FeedbackTask;
import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.DialogBuilder;
import com.netease.mpay.oversea.widget.TitleBarUtils;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.listener.OnViewClickListener;

/**
 * The feedback screen: the signed-in user leaves the e-mail address at which support answers.
 */
public class FeedbackHandler extends BaseActivityHandler {

    public FeedbackHandler(Activity activity) {
        super(activity);
    }

    public static void launch(Activity activity, TransmissionData.FeedbackData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        MpayUserCenterActivity.launchFeedback(activity, intent);
    }

    @Override
    protected void onDataReady() {
        activity.setContentView(R.layout.netease_mpay_oversea__feedback);
        ((TitleBarView) activity.findViewById(R.id.netease_mpay_oversea__title_bar)).setup(new TitleBarUtils.BackClickListener() {
            @Override
            protected void onBackClick(View view) {
                // Back ends the screen with Close(false), so a callback hears onDialogFinish with
                // no user.
                presenter.setResult(new LoginAction.Close(), loginData.getCallback());
            }
        }, activity.getString(R.string.netease_mpay_oversea__feedback));
        final EditText contact = (EditText) activity.findViewById(R.id.netease_mpay_oversea__contact);
        activity.findViewById(R.id.netease_mpay_oversea__send).setOnClickListener(new OnViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Surrounding spaces are dropped; an empty field is still sent, as an empty
                // string.
                send(contact.getText().toString().trim());
            }
        });
    }

    private void send(String contact) {
        // The last login stored for this game supplies the uid and token; with no stored login,
        // both go as null.
        ChannelLoginInfo login = new LoginAccountStore(activity, loginData.gameId).getData().getLastLogin();
        new FeedbackTask(activity, loginData.gameId, login != null ? login.uid : null, contact, login != null ? login.token : null, new ServerApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(activity, R.string.netease_mpay_oversea__feedback_sent, Toast.LENGTH_LONG).show();
                presenter.setResult(new LoginAction.Close(), loginData.getCallback());
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // The screen stays open, so the user can correct the address and send again.
                DialogBuilder.Factory.alert(activity, error.reason).show();
            }
        }).execute();
    }
}
