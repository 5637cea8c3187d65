/*
 * Shows one contract's product name, contract number and licensee above a sectioned list of its
 * details, and offers buttons to request a support ticket or a licence for it. The contract comes
 * from the fragment arguments, or from saved state if there is any, and is shown once the activity
 * exists. A pull-to-refresh registers a success and an error callback with the content service and
 * then asks it to refetch the contract. Whichever callback runs unregisters both, stops the
 * spinner and closes the wait dialog; the success path also swaps in the refreshed contract and
 * rebuilds the list.
 */
package com.talvavia.mygateprotect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.BaseFragment;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.support.SupportJobDialog;

public class ContractDetailFragment extends BaseFragment {

	public static final String TAG = ContractDetailFragment.class.getSimpleName();
	
	private TalvaviaActivity talvaviaActivity;
	private TalvaviaApplication talvaviaApplication;
    private static final String WAITDIALOG_IDENTIFIER = "PULLTOREFRESH";
	
    private ListView contractListView;
    private TextView contractName;
    private TextView contractLicensor;
    private TextView contractDescription;
    private SwipeRefreshLayout layout;

	
	private Contract contract = null;
	private Handler contentHandlerContracts = new Handler(new ContractDetailHandlerContract());
	private Handler contractDetailErrorHandlerContract = new Handler(new ContractDetailErrorHandlerContract());
	
    
    @Override
    public String getHeaderText() {
    	// Reads the current contract, so it relies on a contract having come from setContract, the
    	// arguments or saved state.
    	return contract.getProductName();
    }

    
    @Override
    public int getHeaderTextResourceId() {
    	return -1;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contract_detail, container, false);

		this.contractName = (TextView) rootView.findViewById(R.id.contractName);
		this.contractLicensor = (TextView) rootView.findViewById(R.id.contractLicensor);
		this.contractDescription = (TextView) rootView.findViewById(R.id.contractDescription);
		this.contractListView = (ListView) rootView.findViewById(R.id.contractDetailsListView);
		
		
		// The button lives either in the activity layout or in the fragment layout
		View addSupportTicket = getActivity().findViewById(R.id.relativeLayoutAddSupportTicket);
		if(addSupportTicket == null) {
			addSupportTicket = rootView.findViewById(R.id.relativeLayoutAddSupportTicket);
		}
		addSupportTicket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// A ticket dialog opens only if the contract has at least one remaining support
				// ticket and at least one requestable version; otherwise a toast explains why not.
				if (contract != null && contract.getSupportTickets().intValue() > 0 && contract.getRequestableVersions().size() > 0) {
					SupportJobDialog supportJobDialog = new SupportJobDialog(getActivity());
					supportJobDialog.setContract(contract);
					supportJobDialog.show();
				} else {
					Toast.makeText(getActivity(), R.string.new_support_ticket_not_possible, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		View addLicense = getActivity().findViewById(R.id.relativeLayoutAddLicence);
		if(addLicense == null) {
			addLicense = rootView.findViewById(R.id.relativeLayoutAddLicence);
		}
		addLicense.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						// Needs only one requestable version; an empty list or a missing contract
						// gets a toast instead of the chooser.
						if (contract != null && contract.getRequestableVersions().size() > 0) {
							LicenceChooserDialog licenceChooserDialog = new LicenceChooserDialog(getActivity());
							licenceChooserDialog.show(contract);							
						} else {
							Toast.makeText(getActivity(), R.string.no_requestable_versions, Toast.LENGTH_LONG).show();
						}
					}
				});


		layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutContracts);
		// The layout may lack the swipe container, so refresh is wired only when it exists.
		if(layout != null) {
			layout.setColorSchemeResources(R.color.section_header, android.R.color.white, R.color.section_header, android.R.color.white);
			layout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					updateContractDetails();
				}
			});
		}
		
		return rootView;
	}
	
	
	private void updateContractDetails()
	{
		// The wait dialog is tagged with a fixed identifier, so both callbacks can close exactly
		// this dialog.
		talvaviaActivity.showWaitDialog( getResources().getString(R.string.please_wait), WAITDIALOG_IDENTIFIER );
		// The callbacks are registered before the fetch starts, so a result delivered during or
		// right after fetchContractForce still finds them.
		registerHandler();
		talvaviaApplication.getContentService().fetchContractForce(contentHandlerContracts, this.contract);
	}

    

	/**
	 * Removes both the success and the error callback, so whichever reply comes first also stops
	 * the other from acting on this refresh.
	 */
	private void unregisterHandler() {
		talvaviaApplication.getContentService().unregisterHandler(contentHandlerContracts, ContentServiceImpl.ID_CONTRACT);
    	talvaviaApplication.getContentService().unregisterErrorHandler(contractDetailErrorHandlerContract);
    }
	
	
	private void registerHandler() {
		talvaviaApplication.getContentService().registerHandler(contentHandlerContracts, ContentServiceImpl.ID_CONTRACT);
        talvaviaApplication.getContentService().registerErrorHandler(contractDetailErrorHandlerContract);
	}

	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.talvaviaActivity = (TalvaviaActivity) getActivity();
    	this.talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();

        Bundle bundle = getArguments();
        
		if (bundle != null) {
			// Saved state is read after the arguments, so a contract restored after recreation
			// replaces the one first passed in.
			contract = (Contract)getArguments().getSerializable("contract");
		}
		
		if (savedInstanceState != null) {
			contract = (Contract) savedInstanceState.getSerializable("contract");
		}
		
		// Runs after onCreateView has bound the text views and after the activity references are
		// set, both of which showContent needs.
		showContent();
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// The contract is stored whole, so a recreated fragment can show it without a fetch.
    	outState.putSerializable("contract", contract);
    	
        super.onSaveInstanceState(outState);
    }

    
    /**
     * Does nothing without a contract; otherwise a fresh adapter is built from the contract each
     * time instead of updating the old one.
     */
    private void showContent() {
    	if (contract != null) {
    		this.contractName.setText(contract.getProductName());
    		this.contractDescription.setText(getString(R.string.my_talvavia_contract_no_prefix) + " " + contract.getContractNo());
    		this.contractLicensor.setText(contract.getLicensee());
    		
    		ContractDetailsListItemAdapter listItemAdapter = new ContractDetailsListItemAdapter(talvaviaActivity, contract);
    		contractListView.setAdapter(listItemAdapter);
    	}
    }


    

	@Override
	public void loadData() {
	}


	/**
	 * A contract set here is replaced in onActivityCreated if the arguments or saved state carry
	 * one.
	 */
	public void setContract(Contract contract) {
		this.contract = contract;
	}


	@Override
	public void updateContent() {
    	showContent();		
	}


	@Override
	public boolean isLoaded() {
		return true;
	}


	@Override
	public String getBaseTag() {
		return TAG;
	}
	
    
	/**
	 * Spezialimplementierung des Handlers für Contract.
	 * 
	 */
    class ContractDetailHandlerContract implements Handler.Callback {
    	public boolean handleMessage(Message message) {
    		// Unregisters first, even when the fragment has been detached, so the service drops
    		// these callbacks in every case.
    		unregisterHandler();
    		// The user may have left the screen before the reply; a detached fragment has nothing
    		// to show the contract in.
    		if (getActivity() == null) return true;
    		// The layout is non-null here because only its refresh listener starts a fetch.
    		layout.setRefreshing(false);
    		// Looks up the service's refreshed copy using the current contract.
    		contract = talvaviaApplication.getContentService().getContract(contract);
    		showContent();
    		ContractDetailFragment.this.contractListView.invalidate();
    		talvaviaActivity.hideWaitDialog( WAITDIALOG_IDENTIFIER );
    		return true;
    	}
    }


    /**
     * Spezialimplementierung des Error-Handlers für Contract.
     * 
     */
    class ContractDetailErrorHandlerContract implements Handler.Callback {
    	public boolean handleMessage(Message message) {
    		unregisterHandler();
    		// Same detach check as the success callback; only the callbacks are cleaned up when
    		// there is no activity.
    		if (getActivity() == null) return true;
    		layout.setRefreshing(false);
    		// The toast is posted through runOnUiThread, so it is shown on the UI thread.
    		talvaviaActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        Toast.makeText(getActivity(), R.string.reload_not_successful, Toast.LENGTH_LONG).show();
					}
				});
    		talvaviaActivity.hideWaitDialog( WAITDIALOG_IDENTIFIER );
    		return true;
    	}
    }


}
