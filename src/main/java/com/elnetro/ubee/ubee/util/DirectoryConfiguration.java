/*
 * Saves the login name and password in the private SharedPreferences file "ubee" and loads them
 * back into the UserInfo singleton, where HttpPoster reads them for authorization. getLoginInfo
 * must therefore run before the first request.
 */
package com.elnetro.ubee.ubee.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnetro.ubee.ubee.config.UserInfo;

public class DirectoryConfiguration {

    private DirectoryConfiguration() {
    }

    public static DirectoryConfiguration getInstance() {
        if (instance == null) {
            instance = new DirectoryConfiguration();
        }

        return instance;
    }

    public void getLoginInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(this.getSPName(), Context.MODE_PRIVATE);
        // A key that was never saved yields null.
        UserInfo.getInstance().setName(preferences.getString(ContactsValue.USERNAME_KEY, null));
        UserInfo.getInstance().setPassword(preferences.getString(ContactsValue.PASSWORD_KEY, null));
    }

    private String getSPName() {
        return "ubee";
    }

    public boolean saveUserInfo(Context context, String name, String password) {
        SharedPreferences preferences = context.getSharedPreferences(this.getSPName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ContactsValue.USERNAME_KEY, name);
        editor.putString(ContactsValue.PASSWORD_KEY, password);
        // commit writes synchronously and returns false if the write failed.
        return editor.commit();
    }

    private static DirectoryConfiguration instance;

}
