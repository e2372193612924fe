/*
 * Process-wide holder of the signed-in user's profile. getUserDataFromNetwork fetches the profile
 * with the current token, stores the parsed User in the shared field on success and reports the
 * outcome through an optional callback. getFullName and getUser then read that stored value, and
 * setUser replaces it directly.
 */
package com.ixleto.model;

import com.ixleto.manager.Token;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataSingleton {

    public static final String ID = "id";
    public static final String INSURANCE_AGENCY = "insurance_agency";
    public static final String MAILBOX = "mailbox";
    public static final String SECOND_NAME = "second_name";
    public static final String FIRST_NAME = "first_name";
    public static final String EMAIL = "email";
    public static final String STREET = "street";
    public static final String HOUSE_NUMBER = "house_number";
    public static final String CITY = "city";
    public static final String ZIP_CODE = "zip_code";
    public static final String PHONE = "phone";
    public static final String ID_NUMBER = "id_number";
    public static final String STATUS = "status";
    public static final String PACKAGE_TYPE_ID = "package_type_id";
    public static final String FAXES_TOTAL = "faxes_total";
    public static final String FAXES_SENT = "faxes_sent";
    public static final String LOGO_FILE_ID = "logo_file_id";
    public static final String LOGO = "logo";


    /**
     * Created eagerly when the class is loaded, so getInstance returns the same object every time
     * without locking.
     */
    private static UserDataSingleton ourInstance = new UserDataSingleton();
    private User user;

    public static UserDataSingleton getInstance() {
        return ourInstance;
    }


    private UserDataSingleton() {

    }

    /**
     * Joins first and second name with one space; for example, "Jane" and "Roe" give "Jane Roe".
     * It needs a loaded user: before a successful fetch or setUser, getUser() is null and this
     * throws. A null name part appears as the text "null".
     */
    public String getFullName() {
        String name = getUser().getData().getFirst_name();
        String lastName = getUser().getData().getSecond_name();
        String fullname = name + " " + lastName;
        return fullname;
    }

    public void getUserDataFromNetwork(final UserDataSingletonNetworkCallback callback){
        WebService webService = WebService.retrofit.create(WebService.class);
        Call<User> getProfileData = webService.getProfile(Token.getInstance().getToken());
        // The request runs asynchronously and this method returns before the profile arrives, so
        // callers must wait for the callback before reading getUser.
        getProfileData.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a successful status with a non-null body replaces user. Every other path
                // leaves the previous user in place and calls callBackFail. A null callback means
                // the outcome is dropped silently.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        user = response.body();
                        if (callback != null) {
                            callback.callBackSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.callBackFail();
                        }
                    }
                }else {
                    if (callback != null){
                        callback.callBackFail();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                if (callback != null){
                    callback.callBackFail();
                }
            }
        });
    }

    public void saveToSharedPrefs() {

    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
