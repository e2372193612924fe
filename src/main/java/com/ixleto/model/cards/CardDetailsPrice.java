/*
 * Drives the price-details card of the offer flow. It looks up its form views in the hosting
 * activity and validates them. When Next is pressed, it asks the web service for a price offer id,
 * then copies the form into the offer and hands it to the listener. onViewCreated must run first,
 * because every field the click handlers use is assigned there or in the init methods it calls. A
 * non-successful response triggers a re-login and a retry counted by requestAttempts, and the Next
 * button's background shows whether the last attempt succeeded or finally failed.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.ixleto.model.Document;
import com.ixleto.model.TokenModel;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.Calendar;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardDetailsPrice extends BaseCard {

    /**
     * Receives the finished offer; when null, the offer is still built but is not handed on.
     */
    private CardDetailsPriceListener listener;
    private Context mContext;
    /**
     * Spinner entries; index 0 is a prompt, so the real payment methods start at index 1.
     */
    private ArrayList<String> paymentMethodArrayList = new ArrayList<>();
    private SpinnerAdapter spinnerAdapter;
    private Spinner spinnerPayment;
    private TextView birthdayText;
    private ImageView rectangle;
    private AppCompatButton nextButton;
    private View underSpinner;
    private DatePicker datePicker;
    private View dateUnderline;
    private RelativeLayout btViewDatePicker;
    private AppCompatButton datePickerButton;
    private ScrollView scroll_personal_details;
    private FloatLabel policyExclusions;
    private FloatLabel benefitsDiscounts;
    private FloatLabel notesContent;
    private FloatLabel monthlyPremiums;
    private FloatLabel amountInsurance;
    private FloatLabel coverageProgram;
    private FloatLabel amountPolicyholders;
    private ExpandableLayout viewDatePicker;
    private WebService webService;
    /**
     * Number of re-login retries used for the current Next press; it is reset to 0 on each valid
     * press and retries stop once it reaches 3.
     */
    private int requestAttempts;


    /**
     * Binds the card to the activity and builds the Retrofit service once; no views are looked up
     * here, so nothing that touches them may run before onViewCreated.
     */
    public CardDetailsPrice(CardDetailsPriceListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        mContext = activity;
        webService = WebService.retrofit.create(WebService.class);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found through the activity window rather than the passed view, so they must
        // already be part of the activity's layout when this runs.
        spinnerPayment = (Spinner) ((Activity) view.getContext()).findViewById(R.id.payment_method_spinner);
        policyExclusions = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.policy_exclusions);
        benefitsDiscounts = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.benefits_and_discounts);
        notesContent = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.notes_content_policy);
        monthlyPremiums = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.monthly_premiums);
        amountInsurance = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.amount_of_insurance);
        coverageProgram = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.coverage_policy_program);
        amountPolicyholders = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.amount_of_policyholders);
        datePickerButton = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.date_picker_button1);
        // The handler uses datePicker, rectangle, dateUnderline, birthdayText and viewDatePicker,
        // which are only assigned by the init calls below; this works because clicks can only
        // arrive after onViewCreated returns.
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months are zero-based, so month index 0 is shown as 1; the text is
                // day/month/year with no zero padding, and validCard later relies on its two
                // slashes.
                String date = (datePicker.getDayOfMonth())
                        + "/" + (datePicker.getMonth() + 1) + "/" + datePicker.getYear();
                rectangle.setImageResource(R.drawable.ic_rectangle_orange);
                dateUnderline.setBackgroundColor(activity.getResources().getColor(R.color.colorBlack));
                birthdayText.setText(date);
                birthdayText.setTextColor(ContextCompat.getColor(view.getContext(), R.color.colorBlue));
                viewDatePicker.collapse();
            }
        });


        // Order matters here: initView sets an adapter on spinnerPayment, which is found above,
        // and resetUnderline needs the FloatLabels looked up above.
        initDatePicker(mContext);
        initButton();
        initView();
        Validation.textWatcher(policyExclusions);
        Validation.textWatcher(benefitsDiscounts);
        Validation.textWatcher(notesContent);
        Validation.textWatcher(monthlyPremiums);
        Validation.textWatcher(amountInsurance);
        Validation.textWatcher(coverageProgram);
        Validation.textWatcher(amountPolicyholders);
        resetUnderline();
    }

    /**
     * Looks up the date underline as well as the Next button, so validCard and the date button
     * handler depend on this having run.
     */
    private void initButton() {
        dateUnderline = ((Activity) mContext).findViewById(R.id.view_data_line);
        nextButton = (AppCompatButton) ((Activity) mContext).findViewById(R.id.next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every Next press that passes validation starts a fresh retry budget before the
                // request goes out.
                if (validCard(mContext)) {
                    requestAttempts = 0;
                    nextCardAction();
                }
            }
        });
    }

    /**
     * Requests a new price offer id with the current token. On success it creates the offer from
     * that id, fills it from the form and passes it to the listener; otherwise it re-logs in and
     * calls itself again.
     */
    public void nextCardAction() {

        Call<Document> callPriceOfferId = webService.agentGetPriceOfferId(Token.getInstance().getToken());
        callPriceOfferId.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {

                // A successful response with a null body only restores the normal button
                // background; no offer is created and the listener is not called.
                if (response.isSuccessful()) {
                    nextButton.setBackground(activity.getResources().getDrawable(R.drawable.card_button));
                    Log.d("Detail", String.valueOf(response.isSuccessful()));
                    if (response.body() != null) {
                        int id = response.body().getId().getId();
                        createPriceOffer(id);


                        String exclusions = policyExclusions.getEditText().getText().toString();
                        String insurance_amount = amountInsurance.getEditText().getText().toString();
                        String benefits_and_discounts = benefitsDiscounts.getEditText().getText().toString();
                        String insurance_program_name = coverageProgram.getEditText().getText().toString();
                        String number_of_insured_persons = amountPolicyholders.getEditText().getText().toString();
                        //date
                        int dayDate = datePicker.getDayOfMonth();
                        int monthDate = datePicker.getMonth() + 1;
                        int yearDate = datePicker.getYear();
                        // The start date is sent as year-month-day, built from the picker itself
                        // rather than from the displayed text, and its parts are not zero-padded.
                        String beginning_date = yearDate + "-" + monthDate + "-" + dayDate;
                        String monthly_premium_cost = monthlyPremiums.getEditText().getText().toString();
                        // Maps spinner positions 1 and 2 to payment types 0 and 1; position 0, the
                        // prompt, is rejected by validCard before any request is made.
                        int payment_type = 0;
                        if (spinnerPayment.getSelectedItemPosition() > 0) {
                            payment_type = spinnerPayment.getSelectedItemPosition() - 1;
                        }
                        String comments_police_content = notesContent.getEditText().getText().toString();


                        // createPriceOffer has already been called with the id before these values
                        // are passed in, and the listener receives whatever getPriceOffer returns
                        // afterwards.
                        settingCardDetailsPriceFields(insurance_program_name, number_of_insured_persons, beginning_date, payment_type,
                                exclusions,
                                benefits_and_discounts, comments_police_content, monthly_premium_cost, insurance_amount);

                        if (listener != null)
                            listener.showAgentPersonInformation(getPriceOffer());
                    }
                } else {
                    // A retry happens only once the relogin callback fires. With the counter
                    // starting at 0, a persistent error gives the first request plus three
                    // retries, four calls in all, before the button switches to the error
                    // background.
                    if (requestAttempts < 3) {
                        BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                            @Override
                            public void OnRelogin() {
                                requestAttempts++;
                                nextCardAction();
                            }
                        });
                    } else {
                        nextButton.setBackground(activity.getResources().getDrawable(R.drawable.card_button_wrong));
                    }
                }

            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                // A transport failure does not retry; it only marks the button and logs.
                nextButton.setBackground(activity.getResources().getDrawable(R.drawable.card_button_wrong));
                t.printStackTrace();
                Log.d("Detail", "FAIL ");
            }
        });
    }

    /**
     * Fetches a token and stores it in the Token singleton on success; a failed call or an
     * unsuccessful response leaves the old token in place.
     */
    private void getNewToken() {
        Call<TokenModel> callToken = webService.getToken();
        callToken.enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, Response<TokenModel> response) {
                TokenModel tokenModel = response.body();
                if (response.isSuccessful()) {
                    Token.getInstance().setToken(tokenModel.getResponse());

                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {

            }
        });
    }

    /**
     * Runs every check instead of stopping at the first, so each missing field is coloured red at
     * once, and shows the required-fields dialog a single time if any check failed.
     */
    private boolean validCard(Context context) {

        String dateText = birthdayText.getText().toString();
        int count = 0;
        boolean check = true;
        // Counts slashes by comparing lengths with and without them; the picked text
        // day/month/year has two, so any text with fewer means no date was chosen.
        count = dateText.length() - dateText.replace("/", "").length();

        if (count < 2) {
            dateUnderline.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            check = false;
        } else {
            dateUnderline.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        // Position 0 is the prompt entry that addStringToArray adds first.
        if (spinnerPayment.getSelectedItemPosition() == 0) {
            underSpinner.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            check = false;
        } else {
            underSpinner.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
        if (!Validation.isValidDetailPrice(policyExclusions, benefitsDiscounts, notesContent, monthlyPremiums, amountInsurance,
                coverageProgram, amountPolicyholders)) {
            Util.showDialogRequiredAllFields(context);
            check = false;
        } else {
            if (!check) {
                Util.showDialogRequiredAllFields(context);
                check = false;
            }
        }
        return check;
    }

    /**
     * Removes any colour filter from each field's edit-text background, so the backgrounds draw
     * without a tint.
     */
    public void resetUnderline() {
        policyExclusions.getEditText().getBackground().clearColorFilter();
        benefitsDiscounts.getEditText().getBackground().clearColorFilter();
        notesContent.getEditText().getBackground().clearColorFilter();
        monthlyPremiums.getEditText().getBackground().clearColorFilter();
        amountInsurance.getEditText().getBackground().clearColorFilter();
        coverageProgram.getEditText().getBackground().clearColorFilter();
        amountPolicyholders.getEditText().getBackground().clearColorFilter();


    }


    /**
     * Wires the date row to toggle the expandable picker and fills the payment spinner; it must
     * run after spinnerPayment is assigned.
     */
    private void initView() {

        viewDatePicker = (ExpandableLayout) ((Activity) mContext).findViewById(R.id.view_date_picker);
        scroll_personal_details = (ScrollView) ((Activity) mContext).findViewById(R.id.scroll_personal_details);
        rectangle = (ImageView) ((Activity) mContext).findViewById(R.id.rectangle);
        birthdayText = (TextView) ((Activity) mContext).findViewById(R.id.birthday_text);
        underSpinner = ((Activity) mContext).findViewById(R.id.under_spinner);
        addStringToArray();
        spinnerAdapter = new SpinnerAdapter(mContext, R.layout.spinner_item, paymentMethodArrayList);
        spinnerPayment.setAdapter(spinnerAdapter);
        btViewDatePicker = (RelativeLayout) ((Activity) mContext).findViewById(R.id.start_date);
        btViewDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the keyboard on every tap, whether the picker then opens or closes.
                hideInput();
                if (!viewDatePicker.isExpanded()) {
                    viewDatePicker.expand(true);
                    // The scroll is posted 300 ms later instead of run at once, and targets 100 px
                    // above the bottom of the date row, leaving the end of that row at the top of
                    // the scroll view.
                    scroll_personal_details.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll_personal_details.smoothScrollTo(0, btViewDatePicker.getBottom() - 100);
                        }
                    }, 300);
                } else {
                    viewDatePicker.collapse();
                }
            }
        });
    }

    private void addStringToArray() {
        Resources res = mContext.getResources();
        // Cleared first so that repeated calls do not duplicate entries; the order fixes the
        // spinner positions that nextCardAction maps to payment types.
        paymentMethodArrayList.clear();
        paymentMethodArrayList.add(res.getString(R.string.payment_method));
        paymentMethodArrayList.add(res.getString(R.string.credit));
        paymentMethodArrayList.add(res.getString(R.string.direct_debit));
    }

    private void initDatePicker(Context context) {
        datePicker = (DatePicker) ((Activity) context).findViewById(R.id.date_picker);

        Calendar calendar = Calendar.getInstance();
        // Allowed dates run from the current moment to 31 December two years after the current
        // year; the second setMinDate call is the one that takes effect.
        int max = calendar.get(Calendar.YEAR) + 2;
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(max, Calendar.DECEMBER, 31);
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.setMinDate(calendar.getTime().getTime());
        datePicker.setMaxDate(maxDate.getTime().getTime());

        // Starts the picker on today; the change listener does nothing, so the chosen date is only
        // read when the date button or Next is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                    }
                });
    }

    /**
     * Does nothing when the card has no activity or no view has focus; otherwise it hides the soft
     * keyboard for the focused view and clears its focus.
     */
    public void hideInput() {

        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            // nothing to hide when no view holds the focus
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

}
