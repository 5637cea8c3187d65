/*
 * A settings list with rows for login, push notifications, a contact mail, the legal text and the
 * imprint. onCreateView inflates the layout and wires every row. onActivityCreated fetches the
 * application and checks whether the activity has a visible details pane. onResume syncs the
 * checkbox from the stored flag. Legal and imprint both go through showLegalImprint, which bundles
 * the file name and header. It either replaces the details pane with a LegalImprintFragment or
 * starts LegalImprintActivity with the same extras.
 */
package com.talvavia.settings;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;

public class SettingsFragment extends BaseFragment {

	public static final String TAG = SettingsFragment.class.getSimpleName();

	private TalvaviaApplication talvaviaApplication;

	/**
	 * True when the activity layout has a visible R.id.details view; it is set in
	 * onActivityCreated and is false until then.
	 */
	boolean mDualPane;

	private View view;
	
	private CheckBox checkBoxPushnotifications;
	private TextView checkBoxPushnotificationsLabel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_settings, container, false);

		initViews();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The checkbox listener and onResume both use this field, and onResume runs after this
		// callback.
		talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();

		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.details);
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

	}

	private void initViews() {

		View relativeLayoutLogin = view
				.findViewById(R.id.relativeLayoutLogin);
		relativeLayoutLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TalvaviaActivity) getActivity()).showLogin();
			}
		});

		checkBoxPushnotifications = (CheckBox) view
				.findViewById(R.id.checkBoxPushnotifications);
		checkBoxPushnotificationsLabel = (TextView) view
				.findViewById(R.id.checkBoxPushnotificationsLabel);
		
		checkBoxPushnotifications
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						// onResume's setChecked also fires this listener when the state differs,
						// which writes back the value just read.
						talvaviaApplication
								.setAllowPushNotifications(isChecked);
					}
				});
		
		// The label is optional in the layout; when present, tapping it toggles the checkbox
		// through performClick, which fires the listener above.
		if (checkBoxPushnotificationsLabel != null ) {
			checkBoxPushnotificationsLabel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkBoxPushnotifications.performClick();
						}
					});
		}
		
		View relativeLayoutContact = view
				.findViewById(R.id.relativeLayoutContact);
		relativeLayoutContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The message/rfc822 type asks for apps that handle mail, addressed to
		        // CONTACT_EMAIL.
		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{TalvaviaApplication.CONTACT_EMAIL});
		        emailIntent.setType("message/rfc822");
		        startActivity(emailIntent);
			}
		});
		
		View relativeLayoutLegal = view
				.findViewById(R.id.relativeLayoutLegal);
		relativeLayoutLegal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name picks the branch in LegalImprintFragment: "legal.html" shows the
				// bundled string, while "imprint.html" triggers the fetch.
				showLegalImprint("legal.html", getResources().getString(R.string.legal));
			}
		});
		
		View relativeLayoutImprint = view
				.findViewById(R.id.relativeLayoutImprint);
		relativeLayoutImprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLegalImprint("imprint.html", getResources().getString(R.string.imprint));				
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the stored flag on each resume, so a change made elsewhere shows up here.
		if (checkBoxPushnotifications != null) {
			checkBoxPushnotifications.setChecked(talvaviaApplication
					.isPushNotificationsAllowed());
		}
	}

	@Override
	public int getHeaderTextResourceId() {
		return R.string.settings;
	}

	@Override
	public void loadData() {
		// Nothing to load
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public String getBaseTag() {
		return TAG;
	}

	private void showLegalImprint(String contentFilename, String header) {
    	Bundle bundle = new Bundle();
    	// These keys match what LegalImprintFragment ("contentFilename") and LegalImprintActivity
    	// ("header" via getString) read back.
    	bundle.putSerializable("contentFilename", contentFilename);
    	bundle.putSerializable("header", header);
    	
    	if (mDualPane) {
			LegalImprintFragment details = new LegalImprintFragment();
			details.setArguments(bundle);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// replace drops any detail fragment already in the pane, so moving from legal to
			// imprint leaves only one shown.
			ft.replace(R.id.details, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		} else {
	    	// In single pane, the activity forwards these extras as the fragment's arguments.
	    	Intent intent = new Intent();
	       	intent.setClass(getActivity(), LegalImprintActivity.class);
	       	intent.putExtras(bundle);
	       	startActivity(intent);			
		}
	}
}
