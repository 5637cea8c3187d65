/*
 * Full-screen dialog that lets the user pick one of a contract's requestable versions and request
 * a licence for it. The contract must be passed through show(Contract), because onCreate reads it
 * to fill the spinner. Submitting registers a reply handler with the content service and sends the
 * request; the reply shows a toast and closes the dialog, and onStop removes the handler if the
 * dialog closes first.
 */
package com.talvavia.mygateprotect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.entity.RequestableVersions;
import com.talvavia.service.ContentServiceImpl;

public class LicenceChooserDialog extends Dialog {
    private TalvaviaApplication talvaviaApplication;
    private Spinner licenceSpinner;
    private Contract contract;
    /**
     * Reply handler, registered under ContentServiceImpl.ID_LICENCE only between a submit and its
     * reply or the dialog stopping.
     */
    private Handler requestLicenceHandler = new Handler(new RequestLicenceHandler());

    public LicenceChooserDialog(Context context) {
        super(context, R.style.DialogFullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.dialog_licence_chooser);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The application context is cast to reach the shared content service.
        talvaviaApplication = (TalvaviaApplication) getContext().getApplicationContext();

        licenceSpinner = (Spinner) findViewById(R.id.licenceSpinner);
        ArrayAdapter<RequestableVersions> adapter = new ArrayAdapter<RequestableVersions>(getContext(), android.R.layout.simple_spinner_item);
        // Without a contract or versions the spinner gets no adapter, so its selection is null and
        // submit does nothing.
        if (contract != null && contract.getRequestableVersions() != null) {
            adapter.addAll(contract.getRequestableVersions());
            licenceSpinner.setAdapter(adapter);
        }

        View imageViewCancel = findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View licenceSubmit = findViewById(R.id.licenceSubmit);
        licenceSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object selectedObject = licenceSpinner.getSelectedItem();
                // Nothing is sent until a version is actually selected.
                if (selectedObject == null || !(selectedObject instanceof RequestableVersions)) {
                    return;
                }
                RequestableVersions requestableVersions = (RequestableVersions) selectedObject;
                if (contract != null) {
                    // Registers the reply handler first, then requests the licence by contract id
                    // and version name.
                    talvaviaApplication.getContentService().registerHandler(requestLicenceHandler, ContentServiceImpl.ID_LICENCE);
                    talvaviaApplication.getContentService().requestLicense(contract.getContractId(), requestableVersions.getName());
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed before the reply came: a late reply must not reach this dialog any more.
        talvaviaApplication.getContentService().unregisterHandler(requestLicenceHandler, ContentServiceImpl.ID_LICENCE);
    }

    /**
     * Stores the contract before super.show(), which runs onCreate on the first display.
     */
    public void show(Contract contract) {
        this.contract = contract;
        super.show();
    }

    private class RequestLicenceHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Unregisters before showing the confirmation toast and closing the dialog.
            talvaviaApplication.getContentService().unregisterHandler(requestLicenceHandler, ContentServiceImpl.ID_LICENCE);
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_licence_done), Toast.LENGTH_LONG).show();
            dismiss();
            return true;
        }
    }
}
