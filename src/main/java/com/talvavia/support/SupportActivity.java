/*
 * Shows the support screen as four tabs: support, FAQ, training and documentation. Each tab swaps
 * its own fragment into R.id.supportContent, resets all tab icons and marks only its own icon
 * active. The support and training tabs switch at once. The FAQ and documentation tabs first start
 * an inherited load with one of the Handler fields, and their tab only appears when that Handler's
 * callback receives a message. Each callback removes its Handler from the content service under
 * its id before showing the tab. On creation, a wait dialog covers a 200 ms delay before the first
 * tab appears.
 */
package com.talvavia.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.news.ContentListFragment;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentServiceImpl;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Implementation for support tab.
 */
public class SupportActivity extends TalvaviaActivity  {


	/**
	 * These Handlers are created while the activity is constructed, so their callbacks run on the
	 * looper of that thread.
	 */
	private Handler docsListContentHandler = new Handler(new DocListContentHandler());
	private Handler oneQuestionListContentHandler = new Handler(new OneQuestionListContentHandler());
	private Handler supportListContentHandler = new Handler(new SupportListContentHandler());

	private ImageView imageViewTabSupport;
	private ImageView imageViewTabFaq;
	private ImageView imageViewTabTraining;
	private ImageView imageViewTabDocumentation;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		EasyTracker.getTracker().sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_SUPPORT);
		initViews();
		initTabs();
		// The dialog stays up until the delayed task below has run, whether or not it shows a tab.
		showWaitDialog(getString(R.string.please_wait));
		View decorView = getWindow().getDecorView();
		View view = decorView.findViewById(android.R.id.content);
		view.postDelayed(new Runnable() {
			@Override public void run() {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						// On a restore the fragment manager brings back the previous tab fragment,
						// so the support tab is only placed on a fresh start.
						if (savedInstanceState == null)	{
							showSupport();
						}
						hideWaitDialog();
					}
				});
			}
		}, 200L);
	}

	/**
	 * Init the overview tabs
	 */
	private void initTabs() {
		View viewTabSupport = findViewById(R.id.supportTabSupport);
		View viewTabFaq = findViewById(R.id.supportTabFaq);
		View viewTabTraining = findViewById(R.id.supportTabTraining);
		View viewTabDocumentation = findViewById(R.id.supportTabDocumentation);
		
		imageViewTabSupport = (ImageView) findViewById(R.id.imageViewTabSupport);
		imageViewTabFaq = (ImageView) findViewById(R.id.imageViewTabFaq);
		imageViewTabTraining = (ImageView) findViewById(R.id.imageViewTabTraining);
		imageViewTabDocumentation = (ImageView) findViewById(R.id.imageViewTabDocumentation);

		viewTabSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showSupport();
			}
		});
		viewTabFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The FAQ tab does not switch here; showFaq runs later from
				// OneQuestionListContentHandler once the questions have been loaded.
				loadDataQuestions(oneQuestionListContentHandler);
			}
		});
		viewTabTraining.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showTraining();
			}
		});
		viewTabDocumentation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// As with FAQ, the documentation tab appears only when DocListContentHandler
				// receives its message.
				loadDataDocs(docsListContentHandler);
			}
		});
	}
	
	/**
	 * Puts every tab icon back to its inactive image, so that each show method can then mark only
	 * its own tab.
	 */
	private void resetTabImages() {
		imageViewTabSupport.setImageResource(R.drawable.support);
		imageViewTabFaq.setImageResource(R.drawable.faq);
		imageViewTabTraining.setImageResource(R.drawable.tutorials);
		imageViewTabDocumentation.setImageResource(R.drawable.dokumente);
	}
	
	@Override
	protected String getHeaderText() {
		return getString(R.string.support);
	}
	
	@Override
	public boolean showBackActionInHeader() {
		return false;
	}
	
	@Override
	public void showSupport() {
		updateHeader(getResources().getString(R.string.support_support_list_header));
		resetTabImages();
		imageViewTabSupport.setImageResource(R.drawable.support_aktiv);
		final SupportListOverviewFragment overviewFragment = new SupportListOverviewFragment();
        // replace drops whichever tab fragment currently fills supportContent, so only one tab's
        // content is ever attached there.
        getFragmentManager().beginTransaction()
                .replace(R.id.supportContent, overviewFragment)
                .commit();
	}
	
	private void showFaq() {
		updateHeader(getResources().getString(R.string.support_faq));
		resetTabImages();
		imageViewTabFaq.setImageResource(R.drawable.faq_aktiv);
		// Tablets get SupportFaqListFragment, with its list and detail view. Other devices get the
		// generic content list for the FAQ section, with the filter switched on and the FAQ string
		// as external section.
		if (isTablet()) {
            final SupportFaqListFragment faqFragment = new SupportFaqListFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.supportContent, faqFragment)
                    .commit();
        } else {
            showContentListFragment(new int[] { NewsItemAdapter.Item.FAQ }, getResources().getString(R.string.faq), true, getResources().getString(R.string.faq));
        }
	}
	
	private void showTraining() {
		updateHeader(getResources().getString(R.string.support_training));
		resetTabImages();
		imageViewTabTraining.setImageResource(R.drawable.tutorials_aktiv);
		SupportTrainingListFragment trainingFragment = new SupportTrainingListFragment();
		// The training list receives the activity's intent extras as its arguments.
		trainingFragment.setArguments(getIntent().getExtras());
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.supportContent, trainingFragment)
		.commit();
	}
	
	private void showDocumentation() {
		updateHeader(getResources().getString(R.string.support_documentation));
		resetTabImages();
		imageViewTabDocumentation.setImageResource(R.drawable.dokumente_aktiv);
		showContentListFragment(new int[] { NewsItemAdapter.Item.DOC }, getResources().getString(R.string.documents));
		// Unlike showFaq, this path closes the wait dialog as soon as the list fragment is placed.
		hideWaitDialog();
	}
	
	private void showContentListFragment(final int[] itemSections, final String header) {
		// Lists without a filter pass null as external section.
		showContentListFragment(itemSections, header, false, null);
	}
	
	/**
	 * Show the given content list in the support content area.
	 */
	private void showContentListFragment(final int[] itemSections, final String header, final boolean withFilter, final String externalSection) {
		Bundle bundle = new Bundle();
		// itemSections must not be empty, because index 0 is read here. For {DOC}, itemSection is
		// DOC and itemSections is {DOC}.
		bundle.putSerializable("itemSection", itemSections[0]);
        bundle.putIntArray("itemSections", itemSections);
		bundle.putString("header", header);
		bundle.putBoolean("disableLogoHeader", true);
		bundle.putString("externalSection", externalSection);
		bundle.putBoolean("withFilter", withFilter);
		ContentListFragment contentListFragment = new ContentListFragment();
		contentListFragment.setArguments(bundle);
		getFragmentManager()
		.beginTransaction()
        .replace(R.id.supportContent, contentListFragment)
        .commit();
	}

	class SupportListContentHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler leaves the ID_SUPPORT registration before the tab is shown, so it does
			// not stay registered with the content service.
			talvaviaApplication.getContentService().unregisterHandler(supportListContentHandler, ContentServiceImpl.ID_SUPPORT);
			showSupport();
			return true;
		}

	}
	
	class OneQuestionListContentHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is removed under ID_QUESTIONS first, then the FAQ tab is built from the
			// loaded questions.
			talvaviaApplication.getContentService().unregisterHandler(oneQuestionListContentHandler, ContentServiceImpl.ID_QUESTIONS);
			showFaq();
			return true;
		}
	}
	
	class DocListContentHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is removed under ID_DOCS, then the documents list is shown.
			talvaviaApplication.getContentService().unregisterHandler(docsListContentHandler, ContentServiceImpl.ID_DOCS);
			showDocumentation();
			return true;
		}
	}
}
