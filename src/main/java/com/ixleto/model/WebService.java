/*
 * Declares each HTTP endpoint of the policy service as a Retrofit method, along with one shared
 * OkHttp client and one Retrofit instance. Interface fields are implicitly static and final, so
 * the client and the Retrofit object are built once, when the interface is first initialized, and
 * every caller shares them. Nearly every endpoint carries the session token as its last path
 * segment, so a token from getToken is normally passed to the rest. The methods only build Call
 * objects: nothing is sent until a caller executes or enqueues the Call, and Gson then turns the
 * JSON response into the declared model type.
 */
package com.ixleto.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for working by means of Retrofit library
 */
public interface WebService {

    /**
     * Read once, at interface initialization, so setting the com.ixleto.baseUrl system property
     * later has no effect. Retrofit rejects a base URL whose path does not end in a slash, so an
     * override must keep the trailing slash.
     */
    String baseUrl = System.getProperty("com.ixleto.baseUrl", "https://api.policy-service.example/");
    /**
     * An absolute web address kept next to the API base. It is never passed to Retrofit, so a
     * baseUrl override does not change it.
     */
    String registration = "https://www.policy-service.example/registration";

    /**
     * Read and connect timeouts are 30 seconds each. No write timeout is set, so the OkHttp
     * default applies to every request, including the multipart uploads below.
     */
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Relative paths in the annotations below resolve against baseUrl. The Gson converter parses
     * responses and also serializes parameter values that are not RequestBody objects, such as the
     * Float values of the PartMap in agentSendToSign.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(WebService.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(WebService.okHttpClient)
            .build();

    /**
     * The token goes into the path and the email into the query string, so this POST sends no
     * body.
     */
    @POST("profile/send-password-recovery-email/{token}")
    Call<RememberToken> passwordRecovery(@Path("token") String token,
                                         @Query("email") String email);

    @GET("user-insurance-type/list/{token}")
    Call<UserInsuranceTypeList> getListOfInsuranceTypes(@Path("token") String token);

    /**
     * The only request that takes no token. It yields the session token that the other endpoints
     * embed in their paths.
     */
    @GET("token")
    Call<TokenModel> getToken();

    /**
     * FormUrlEncoded puts email and password in a form-encoded request body instead of the URL.
     * Retrofit requires at least one Field parameter whenever this annotation is used.
     */
    @FormUrlEncoded
    @POST("profile/login/{token}")
    Call<EmptyResponse> authorizeUser(@Path("token") String token,
                                      @Field("email") String email,
                                      @Field("password") String password);

    @GET("reason-for-cancellation/list/{token}")
    Call<CancelationReasonList> reasonForCancellation(@Path("token") String token);

    @GET("profile/get/{token}")
    Call<User> getProfile(@Path("token") String token);

    /**
     * Same URL as updateUserData but with no file part; each RequestBody becomes a part named by
     * its annotation. The Java parameter last_name is sent under the part name second_name, and
     * passportId under id_number.
     */
    @Multipart
    @POST("profile/update/{token}")
    Call<User> updateUserDataWithoutLogo(@Path("token") String token,
                                         @Part("first_name") RequestBody first_name,
                                         @Part("second_name") RequestBody last_name,
                                         @Part("id_number") RequestBody passportId,
                                         @Part("phone") RequestBody tel,
                                         @Part("insurance_agency") RequestBody insuranceAgency,
                                         @Part("street") RequestBody street,
                                         @Part("house_number") RequestBody house_number,
                                         @Part("zip_code") RequestBody zip_code,
                                         @Part("city") RequestBody city,
                                         @Part("mailbox") RequestBody mailbox);

    /**
     * The file part has no name in its annotation because a MultipartBody.Part carries its own
     * name and filename in its headers. Retrofit rejects a name on such a part.
     */
    @Multipart
    @POST("profile/update/{token}")
    Call<User> updateUserData(@Path("token") String token,
                              @Part MultipartBody.Part file,
                              @Part("first_name") RequestBody first_name,
                              @Part("second_name") RequestBody last_name,
                              @Part("id_number") RequestBody passportId,
                              @Part("phone") RequestBody tel,
                              @Part("insurance_agency") RequestBody insuranceAgency,
                              @Part("street") RequestBody street,
                              @Part("house_number") RequestBody house_number,
                              @Part("zip_code") RequestBody zip_code,
                              @Part("city") RequestBody city,
                              @Part("mailbox") RequestBody mailbox);

    /**
     * Typed as Object, so Gson maps whatever JSON arrives into generic maps, lists, strings and
     * numbers rather than a model class.
     */
    @GET("profile/logout/{token}")
    Call<Object> getLogout(@Path("token") String token);

    /**
     * A POST with no body; the token in the path is its only input.
     */
    @POST("document/create/{token}")
    Call<Document> getDocument(@Path("token") String token);

    @POST("agent/document/create/{token}")
    Call<Document> getDocumentAgent(@Path("token") String token);

    /**
     * Path placeholders are bound by name, not by parameter position. The int insurance id is
     * written into the query string as its decimal text.
     */
    @POST("document/save-user-insurance-type/{document}/{token}")
    Call<InsuranceType> postUserInsuranceType(@Path("document") String document,
                                              @Path("token") String token,
                                              @Query("user_insurance_type_id") int insuranceId);

    @POST("document/save-insurance-account-details/{document}/{token}")
    Call<InsuranceAccountDetails> saveUserInsuranceAccountDetails(@Path("document") String document,
                                                                  @Path("token") String token,
                                                                  @Query("insurance_type_id") int insuranceTypeId,
                                                                  @Query("number_of_policy") int numberOfPolicy);

    @GET("company-for-fax/list/{token}")
    Call<CompanyList> getCompanyListForFax(@Path("token") String token);

    @GET("company/list/{token}")
    Call<CompanyList> getCompanyList(@Path("token") String token);

    /**
     * The leading slash makes Retrofit resolve this path against the host root of baseUrl rather
     * than appending it to baseUrl's path, unlike getDepartmentList. With the default base URL,
     * whose path is just a slash, both resolve the same way.
     */
    @GET("/department-for-fax/list/{company}/{token}")
    Call<DepartmentList> getDepartmentListForFax(@Path("company") String company,
                                                 @Path("token") String token);

    @GET("department/list/{company}/{token}")
    Call<DepartmentList> getDepartmentList(@Path("company") String company,
                                           @Path("token") String token);

    /**
     * Same leading-slash resolution as getDepartmentListForFax: any path in baseUrl is dropped,
     * unlike getInsuranceTypeList.
     */
    @GET("/insurance-type-for-fax/list/{department}/{token}")
    Call<InsuranceTypeList> getInsuranceTypeListForFax(@Path("department") String department,
                                                       @Path("token") String token);

    @GET("insurance-type/list/{department}/{token}")
    Call<InsuranceTypeList> getInsuranceTypeList(@Path("department") String department,
                                                 @Path("token") String token);

    /**
     * Mixes one file part with named text parts. Retrofit sends each RequestBody exactly as the
     * caller built it, so its media type comes from the caller.
     */
    @Multipart
    @POST("document/save-personal-details/{document}/{token}")
    Call<SavePersonalDetails> savePersonalDetails(@Path("document") String document,
                                                  @Path("token") String token,
                                                  @Part MultipartBody.Part file,
                                                  @Part("first_name") RequestBody first_name,
                                                  @Part("last_name") RequestBody last_name,
                                                  @Part("passport") RequestBody passport,
                                                  @Part("birth_date") RequestBody birth_date,
                                                  @Part("phone") RequestBody phone,
                                                  @Part("email") RequestBody email);

    /**
     * Every value travels as a query parameter of a bodiless POST, so the whole form ends up in
     * the URL. A null String argument is left out of the query instead of being sent empty.
     */
    @POST("agent/document/save/{document}/{token}")
    Call<AgentDocumentSave> saveDocumentAgentCancel(@Path("document") String document,
                                                    @Path("token") String token,
                                                    @Query("company_id") int company_id,
                                                    @Query("department_id") int department_id,
                                                    @Query("number_of_policy") String number_of_policy,
                                                    @Query("first_name") String first_name,
                                                    @Query("last_name") String last_name,
                                                    @Query("passport") String passport,
                                                    @Query("phone") String phone,
                                                    @Query("email") String email,
                                                    @Query("street") String street,
                                                    @Query("city") String city,
                                                    @Query("zip_code") String zip_code,
                                                    @Query("house_number") String house_number);

    /**
     * Address fields go in the query string; any null field is omitted from the request.
     */
    @POST("document/save-address/{document}/{token}")
    Call<SaveAddressFields> savingAddressFields(@Path("document") String document,
                                                @Path("token") String token,
                                                @Query("street") String street,
                                                @Query("city") String city,
                                                @Query("zip_code") String zip_code,
                                                @Query("house_number") String house_number);

    @GET("payment/methods/{token}")
    Call<PaymentTypeList> payment(@Path("token") String token);

    /**
     * The cancellation reason is an int id, while the number of policyholders and the payment
     * method are passed through as strings.
     */
    @POST("document/save-additional-details/{document}/{token}")
    Call<SaveAdditionalDetails> saveAdditionalDetails(@Path("document") String document,
                                                      @Path("token") String token,
                                                      @Query("number_of_policyholders") String number_of_policyholders,
                                                      @Query("payment_method") String payment_method,
                                                      @Query("reason_for_cancellation") int reason_for_cancellation);

    /**
     * The agent variant below differs only by the agent/ prefix and returns the same
     * LinksToDocument type.
     */
    @GET("document/get/{document}/{token}")
    Call<LinksToDocument> getDocumentLinks(@Path("document") String document,
                                           @Path("token") String token);

    @GET("agent/document/get/{document}/{token}")
    Call<LinksToDocument> getDocumentLinksAgent(@Path("document") String document,
                                                @Path("token") String token);

    /**
     * Sends the phone number in the query for one document; confirmPhoneNumber takes a code for
     * the same document and token pair.
     */
    @POST("document/send-sms-confirmation/{document}/{token}")
    Call<ConfirmationCode> sendSmsConfirmation(@Path("document") String document,
                                               @Path("token") String token,
                                               @Query("phone") String phone);

    @POST("document/confirm-phone-number/{document}/{token}")
    Call<ConfirmThePhoneNumber> confirmPhoneNumber(@Path("document") String document,
                                                   @Path("token") String token,
                                                   @Query("code") String code);

    /**
     * The signed file is the only part, and its name and filename come from the MultipartBody.Part
     * itself.
     */
    @Multipart
    @POST("document/sign/{document}/{token}")
    Call<LinksToDocument> signingTheDocument(@Path("document") String document,
                                             @Path("token") String token,
                                             @Part MultipartBody.Part signedFile);

    @Multipart
    @POST("agent/document/sign/{document}/{token}")
    Call<LinksToDocument> signingTheDocumentAgent(@Path("document") String document,
                                                  @Path("token") String token,
                                                  @Part MultipartBody.Part signedFile);

    /**
     * Same URL as signingTheDocumentAgent, but without Multipart, so Retrofit sends a POST with an
     * empty body instead of a multipart one.
     */
    @POST("agent/document/sign/{document}/{token}")
    Call<LinksToDocument> signingTheDocumentAgentWithoutFile(@Path("document") String document,
                                                             @Path("token") String token);

    @GET("payment/history/{token}")
    Call<PaymentHistoryList> getPaymentHistory(@Path("token") String token);

    /**
     * Takes no token. All five fields go in the query string, and any null one is omitted.
     */
    @POST("contact-us")
    Call<Object> contactUs(@Query("name") String name,
                           @Query("subject") String subject,
                           @Query("email") String email,
                           @Query("phone") String phone,
                           @Query("message") String message);

    @GET("profile/action-history/{token}")
    Call<UserActionList> getActionHistory(@Path("token") String token);

    /**
     * A bodiless POST whose action_id int is sent as decimal text in the query.
     */
    @POST("profile/action-data/{token}")
    Call<UserActionData> getActionData(@Path("token") String token,
                                       @Query("action_id") int action_id);

    // Query for saving agent price offer.

    @POST("agent/price-offer/{token}")
    Call<Document> agentGetPriceOfferId(@Path("token") String token);

    /**
     * The Java order of token and id differs from their order in the URL; this works because Path
     * values are matched by name. Int parameters such as payment_type, smoking and add_link are
     * sent as decimal text.
     */
    @POST("agent/price-offer/save/{id}/{token}")
    Call<Object> agentSavePriceOffer(@Path("token") String token,
                                     @Path("id") int id ,
                                     @Query("insurance_program_name") String insurance_program_name,
                                     @Query("number_of_insured_persons") String number_of_insured_persons,
                                     @Query("beginning_date") String beginning_date,
                                     @Query("payment_type") int payment_type,
                                     @Query("exclusions") String exclusions,
                                     @Query("benefits_and_discounts") String benefits_and_discounts,
                                     @Query("comments_police_content") String comments_police_content,
                                     @Query("monthly_premium_cost") String monthly_premium_cost,
                                     @Query("insurance_amount") String insurance_amount,
                                     @Query("full_name") String full_name,
                                     @Query("id_number") String id_number,
                                     @Query("city") String city,
                                     @Query("address") String address,
                                     @Query("telephone") String telephone,
                                     @Query("mail") String mail,
                                     @Query("occupation") String occupation,
                                     @Query("birth_date") String birth_date,
                                     @Query("insurance_name") int insurance_name,
                                     @Query("insurance_department") int insurance_department,
                                     @Query("insurance_type") int insurance_type,
                                     @Query("smoking") int smoking,
                                     @Query("add_link") int add_link);

    /**
     * Path binding is again by name, so id fills the first URL segment even though token is the
     * first parameter.
     */
    @POST("agent/send/price-offer/{id}/{token}")
    Call<Object> agentSendPriceOffer(@Path("token") String token,
                                     @Path("id") int id);

    /**
     * Requests for the signing
     */

    @Multipart
    @POST("sign/send-document/{token}")
    Call<Object> agentSendToSign(@Path("token") String token,
                                 @Part("name") RequestBody name,
                                 @Part("email") RequestBody email,
                                 @Part("phone") RequestBody phone,
                                 @Part("signature_height") RequestBody signature_height,
                                 @Part List<MultipartBody.Part> file,
                                 @PartMap Map<String, Float> cord);

    /**
     * A POST with no body, and here the document path value is a String, unlike the int id used by
     * the price-offer endpoints.
     */
    @POST("agent/document/send-for-signing/{documentId}/{token}")
    Call<Object> agentSendForSigning(@Path("documentId") String documentId,
                                     @Path("token") String token);


    /**
     * Each element of the file list becomes its own part, so one request can carry several files
     * next to the three named text parts. An empty list adds no file parts.
     */
    @Multipart
    @POST("agent/send/fax-email/{token}")
    Call<UploadedDocs> agentSendFax(@Path("token") String token,
                                    @Part("name") RequestBody name,
                                    @Part("email") RequestBody email,
                                    @Part("phone") RequestBody phone,
                                    @Part List<MultipartBody.Part> file);
}
