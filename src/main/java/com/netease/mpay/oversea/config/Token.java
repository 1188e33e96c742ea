/*
 * Builds a display message of the form text plus an optional "(#name-code)" suffix, where name is
 * the stored account name for the game. Builder gathers the text and suffix, and build freezes the
 * result into an immutable Token. When the text is empty the whole value is empty, suffix
 * included.
 */
package com.netease.mpay.oversea.config;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.reader.AccountReader;
import com.netease.mpay.oversea.tools.Utils;

public class Token {
    private String value;
    private Token(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    public static class Builder{
        private String text;
        private String suffix;
        private String gameId;

        public Builder(String gameId){
            this.gameId = gameId;
            this.text = "";
            this.suffix = "";
        }

        /**
         * For example, text "Failed", account name "abc" and code 42 give "Failed(#abc-42)".
         */
        private String buildText(){
            if (TextUtils.isEmpty(text)) {
                return "";
            }

            return text + suffix;
        }

        /**
         * A null or finishing activity leaves the text unchanged rather than failing.
         */
        public Builder setTextFromResource(Activity activity, int resId){
            if (activity == null || activity.isFinishing()) {
                return this;
            }
            this.text = Utils.getString(activity, Config2.gameLanguage, resId);
            return this;
        }

        public Builder setText(String text){
            this.text = text;
            return this;
        }

        /**
         * Fills the suffix from the stored account name and the code. A code of 42 alone gives
         * "(#42)", and the name "abc" alone gives "(#abc)". With a null code and no name, the
         * suffix keeps its previous value.
         */
        public Builder setCode(Activity activity, Integer code){
            if (activity == null || activity.isFinishing()) {
                return this;
            }

            // No game id means no account lookup and an empty name.
            AccountInfo accountInfo = TextUtils.isEmpty(gameId) ? null : AccountReader.load(activity, gameId).read();
            String accountName = accountInfo != null && !TextUtils.isEmpty(accountInfo.name) ? accountInfo.name : "";

            if(code != null || !TextUtils.isEmpty(accountName)){
                StringBuilder sb = new StringBuilder();
                sb.append("(#");

                if(!TextUtils.isEmpty(accountName)){
                    sb.append(accountName);
                }
                if(code != null){
                    if (!TextUtils.isEmpty(accountName)) {
                        sb.append("-");
                    }
                    sb.append(code);
                }

                sb.append(")");

                this.suffix = sb.toString();
            }
            return this;
        }

        public Token build(){
            return new Token(buildText());
        }
    }

}
