/*
 * Keeps one shared instance that stores the saved email and password in private shared
 * preferences, and runs a re-login chain on top of them. relogin fetches a fresh token and stores
 * it in the Token singleton. It then calls loginFromPref, which authorizes the saved credentials
 * with that token and loads the user data. Only then does it write the credentials back and notify
 * the caller. A failure or an unsuccessful response at any step ends the chain quietly, and the
 * callback is not called.
 */
package com.ixleto.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixleto.R;
import com.ixleto.manager.Token;
import com.ixleto.model.EmptyResponse;
import com.ixleto.model.TokenModel;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.UserDataSingletonNetworkCallback;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BitulPreferenceManager {
    public static final String EMAIL_SPREF = "Email";
    public static final String PASSWORD_SPREF = "Password";
    /**
     * volatile lets the double-checked locking in getInstance(Context) publish a fully built
     * instance to other threads.
     */
    static volatile BitulPreferenceManager instance;
    Context context;
    SharedPreferences sPref;
    SharedPreferences.Editor editor;
    private WebService webService;

    /**
     * Only the first call uses the given context to build the instance; later calls ignore it and
     * return the same object.
     */
    public static BitulPreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BitulPreferenceManager.class) {

                if (instance == null)
                    instance = new BitulPreferenceManager(context);
            }
        }
        return instance;
    }

    public void relogin(final OnReloginCallback callback) {
        // loginFromPref uses the service assigned here, so this assignment has to happen before
        // that method runs.
        webService = WebService.retrofit.create(WebService.class);
        Call<TokenModel> callToken = webService.getToken();
        callToken.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                // The body is read before the success check but is only used when the response
                // succeeded.
                TokenModel tokenModel = response.body();
                if (response.isSuccessful()) {
                    Token.getInstance().setToken(tokenModel.getResponse());
                    loginFromPref(callback);
                }

            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
            }
        });
    }


    /**
     * Reads the credentials through the no-argument getInstance, so getInstance(Context) must
     * already have run. The callback fires only after authorization and the user-data load both
     * succeed.
     */
    public void loginFromPref(final OnReloginCallback callback) {

        final String login = getInstance().getEmail();
        final String password = getInstance().getPassword();
        // Returns only when both values are empty; an email with an empty password still goes on
        // to authorize.
        if (login.length() == 0 && password.length() == 0)
            return;
        String token = Token.getInstance().getToken();
        Call<EmptyResponse> loginCall = webService.authorizeUser(token, login, password);
        loginCall.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {

                if (response.isSuccessful()) {
                    UserDataSingleton.getInstance().getUserDataFromNetwork(new UserDataSingletonNetworkCallback() {
                        @Override
                        public void callBackSuccess() {
                            // The credentials read at the start of this method are written back
                            // once the user data has loaded.
                            BitulPreferenceManager.getInstance().setEmail(login);
                            BitulPreferenceManager.getInstance().setPassword(password);

                            if (callback != null)
                                callback.OnRelogin();

                        }

                        @Override
                        public void callBackFail() {

                        }
                    });
                }
            }


            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static BitulPreferenceManager getInstance() {
        return instance;
    }

    /**
     * Each key is removed and applied separately, and only if present, so clearing already-empty
     * data does nothing.
     */
    public void clearLoginData() {
        if (sPref.contains(PASSWORD_SPREF)) {
            editor.remove(PASSWORD_SPREF);
            editor.apply();
        }
        if (sPref.contains(EMAIL_SPREF)) {
            editor.remove(EMAIL_SPREF);
            editor.apply();
        }
    }

    public String getEmail() {
        // The empty-string default for a missing key is what the empty check in loginFromPref
        // relies on.
        return sPref.getString(EMAIL_SPREF, "");
    }

    public void setEmail(String email) {
        editor.putString(EMAIL_SPREF, email).apply();
    }

    public void setPassword(String password) {
        editor.putString(PASSWORD_SPREF, password).apply();

    }

    public String getPassword() {
        return sPref.getString(PASSWORD_SPREF, "");
    }

    /**
     * The preference file name comes from a string resource, and the single editor created here
     * serves every later write.
     */
    private BitulPreferenceManager(Context context) {
        this.context = context;
        sPref = context.getSharedPreferences(context.getResources().getString(R.string.share_prefs), Context.MODE_PRIVATE);
        editor = sPref.edit();
    }
}
