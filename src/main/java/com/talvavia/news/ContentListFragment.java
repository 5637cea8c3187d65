/*
 * Lists content items and opens their details. The options come from the fragment arguments and,
 * on restore, from the saved state: one section or a set of sections, whether the text filter and
 * logo header show, and an external section title. These options decide how the NewsItemAdapter is
 * built. Tapping a row stores its item in contentDetails and asks the hosting TalvaviaActivity to
 * load the details, passing the one of four Handlers that fits the item's type. When the content
 * service signals, that callback unregisters itself, gets the item from the service, hides the
 * wait dialog and calls showDetails. showDetails then either replaces the details pane or starts
 * ContentDetailActivity.
 */
package com.talvavia.news;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.SupportJob;
import com.talvavia.service.ContentServiceImpl;

/**
 * Content-Fragment for News, Patches, Questions, Support Jobs
 */
public class ContentListFragment extends BaseFragment {
	
	public static final String TAG = ContentListFragment.class.getSimpleName();
	
	private TalvaviaApplication talvaviaApplication;
	private TalvaviaActivity talvaviaActivity;
	/**
	 * The item selected last. The handler callbacks cast this field to their own type, so it must
	 * hold the item whose load they are answering.
	 */
	private ContentDetail contentDetails = null;
	private boolean disableLogoHeader = false;
	private View view;
	private View viewLogoHeader;
	private View relativeLayoutHeader;
	private View relativeLayoutFilter;
	/**
	 * -1 when there are no arguments. It is used to build the adapter only when sections is null
	 * or empty.
	 */
	private int section;
	private int[] sections;
	/**
	 * True when the activity layout has a visible details frame; it decides where showDetails puts
	 * the result.
	 */
	private boolean mDualPane;
    /**
     * List position of the last tap. It is highlighted in dual-pane mode, and on a fresh dual-pane
     * start its initial value of 0 is loaded automatically.
     */
    private int mCurCheckPosition = 0;
    private ListView contentListView;
    private NewsItemAdapter newsListItemAdapter;
    private boolean withFilter = false;
	private String externalSection = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news_list, container, false);
		contentListView = (ListView) view.findViewById(R.id.listViewContent);
		viewLogoHeader = view.findViewById(R.id.logoHeader);
		relativeLayoutHeader = view.findViewById(R.id.relativeLayoutHeader);
		relativeLayoutFilter = view.findViewById(R.id.relativeLayoutFilter);
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		talvaviaActivity = (TalvaviaActivity)getActivity();
		talvaviaApplication =  (TalvaviaApplication)getActivity().getApplication();
		
		Bundle bundle = getArguments();
		
		// Stays -1 only without arguments; a bundle that lacks "itemSection" makes getInt return
		// 0.
		section = -1;
		
		if (bundle != null) {
			contentDetails = (ContentDetail)getArguments().getSerializable("contentDetail");
			
			section = getArguments().getInt("itemSection");
			
			getArguments().getString("header");
			
			if (bundle.containsKey("disableLogoHeader")) {
				disableLogoHeader = bundle.getBoolean("disableLogoHeader");
			}
			
			if (bundle.containsKey("itemSections")) {
				sections = bundle.getIntArray("itemSections");
			}
			
			if (bundle.containsKey("withFilter")) {
				withFilter = bundle.getBoolean("withFilter");
			}
			
			if (bundle.containsKey("externalSection")) {
				externalSection = bundle.getString("externalSection");
			}
		}
		
		// Saved values override the arguments for each key present. onSaveInstanceState writes
		// only contentDetail, curChoice and itemSection, so after a restore the other options
		// still come from the arguments.
		if (savedInstanceState != null) {
			contentDetails = (ContentDetail)savedInstanceState.getSerializable("contentDetail");
			
			section = savedInstanceState.getInt("itemSection");
			
			savedInstanceState.getString("header");
			
			if (savedInstanceState.containsKey("disableLogoHeader")) {
				disableLogoHeader = savedInstanceState.getBoolean("disableLogoHeader");
			}
			
			if (savedInstanceState.containsKey("itemSections")) {
				sections = savedInstanceState.getIntArray("itemSections");
			}
			
			if (savedInstanceState.containsKey("withFilter")) {
				withFilter = savedInstanceState.getBoolean("withFilter");
			}
			
			if (savedInstanceState.containsKey("externalSection")) {
				externalSection = savedInstanceState.getString("externalSection");
			}
		}

		if (withFilter) {
			if (relativeLayoutFilter != null) {
				relativeLayoutFilter.setVisibility(View.VISIBLE);
			}
			final EditText editTextFilter = (EditText) view.findViewById(R.id.editTextFilter);
			if (editTextFilter != null) {
				// Each keystroke filters the adapter by the typed text. The adapter is created
				// further down, before the user can type.
				editTextFilter.addTextChangedListener(new TextWatcher() {
			        @Override
			        public void onTextChanged(CharSequence s, int start, int before, int count) {
			        	newsListItemAdapter.getFilter().filter(s.toString());
			        }
			        
			        @Override
			        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			        
			        @Override
			        public void afterTextChanged(Editable arg0) {}
			    });
			}
			
			TextView textViewResetFilter = (TextView) view.findViewById(R.id.textViewResetFilter);
			if (textViewResetFilter != null) {
				textViewResetFilter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clearing the field fires onTextChanged with an empty string, which
						// resets the filter.
						editTextFilter.setText("");
					}
				});
			}
		} else {
			if (relativeLayoutFilter != null) {
				relativeLayoutFilter.setVisibility(View.GONE);
			}
		}
		
		if (disableLogoHeader && viewLogoHeader != null) {
			viewLogoHeader.setVisibility(View.GONE);
		}
		
		// Example: sections {7} with an external title shows that title in a list header and
		// builds a single-section adapter for 7. Sections {2,3} uses the array constructor with
		// the fourth argument true. With no sections the single section field is used. Whenever
		// sections are given, the standard header row is hidden.
		if (sections != null && sections.length > 0) {
			if (relativeLayoutHeader != null) {
				relativeLayoutHeader.setVisibility(View.GONE);
			}
			if (sections.length == 1 && externalSection != null) {
				View listHeader = view.findViewById(R.id.listHeader);
				if (listHeader != null) {
					listHeader.setVisibility(View.VISIBLE);
					TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
					if (textViewName != null) {
						textViewName.setText(externalSection);
					}
				}
				
				newsListItemAdapter = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), sections[0], false, true);
			} else {
				newsListItemAdapter = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), sections, true, true);
			}
		} else {
			newsListItemAdapter = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), section, false, true);
		}
	
		contentListView.setAdapter(newsListItemAdapter);

		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				fetchDetails(position);
			}
		});

		// Check to see if we have a frame in which to embed the details
		// fragment directly in the containing UI.
		View detailsFrame = getActivity().findViewById(R.id.details);
		// Dual-pane only when the hosting activity has a details view that is currently visible; a
		// hidden frame counts as single-pane.
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
	        contentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        // Make sure our UI is in the correct state.
	        if (savedInstanceState == null) {
	        	// On a fresh dual-pane start the details pane is filled at once: with the argument
	        	// item if there is one, otherwise with the row at position 0. This is skipped on
	        	// restore, because the FragmentManager restores the fragment already in the
	        	// details frame.
	        	if (contentDetails == null) {
	        		fetchDetails(mCurCheckPosition);
	        	} else {
	        		fetchDetails(contentDetails);
	        	}
	        } 
		} 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    outState.putSerializable("contentDetail", contentDetails);
	    outState.putInt("curChoice", mCurCheckPosition);
	    outState.putInt("itemSection", section);
	    super.onSaveInstanceState(outState);
	}
	
	/**
	 * The position is recorded even when nothing loads. Positions past the end are ignored, and so
	 * are rows whose data is null. RSS feed rows go to the activity's loadRssFeed instead of a
	 * detail load.
	 */
	private void fetchDetails(int position) {
		mCurCheckPosition = position;
		if (newsListItemAdapter != null && position < newsListItemAdapter.getCount()) {
			NewsItemAdapter.Item item = newsListItemAdapter.getItem(position);
			if (item.data != null) {
				contentDetails = (ContentDetail)item.data;
				if (item.type == NewsItemAdapter.Item.RSS_FEED) {
					talvaviaActivity.loadRssFeed(contentDetails);
				} else {
					fetchDetails(contentDetails);
				}
			}
		}
	}

	/**
	 * Dispatches on the runtime type to the matching activity loader, together with that type's
	 * handler; any other type is ignored. The result arrives later through the handler, not as a
	 * return value.
	 */
	private void fetchDetails(ContentDetail contentDetail) {
		if (contentDetail instanceof OneNews) {
			talvaviaActivity.loadDataOneNewsDetails((OneNews) contentDetail, oneNewsContentHandler);
		} else if (contentDetail instanceof Patch) {
			talvaviaActivity.loadDataPatchDetails((Patch) contentDetail, patchContentHandler);
		} else if (contentDetail instanceof OneQuestion) {
			talvaviaActivity.loadDataOneQuestionDetails((OneQuestion)contentDetail, oneQuestionContentHandler);
		} else if (contentDetail instanceof SupportJob) {
			talvaviaActivity.loadDataSupportJobDetails((SupportJob)contentDetail, supportJobContentHandler);
		}
	}
	
	/**
     * Helper function to show the details of a selected item, either by
     * displaying a fragment in-place in the current UI, or starting a
     * whole new activity in which it is displayed.
     */
    private void showDetails(ContentDetail contentDetail) {
        if (mDualPane) {
            // We can display everything in-place with fragments, so update
            // the list to highlight the selected item and show the data.
            contentListView.setItemChecked(mCurCheckPosition, true);

            // Look up the fragment currently shown; it is always replaced.
            ContentDetailFragment details = (ContentDetailFragment)
                    getFragmentManager().findFragmentById(R.id.details);
            
            details = new ContentDetailFragment();
            Bundle bundle = new Bundle();
            // ContentDetailFragment reads its item from the "contentDetail" argument, so the same
            // key is used here and in the intent extras below.
            bundle.putSerializable("contentDetail", contentDetail);
            details.setArguments(bundle);

            // Execute a transaction, replacing any existing fragment
            // with this one inside the frame.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.details, details);
            ft.commit();
        } else {
            // Otherwise we need to launch a new activity to display
            // the details of the selected item.
            Intent intent = new Intent();
            intent.setClass(getActivity(), ContentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contentDetail", contentDetail);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
	@Override
	public void updateContent() {
		
		
	}
	
	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public void loadData() {
		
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

	/**
	 * Each Handler binds to the looper of the thread that constructs the fragment, so its callback
	 * runs on that thread and can update views there.
	 */
	private Handler oneNewsContentHandler = new Handler(new OneNewsContentHandler());

	private Handler patchContentHandler = new Handler(new PatchContentHandler());
	
	private Handler oneQuestionContentHandler = new Handler(new OneQuestionContentHandler());
	
	private Handler supportJobContentHandler = new Handler(new SupportJobContentHandler());
		
	/**
	 * Each callback first unregisters its handler, so it answers only one load. It then gets the
	 * item from the content service using contentDetails. Questions and support jobs set
	 * showNameInContent, which makes the detail view show their name in the content area.
	 */
	class OneQuestionContentHandler implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService().unregisterHandler(oneQuestionContentHandler, ContentServiceImpl.ID_ONE_QUESTION);
			OneQuestion oneQuestion = talvaviaApplication.getContentService().getOneQuestion((OneQuestion)contentDetails);
			oneQuestion.setShowNameInContent(true);
			talvaviaActivity.hideWaitDialog();
			showDetails(oneQuestion);
			return true;
	    }
	}
	
	class SupportJobContentHandler implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService().unregisterHandler(supportJobContentHandler, ContentServiceImpl.ID_SUPPORT_JOB);
			SupportJob supportJob = talvaviaApplication.getContentService().getSupportJob((SupportJob)contentDetails);
			supportJob.setShowNameInContent(true);
			talvaviaActivity.hideWaitDialog();
			showDetails(supportJob);
			return true;
	    }
	}
	
	/**
	 * Unlike the question and support-job callbacks, this one leaves showNameInContent as the
	 * service returned it.
	 */
	class PatchContentHandler implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService().unregisterHandler(patchContentHandler, ContentServiceImpl.ID_PATCH);
			Patch patch = talvaviaApplication.getContentService().getPatch((Patch) contentDetails);
			talvaviaActivity.hideWaitDialog();
			showDetails(patch);
			return true;
	    }
	}

	class OneNewsContentHandler implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService().unregisterHandler(oneNewsContentHandler, ContentServiceImpl.ID_ONE_NEWS);
			OneNews oneNews = talvaviaApplication.getContentService().getOneNews((OneNews)contentDetails);
			talvaviaActivity.hideWaitDialog();
			showDetails(oneNews);
			return true;
	    }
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

	/**
	 * Replaces the selected item without loading it. The handler callbacks read this field, so
	 * changing it while a load is pending changes which item they fetch.
	 */
	public void setContentDetails(ContentDetail contentDetails) {
		this.contentDetails = contentDetails;
	}
}
