/*
 * Collects a person's details for an agent's price offer and submits it. onViewCreated binds views
 * that it looks up in the activity, puts a title entry at position 0 of each spinner's name list
 * and requests the company list. Choosing a company loads its departments, and choosing a
 * department loads its insurance types. Every spinner position therefore maps to list index
 * position minus one. priceOffer validates the fields, saves the offer through agentSavePriceOffer
 * and, after a 200 response, sends it with agentSendPriceOffer. Any failure opens a dialog that
 * offers a resend, and the end of a request posts EventBus messages after a three-second delay.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.FloatLabel;
import com.ixleto.manager.Token;
import com.ixleto.model.CompanyList;
import com.ixleto.model.DepartmentList;
import com.ixleto.model.InsuranceTypeList;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.TokenModel;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card for the person-details step. Its views exist only after onViewCreated, so every method that
 * touches a spinner, label or picker needs that call to have run first.
 */
public class CardAgentPersonInformation extends BaseCard {

    /**
     * Told to show the sending card once the save succeeds. When it is null, a 200 save response
     * neither shows that card nor sends the offer.
     */
    private CardAgentPersonInformationListener listener;
    private Spinner insuranceCompanySpinner;
    private Spinner departmentSpinner;
    private CheckBox smokingCheckbox;
    private CheckBox addLinkCheckBox;
    private Spinner typeAgentSpinner;
    private TextView birthdayText;
    private DatePicker datePicker;
    private RelativeLayout btViewDatePicker;
    private ExpandableLayout viewDatePicker;
    private ScrollView scrollPersonalDetails;
    private ImageView rectangle;
    private View dateUnderline;
    private View underSpinnerCompany;
    private View underDepart;
    private View underSpinnerInsurance;
    /**
     * Server items in arrival order. companyName holds the title plus one name per item, so a
     * spinner position p matches index p - 1 here.
     */
    private ArrayList<CompanyList.Company> companyArrayList = new ArrayList<>();
    private ArrayList<String> companyName= new ArrayList<>();
    private ArrayList<DepartmentList.Department> departmentArrayList = new ArrayList<>();
    private ArrayList<String> departName = new ArrayList<>();
    private ArrayList<InsuranceTypeList.InsuranceType> insuranceTypeArrayList = new ArrayList<>();
    private ArrayList<String> insuranceTypeName = new ArrayList<>();
    /**
     * Each adapter is built once over its name list. The callbacks refill that list and set the
     * same adapter again to refresh the spinner.
     */
    private SpinnerAdapter adapterCompany;
    private SpinnerAdapter adapterDepart;
    private SpinnerAdapter adapterInsuranceType;
    private Context mContext;
    private WebService webService;
    private FloatLabel fullName;
    private FloatLabel passport;
    private FloatLabel city;
    private FloatLabel address;
    private FloatLabel phoneNumber;
    private FloatLabel email;
    private FloatLabel insuredBusiness;
    private AppCompatButton nextButton;
    /**
     * timer, handler and runnable are created anew on each endRequest call and serve only the
     * delayed navigation.
     */
    private Timer timer;
    private Handler handler;
    private Runnable runnable;


    /**
     * Stores the activity, both as BaseCard's activity and as mContext, and creates the Retrofit
     * service. The service is used only after views are bound.
     */
    public CardAgentPersonInformation(CardAgentPersonInformationListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        mContext = activity;
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initView builds the adapters and before any list response arrives, so
        // the title stays at position 0.
        addTitleSpinner(view);
        smokingCheckbox = (CheckBox) ((Activity) view.getContext()).findViewById(R.id.checkbox);
        addLinkCheckBox = (CheckBox) ((Activity) view.getContext()).findViewById(R.id.checkbox2);
        insuranceCompanySpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.insurance_company);
        departmentSpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.departament);
        typeAgentSpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.insurance_type_agent);
        fullName = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.full_name);
        passport = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.passport);
        city = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.city);
        address = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.address);
        phoneNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.phone_number);
        email = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.email);
        insuredBusiness = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.insured_business);

        nextButton = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.next_button2);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceOffer();
            }
        });

        Validation.textWatcher(fullName);
        Validation.textWatcher(passport);
        Validation.textWatcher(city);
        Validation.textWatcher(address);
        Validation.textWatcher(phoneNumber);
        Validation.textWatcher(email);
        Validation.textWatcher(insuredBusiness);

        // Uses whatever token is stored, which may still be null. In that case getNewToken below
        // fetches one and requests the companies again.
        gettingCompanies();
        // Must come before initView, which calls setMaxDate on the datePicker found here.
        initDatePicker(mContext);
        initView();
        resetUnderline();


        if (Token.getInstance().getToken() == null) {
            getNewToken();
        }

    }

    /**
     * Fetches a token, stores it in the Token singleton and reloads the companies. The body is
     * only used when the response is successful, and a network failure is ignored.
     */
    private void getNewToken() {
        Call<TokenModel> callToken = webService.getToken();
        callToken.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                TokenModel tokenModel = response.body();
                if (response.isSuccessful()) {
                    Token.getInstance().setToken(tokenModel.getResponse());
                    gettingCompanies();

                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {

            }
        });
    }

    /**
     * Validates first. It then saves the offer with the person's details and, only after a 200
     * response, sends it. An unsuccessful save response offers to send again, which reruns this
     * whole method, including START_ANIMATION.
     */
    public void priceOffer() {
        // validCard runs every check before returning, so all invalid fields are marked at once
        // and the save is skipped.
        if (validCard(mContext)) {
            // Posted before any request, so the animation runs while the save and send are in
            // flight.
            EventBus.getDefault().post(new MessageEvent("START_ANIMATION"));
            String fullNameStr = fullName.getEditText().getText().toString();
            String id_number = passport.getEditText().getText().toString();
            String cityStr = city.getEditText().getText().toString();
            String addressStr = address.getEditText().getText().toString();
            String phone = phoneNumber.getEditText().getText().toString();
            String email = this.email.getEditText().getText().toString();
            String occupation = insuredBusiness.getEditText().getText().toString();
            int day = datePicker.getDayOfMonth();
            // DatePicker months are zero-based
            int month = datePicker.getMonth() + 1;
            int year = datePicker.getYear();
            // No zero padding: 5 March 1990 gives "1990-3-5".
            String birth_date = year + "-" + month + "-" + day;
            // spinner position 0 is the title entry, so list indexes are shifted by one
            int insurance_name = 0;
            // validCard rejects position 0, so here the position is at least 1. Position 3 sends
            // 2. The value sent is this list index, not the item's id.
            if (insuranceCompanySpinner.getSelectedItemPosition() > 0) {
                insurance_name = insuranceCompanySpinner.getSelectedItemPosition() - 1;
            }
            int insurance_depart = 0;
            if (departmentSpinner.getSelectedItemPosition() > 0) {
                insurance_depart = departmentSpinner.getSelectedItemPosition() - 1;
            }
            int insurance_type = 0;
            if (typeAgentSpinner.getSelectedItemPosition() > 0) {
                insurance_type = typeAgentSpinner.getSelectedItemPosition() - 1;
            }
            // The checkboxes are sent as integers, 1 when checked and 0 otherwise.
            int smoking = 0;
            if (smokingCheckbox.isChecked()) {
                smoking = 1;
            } else {
                smoking = 0;
            }
            int addLinkValue = 0;
            if (addLinkCheckBox.isChecked()) {
                addLinkValue = 1;
            } else {
                addLinkValue = 0;
            }
            Log.d("TESTPICEOFF", "listener != null  ");
            // The offer's own fields come from getPriceOffer() and the person's fields come from
            // the inputs read above. The token is read from the singleton at call time.
            Call<Object> callAgentSavePriceOffer = webService.agentSavePriceOffer(
                    Token.getInstance().getToken(),
                    getPriceOffer().getId(),
                    getPriceOffer().getInsurance_program_name(),
                    getPriceOffer().getNumber_of_insured_persons(),
                    getPriceOffer().getBeginning_date(),
                    getPriceOffer().getPayment_type(),
                    getPriceOffer().getExclusions(),
                    getPriceOffer().getBenefits_and_discounts(),
                    getPriceOffer().getComments_police_content(),
                    getPriceOffer().getMonthly_premium_cost(),
                    getPriceOffer().getInsurance_amount(),
                    fullNameStr,
                    id_number, cityStr, addressStr, phone, email, occupation, birth_date,
                    insurance_name, insurance_depart, insurance_type,
                    smoking, addLinkValue);
            // Posted as soon as the call is built, before any response arrives.
            EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
            callAgentSavePriceOffer.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Only code 200 counts as saved. Another successful code, such as 201, falls
                    // to the resend dialog like an error does.
                    if (response.isSuccessful() && response.code() == 200) {
                        if (listener != null) {
                            Log.d("TESTPICEOFF", "listener != null  ");
                            // The sending card is shown before the send request is made, so it
                            // stays up while that request runs.
                            listener.showCardSendingDocument();
                            Log.d("TESTPICEOFF", "listener != null after ");
                            // Sends the offer that was just saved, identified only by its id and
                            // the current token.
                            Call<Object> callAgentSendPriceOffer = webService.agentSendPriceOffer(
                                    Token.getInstance().getToken(),
                                    getPriceOffer().getId()
                            );
                            callAgentSendPriceOffer.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    if (response.isSuccessful()) {
                                        Log.d("TESTPICEOFF", "responce  callAgentSendPriceOffer" + response.code());
                                        // The offer is cleared only after a successful send.
                                        // endRequest then navigates home three seconds later.
                                        clearPriceOffer();
                                        EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));
                                         endRequest();
                                    } else {
                                        // Send again reruns priceOffer from the start, so it saves
                                        // the offer again before sending it.
                                        resendTheDocument(getActivity());
                                    }
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    Log.d("TESTPICEOFF", "onFailure  callAgentSendPriceOffer" + t.toString());
                                    t.printStackTrace();
                                    resendTheDocument(getActivity());

                                }
                            });
                        }
                    } else {
                        Log.d("TESTPICEOFF", "reloaad");
                        resendTheDocument(getActivity());
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A network failure on the save also opens the resend dialog.
                    resendTheDocument(getActivity());
                }
            });
        }
    }

    /**
     * The TimerTask fires after 3000 ms on the Timer's own thread. It hands the runnable to a
     * Handler that belongs to the thread calling endRequest, so the EventBus posts run on that
     * thread.
     */
    private void endRequest() {
        timer = new Timer();
        handler =  new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageEvent("SHOW_AGENT_HOME"));
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
            }
        };

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 3000);
    }

    /**
     * The dialog cannot be dismissed without a choice. Send again reruns priceOffer, and Cancel
     * still ends the request and returns home through endRequest.
     */
    private void resendTheDocument(Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.error_sending_the_fax_please_try_again))
                .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        priceOffer();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endRequest();
                    }
                })
                .create()
                .show();
    }


    /**
     * Clears the color filters on the edit-text backgrounds, so each underline shows its default
     * tint again.
     */
    public void resetUnderline() {
        fullName.getEditText().getBackground().clearColorFilter();
        passport.getEditText().getBackground().clearColorFilter();
        city.getEditText().getBackground().clearColorFilter();
        address.getEditText().getBackground().clearColorFilter();
        phoneNumber.getEditText().getBackground().clearColorFilter();
        email.getEditText().getBackground().clearColorFilter();
        insuredBusiness.getEditText().getBackground().clearColorFilter();
    }

    /**
     * Adds the title as the first element of each name list. Later additions go after it, which
     * keeps the position minus one mapping.
     */
    private void addTitleSpinner(View view) {
        Resources resources = view.getResources();
        companyName.add(resources.getString(R.string.insurance_company));
        departName.add(resources.getString(R.string.departament));
        insuranceTypeName.add(activity.getResources().getString(R.string.insurance_type_agent));
    }

    private void initView() {

        // Adapters are backed directly by the name lists, which the request callbacks later fill.
        adapterCompany = new SpinnerAdapter(mContext, android.R.layout.simple_spinner_item, companyName);
        adapterDepart = new SpinnerAdapter(mContext, android.R.layout.simple_spinner_item, departName);
        adapterInsuranceType = new SpinnerAdapter(mContext, android.R.layout.simple_spinner_item, insuranceTypeName);
        typeAgentSpinner.setAdapter(adapterInsuranceType);
        departmentSpinner.setAdapter(adapterDepart);
        insuranceCompanySpinner.setAdapter(adapterCompany);
        dateUnderline = ((Activity) mContext).findViewById(R.id.view_data_line2);
        underDepart = ((Activity) mContext).findViewById(R.id.under_spinner_2);
        underSpinnerCompany = ((Activity) mContext).findViewById(R.id.under_spinner_1);
        underSpinnerInsurance = ((Activity) mContext).findViewById(R.id.under_spinner_3);
        viewDatePicker = (ExpandableLayout) ((Activity) mContext).findViewById(R.id.view_date_picker2);
        scrollPersonalDetails = (ScrollView) ((Activity) mContext).findViewById(R.id.scroll_personal_details2);
        rectangle = (ImageView) ((Activity) mContext).findViewById(R.id.rectangle2);
        birthdayText = (TextView) ((Activity) mContext).findViewById(R.id.birthday_text2);
        btViewDatePicker = (RelativeLayout) ((Activity) mContext).findViewById(R.id.birthday_personal_details2);
        Calendar today = Calendar.getInstance();
        // Caps the picker at the current moment, so no future birth date can be chosen.
        datePicker.setMaxDate(today.getTime().getTime());
        btViewDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Hides the keyboard before expanding, so the picker is not covered.
                    hideInput();

                if (!viewDatePicker.isExpanded()) {
                    viewDatePicker.expand(true);
                    // The scroll waits 300 ms so that it runs after the expansion has begun. It
                    // targets a point 100 px above the bottom of the birthday row.
                    scrollPersonalDetails.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollPersonalDetails.smoothScrollTo(0, btViewDatePicker.getBottom() - 100);
                        }
                    }, 300);
                } else {
                    viewDatePicker.collapse();
                }
            }
        });
        AppCompatButton btDatePicker = (AppCompatButton) ((Activity) mContext).findViewById(R.id.date_picker_button);
        btDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown as day/month/year, for example "5/3/1990". validCard checks this format by
                // counting slashes.
                String date = datePicker.getDayOfMonth() + "/" + (datePicker.getMonth() + 1) + "/" + datePicker.getYear();
                rectangle.setImageResource(R.drawable.ic_rectangle_orange);
                dateUnderline.setBackgroundColor(mContext.getResources().getColor(R.color.colorBlack));
                birthdayText.setText(date);
                birthdayText.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlue));
                viewDatePicker.collapse();
            }
        });
        insuranceCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the title and loads nothing. Position p loads the departments for
                // the company at index p - 1.
                if (position > 0) {
                    getDepartmentList(String.valueOf(companyArrayList.get(position - 1).getId()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same mapping: position p loads the insurance types for the department at index p
                // - 1.
                if (position > 0) {
                    getInsuranceTypeName(String.valueOf(departmentArrayList.get(position - 1).getId()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Returns without acting when there is no activity or no focused view. Otherwise it hides the
     * keyboard for that view and clears its focus.
     */
    public void hideInput() {
        if(getActivity() != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView == null) {
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            focusView.clearFocus();
        }
    }

    /**
     * Appends to the company lists without clearing them, so each successful response adds its
     * names after the existing ones. An unsuccessful response asks for a relogin and retries from
     * its callback, while a network failure is ignored.
     */
    private void gettingCompanies() {
        Call<CompanyList> callCompany = webService.getCompanyList(Token.getInstance().getToken());
        callCompany.enqueue(new Callback<CompanyList>() {
            @Override
            public void onResponse(Call<CompanyList> call, Response<CompanyList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        CompanyList company = response.body();
                        companyArrayList.addAll(company.getCompanies());
                        for (int i = 0; i < company.getCompanies().size(); i++) {
                            companyName.add(company.getCompanies().get(i).getName());
                        }
                        // Setting the same adapter again makes the spinner show the names just
                        // added.
                        insuranceCompanySpinner.setAdapter(adapterCompany);
                    }
                } else {
                    BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                        @Override
                        public void OnRelogin() {
                            gettingCompanies();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CompanyList> call, Throwable t) {

            }
        });
    }

    /**
     * Resets the type list to only its title before the request, so a list from an earlier
     * department never mixes with the new one. Unlike the other loaders, an unsuccessful response
     * here gets no relogin retry.
     */
    private void getInsuranceTypeName(String idDepartment) {
        insuranceTypeName.clear();
        insuranceTypeArrayList.clear();
        insuranceTypeName.add(activity.getResources().getString(R.string.insurance_type_agent));
        Call<InsuranceTypeList> callInsuranceType = webService.getInsuranceTypeList(idDepartment, Token.getInstance().getToken());
        callInsuranceType.enqueue(new Callback<InsuranceTypeList>() {
            @Override
            public void onResponse(Call<InsuranceTypeList> call, Response<InsuranceTypeList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        InsuranceTypeList insuranceType = response.body();
                        insuranceTypeArrayList.addAll(insuranceType.getInsuranceTypes());
                        for (int i = 0; i < insuranceTypeArrayList.size(); i++) {
                            insuranceTypeName.add(insuranceTypeArrayList.get(i).getName());
                        }
                        typeAgentSpinner.setAdapter(adapterInsuranceType);
                    }
                }

            }

            @Override
            public void onFailure(Call<InsuranceTypeList> call, Throwable t) {

            }
        });
    }

    /**
     * Clears the department and type lists first, because both depend on the chosen company. After
     * a relogin, the retry uses the same company id.
     */
    private void getDepartmentList(final String idCompany) {
        clearList();
        Call<DepartmentList> callDepartment = webService.getDepartmentList(idCompany, Token.getInstance().getToken());
        callDepartment.enqueue(new Callback<DepartmentList>() {
            @Override
            public void onResponse(Call<DepartmentList> call, Response<DepartmentList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DepartmentList department = response.body();
                        // Names are appended in the same order as the items, which keeps name
                        // position p matching item index p - 1.
                        departmentArrayList.addAll(department.getDepartments());
                        for (int i = 0; i < departmentArrayList.size(); i++) {
                            departName.add(departmentArrayList.get(i).getName());
                        }
                        departmentSpinner.setAdapter(adapterDepart);
                    }
                } else {
                    BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                        @Override
                        public void OnRelogin() {
                            getDepartmentList(idCompany);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<DepartmentList> call, Throwable t) {

            }
        });
    }

    /**
     * Resets both dependent lists to just their titles and selects position 0 in each. validCard
     * then fails until the user makes new choices.
     */
    private void clearList() {
        departName.clear();
        departmentArrayList.clear();
        insuranceTypeName.clear();
        insuranceTypeArrayList.clear();
        insuranceTypeName.add(activity.getResources().getString(R.string.insurance_type_agent));
        departName.add(activity.getResources().getString(R.string.departament));
        typeAgentSpinner.setSelection(0);
        departmentSpinner.setSelection(0);
    }

    /**
     * Starts the picker at today and caps it at today. The empty listener means the date is read
     * only when the confirm button is pressed.
     */
    private void initDatePicker(Context context) {
        datePicker = (DatePicker) ((Activity) context).findViewById(R.id.date_picker2);
        Calendar today = Calendar.getInstance();
        datePicker.setMaxDate(today.getTime().getTime());
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
    }

    /**
     * Colors each underline red when its check fails and black when it passes. Every check runs,
     * and at most one required-fields dialog is shown.
     */
    private boolean validCard(Context context) {

        boolean check = true;

        String text = birthdayText.getText().toString();

        // a chosen date is shown as day/month/year, so it holds two slashes
        if (text.length() - text.replace("/", "").length() < 2) {
            dateUnderline.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed));
            check = false;
        } else {
            dateUnderline.setBackgroundColor(ContextCompat.getColor(context,R.color.colorBlack));
        }

        // Position 0 in each spinner is its title, so it counts as no choice made.
        if (typeAgentSpinner.getSelectedItemPosition() == 0) {
            underSpinnerInsurance.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed));
            check = false;
        } else {
            underSpinnerInsurance.setBackgroundColor(ContextCompat.getColor(context,R.color.colorBlack));
        }
        if (departmentSpinner.getSelectedItemPosition() == 0) {
            underDepart.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed));
            check = false;
        } else {
            underDepart.setBackgroundColor(ContextCompat.getColor(context,R.color.colorBlack));
        }
        if (insuranceCompanySpinner.getSelectedItemPosition() == 0) {
            underSpinnerCompany.setBackgroundColor(ContextCompat.getColor(context,R.color.colorRed));
            check = false;
        } else {
            underSpinnerCompany.setBackgroundColor(ContextCompat.getColor(context,R.color.colorBlack));
        }





        // The text-field check runs even when a spinner or the date has already failed. Either
        // branch shows the dialog once.
        if (!Validation.isValidPersonalInfo(fullName, passport, city, address, phoneNumber, email, insuredBusiness)) {
            Util.showDialogRequiredAllFields(context);
            check = false;
        } else if(!check) {
            Util.showDialogRequiredAllFields(context);
        }


        return check;
    }
}
