package com.ixleto.manager;

/**
 * Process-wide holder of the server token. It lives in memory only, and getToken returns null until
 * a token is set or after clearToken, so callers fetch a new one.
 */
public class Token {

    private static Token ourInstance;

    private String token;

    public static Token getInstance() {
        if (ourInstance == null) {
            ourInstance = new Token();
        }
        return ourInstance;
    }

    private Token() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void clearToken() {
        token = null;
    }
}
