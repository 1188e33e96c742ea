/*
 * Defines the Parcelable payloads passed to the SDK's screens and keeps their callbacks outside
 * the parcel. Writing a payload parks its callback in a static map through keep and writes the
 * returned key. Reading it calls find with that key, so the same callback object comes back only
 * within the process that parcelled it. Each class writes its fields in a fixed order that its
 * Parcel constructor or CREATOR reads back identically, and subclasses append their fields after
 * the parent's.
 */
package com.netease.mpay.oversea.task.handlers;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.task.LoginScene;

/**
 * The payloads the launchers hand to the SDK's screens, as a Parcelable under "data" in a Bundle
 * under the intent extra "data".
 */
public class TransmissionData {
    /**
     * A callback can't be parcelled: it is parked here under its hashCode and the parcel carries
     * the key, as PermissionHandler does.
     */
    private static final SparseArray<Object> callbacks = new SparseArray<Object>();

    /**
     * A null callback stores nothing and comes back as key 0; keeping the same object twice
     * overwrites its one entry.
     */
    private static int keep(Object callback) {
        if (callback == null) {
            return 0;
        }
        // Every read and write of the shared map holds its lock, since SparseArray does no locking
        // itself.
        synchronized (callbacks) {
            callbacks.put(callback.hashCode(), callback);
        }
        return callback.hashCode();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(int key) {
        synchronized (callbacks) {
            // A key with no entry, such as one written in another process, returns null.
            return (T) callbacks.get(key);
        }
    }

    /**
     * What a screen is opened for: the game, the scene and who hears the result.
     */
    public static class LoginDataWithUI implements Parcelable {
        public final String gameId;
        public final LoginScene mode;
        /** Whether the account screen picks an account rather than switching to another. */
        public final boolean selectAccount;
        private final MpayLoginCallback callback;

        public LoginDataWithUI(String gameId, LoginScene mode, boolean selectAccount, MpayLoginCallback callback) {
            this.gameId = gameId;
            this.mode = mode;
            this.selectAccount = selectAccount;
            this.callback = callback;
        }

        /**
         * Reads in writeToParcel's order: game id, scene, the flag as an int, then the callback
         * key.
         */
        protected LoginDataWithUI(Parcel in) {
            gameId = in.readString();
            mode = (LoginScene) in.readSerializable();
            // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
            selectAccount = in.readInt() != 0;
            callback = find(in.readInt());
        }

        public MpayLoginCallback getCallback() {
            return callback;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(gameId);
            out.writeSerializable(mode);
            out.writeInt(selectAccount ? 1 : 0);
            // Only the key goes into the parcel; the callback itself stays in the static map.
            out.writeInt(keep(callback));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LoginDataWithUI> CREATOR = new Creator<LoginDataWithUI>() {
            @Override
            public LoginDataWithUI createFromParcel(Parcel in) {
                return new LoginDataWithUI(in);
            }

            @Override
            public LoginDataWithUI[] newArray(int size) {
                return new LoginDataWithUI[size];
            }
        };
    }

    /**
     * A login in a channel; the game id is also the key of the game's store.
     */
    public static class LoginData extends LoginDataWithUI {
        /**
         * A LoginData never picks an account, so selectAccount is always false.
         */
        public LoginData(String gameId, LoginScene mode, MpayLoginCallback callback) {
            super(gameId, mode, false, callback);
        }

        /**
         * LoginData adds no fields and inherits writeToParcel, so the parent's fields are its
         * whole format.
         */
        protected LoginData(Parcel in) {
            super(in);
        }

        /**
         * Its own CREATOR makes unparcelling yield a LoginData rather than the parent class.
         */
        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            @Override
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            @Override
            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };
    }

    /**
     * A login through a web page.
     */
    public static class WebData extends LoginData {
        public final String url;
        public final String title;

        public WebData(String gameId, LoginScene mode, String url, String title, MpayLoginCallback callback) {
            super(gameId, mode, callback);
            this.url = url;
            this.title = title;
        }

        /**
         * url and title follow the parent's fields, matching the order in which writeToParcel
         * below appends them.
         */
        protected WebData(Parcel in) {
            super(in);
            url = in.readString();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(url);
            out.writeString(title);
        }

        public static final Creator<WebData> CREATOR = new Creator<WebData>() {
            @Override
            public WebData createFromParcel(Parcel in) {
                return new WebData(in);
            }

            @Override
            public WebData[] newArray(int size) {
                return new WebData[size];
            }
        };
    }

    /**
     * The feedback screen of a game.
     */
    public static class FeedbackData extends LoginDataWithUI {
        public FeedbackData(String gameId) {
            // Feedback has no scene and no callback, so both parcel as null and the key written is
            // 0.
            super(gameId, null, false, null);
        }

        protected FeedbackData(Parcel in) {
            super(in);
        }

        public static final Creator<FeedbackData> CREATOR = new Creator<FeedbackData>() {
            @Override
            public FeedbackData createFromParcel(Parcel in) {
                return new FeedbackData(in);
            }

            @Override
            public FeedbackData[] newArray(int size) {
                return new FeedbackData[size];
            }
        };
    }

    /**
     * The payment page of an order. loginToken is the key of the store whose login the page is
     * given: the game's.
     */
    public static class PaymentWebData implements Parcelable {
        public final String title;
        public final String url;
        public final String loginToken;
        private final PaymentCallback callback;

        /**
         * Payment pages always take their store key from Config2.gameId at construction.
         */
        public PaymentWebData(String title, String url, PaymentCallback callback) {
            this(title, url, Config2.gameId, callback);
        }

        private PaymentWebData(String title, String url, String loginToken, PaymentCallback callback) {
            this.title = title;
            this.url = url;
            this.loginToken = loginToken;
            this.callback = callback;
        }

        public PaymentCallback getCallback() {
            return callback;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeString(url);
            out.writeString(loginToken);
            out.writeInt(keep(callback));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PaymentWebData> CREATOR = new Creator<PaymentWebData>() {
            @Override
            public PaymentWebData createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so title, url, loginToken and the key
                // are read in the order writeToParcel wrote them.
                return new PaymentWebData(in.readString(), in.readString(), in.readString(), TransmissionData.<PaymentCallback>find(in.readInt()));
            }

            @Override
            public PaymentWebData[] newArray(int size) {
                return new PaymentWebData[size];
            }
        };
    }
}
