/*
 * Shows either the legal text or the imprint, chosen by the "contentFilename" argument.
 * "legal.html" inflates a plain layout filled from a string resource. Any other value inflates the
 * imprint layout, wires four social icons to open their URLs in a browser, and fetches the imprint
 * through the application's content service. loadImprint shows a wait dialog and registers
 * loadImprintHandler under ID_IMPRINT before fetching. ImprintContentHandler then unregisters,
 * renders the content as HTML and hides the dialog.
 */
package com.talvavia.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.service.ContentServiceImpl;

public class LegalImprintFragment extends BaseFragment {

	public static final String TAG = LegalImprintFragment.class.getSimpleName();

	private View contentView;
	private TextView textViewLegalImprinContent;
	private TalvaviaApplication talvaviaApplication;
	private TalvaviaActivity talvaviaActivity;
	/**
	 * Built with the Looper of the thread that constructs the fragment, so ImprintContentHandler
	 * runs on that thread and may touch views only when it is the main thread.
	 */
	private Handler loadImprintHandler = new Handler(new ImprintContentHandler());
	
	/**
	 * These icon fields are assigned only on the imprint path, so they stay null when the legal
	 * text is shown.
	 */
	public ImageView linkFacebook;

	public ImageView linkLinkedIn;

	public ImageView linkXing;

	public ImageView linkYoutube;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		talvaviaActivity = (TalvaviaActivity) getActivity();
		talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();
		
		Bundle bundle = getArguments();
		// With no arguments the empty default is not "legal.html", so the imprint branch runs.
		String contentFilename = "";		
		if (bundle != null) {
			contentFilename = (String) getArguments().getSerializable("contentFilename");
		}

		contentView = null;
		
		if (contentFilename.equals("legal.html")) {
			contentView = inflater.inflate(R.layout.fragment_legal, container, false);
		} else  {
			contentView = inflater.inflate(R.layout.fragment_imprint, container, false);
			// The order matters: setLinks and setOnClickListener dereference the views that
			// setViews looks up.
			setViews(contentView);
			setLinks();
			setOnClickListener();
		}
		// The lookup is shared, so both fragment_legal and fragment_imprint must contain this id.
		textViewLegalImprinContent = (TextView) contentView.findViewById(R.id.textViewLegalImprinContent);
		if (contentFilename.equals("legal.html")) {
			textViewLegalImprinContent.setText(getActivity().getResources().getString(R.string.legal_content));
		} else {
			// The text stays empty until the service posts to loadImprintHandler and
			// ImprintContentHandler fills it.
			loadImprint(loadImprintHandler);
		}

		return contentView;
	}

	public void setViews (View v) {
		linkFacebook = (ImageView) v.findViewById (R.id.imageViewFacebook);
		linkXing = (ImageView) v.findViewById (R.id.imageViewXing);
		linkLinkedIn = (ImageView) v.findViewById (R.id.imageViewLinkedIn);
		linkYoutube = (ImageView) v.findViewById (R.id.imageViewYoutube);
	}

	public void setLinks () {
		// Each URL is kept as its view's tag, so the one openBrowser listener can serve all four
		// icons.
		linkFacebook.setTag(getResources().getString(R.string.link_facebook));
		linkXing.setTag(getResources().getString(R.string.link_xing));
		linkLinkedIn.setTag(getResources().getString(R.string.link_linkedin));
		linkYoutube.setTag(getResources().getString(R.string.link_youtube));
	}
	
	public void setOnClickListener () {
		linkFacebook.setOnClickListener (openBrowser);
		linkXing.setOnClickListener (openBrowser);
		linkYoutube.setOnClickListener (openBrowser);
		linkLinkedIn.setOnClickListener (openBrowser);
	}

	
	public View.OnClickListener openBrowser = new View.OnClickListener () {

		@Override
		public void onClick(View v) {
			// For example, a tap on the Xing icon reads the link_xing string that setLinks stored
			// and hands it to an ACTION_VIEW intent.
			String url = (String) v.getTag();
        	Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);		
		}
	};
		
	@Override
	public String getBaseTag() {
		return TAG;
	}

	@Override
	public int getHeaderTextResourceId() {
		return R.string.legal;
	}

	/**
	 * Content is loaded from onCreateView instead, so isLoaded reports true straight away.
	 */
	@Override
	public void loadData() {
		// Do nothing
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean hasBackAction() {
		return true;
	}

	@Override
	public FragmentType getFragmentType() {
		return FragmentType.DETAIL;
	}

	/**
	 * The handler is registered before fetchImprint, so it is in place whenever the service
	 * replies.
	 */
	public void loadImprint(Handler callback) {
		talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait));
		talvaviaApplication.getContentService().registerHandler(callback, ContentServiceImpl.ID_IMPRINT);
		talvaviaApplication.getContentService().fetchImprint();
	}

	/**
	 * A reply after the view is gone no longer reaches this fragment; a new view loads again.
	 */
	@Override
	public void onDestroyView() {
		talvaviaApplication.getContentService().unregisterHandler(loadImprintHandler, ContentServiceImpl.ID_IMPRINT);
		super.onDestroyView();
	}
	
	class ImprintContentHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Unregisters on the first message, so one fetch gives one update; the content is read
			// back from the service, not from msg.
			talvaviaApplication.getContentService().unregisterHandler(loadImprintHandler, ContentServiceImpl.ID_IMPRINT);
			String text = talvaviaApplication.getContentService().getImprint().getContent();
			Spanned html = Html.fromHtml(text);
			textViewLegalImprinContent.setText(html);
			talvaviaActivity.hideWaitDialog();
			return true;
		}
	}	



}
