/*
 * Shows the couple screen in one of four states: a linked partner's details, a received request, a
 * sent request, or a form to send a new request. The state is chosen only from ids held in a
 * SessionManager. Each button starts an asynchronous Retrofit call through ApiService. On success
 * the callback updates the stored ids (and, for linking or breaking, the local couple database)
 * and calls updateView(), which hides every spinner and redraws from the store. onCreateView()
 * must run before onResume(), which binds the views, checks pending requests with the server when
 * no partner is stored, and registers a local broadcast receiver whose events trigger the same
 * redraw or a fresh partner load.
 */
package com.alrania.trustmateapp.couple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.alrania.trustmateapp.R;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.api.ActionResponse;
import com.alrania.trustmateapp.data.api.ApiService;
import com.alrania.trustmateapp.data.api.CoupleDetail;
import com.alrania.trustmateapp.data.api.CoupleResponse;
import com.alrania.trustmateapp.data.api.RequestInfo;
import com.alrania.trustmateapp.data.api.UserProfile;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;
import com.alrania.trustmateapp.data.local.CoupleProfile;

public class CoupleFragment extends Fragment {

    /**
     * Assigned in setupViews(). Every Snackbar in this class is anchored on its root view, so no
     * callback may run before setupViews() has.
     */
    CoordinatorLayout rootLayout;
    //static
    public static boolean visible = false;
    //View
    private ImageView coupleImage;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;
    private LinearLayout noCoupleLayout;
    private LinearLayout requestLayout;
    private LinearLayout requestSenderLayout;
    private LinearLayout receiverLayout;
    private TextInputLayout coupleInputLayout;
    private TextInputEditText coupleInput;
    private AppCompatButton addCoupleButton ;
    private AppCompatButton cancelRequestButton;
    private AppCompatButton acceptRequestButton;
    private AppCompatButton rejectRequestButton;
    private AppCompatButton breakCoupleButton;
    private ProgressBar addProgressBar;
    private ProgressBar cancelProgressBar;
    private ProgressBar receiverProgressBar;
    private ProgressBar detailProgressBar;
    private TextView receiverMateIdText;
    private TextView senderMateIdText;
    private TextView mateIdInfoText;
    private TextView coupleNameText;
    private TextView coupleGenderText;
    /**
     * The layout inflated in onCreateView(). bindViews() and setupViews() look every widget up in
     * it, so both depend on onCreateView() having run.
     */
    private View rootView;
    //Store
    private SessionManager coupleStore;
    /**
     * Reread on each setupViews(). Its MateId is the current user's side of every request this
     * fragment sends.
     */
    private UserProfile userProfile;
    //Api Service
    private ApiService coupleApi;
    //Receiver
    CoupleReceiver receiver;

    /**
     * Takes no arguments, because all state comes from SessionManager when the fragment resumes.
     */
    public static CoupleFragment newInstance(){
        return new CoupleFragment();
    }

    /**
     * Finds every widget in rootView and creates a new API client. It runs from setupViews() on
     * each resume, so the fields always refer to the current layout.
     */
    private void bindViews(){
        appBarLayout = (AppBarLayout)rootView.findViewById(R.id.app_bar_layout_fragment_couple);
        coupleImage = (ImageView)rootView.findViewById(R.id.image_fragment_couple);
        scrollView = (NestedScrollView)rootView.findViewById(R.id.scroll_fragment_couple);
        noCoupleLayout = (LinearLayout)rootView.findViewById(R.id.no_couple_layout_fragment_couple);
        requestLayout = (LinearLayout)rootView.findViewById(R.id.request_fragment_couple);
        requestSenderLayout = (LinearLayout)rootView.findViewById(R.id.request_sender_fragment_couple);
        receiverLayout = (LinearLayout)rootView.findViewById(R.id.request_receiver_fragment_couple);
        coupleInputLayout = (TextInputLayout)rootView.findViewById(R.id.couple_fragment_widget_add_couple);
        coupleInput = (TextInputEditText)rootView.findViewById(R.id.couple_fragment_input_couple);
        addCoupleButton = (AppCompatButton)rootView.findViewById(R.id.couple_fragment_add_couple);
        addProgressBar = (ProgressBar)rootView.findViewById(R.id.couple_fragment_progressbar);
        cancelRequestButton = (AppCompatButton)rootView.findViewById(R.id.couple_fragment_cancel_request);
        cancelProgressBar = (ProgressBar)rootView.findViewById(R.id.couple_fragment_progressbar_cancel_request);
        receiverMateIdText = (TextView)rootView.findViewById(R.id.request_fragment_mateid_receiver);
        senderMateIdText = (TextView)rootView.findViewById(R.id.request_fragment_mateid_sender);
        acceptRequestButton = (AppCompatButton)rootView.findViewById(R.id.couple_fragment_accept_request);
        rejectRequestButton = (AppCompatButton)rootView.findViewById(R.id.couple_fragment_reject_request);
        receiverProgressBar = (ProgressBar)rootView.findViewById(R.id.couple_fragment_progressbar_receiver);
        mateIdInfoText = (TextView)rootView.findViewById(R.id.mateId_detail_info);
        breakCoupleButton = (AppCompatButton)rootView.findViewById(R.id.couple_detail_break);
        detailProgressBar = (ProgressBar)rootView.findViewById(R.id.couple_detail_progressbar);
        coupleNameText = (TextView)rootView.findViewById(R.id.detail_couple_name);
        coupleGenderText = (TextView)rootView.findViewById(R.id.detail_couple_gender);
        coupleApi = createApi();
    }

    /**
     * Sends a pairing request from userId to coupleId. If the reply carries no error, coupleId is
     * saved as requestTo and updateView() switches to the sent-request panel, which also removes
     * the spinner. If the reply carries an error, its message appears as an error on the input
     * field. An empty body, an unsuccessful HTTP status or a transport failure shows the network
     * snackbar and brings back the add button.
     */
    private void sendCoupleRequest(String userId, String coupleId){
        this.showAddProgress();
        coupleApi.sendRequest(userId, coupleId).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(final Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    // With no body there is no error flag to read, so this case is handled like a
                    // network failure.
                    if(coupleResponse == null){
                        call.cancel();
                        showNetworkError();
                        hideAddProgress();
                        return;
                    }
                    if(response.code()==500){
                        call.cancel();
                        Snackbar.make(rootLayout.getRootView(), "Internal server error.", Snackbar.LENGTH_SHORT).show();
                        hideAddProgress();
                    }
                    boolean isError = coupleResponse.getError();
                    String responseMessage = coupleResponse.getMessage();
                    if(!isError){
                        // The stored target is the MateId the user typed, not a value taken from
                        // the response.
                        String partnerId = coupleId;
                        coupleStore.setRequestTo(partnerId);
                        updateView();
                        if(responseMessage != null) {
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        // The request panel stays hidden, so the user can correct the MateId and
                        // send again.
                        call.cancel();
                        if(responseMessage != null){
                            coupleInput.setError(responseMessage);
                            focusView(coupleInput);
                        }
                        hideAddProgress();
                    }
                }else{
                    call.cancel();
                    showNetworkError();
                    hideAddProgress();
                }
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                call.cancel();
                showNetworkError();
                hideAddProgress();
            }
        });
    }

    /**
     * Partner state: shows the app bar and the detail scroll view. Each of the four state methods
     * sets all four containers, so no two states are ever visible together.
     */
    private void showDetailContent(){
        appBarLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        noCoupleLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
    }

    private void showNoCouple(){
        appBarLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        noCoupleLayout.setVisibility(View.VISIBLE);
        requestLayout.setVisibility(View.GONE);
    }

    private void showRequest(){
        appBarLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        noCoupleLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the sent and received panels inside the request container. It is called only
     * right after showRequest().
     */
    private void showSenderRequest(){
        requestSenderLayout.setVisibility(View.VISIBLE);
        receiverLayout.setVisibility(View.GONE);
    }

    private void showReceiverRequest(){
        requestSenderLayout.setVisibility(View.GONE);
        receiverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each show/hide pair swaps an action button for its spinner, so the button is gone while its
     * call is pending.
     */
    private void showAddProgress(){
        addProgressBar.setVisibility(View.VISIBLE);
        addCoupleButton.setVisibility(View.GONE);
    }

    private void hideAddProgress(){
        addProgressBar.setVisibility(View.GONE);
        addCoupleButton.setVisibility(View.VISIBLE);
    }

    private void showCancelProgress(){
        cancelProgressBar.setVisibility(View.VISIBLE);
        cancelRequestButton.setVisibility(View.GONE);
    }

    private void hideCancelProgress(){
        cancelProgressBar.setVisibility(View.GONE);
        cancelRequestButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the accept button is swapped. The reject button stays on screen while an accept or a
     * reject is pending.
     */
    private void showReceiverProgress(){
        receiverProgressBar.setVisibility(View.VISIBLE);
        acceptRequestButton.setVisibility(View.GONE);
    }

    private void hideReceiverProgress(){
        receiverProgressBar.setVisibility(View.GONE);
        acceptRequestButton.setVisibility(View.VISIBLE);
    }

    private void showBreakProgress(){
        breakCoupleButton.setVisibility(View.GONE);
        detailProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideBreakProgress(){
        breakCoupleButton.setVisibility(View.VISIBLE);
        detailProgressBar.setVisibility(View.GONE);
    }

    /**
     * Accepts input of exactly eight characters of any kind. For example, "AB12CD34" passes, while
     * "AB12" or an empty field sets the error text and moves focus to the field. On success it
     * clears the error state of the surrounding TextInputLayout.
     */
    private boolean validateMateId(){
        boolean validation = false;
        String mateId = coupleInput.getText().toString();
        if(mateId.isEmpty() || mateId.length()!=8){
            //Invalid Input
            coupleInput.setError("This MateId is invalid");
            focusView(coupleInput);
        }else{
            coupleInputLayout.setErrorEnabled(false);
            validation = true;
        }
        return validation;
    }

    /**
     * This always restores the add button as well, so the cancel, accept, reject and break paths
     * also reset the add form before hiding their own spinner.
     */
    private void showNetworkError(){
        hideAddProgress();
        Snackbar.make(rootLayout.getRootView(), "Please check your network connection and internet permission.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reads the base URL from a new SessionManager each time it runs, and decodes responses with
     * Gson into the data.api classes.
     */
    private ApiService createApi(){
        return new Retrofit.Builder()
                .baseUrl(new SessionManager(getContext()).getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Copies the locally saved partner profile into the detail fields, then calls updateView() to
     * choose the state. Gender "F" becomes "Female" and "M" becomes "Male"; any other code, or
     * null, leaves the previous text unchanged. The database is closed before the redraw.
     */
    private void loadCoupleDetail(){
        CoupleDataManager coupleDatabase = new CoupleDataManager(getContext());
        CoupleProfile coupleProfile = coupleDatabase.getProfile();
        if(coupleProfile.getName()!=null){
            coupleNameText.setText(coupleProfile.getName());
        }
        if(coupleProfile.getGender()!=null){
            String coupleGen = coupleProfile.getGender();
            switch (coupleGen){
                case "F":
                    coupleGenderText.setText("Female");
                    break;
                case "M":
                    coupleGenderText.setText("Male");
                    break;
            }
        }
        coupleDatabase.close();
        updateView();
    }

    private void focusView(View view){
        // The keyboard is requested only when the view actually accepted focus.
        if(view.requestFocus()){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Callers pass the user's own MateId. Error responses and empty bodies are ignored, so the
     * screen keeps whatever it already showed; a network failure redraws from the store, which
     * ends an accept's spinner.
     */
    private void loadCouple(String coupleId){
        coupleApi.getCouple(coupleId).enqueue(new Callback<CoupleResponse>() {
            @Override
            public void onResponse(Call<CoupleResponse> call, Response<CoupleResponse> response) {
                if(response.isSuccessful()){
                    CoupleResponse coupleResponse = response.body();
                    if(coupleResponse != null && !coupleResponse.getError()){
                        CoupleDataManager coupleDatabase = new CoupleDataManager(getContext());
                        CoupleDetail coupleDetail = coupleResponse.getCouple();
                        // The couple id comes from the store, which acceptRequest() sets before it
                        // calls this. The photo value is passed twice.
                        CoupleProfile coupleProfile = new CoupleProfile(coupleDetail.getName(), coupleStore.getCoupleId(), coupleDetail.getGender(), coupleDetail.getPhoto(), coupleDetail.getPhoto(), coupleDetail.getBirthday());
                        // A partner who has shared no location yet has none to save.
                        CoupleLocation coupleLocation = null;
                        if(coupleDetail.hasLocation()){
                            coupleLocation = new CoupleLocation(coupleStore.getCoupleId(), coupleDetail.getUpdatedAt(), coupleDetail.getLatitude(), coupleDetail.getLongitude(), coupleDetail.getAccuracy().intValue());
                        }
                        // The profile is saved on every successful fetch. A location is saved only
                        // when the partner has one.
                        coupleDatabase.saveProfile(coupleProfile);
                        if(coupleLocation != null){
                            coupleDatabase.saveLocation(coupleLocation);
                        }
                        coupleDatabase.close();
                        // Reads the saved profile back into the views and redraws, which ends an
                        // accept's spinner.
                        loadCoupleDetail();
                    }
                }
            }
            @Override
            public void onFailure(final Call<CoupleResponse> call, Throwable t) {
                updateView();
            }
        });
    }

    /**
     * Withdraws the request the user sent. On success requestTo is cleared and the screen is
     * redrawn, falling back to the no-couple form unless another id is stored. An error reply
     * keeps the sent panel and shows the server message in a snackbar.
     */
    private void cancelRequest(String senderId, String receiverId){
        showCancelProgress();
        coupleApi.cancelRequest(senderId, receiverId).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    if(coupleResponse == null){
                        call.cancel();
                        showNetworkError();
                        hideCancelProgress();
                        return;
                    }
                    if(response.code()==500){
                        call.cancel();
                        Snackbar.make(rootLayout.getRootView(), "Internal server error.", Snackbar.LENGTH_SHORT).show();
                        hideCancelProgress();
                    }
                    boolean isError = coupleResponse.getError();
                    String responseMessage = coupleResponse.getMessage();
                    if(!isError){
                        coupleStore.clearRequestTo();
                        updateView();
                        if(responseMessage != null) {
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        call.cancel();
                        if(responseMessage != null){
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                        hideCancelProgress();
                    }
                }else{
                    call.cancel();
                    showNetworkError();
                    hideCancelProgress();
                }
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                call.cancel();
                showNetworkError();
                hideCancelProgress();
            }
        });
    }

    /**
     * Asks the server for a pending request involving userId and copies it into the store. For
     * example, if userId is "AAAA1111" and the reply has sender "AAAA1111" and receiver
     * "BBBB2222", "BBBB2222" becomes requestTo; had the sender been "BBBB2222", it would become
     * requestFrom. A transport failure only sets the request-check-failed flag, so the screen
     * keeps what onResume() drew.
     */
    private void checkRequestStatus(String userId){
        coupleApi.checkRequest(userId).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    if(coupleResponse != null){
                        boolean isError = coupleResponse.getError();
                        String message = null;
                        if(coupleResponse.getMessage()!= null){
                            message = coupleResponse.getMessage();
                        }
                        if(!isError){
                            RequestInfo requestInfo = coupleResponse.getRequest();
                            // Both ids are needed to tell which side the user is on. If one is
                            // missing nothing is stored, but the check still counts as having
                            // succeeded.
                            if(requestInfo.getReceiverId() != null && requestInfo.getSenderId() != null){
                                // The current user sent the request, otherwise it was received
                                if(requestInfo.getSenderId().equals(userId)){
                                    coupleStore.setRequestTo(requestInfo.getReceiverId());
                                }
                                else{
                                    coupleStore.setRequestFrom(requestInfo.getSenderId());
                                }
                            }
                            coupleStore.setRequestCheckFailed(false);
                            updateView();
                        }else{
                            if(message != null){
                                // Only this exact server message clears both request ids. Other
                                // error replies change nothing.
                                if(message.toString().equals("Can't find request.")){
                                    coupleStore.clearRequestTo();
                                    coupleStore.clearRequestFrom();
                                    updateView();
                                }
                            }
                        }
                    }
                }
                // Runs after every response, whether or not it was used.
                call.cancel();
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                coupleStore.setRequestCheckFailed(true);
                call.cancel();
            }
        });
    }

    /**
     * Accepts the request from senderId. On success the sender becomes the stored partner and
     * requestFrom is cleared, then loadCouple() fetches the partner. The spinner therefore ends
     * when that load redraws the screen, not in this callback.
     */
    private void acceptRequest(String senderId, String receiverId){
        showReceiverProgress();
        coupleApi.acceptRequest(senderId, receiverId).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    if(coupleResponse == null){
                        call.cancel();
                        showNetworkError();
                        hideReceiverProgress();
                        return;
                    }
                    if(response.code()==500){
                        call.cancel();
                        Snackbar.make(rootLayout.getRootView(), "Internal server error.", Snackbar.LENGTH_SHORT).show();
                        hideReceiverProgress();
                    }
                    boolean isError = coupleResponse.getError();
                    String responseMessage = coupleResponse.getMessage();
                    if(!isError){
                        String partnerId = senderId;
                        coupleStore.setCoupleId(partnerId);
                        coupleStore.clearRequestFrom();
                        // Passes the user's own MateId, as loadCouple() expects.
                        loadCouple(userProfile.getMateId());
                        if(responseMessage != null) {
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        call.cancel();
                        if(responseMessage != null){
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                        hideReceiverProgress();
                    }
                }else{
                    call.cancel();
                    showNetworkError();
                    hideReceiverProgress();
                }
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                call.cancel();
                showNetworkError();
                hideReceiverProgress();
            }
        });
    }

    /**
     * Declines the received request. On success requestFrom is cleared and the screen redraws: to
     * the sent panel if requestTo is still stored, otherwise to the no-couple form.
     */
    private void rejectRequest(String senderId, String receiverId){
        showReceiverProgress();
        coupleApi.rejectRequest(senderId, receiverId).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    if(coupleResponse == null){
                        call.cancel();
                        showNetworkError();
                        hideReceiverProgress();
                        return;
                    }
                    if(response.code()==500){
                        call.cancel();
                        Snackbar.make(rootLayout.getRootView(), "Internal server error.", Snackbar.LENGTH_SHORT).show();
                        hideReceiverProgress();
                    }
                    boolean isError = coupleResponse.getError();
                    String responseMessage = coupleResponse.getMessage();
                    if(!isError){
                        coupleStore.clearRequestFrom();
                        updateView();
                        if(responseMessage != null) {
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        call.cancel();
                        if(responseMessage != null){
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                        hideReceiverProgress();
                    }
                }else{
                    call.cancel();
                    showNetworkError();
                    hideReceiverProgress();
                }
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                call.cancel();
                showNetworkError();
                hideReceiverProgress();
            }
        });
    }

    /**
     * Ends the pairing. For example, user "AAAA1111" and partner "BBBB2222" send
     * "AAAA1111,BBBB2222". On success the stored partner id and the local couple database are both
     * cleared before the redraw, so the next resume neither shows stale details nor skips the
     * request check.
     */
    private void breakCouple(String userId, String coupleId){
        showBreakProgress();
        // Both ids are sent in one comma separated value
        String message = new StringBuilder().append(userId).append(",").append(coupleId).toString();
        coupleApi.breakCouple(message).enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                if(response.isSuccessful()){
                    ActionResponse coupleResponse = response.body();
                    if(coupleResponse == null){
                        call.cancel();
                        showNetworkError();
                        hideBreakProgress();
                        return;
                    }
                    if(response.code()==500){
                        call.cancel();
                        Snackbar.make(rootLayout.getRootView(), "Internal server error.", Snackbar.LENGTH_SHORT).show();
                        hideBreakProgress();
                    }
                    boolean isError = coupleResponse.getError();
                    String responseMessage = coupleResponse.getMessage();
                    if(!isError){
                        coupleStore.clearCoupleId();
                        CoupleDataManager coupleDatabase = new CoupleDataManager(getContext());
                        coupleDatabase.clear();
                        coupleDatabase.close();
                        updateView();
                        if(responseMessage != null) {
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                    }else{
                        call.cancel();
                        if(responseMessage != null){
                            Snackbar.make(rootLayout.getRootView(), responseMessage, Snackbar.LENGTH_LONG).show();
                        }
                        hideBreakProgress();
                    }
                }else{
                    call.cancel();
                    showNetworkError();
                    hideBreakProgress();
                }
            }
            @Override
            public void onFailure(final Call<ActionResponse> call, Throwable t) {
                call.cancel();
                showNetworkError();
                hideBreakProgress();
            }
        });
    }

    /**
     * Runs at the start of every onResume(). It sets the header image, binds views, opens a new
     * SessionManager, rereads the user and attaches click handlers. Each handler reads the stored
     * ids at the moment of the click, so it acts on whatever the latest callback saved. The
     * cancel, accept, reject and break handlers each read the id that updateView() used to show
     * their panel.
     */
    public void setupViews(){
        ImageView profileImage = (ImageView)rootView.findViewById(R.id.image_fragment_couple);
        profileImage.setImageResource(R.drawable.profile);

        bindViews();
        rootLayout = (CoordinatorLayout)rootView.findViewById(R.id.fragment_root_content);
        coupleStore = new SessionManager(getContext());
        userProfile = coupleStore.getUser();

        addCoupleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a MateId that passes validation is sent, with the user's own MateId as
                // sender.
                if(validateMateId()){
                    String userId = userProfile.getMateId();
                    sendCoupleRequest(userId, coupleInput.getText().toString());
                }
            }
        });

        cancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senderId = userProfile.getMateId();
                String receiverId = coupleStore.getRequestTo().toString();
                cancelRequest(senderId, receiverId);
            }
        });

        acceptRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senderId = coupleStore.getRequestFrom().toString();
                String receiverId = userProfile.getMateId();
                acceptRequest(senderId, receiverId);
            }
        });

        rejectRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String senderId = coupleStore.getRequestFrom().toString();
                String receiverId = userProfile.getMateId();
                rejectRequest(senderId, receiverId);
            }
        });

        breakCoupleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = userProfile.getMateId();
                String coupleId = coupleStore.getCoupleId().toString();
                breakCouple(userId, coupleId);
            }
        });

        // For example, this shows "Your MateId AB12CD34.".
        mateIdInfoText.setText(new StringBuilder().append("Your MateId ").append(userProfile.getMateId()).append(".").toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_couple, container, false);
        return rootView;
    }

    /**
     * Redraw used after each action. It first hides all four spinners, then picks the state by
     * priority: partner id, then received request, then sent request, then none. So if both
     * requestFrom and requestTo are stored, the received-request panel is shown.
     */
    public void updateView(){
        this.hideAddProgress();
        this.hideBreakProgress();
        this.hideReceiverProgress();
        this.hideCancelProgress();
        if(coupleStore.getCoupleId() != null){
            showDetailContent();
        }else if(coupleStore.getRequestFrom() != null){
            showRequest();
            showReceiverRequest();
            // The sender's MateId is shown in the received-request panel.
            senderMateIdText.setText(coupleStore.getRequestFrom());
        }else if(coupleStore.getRequestTo() != null){
            showRequest();
            showSenderRequest();
            receiverMateIdText.setText(coupleStore.getRequestTo());
        }else{
            showNoCouple();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }



    /**
     * Writes the static field, so the value is shared by every instance.
     */
    public void setVisible(boolean visible){
        this.visible = visible;
    }

    /**
     * Draws the state using the same priority as updateView() but without resetting spinners. When
     * a partner is stored, it first reloads that partner's saved profile. The request check is
     * asynchronous, so its result arrives later and redraws the screen through updateView().
     */
    @Override
    public void onResume() {
        setupViews();
        // A pending request only matters while no partner is stored.
        if(coupleStore.getCoupleId()==null){
            this.checkRequestStatus(userProfile.getMateId());
        }
        if(coupleStore.getCoupleId()!=null){
            loadCoupleDetail();
            showDetailContent();
        }else if(coupleStore.getRequestFrom() != null){
            showRequest();
            showReceiverRequest();
            senderMateIdText.setText(coupleStore.getRequestFrom());
        }else if(coupleStore.getRequestTo() != null){
            showRequest();
            showSenderRequest();
            receiverMateIdText.setText(coupleStore.getRequestTo());
        }else{
            showNoCouple();
        }
        super.onResume();
        // A new receiver is created on every call, and onPause() unregisters only the latest one,
        // so calls to onResume() and onPause() must alternate.
        receiver = new CoupleReceiver();
        IntentFilter filter = new IntentFilter("TAG_COUPLE");
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered by the latest onResume(), so broadcasts are not
        // handled while the fragment is paused.
        super.onPause();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Handles local broadcasts with action "TAG_COUPLE", where the "ACT" extra names the event.
     * ACCEPT refetches the partner from the server. ADD, CANCEL, REJECT and BREAK only redraw from
     * the store, so a change appears on screen only if the store already reflects it. Any other
     * value does nothing.
     */
    private class CoupleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("ACT");
            if(action.equals("ADD")){
                updateView();
            }
            if(action.equals("ACCEPT")){
                loadCouple(userProfile.getMateId());
            }
            if(action.equals("CANCEL")){
                updateView();
            }
            if(action.equals("REJECT")){
                updateView();
            }
            if(action.equals("BREAK")){
                updateView();
            }
        }
    }
}
