/*
 * Lets an agent pick a document (a camera photo, gallery photos or a PDF) and choose an insurance
 * company, department and insurance type from three chained spinners, then uploads the document as
 * a multipart fax request. Each spinner's name list starts with a title entry, so spinner position
 * p maps to index p - 1 in the matching model list. Choosing a company reloads the departments,
 * and choosing a department reloads the insurance types. Picks come back through onActivityResult,
 * which updates uriPhoto, photos, uriPDF and photoLoaded and then passes the result on to
 * cardSendingDocument. validCard gates postFaxData; after a success or a cancelled error,
 * endRequest waits three seconds, clears the shared lists and replaces this fragment with the
 * start screen.
 */
package com.ixleto.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.activity.HomeAgentsActivity;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.manager.Token;
import com.ixleto.model.BitulRetrofit;
import com.ixleto.model.CompanyList;
import com.ixleto.model.DepartmentList;
import com.ixleto.model.InsuranceTypeList;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.TokenModel;
import com.ixleto.model.UploadedDocs;
import com.ixleto.model.cards.CardAgentSendFaxListener;
import com.ixleto.model.cards.CardSendingDocument;
import com.ixleto.model.cards.CardSendingDocumentListener;
import com.ixleto.utils.Animations;
import com.ixleto.utils.FilesManagement;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for Animations and for CardSendingDocument. Of the interface callbacks
 * at the end of the class, only sendFax and closeCard have a body.
 */
public class FaxAgentInsuranceCompany extends Fragment implements Animations.AnimationCallback, CardAgentSendFaxListener,
        CardSendingDocumentListener {
    public static final String URI_PASSPORT_SCAN = "uri_passport_scan";
    /**
     * Request codes must stay distinct, because onActivityResult tells the results apart only by
     * these values. REQUEST_ZOOM_IMAGE starts ShowDocumentsActivity.
     */
    public static final int REQUEST_FROM_GALLERY = 2000;
    public static final int REQUEST_FROM_CAMERA = 2001;
    public static final int REQUEST_ZOOM_IMAGE = 1999;
    /**
     * Boolean extra read from the viewer's result; true means the user deleted the shown images.
     */
    public static final String DELETE = "delete";
    /**
     * Request code for the permission set in Util.perms. onRequestPermissionsResult acts only on
     * this code.
     */
    public static final int REQUEST_ALL_PERMISSIONS = 101;
    /**
     * Request code for the PDF chooser started in attachPDF; the picked file's path is stored in
     * uriPDF.
     */
    public static final int REQUEST_PDF = 2003;
    /**
     * These fields are filled by the generated ViewBinder when ButterKnife.bind runs in
     * onViewCreated, and are null before that.
     */
    @Bind(R.id.change_photo_button)
    ImageButton photoButton;
    @Bind(R.id.photo_image_view)
    ImageView photoView;
    @Bind(R.id.change_photo_view)
    RelativeLayout changePhotoView;
    @Bind(R.id.photo_form)
    RelativeLayout photoForm;
    @Bind(R.id.submit_fax_sending)
    AppCompatButton submitFaxSending;
    @Bind(R.id.send_insurance_company)
    RelativeLayout sendFaxBody;
    @Bind(R.id.line_select_fax_number)
    View selectFaxNumberView;
    @Bind(R.id.choose_email_line)
    View chooseEmailView;
    @Bind(R.id.line_insurance)
    View lineInsuranceView;
    @Bind(R.id.send_document)
    View viewSendDocument;

    /**
     * Created anew in each onCreateView. The lookup calls pass 1 to getWebService, while the
     * upload passes its part count.
     */
    private BitulRetrofit bitulRetrofit;
    /**
     * Photo URIs or paths in upload order, sent as files[0], files[1] and so on. The list is
     * replaced wholesale by the viewer's "save" list and can become null that way.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Each model list is paired with a name list that feeds a spinner adapter. The name list holds
     * one extra title entry at index 0, so companyName.get(i + 1) names companyArrayList.get(i);
     * spinner position 3, for example, is companyArrayList.get(2).
     */
    private ArrayList<CompanyList.Company> companyArrayList = new ArrayList<>();
    private ArrayList<String> companyName = new ArrayList<>();
    private ArrayList<DepartmentList.Department> departmentArrayList = new ArrayList<>();
    private ArrayList<String> departName = new ArrayList<>();
    private ArrayList<InsuranceTypeList.InsuranceType> insuranceTypeArrayList = new ArrayList<>();
    private ArrayList<String> insuranceTypeName = new ArrayList<>();

    /**
     * Set only when the type spinner moves past its title entry. postFaxData reads its email and
     * phone, and clearing the type lists does not reset it.
     */
    private InsuranceTypeList.InsuranceType selectedInsuranceType;

    /**
     * Looked up in the host activity's views, not this fragment's inflated layout, so the
     * activity's layout must contain these ids.
     */
    private Spinner insuranceCompanySpinner;
    private Spinner departmentSpinner;
    private Spinner typeAgentSpinner;
    private Context mContext;
    /**
     * An empty string means no photo or PDF. photoLoaded is derived from these two in
     * onActivityResult, and after a cancelled pick from the photos and uriPDF.
     */
    private String uriPhoto = "";
    private String uriPDF = "";
    /**
     * While this is false, validCard marks the photo form with the error background and refuses to
     * send.
     */
    private boolean photoLoaded;
    /**
     * Recreated on each endRequest call. The timer thread only posts the runnable to the handler,
     * so the reset runs on the thread that called endRequest.
     */
    private Timer timer;
    private Handler handler;
    private Runnable runnable;
    /**
     * Built once over the name lists. The fetch callbacks refill those same lists and set the same
     * adapter again, so the spinner shows the new entries.
     */
    private SpinnerAdapter adapterCompany;
    private SpinnerAdapter adapterDepart;
    private SpinnerAdapter adapterInsuranceType;

    /**
     * Receives this fragment's view-created and activity-result events, with this fragment as its
     * listener.
     */
    private CardSendingDocument cardSendingDocument;
    private Animations animations;
    private CardSendingDocumentListener listener;


    /**
     * Takes no arguments; all state is set up in onCreateView and onViewCreated.
     */
    public static FaxAgentInsuranceCompany newInstance() {
        return new FaxAgentInsuranceCompany();
    }

    /**
     * Creates the Retrofit wrapper, the context and the card helper before onViewCreated uses
     * them. The cast requires the host to be an AppCompatActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_send_fax_insurance_company, container, false);
        bitulRetrofit = new BitulRetrofit();
        mContext = view.getContext();
        cardSendingDocument = new CardSendingDocument(this, (AppCompatActivity) getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, view);
        // endRequest's timer sets this same flag again just before the fragment is swapped.
        ShowDocumentsActivity.setCancelControl(true);
        insuranceCompanySpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.insurance_company);
        departmentSpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.departament);
        typeAgentSpinner = (Spinner) ((Activity) view.getContext()).findViewById(R.id.insurance_type_agent);

        // Adds the title entries before initSpinnerCompany builds the adapters, so each spinner
        // starts with exactly one item, the title, at position 0.
        addTitleSpinner(view);

        // Since uriPhoto is reset here and nothing changes it before the check below, the first
        // branch always runs at this point and shows the empty photo form.
        uriPhoto = "";
        //ClickHandler
        photoForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(mContext);
            }
        });


        // Must run after the spinners are looked up and the titles added. The company data arrives
        // later, through gettingCompanies.
        initSpinnerCompany(mContext);

        if (uriPhoto.length() == 0) {
            changePhotoView.setVisibility(View.GONE);
            photoForm.setVisibility(View.VISIBLE);
        } else {
            changePhotoView.setVisibility(View.VISIBLE);
            photoForm.setVisibility(View.GONE);
        }
        // Opens the viewer with the current photos list; edits made there come back through
        // REQUEST_ZOOM_IMAGE.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageActivity(photos);
            }
        });

        submitFaxSending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFaxData();

            }
        });
        // Without a token, one is fetched first, and its success handler requests the companies.
        if (Token.getInstance().getToken() == null) {
            getToken();
        } else {
            gettingCompanies();
        }
        // Runs after binding, because viewSendDocument must be set by then. initAnimations then
        // uses both the root view and viewSendDocument.
        cardSendingDocument.onViewCreated(viewSendDocument, savedInstanceState);
        initAnimations();
    }

    /**
     * Puts each list's title at index 0; this is the entry each spinner shows at position 0.
     */
    private void addTitleSpinner(View view) {
        Resources resources = view.getResources();
        companyName.add(resources.getString(R.string.insurance_company));
        departName.add(resources.getString(R.string.departament));
        insuranceTypeName.add(getResources().getString(R.string.insurance_type_agent));
    }

    /**
     * Sends only when validCard passes and there is a photo or a PDF path. A PDF, when present, is
     * sent alone as files[0] and the photos are ignored; otherwise each photo becomes files[i].
     * Both the 401 relogin and the "Send again" button call this method again, so the request is
     * rebuilt from the current state each time.
     */
    private void postFaxData() {
        if (validCard(mContext)) {

            getFragmentManager().beginTransaction();
            // && binds tighter than ||, so this reads as (photos is non-null and non-empty) or a
            // PDF path is set.
            if (photos != null && photos.size() > 0 || !uriPDF.equals("")) {

                List<MultipartBody.Part> files = new ArrayList<>();


                if(!uriPDF.equals("")) {

                    Uri path = Uri.parse(uriPDF);


                    // uriPDF holds the picked file's path (or its file URI), read here as a local
                    // file.
                    File myFile = new File(path.getPath());

                    RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
                    MultipartBody.Part file = MultipartBody.Part.createFormData("files[0]", myFile.getName(), requestMyFile);
                    files.add(file);

                } else {


                    // Each photo string is resolved to a file path through
                    // FilesManagement.realPathFromUri. With two photos, the parts are named
                    // files[0] and files[1].
                    for (int i = 0; i < photos.size(); i++) {
                        String photo = photos.get(i);

                        Uri uri = Uri.parse(photo);
                        File myFile = new File(FilesManagement.realPathFromUri(getContext(), uri));


                        myFile.exists();
                        RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
                        MultipartBody.Part file = MultipartBody.Part.createFormData("files[" + i + "]", myFile.getName(), requestMyFile);
                        files.add(file);
                    }
                }

                // Position 0 is the title, so a chosen position p maps to index p - 1; for
                // example, department position 2 gives departmentArrayList.get(1). The default of
                // 0 applies only when a title is selected, which validCard has already rejected.
                int insurance_com = 0;
                if (insuranceCompanySpinner.getSelectedItemPosition() > 0) {
                    insurance_com = insuranceCompanySpinner.getSelectedItemPosition() - 1;
                }

                int insurance_depart = 0;
                if (departmentSpinner.getSelectedItemPosition() > 0) {
                    insurance_depart = departmentSpinner.getSelectedItemPosition() - 1;
                }

                int insurance_type = 0;
                if (typeAgentSpinner.getSelectedItemPosition() > 0) {
                    insurance_type = typeAgentSpinner.getSelectedItemPosition() - 1;
                }

                RequestBody idCompany = RequestBody.create(MediaType.parse("text/plain"),
                        String.valueOf(departmentArrayList.get(insurance_depart).getId()));
                // email and phone come from selectedInsuranceType, which the type spinner listener
                // sets. fullName is the text shown by the company spinner.
                RequestBody email = RequestBody.create(MediaType.parse("text/plain"),
                        selectedInsuranceType.getEmail());
                RequestBody phone = RequestBody.create(MediaType.parse("text/plain"),
                        selectedInsuranceType.getPhone());
                RequestBody fullName = RequestBody.create(MediaType.parse("text/plain"),
                        insuranceCompanySpinner.getSelectedItem().toString());


                Log.d("FAX_SEND", String.valueOf(departmentArrayList.get(insurance_depart).getId()) + " " + String.valueOf(insuranceTypeArrayList.get(insurance_type).getId()) + " " + insuranceCompanySpinner.getSelectedItem().toString());
                // Advances the card animation before the request is queued.
                sendFax();

                // These events are posted before the call is queued. REQUEST_ENDS follows only on
                // a successful response.
                EventBus.getDefault().post(new MessageEvent("REQUEST_STARTS"));
                EventBus.getDefault().post(new MessageEvent("START_ANIMATION"));
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));


                Log.d("testtest begin", "START");

                // The number of parts sent sets the upload's time limits.
                Call<UploadedDocs> call = bitulRetrofit.getWebService(files.size()).agentSendFax(Token.getInstance().getToken(), fullName, email, phone, files);

                // Retrofit on Android delivers these callbacks on the main thread, which is where
                // the dialogs and endRequest's Handler are created.
                call.enqueue(new Callback<UploadedDocs>() {
                    @Override
                    public void onResponse(Call<UploadedDocs> call, final Response<UploadedDocs> response) {
                        Log.d("testtest", String.valueOf(response.isSuccessful()));
                        Log.d("testtest", String.valueOf(response.code()));
                        if (response.isSuccessful()) {
                            EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));
                            endRequest();

                        } else if (response.code() == 401) {
                            // A 401 triggers a relogin and then repeats the whole send from the
                            // current fields and files.
                            BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                                @Override
                                public void OnRelogin() {
                                    postFaxData();
                                }
                            });
                        } else if (response.code() == 403) {
                            // A 403 shows a message whose only button, Cancel, runs the same
                            // delayed reset as a success.
                            new AlertDialog.Builder(getActivity()).setCancelable(false)
                                    .setMessage(R.string.error_denied_send_fax)
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            endRequest();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            // Any other status, like a transport failure below, offers the retry
                            // dialog.
                            resendTheDocument(getContext());
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadedDocs> call, Throwable t) {
                        Log.d("testtest", String.valueOf(t.fillInStackTrace()));
                        resendTheDocument(getContext());
                    }
                });
            }

        }
    }

    /**
     * Schedules a reset three seconds later. The Timer's background thread only posts the runnable
     * to a handler made on the calling thread, and the runnable there clears photos, uriPDF, every
     * spinner list and the image state, then swaps in the start fragment. Each call creates a new
     * Timer that runs its task once.
     */
    private void endRequest() {

        timer = new Timer();
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                if (photos != null) {
                    photos.clear();
                }
                // Cleared here, not on each reply, so that "Send again" keeps the PDF while the
                // next fax from this reused form starts without it.
                uriPDF = "";
                companyArrayList.clear();
                companyName.clear();
                departName.clear();
                departmentArrayList.clear();
                insuranceTypeName.clear();
                insuranceTypeArrayList.clear();
                // clearImage resets photoLoaded and uriPhoto, so validCard fails until a new
                // document is picked.
                clearImage();
                homeFragment();
                EventBus.getDefault().post(new MessageEvent("CAN_BACK"));
            }
        };
        // The delay is in milliseconds, so 3000 means three seconds before the reset.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ShowDocumentsActivity.setCancelControl(true);
                handler.post(runnable);
            }
        }, 3000);

    }

    /**
     * The dialog cannot be dismissed without choosing. "Send again" rebuilds and resends through
     * postFaxData, and "Cancel" schedules the same reset as a success.
     */
    private void resendTheDocument(Context context) {
        new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(context.getString(R.string.error_sending_the_fax_please_try_again))
                .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postFaxData();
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

    // Here moving to first fragment
    private void homeFragment() {
        // getFragmentManager() returns null once the fragment is detached. The resulting
        // NullPointerException is printed and the swap is skipped.
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!transaction.equals(null)) {
                transaction.replace(R.id.container, StartAgentFragment.newInstance(), "agent_start_fragment");
                // Because the transaction is on the back stack, pressing back returns the
                // container to its previous fragment.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void sendFaxData() {
        validCard(mContext);

    }

    /**
     * Builds the three adapters over the shared name lists and chains the spinners: a company pick
     * loads its departments, a department pick loads its types, and a type pick stores the chosen
     * type. Selecting a title entry at position 0 clears the lists below it.
     */
    private void initSpinnerCompany(Context context) {
        adapterCompany = new SpinnerAdapter (mContext,
                android.R.layout.simple_spinner_item, companyName);
        adapterDepart = new SpinnerAdapter(mContext,
                android.R.layout.simple_spinner_item, departName);
        adapterInsuranceType = new SpinnerAdapter(mContext,
                android.R.layout.simple_spinner_item, insuranceTypeName);
        typeAgentSpinner.setAdapter(adapterInsuranceType);
        departmentSpinner.setAdapter(adapterDepart);
        insuranceCompanySpinner.setAdapter(adapterCompany);

        insuranceCompanySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 looks up companyArrayList.get(2) and loads that
                // company's departments by its id.
                if (position > 0) {
                    getDepartmentList(String.valueOf(companyArrayList.get(position - 1).getId()));
                }
                // Returning to the title empties the departments and types and puts their titles
                // back.
                if(position == 0) {
                    clearList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    getInsuranceTypeName(String.valueOf(departmentArrayList.get(position - 1).getId()));
                }
                // Returning to the title empties the type list, restores only its title and
                // selects it. selectedInsuranceType keeps its last value.
                if(position == 0) {
                    insuranceTypeName.clear();
                    insuranceTypeArrayList.clear();
                    insuranceTypeName.add(getResources().getString(R.string.insurance_type_agent));
                    typeAgentSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        typeAgentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p stores insuranceTypeArrayList.get(p - 1) for the email and phone that
                // postFaxData reads.
                if (position > 0) {
                    String nameType = insuranceTypeName.get(position - 1);
                    selectedInsuranceType = insuranceTypeArrayList.get(position - 1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera after the answer to requestPermissionCamera, once the camera is granted.
        if (requestCode == REQUEST_ALL_PERMISSIONS && Util.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            takePictureFromCamera(getActivity());
        }
    }

    /**
     * Clears the type lists and restores the title before the request, so the spinner shows only
     * the title until the reply fills it. A failed or empty reply leaves it that way. The
     * department id is sent as a string together with the token.
     */
    private void getInsuranceTypeName(String idDepartment) {
        insuranceTypeName.clear();
        insuranceTypeArrayList.clear();
        insuranceTypeName.add(getResources().getString(R.string.insurance_type_agent));
        Call<InsuranceTypeList> callInsuranceType = bitulRetrofit.getWebService(1).getInsuranceTypeListForFax(idDepartment, Token.getInstance().getToken());
        callInsuranceType.enqueue(new Callback<InsuranceTypeList>() {
            @Override
            public void onResponse(Call<InsuranceTypeList> call, Response<InsuranceTypeList> response) {
                if (response.isSuccessful() && response.body() != null) {
                    InsuranceTypeList insuranceType = response.body();
                    insuranceTypeArrayList.addAll(insuranceType.getInsuranceTypes());
                    for (int i = 0; i < insuranceTypeArrayList.size(); i++) {
                        insuranceTypeName.add(insuranceTypeArrayList.get(i).getName());
                    }
                    // Setting the same adapter again makes the spinner show the refilled list.
                    typeAgentSpinner.setAdapter(adapterInsuranceType);
                }
            }

            @Override
            public void onFailure(Call<InsuranceTypeList> call, Throwable t) {

            }
        });
    }

    /**
     * Appends to the company lists without clearing them first, so they should hold only the title
     * when this runs. Every unsuccessful status leads to a relogin and a repeat of this call,
     * while a transport failure is only printed.
     */
    private void gettingCompanies() {
        Call<CompanyList> callCompany = bitulRetrofit.getWebService(1).getCompanyListForFax(Token.getInstance().getToken());

        callCompany.enqueue(new Callback<CompanyList>() {
            @Override
            public void onResponse(Call<CompanyList> call, Response<CompanyList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        CompanyList company = response.body();
                        companyArrayList.addAll(company.getCompanies());
                        for (int i = 0; i < companyArrayList.size(); i++) {
                            companyName.add(companyArrayList.get(i).getName());
                        }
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
                t.printStackTrace();
            }
        });
    }

    /**
     * Clears the departments and types first, then appends the reply. idCompany is final so that
     * the relogin callback can repeat the same lookup.
     */
    private void getDepartmentList(final String idCompany) {
        clearList();
        Call<DepartmentList> callDepartment = bitulRetrofit.getWebService(1).getDepartmentListForFax(idCompany, Token.getInstance().getToken());
        callDepartment.enqueue(new Callback<DepartmentList>() {
            @Override
            public void onResponse(Call<DepartmentList> call, Response<DepartmentList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DepartmentList department = response.body();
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
     * Stores the token in the Token singleton and only then loads the companies. A non-success
     * reply or a failure stops here and leaves the spinners with their titles only.
     */
    private void getToken() {
        Call<TokenModel> callToken = bitulRetrofit.getWebService(1).getToken();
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
     * The chosen index maps to an action as the switch below shows: 0 opens the camera, 1 the
     * gallery, 2 the PDF chooser.
     */
    private void pickImage(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Add Photo!")
                .setItems(R.array.photoOrPDF, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Requests the permission set first. The camera opens here only
                                // when Util.checkPermission returns true; otherwise
                                // onRequestPermissionsResult can open it once the answer arrives.
                                requestPermissionCamera();
                                if (Util.checkPermission(context, Manifest.permission.CAMERA, 124, context.getString(R.string.camera_permission_is_necessary))) {
                                    takePictureFromCamera(context);
                                }
                                break;

                            case 1:
                                takePictureFromGallery(context);
                                break;

                            case 2:
                                attachPDF();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .create().show();

    }

    /**
     * Started through the host activity, so the result reaches the activity with REQUEST_PDF
     * unchanged. This fragment's onActivityResult handles it when the activity passes it on.
     */
    private void attachPDF() {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("application/pdf");
        ((Activity)getContext()).startActivityForResult(chooseFile, REQUEST_PDF);
    }

    /**
     * Asks for the whole Util.perms set, and only when Util.hasPermissions reports that the set is
     * not fully held. The answer comes back with REQUEST_ALL_PERMISSIONS.
     */
    void requestPermissionCamera() {
        String[] perms = Util.perms;

        if (!Util.hasPermissions(getActivity(), perms)) {
            ActivityCompat.requestPermissions(getActivity(), perms, REQUEST_ALL_PERMISSIONS);
        }
    }

    /**
     * Handles all request codes in one pass, each block checking its own code. Afterwards
     * photoLoaded is recomputed from uriPDF and uriPhoto whatever the code was. Every result,
     * successful or not, is then passed to cardSendingDocument.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // uriPhoto was set to the capture file's path before the camera started. On success
            // that path is added to photos, and the viewer opens with the whole list.
            if (requestCode == REQUEST_FROM_CAMERA && uriPhoto != null) {
                changePhotoView.setVisibility(View.VISIBLE);
                photoForm.setVisibility(View.GONE);
                if (photos == null) {
                    photos = new ArrayList<>();
                }
                photos.add(uriPhoto);
                photoView.setImageResource(android.R.color.transparent);
                Glide.with(mContext).load(uriPhoto).into(photoView);
                openImageActivity(photos);
            }

            // A gallery pick does not join photos yet. The viewer opens with just this one URI,
            // and photos is replaced only when the viewer returns its "save" list.
            if (requestCode == REQUEST_FROM_GALLERY) {
                ArrayList<String> pickedPhotos = new ArrayList<>();
                Uri uri = data.getData();
                uriPhoto = uri.toString();
                pickedPhotos.add(uriPhoto);
                openImageActivity(pickedPhotos);
            }

            // A delete empties photos and shows the empty form again. Otherwise photos becomes the
            // viewer's "save" list, and its last entry becomes uriPhoto and the preview; a list of
            // [a, b, c], for example, gives uriPhoto c.
            if (requestCode == REQUEST_ZOOM_IMAGE) {
                boolean isDeleting = data.getBooleanExtra(DELETE, false);

                if (isDeleting) {
                    changePhotoView.setVisibility(View.GONE);
                    photoForm.setVisibility(View.VISIBLE);
                    uriPhoto = "";
                    photoLoaded = false;
                    if (photos != null) {
                        photos.clear();
                    }
                } else {
                    changePhotoView.setVisibility(View.VISIBLE);
                    photoForm.setVisibility(View.GONE);
                    photos = data.getStringArrayListExtra("save");
                    if (photos != null && photos.size() > 0) {
                        uriPhoto = photos.get(photos.size() - 1);
                        photoView.setImageResource(android.R.color.transparent);
                        Glide.with(mContext).load(uriPhoto).into(photoView);
                    }
                }
            }

            if(requestCode == REQUEST_PDF) {
                Uri uri = data.getData();
                // A content URI is kept as the file path it stands for, and postFaxData opens it
                // as a File.
                uriPDF = FilesManagement.realPathFromUri(getContext(), uri);
                if (uriPDF != null && !uriPDF.equals("")) {
                    photoForm.setVisibility(View.GONE);
                }
            }
            // A PDF path counts as loaded on its own. Without one, photoLoaded ends true only when
            // uriPhoto is non-null and non-empty; uriPhoto "" first gives true, and the check
            // below then turns it false.
            if (uriPDF == null || uriPDF.equals("")) {

                if (uriPhoto == null) {
                    photoLoaded = false;
                } else {
                    photoLoaded = true;
                }


                if (photoLoaded && uriPhoto.length() == 0) {
                    photoLoaded = false;
                }
            } else {
                photoLoaded = true;
            }

            // Runs after photoLoaded is set. For a delete, it calls clearImage, which repeats the
            // resets made above.
            processResult(requestCode, data);
        } else {
            // A cancelled pick clears uriPhoto; photoLoaded stays true while photos or a PDF
            // remain.
            uriPhoto = "";
            photoLoaded = photos != null && photos.size() > 0 || uriPDF != null && !uriPDF.equals("");
        }
        cardSendingDocument.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on a viewer result that has the delete flag set; other results pass through
     * unchanged.
     */
    private void processResult(int requestCode, Intent data) {
        if (requestCode == REQUEST_ZOOM_IMAGE && data != null) {
            boolean result = data.getBooleanExtra(DELETE, false);
            if (result) {
                clearImage();
            }
        }
    }

    /**
     * Leaves photos and uriPDF untouched. Both callers clear photos before calling this, and
     * endRequest also clears uriPDF first.
     */
    private void clearImage() {
        photoLoaded = false;
        uriPhoto = "";
        photoView.setVisibility(View.VISIBLE);
    }

    /**
     * On Lollipop and above, the photo goes to a new file in the app's external pictures folder,
     * shared with the camera app through the FileProvider. createImageFile has already stored that
     * file's path in uriPhoto. If no camera activity resolves, or the file cannot be created,
     * nothing starts.
     */
    private void takePictureFromCamera(Context context) {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                if (photoFile != null) {
                    // The authority string must match the app's declared FileProvider, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.ixleto.fileprovider", photoFile);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    this.getActivity().startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);
                }
            }


        } else {
            // Below Lollipop, a timestamped path at the external storage root is used directly as
            // a file URI, and uriPhoto takes that path.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String destination = Environment.getExternalStorageDirectory().getPath() + "/" + timeStamp + ".jpg";
            Uri outputUri = Uri.fromFile(new File(destination));
            uriPhoto = outputUri.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Each activity that can handle the capture gets read and write access to
                // outputUri.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, outputUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                startActivityForResult(intent, REQUEST_FROM_CAMERA);
            }


        }


    }

    /**
     * Started on the host activity, as attachPDF is. The picked image's content URI arrives in
     * data.getData() under REQUEST_FROM_GALLERY.
     */
    private void takePictureFromGallery(Context context) {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity)context).startActivityForResult(chooseIntent, REQUEST_FROM_GALLERY);
    }

    /**
     * createTempFile inserts a unique part between the prefix and the suffix, so two captures in
     * the same second still get different files. Setting uriPhoto here is a side effect that
     * happens before the camera runs.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        uriPhoto = image.getAbsolutePath();
        return image;
    }

    /**
     * A null list is ignored. The viewer is started on the activity with REQUEST_ZOOM_IMAGE
     * and receives the list under "URLS".
     */
    private void openImageActivity(ArrayList<String> photos) {
        if (photos != null) {
            Intent intent = new Intent(getActivity(), ShowDocumentsActivity.class);
            intent.putExtra("URLS", photos);
            getActivity().startActivityForResult(intent, REQUEST_ZOOM_IMAGE);
        }
    }

    /**
     * Checks every condition even after one fails, so each unmet field is marked red, or set back
     * to its normal look, in a single pass, and the dialog appears once. Sending needs a loaded
     * document and a non-title pick in all three spinners.
     */
    public boolean validCard(Context context) {
        boolean check = true;
        if (!photoLoaded) {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button_wrong));
            check = false;
        } else {
            photoForm.setBackground(context.getResources().getDrawable(R.drawable.card_button));
        }
        if (insuranceCompanySpinner.getSelectedItemPosition() == 0) {
            lineInsuranceView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            check = false;
        } else {

            lineInsuranceView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
        if (typeAgentSpinner.getSelectedItemPosition() == 0) {
            chooseEmailView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            check = false;
        } else {
            chooseEmailView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
        }
        if (departmentSpinner.getSelectedItemPosition() == 0) {
            selectFaxNumberView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            check = false;
        } else {
            selectFaxNumberView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
        }

        if (!check) {
            Util.showDialogRequiredAllFields(context);
        }
        return check;

    }

    /**
     * Passes Animations the fragment's root view first, then viewSendDocument. getView() is
     * non-null here only because this runs after onCreateView has returned.
     */
    protected void initAnimations() {
        ArrayList<View> mItems = new ArrayList<>();
        mItems.add(getView());
        mItems.add(viewSendDocument);

        animations = new Animations(getContext(), mItems);
        animations.setAnimationCallback(this);
    }

    @Override
    public void OnTouch(View v, MotionEvent event) {

    }

    @Override
    public void previousAnimation() {

    }

    /**
     * Empties the departments and types, puts back each title, and selects position 0 on both
     * lower spinners, which leaves each of them with only its title entry.
     */
    private void clearList() {
        departName.clear();
        departmentArrayList.clear();
        insuranceTypeName.clear();
        insuranceTypeArrayList.clear();
        insuranceTypeName.add(getResources().getString(R.string.insurance_type_agent));
        departName.add(getResources().getString(R.string.departament));
        typeAgentSpinner.setSelection(0);
        departmentSpinner.setSelection(0);
    }

    @Override
    public void sendFax() {
        try {
            // An IndexOutOfBoundsException from nextAnim is logged and ignored, so postFaxData
            // still queues the upload.
            animations.nextAnim();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void isSendingFax(boolean sending) {

    }

    @Override
    public void redirectUser() {
    }

    /**
     * Requires the host to be HomeAgentsActivity; with any other host the cast throws a
     * ClassCastException.
     */
    @Override
    public void closeCard() {
        ((HomeAgentsActivity) getActivity()).showStart();
    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void animationNextEnd(int currentCard) {

    }

    @Override
    public void animationPreviousEnd(int currentCard) {

    }
}
