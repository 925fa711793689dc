/*
 * One shared instance, created lazily by getInstance, so every caller reads and writes the same
 * name and password. Both are null until set.
 */
package com.elnetro.ubee.ubee.config;

/**
 * The modem login in use; HttpPoster sends it as Basic auth on every request.
 */
public class UserInfo {

    private static UserInfo instance;

    /**
     * Plain fields with no checks, so an empty or null value is stored as given.
     */
    private String name;
    private String password;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
