/*
 * Shows the FAQ entries in a list and the selected entry's content in a WebView beside it. The
 * list adapter is built over the content service for the FAQ section and is narrowed by an
 * optional filter field. Choosing a row stores its position and marks it checked. It also asks the
 * activity to load that question's details, passing faqContentHandler. When that Handler is
 * called, it fetches the question from the content service, renders its content in the WebView and
 * closes the wait dialog. The chosen position is saved with the instance state, so the same row is
 * loaded again after a restore.
 */
package com.talvavia.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.talvavia.entity.OneQuestion;
import com.talvavia.news.NewsItemAdapter.Item;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.utils.WebViewHelper;

/**
 * The fragment for FAQ.
 */
public class SupportFaqListFragment extends BaseFragment {

    public static final String TAG = SupportFaqListFragment.class.getSimpleName();

    boolean mDualPane;
    /**
     * Passed to the activity with each details request and removed from the content service under
     * ID_PATCH when it fires.
     */
    private Handler faqContentHandler = new Handler(new FaqContentHandler());
    private NewsItemAdapter itemAdapterSupportFaq;
    private ListView listViewFaq;
    private WebView webViewContent;
    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;
    /**
     * The selected row is saved in onSaveInstanceState and read back in onActivityCreated, so a
     * restore selects it again.
     */
    int mCurCheckPosition = 0;
    /**
     * Holds the entry of the latest request; the Handler reads it, so the content shown is for the
     * most recently chosen row.
     */
    private ContentDetail contentDetailsFaq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the layout
        View view = inflater.inflate(R.layout.fragment_support_faq, container, false);
        listViewFaq = (ListView) view.findViewById(R.id.listViewFaq);
        webViewContent = (WebView) view.findViewById(R.id.webViewContent);

        final EditText editTextFilter = (EditText) view.findViewById(R.id.editTextFilter);
        // The filter field and reset link exist only in some layouts, so both are looked up and
        // wired only when present.
        if (editTextFilter != null) {
            editTextFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter is assigned in onActivityCreated. Each change refilters with the
                    // whole current text, not just the typed characters.
                    itemAdapterSupportFaq.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        TextView textViewResetFilter = (TextView) view.findViewById(R.id.textViewResetFilter);
        if (textViewResetFilter != null) {
            textViewResetFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which passes the empty string to the
                    // adapter's filter.
                    editTextFilter.setText("");
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();

        itemAdapterSupportFaq = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(),
                Item.FAQ, false, true);
        listViewFaq.setAdapter(itemAdapterSupportFaq);

        listViewFaq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                fetchDetailsFaq(position);
            }
        });

        // On first creation row 0 is selected and its details load, after a restore the saved
        // row; if the adapter is still empty, fetchDetailsFaq does nothing.
        if (savedInstanceState != null) {
            // Falls back to row 0 when no position was saved.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }
        // Select the current entry and load its details.
        listViewFaq.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fetchDetailsFaq(mCurCheckPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "curChoice" key that onActivityCreated reads back.
        outState.putInt("curChoice", mCurCheckPosition);
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.support_faq;
    }

    @Override
    public void updateContent() {
        super.updateContent();
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public String getBaseTag() {
        return TAG;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.LIST;
    }

    /**
     * Loads the details of the FAQ entry at the given position.
     */
    private void fetchDetailsFaq(final int position) {
        // The position is stored even when it is out of range. With 3 rows and position 5,
        // mCurCheckPosition becomes 5 but no row is checked and nothing loads.
        mCurCheckPosition = position;
        // This guard also covers the adapter not existing yet.
        if (itemAdapterSupportFaq != null && position < itemAdapterSupportFaq.getCount()) {
            Item item = itemAdapterSupportFaq.getItem(position);
            listViewFaq.setItemChecked(position, true);
            // A row without data is checked but starts no details load.
            if (item.data != null) {
                contentDetailsFaq = (ContentDetail) item.data;
                // The wait dialog is closed by FaqContentHandler after the content is shown.
                talvaviaActivity.loadDataOneQuestionDetails((OneQuestion) item.data, faqContentHandler);
            }
        }
    }

    /**
     * Fragment Handler for Faq data.
     */
    class FaqContentHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Removes itself under ID_PATCH so the content service no longer calls it.
            talvaviaApplication.getContentService().unregisterHandler(faqContentHandler, ContentServiceImpl.ID_PATCH);
            // Asks the service for its own copy of the stored entry; that copy's content is what
            // goes into the WebView.
            OneQuestion oneQuestion = talvaviaApplication.getContentService().getOneQuestion(
                    (OneQuestion) contentDetailsFaq);
            WebViewHelper.configureWebView(webViewContent, oneQuestion.getContent());
            talvaviaActivity.hideWaitDialog();
            return true;
        }
    }
}
