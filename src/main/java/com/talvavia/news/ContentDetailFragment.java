/*
 * Shows a single ContentDetail item. onCreateView inflates either the full-screen or the normal
 * layout and looks up the views. onActivityCreated takes the item from the arguments or, on
 * restore, from the saved state, and showContent copies it into the views. Because the layouts
 * need not contain every view, each text view is filled only when it was found. A host can call
 * setContentDetails and then updateContent to swap the item without recreating the fragment. The
 * item is saved under "contentDetail", so a recreated fragment shows the same item.
 */
package com.talvavia.news;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.utils.DateFormatHelper;
import com.talvavia.utils.WebViewHelper;

/**
 * Details-Fragment
 */
public class ContentDetailFragment extends BaseFragment {
	
	public static final String TAG = ContentDetailFragment.class.getSimpleName();
	
	private TalvaviaApplication talvaviaApplication;
	private TalvaviaActivity talvaviaActivity;
	private ContentDetail contentDetails = null;	
	private TextView textViewDate;
	private TextView textViewName;
	private TextView textViewContent;
	private TextView textViewContentName;
	private WebView webViewContent;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		
		View view = null;
		// The "fullScreen" key must be present and true; a null bundle, a missing key or false all
		// give the normal layout.
		if (bundle != null && getArguments().containsKey("fullScreen") && getArguments().getBoolean("fullScreen")) {
			view = inflater.inflate(R.layout.fragment_news_detail_full, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_news_detail, container, false);
		}
		
		webViewContent = (WebView)view.findViewById(R.id.webViewContent);
		textViewDate = (TextView)view.findViewById(R.id.textViewDate);
		textViewName = (TextView)view.findViewById(R.id.textViewName);
		textViewContent = (TextView)view.findViewById(R.id.textViewContent);
		textViewContentName = (TextView)view.findViewById(R.id.textViewContentName);
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		talvaviaActivity = (TalvaviaActivity)getActivity();
		talvaviaApplication =  (TalvaviaApplication)getActivity().getApplication();	
		
		Bundle bundle = getArguments(); 
		if (bundle != null) {
			contentDetails = (ContentDetail)getArguments().getSerializable("contentDetail");
		}
		// Saved state is read after the arguments, so it wins. After a rotation, for example, the
		// item stored by onSaveInstanceState replaces the copy in the arguments, which matters
		// when setContentDetails had swapped the item in.
		if (savedInstanceState != null) {
			contentDetails = (ContentDetail)savedInstanceState.getSerializable("contentDetail"); 
		}
	
		showContent();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("contentDetail", contentDetails);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Does nothing while no item is set. Otherwise the web view gets the raw content and
	 * textViewContent gets the same string as plain text. The name goes through Html.fromHtml and
	 * toString, so tags and entities are resolved: "A &amp; B" shows as "A & B". A null name or a
	 * null date clears its field.
	 */
	private void showContent() {
		if (contentDetails != null) {
			WebViewHelper.configureWebView(webViewContent, contentDetails.getContent());
			if (textViewName != null) {
				String content = "";
				if (contentDetails.getName() != null) {
					Spanned sp = Html.fromHtml(contentDetails.getName());
		            content = sp.toString();
				}
				textViewName.setText(content);
			}
			if (textViewContent != null) {				
				textViewContent.setText(contentDetails.getContent());				
			}
			if (textViewDate != null) {
				if (contentDetails.getDate() != null) {
					textViewDate.setText(DateFormatHelper.getDateFromText(getActivity(), contentDetails.getDate())); 
				} else {
					textViewDate.setText("");
				}
			}
			// The second name field is made visible only for items flagged isShowNameInContent;
			// for other items its visibility from the layout is left as it is.
			if (textViewContentName != null && contentDetails.isShowNameInContent()) {
				textViewContentName.setVisibility(View.VISIBLE);
				String content = "";
				if (contentDetails.getName() != null) {
					Spanned sp = Html.fromHtml(contentDetails.getName());
		            content = sp.toString();
				}
				textViewContentName.setText(content);
			}
		}
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public void updateContent() {
		showContent();
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	public TalvaviaApplication getTalvaviaApplication() {
		return talvaviaApplication;
	}

	public void setTalvaviaApplication(
			TalvaviaApplication talvaviaApplication) {
		this.talvaviaApplication = talvaviaApplication;
	}

	public TalvaviaActivity getTalvaviaActivity() {
		return talvaviaActivity;
	}

	public void setTalvaviaActivity(TalvaviaActivity talvaviaActivity) {
		this.talvaviaActivity = talvaviaActivity;
	}

	@Override
	public String getBaseTag() {
		return TAG;
	}

	@Override
	public int getHeaderTextResourceId() {
		return R.string.header_patches_updates;
	}

	@Override
	public boolean hasBackAction() {
		return true;
	}

	@Override
	public FragmentType getFragmentType() {
		return FragmentType.DETAIL;
	}

	public void setContentDetails(ContentDetail contentDetails) {
		this.contentDetails = contentDetails;
	}
}
