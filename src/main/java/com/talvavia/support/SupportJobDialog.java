/*
 * Runs a four-page full-screen wizard that collects contact and version details, then
 * remote-access data, shows the contract's support plan, and sends the assembled ticket through
 * the application's content service. All pages sit in one layout, and currentPage selects the
 * visible one. next() validates the current page before advancing, while back() steps back without
 * checks. setContract must be called before the dialog is first shown, because onCreate fills the
 * spinners and plan texts from the contract. Sending registers a success handler and an error
 * handler; success advances to the final page, and closing the dialog drops both.
 */
package com.talvavia.support;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.entity.NewSupportJob;
import com.talvavia.entity.RequestableVersions;
import com.talvavia.entity.Subscription;
import com.talvavia.entity.Ticket;
import com.talvavia.service.ContentServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class SupportJobDialog extends Dialog {

    private TalvaviaApplication talvaviaApplication;

    /**
     * Parallel lists filled in the same order by initData: index i of pageHeader is the progress
     * image for page i.
     */
    private List<View> pages;
    private List<ImageView> pageHeader;

    private Button buttonNext;
    private Button buttonBack;
    private Button buttonSend;
    private Button buttonClose;

    /**
     * Index of the visible page, 0 to 3. Page 2 holds Send, and page 3 is the final page.
     */
    private int currentPage = 0;
    private ScrollView scrollViewContent;

    private Contract contract;
    /**
     * Set by initAboType to the contract's first subscription, if there is one, and read by
     * sendSupportTicket.
     */
    private Subscription subscription = null;

    private EditText editTextPhone;
    private EditText editTextErrorDescription;
    private Spinner spinnerSoftwareVersion;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextIP;
    private EditText editTextServicePassword;
    private Spinner spinnerConnections;
    private List<String> spinnerConnectionsList;

    private TextView textViewAboType;
    private TextView textViewReactionTime;
    private TextView textViewTicketCosts;
    private TextView textViewAnswerType;

    private Handler startSupportJobHandler;
    /**
     * Success callback for the send request. It drops both registrations so no later reply is
     * handled, then calls next(). From page 2 that moves to page 3, because dataOk has no checks
     * for page 2.
     */
    private class StartSupportJobHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {

            talvaviaApplication.getContentService().unregisterHandler(startSupportJobHandler, ContentServiceImpl.ID_START_SUPPORT_JOB );
            talvaviaApplication.getContentService().unregisterErrorHandler(startSupportJobErrorHandler);
            next();
            return true;
        }
    }

    private Handler startSupportJobErrorHandler;
    /**
     * Runs when the ticket could not be sent: message 22 will not come, and Send works again.
     */
    private class StartSupportJobErrorHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            talvaviaApplication.getContentService().unregisterHandler(startSupportJobHandler, ContentServiceImpl.ID_START_SUPPORT_JOB );
            talvaviaApplication.getContentService().unregisterErrorHandler(startSupportJobErrorHandler);
            buttonSend.setEnabled( true );
            return true;
        }
    }

    public SupportJobDialog(Context context) {
        super(context, R.style.DialogFullscreen);

        // Handler(Callback) binds to the looper of the constructing thread, so both callbacks run
        // on that thread and can touch the dialog's views.
        startSupportJobHandler = new Handler(new StartSupportJobHandler());
        startSupportJobErrorHandler = new Handler(new StartSupportJobErrorHandler());

        pages = new ArrayList<>();
        pageHeader = new ArrayList<>();
    }


    /**
     * Back moves one page back instead of closing. On page 0 back() does nothing, so only the
     * cancel icon or Close dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_support_job);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The keyboard starts hidden; hideKeyboard repeats this on every page change.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        talvaviaApplication = (TalvaviaApplication)getContext().getApplicationContext();

        View imageViewCancel = findViewById( R.id.imageViewCancel );
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });

        buttonNext = (Button)findViewById( R.id.buttonNext );
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        buttonBack = (Button)findViewById( R.id.buttonBack );
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        buttonSend = (Button)findViewById( R.id.buttonSend );
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                sendSupportTicket();
            }
        });

        buttonClose = (Button)findViewById( R.id.buttonClose );
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });

        // initData must run first, because showPage reads pages, pageHeader and scrollViewContent,
        // which initData fills.
        initData();
        showPage( currentPage );
    }

    /**
     * Reads values from all pages at once. The spinner placeholders were already ruled out by
     * dataOk on pages 0 and 1, since Send is reachable only through next().
     */
    private void sendSupportTicket(){
        /**
         * Send support ticket to server
         *
         * First build POST Body
         */
        NewSupportJob newSupportJob = new NewSupportJob();
        // Needs a non-null contract, supplied through setContract.
        newSupportJob.setContractId( contract.getContractId() );
        newSupportJob.setContractNo( contract.getContractNo() );

        Ticket ticket = new Ticket();
        // subscription is set only when the contract has at least one subscription. Without one,
        // the ticket goes without a plan type.
        ticket.setAboType( subscription != null ? "" + subscription.getProductType() : "" );
        ticket.setConnection( spinnerConnections.getSelectedItem().toString() );
        ticket.setDescription( editTextErrorDescription.getText().toString() );
        ticket.setIp( editTextIP.getText().toString() );
        ticket.setPhone( editTextPhone.getText().toString() );
        ticket.setVersion( spinnerSoftwareVersion.getSelectedItem().toString() );

        // Client and Server are inner classes of Ticket, so each is created through the ticket
        // instance. Client takes the user name and password, and Server takes the service
        // password.
        ticket.setClient( ticket.new Client( editTextUsername.getText().toString(), editTextPassword.getText().toString() ) );
        ticket.setServer( ticket.new Server( editTextServicePassword.getText().toString() ) );

        newSupportJob.setTicket( ticket );

        /**
         * Send request to content service; Send stays disabled until the page is shown again or
         * the request fails, so a second tap cannot send a second ticket.
         */
        buttonSend.setEnabled( false );
        // Both handlers are registered before the request starts, so a reply that arrives at once
        // still finds them.
        talvaviaApplication.getContentService().registerHandler( startSupportJobHandler, ContentServiceImpl.ID_START_SUPPORT_JOB );
        talvaviaApplication.getContentService().registerErrorHandler( startSupportJobErrorHandler );
        talvaviaApplication.getContentService().startSupportJob( newSupportJob );
    }

    private void initData(){
        // The order of these adds fixes the page indexes 0 to 3 that currentPage, dataOk and
        // showPage rely on.
        pages.add( findViewById(R.id.pageOne ));
        pages.add( findViewById(R.id.pageTwo) );
        pages.add( findViewById(R.id.pageThree) );
        pages.add( findViewById(R.id.pageFour ) );

        pageHeader.add((ImageView) findViewById( R.id.imageViewPageOne ) );
        pageHeader.add((ImageView) findViewById(R.id.imageViewPageTwo) );
        pageHeader.add((ImageView) findViewById(R.id.imageViewPageThree) );
        pageHeader.add((ImageView) findViewById(R.id.imageViewPageFour ) );

        // page 1 data
        editTextPhone = (EditText)findViewById( R.id.editTextPhone );
        editTextErrorDescription = (EditText)findViewById( R.id.editTextErrorDescription );

        spinnerSoftwareVersion = (Spinner)findViewById( R.id.spinnerSoftwareVersion );
        List<String> softwareVersionList = new ArrayList<>();
        // The placeholder sits at index 0 and is what the spinner shows first; fieldNoItemSelected
        // treats it as no choice.
        softwareVersionList.add( getContext().getResources().getString( R.string.please_select ) );
        // Without a contract the version spinner offers only the placeholder, so page 0 can never
        // pass validation.
        if ( contract != null ) {
            List<RequestableVersions> requestableVersionsList = contract.getRequestableVersions();
            for ( RequestableVersions requestableVersions : requestableVersionsList ) {
                softwareVersionList.add( requestableVersions.getName() );
            }
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, softwareVersionList);
        // attaching data adapter to spinner
        spinnerSoftwareVersion.setAdapter(dataAdapter);

        // page 2 data
        editTextUsername = (EditText)findViewById( R.id.editTextUsername );
        editTextPassword = (EditText)findViewById( R.id.editTextPassword );
        editTextIP = (EditText)findViewById( R.id.editTextIP );
        editTextServicePassword = (EditText)findViewById( R.id.editTextServicePassword );
        spinnerConnections = (Spinner)findViewById( R.id.spinnerConnections );
        spinnerConnectionsList = new ArrayList<String>();
        spinnerConnectionsList.add( getContext().getResources().getString( R.string.please_select ) );
        spinnerConnectionsList.add( getContext().getResources().getString( R.string.connection_xDsl ) );
        spinnerConnectionsList.add( getContext().getResources().getString( R.string.connection_isdn ) );
        spinnerConnectionsList.add( getContext().getResources().getString( R.string.connection_router) );
        spinnerConnectionsList.add( getContext().getResources().getString( R.string.connection_others ) );
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapterSpinnerConnections = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, spinnerConnectionsList);
        // attaching data adapter to spinner
        spinnerConnections.setAdapter( dataAdapterSpinnerConnections );

        // page 3 data
        TextView textViewSupportTicketsCount = (TextView)findViewById( R.id.textViewSupportTicketsCount );
        if ( contract != null ) {
            textViewSupportTicketsCount.setText("" + contract.getSupportTickets() );
        }
        // initAboType calls contract.getSubscriptions() directly, so the contract has to be set by
        // this point.
        initAboType();

        scrollViewContent = (ScrollView)findViewById( R.id.scrollViewContent );
    }

    /**
     * Fills the four plan texts from the contract's first subscription. Example: a TYPE_PREMIUM
     * subscription gives the premium label, "0 - 6 " plus the hours string, the phone answer
     * string, and "0 " plus the contract string as the cost. With no subscriptions, all four stay
     * empty and subscription stays null. A product type matching none of the four branches sets
     * only the cost.
     */
    private void initAboType(){
        textViewAboType = (TextView)findViewById( R.id.textViewAboType );
        textViewReactionTime = (TextView)findViewById( R.id.textViewReactionTime );
        textViewTicketCosts = (TextView)findViewById( R.id.textViewTicketCosts );
        textViewAnswerType = (TextView)findViewById( R.id.textViewAnswerType );

        String aboType="";
        String reactionTime="";
        String ticketCosts="";
        String answerType="";

        if ( contract.getSubscriptions() != null && contract.getSubscriptions().size()>0 ){
            subscription = contract.getSubscriptions().get(0);
            ticketCosts = "0 " + getContext().getResources().getString( R.string.support_job_contract );
            if ( subscription.getProductType().equals( Subscription.TYPE_ADVANCED ) ){
                aboType = getContext().getResources().getString( R.string.support_job_abo_type_advanced );
                reactionTime = "0 - 12 " + getContext().getResources().getString( R.string.support_job_hours );
                answerType = getContext().getResources().getString( R.string.support_job_email );
            }
            else if ( subscription.getProductType().equals( Subscription.TYPE_PREMIUM ) ){
                aboType = getContext().getResources().getString( R.string.support_job_abo_type_premium );
                reactionTime = "0 - 6 " + getContext().getResources().getString( R.string.support_job_hours );
                answerType = getContext().getResources().getString( R.string.support_job_telefonisch );
            }
            else if ( subscription.getProductType().equals( Subscription.TYPE_EXPERT ) ){
                reactionTime = "0 - 2 " + getContext().getResources().getString( R.string.support_job_hours );
                aboType = getContext().getResources().getString( R.string.support_job_abo_type_expert );
                answerType = getContext().getResources().getString( R.string.support_job_telefonisch  );
            }
            else if ( subscription.getProductType().equals( Subscription.TYPE_EXPERTPLUS ) ){
                reactionTime = "0 - 30 " + getContext().getResources().getString( R.string.support_job_minutes );
                aboType = getContext().getResources().getString( R.string.support_job_abo_type_expert_plus  );
                answerType = getContext().getResources().getString( R.string.support_job_telefonisch  );
            }
        }
        textViewAboType.setText( aboType );
        textViewReactionTime.setText( reactionTime );
        textViewTicketCosts.setText( ticketCosts );
        textViewAnswerType.setText( answerType );
    }

    /**
     * Does nothing on the last page, and stays put when dataOk rejects the page; the keyboard is
     * hidden in every case.
     */
    private void next(){
        hideKeyboard();
        if ( (currentPage + 1) < pages.size() ) {
            if ( dataOk() ) {
                currentPage++;
                showPage(currentPage);
            }
        }
    }

    private void back(){
        hideKeyboard();
        if ( (currentPage - 1) >= 0 ) {
            currentPage--;
            showPage(currentPage);
        }
    }

    private void hideKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's own token works whether or not a view has focus.
        mgr.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Checks fields top to bottom and reports only the first failure, as a long Toast. Example: on
     * page 0 with a phone number entered but the version still on the placeholder, the version
     * message shows and the description is not checked. Pages 2 and 3 have no checks and always
     * pass.
     */
    private boolean dataOk( ){
        boolean dataOk = true;

        Integer errorMessageResourceId = null;
        if ( currentPage == 0 ) {
            if ( fieldEmpty( editTextPhone ) )
                errorMessageResourceId = R.string.support_job_phone_empty;
            else if ( fieldNoItemSelected( spinnerSoftwareVersion ) )
                errorMessageResourceId = R.string.support_job_version_empty;
            else if ( fieldEmpty( editTextErrorDescription ) )
                errorMessageResourceId = R.string.support_job_description_empty;
        }
        else if ( currentPage == 1 ) {
            if ( fieldEmpty( editTextUsername ) )
                errorMessageResourceId = R.string.support_job_username_empty;
            else if ( fieldEmpty( editTextPassword ) )
                errorMessageResourceId = R.string.support_job_password_empty;
            else if ( fieldEmpty( editTextIP ) )
                errorMessageResourceId = R.string.support_job_ip_empty;
            else if ( fieldNoItemSelected( spinnerConnections ) )
                errorMessageResourceId = R.string.support_job_ip_empty;
            else if ( fieldEmpty( editTextServicePassword ) )
                errorMessageResourceId = R.string.support_job_service_password_empty;
        }

        if ( errorMessageResourceId != null ){
            Toast.makeText( getContext(), getContext().getResources().getString( errorMessageResourceId ), Toast.LENGTH_LONG).show();
            dataOk = false;
        }

        return dataOk;
    }

    /**
     * Whitespace counts as empty: "  " trims to length 0.
     */
    private boolean fieldEmpty( EditText edittext ){
        boolean fieldEmpty = false;
        String content = edittext.getText().toString();
        if ( content == null || content.trim().length() == 0)
            fieldEmpty = true;

        return fieldEmpty;
    }

    /**
     * Compares the selected entry's text with the placeholder string, not the selected position.
     */
    private boolean fieldNoItemSelected( Spinner spinner){
        boolean fieldNoItemSelected = false;
        String content = spinner.getSelectedItem().toString();
        if ( content.equals( getContext().getResources().getString( R.string.please_select ) ))
            fieldNoItemSelected = true;

        return fieldNoItemSelected;
    }

    /**
     * Shows only the page at index and marks its progress image active, then sets the buttons from
     * currentPage. Every caller passes currentPage, so the two agree.
     */
    private void showPage( int index ){
        for ( int i=0; i< pages.size(); i++ ){
            View page = pages.get(i);
            if ( i == index ) {
                page.setVisibility(View.VISIBLE);
                pageHeader.get(i).setImageResource( R.drawable.progress_aktiv );
            }
            else {
                page.setVisibility(View.INVISIBLE);
                pageHeader.get(i).setImageResource( R.drawable.progress );
            }
        }
        // Scrolls to the top so that each newly shown page opens at its start.
        scrollViewContent.fullScroll( ScrollView.FOCUS_UP );

        // The final page shows only Close, so the button row offers no way back to edit or resend.
        if ( currentPage == 3 ) {
            buttonClose.setVisibility( View.VISIBLE );
            buttonSend.setVisibility(View.INVISIBLE);
            buttonNext.setVisibility(View.INVISIBLE);
            buttonBack.setVisibility(View.INVISIBLE);
        }
        else if ( currentPage == 2 ){
            buttonSend.setVisibility( View.VISIBLE );
            buttonSend.setEnabled( true );
            buttonNext.setVisibility(View.INVISIBLE);
            // Back stays available on page 2 so that earlier answers can be changed before
            // sending.
            buttonBack.setVisibility(View.VISIBLE);
        }
        else {
            // Reached only for pages 0 and 1, where Next is always shown and Send never is.
            buttonSend.setVisibility( View.INVISIBLE );
            if ( currentPage < pages.size()-1 )
                buttonNext.setVisibility( View.VISIBLE );
            else
                buttonNext.setVisibility( View.INVISIBLE );

            if ( currentPage == 0 ) {
                buttonBack.setVisibility( View.INVISIBLE);
            }
            else {
                buttonBack.setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Both the cancel icon and the Close button end here, from any page.
     */
    private void hideDialog(){
        // A ticket still being sent must not move a closed dialog on.
        talvaviaApplication.getContentService().unregisterHandler( startSupportJobHandler, ContentServiceImpl.ID_START_SUPPORT_JOB );
        talvaviaApplication.getContentService().unregisterErrorHandler( startSupportJobErrorHandler );
        dismiss();
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * Call this before the dialog is first shown. The pages are filled once in onCreate and are
     * not refilled when the contract changes later.
     */
    public void setContract(Contract contract) {
        this.contract = contract;
    }
}
