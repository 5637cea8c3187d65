/*
 * Shows one patch in detail: its name, its formatted date, its raw content as text, and the same
 * content rendered as HTML in a web view. The patch comes from the fragment arguments or, after
 * recreation, from saved state, both under the key "patch", and onSaveInstanceState writes it back
 * under that key. onCreateView binds the views first, so showContent can fill them when
 * onActivityCreated or updateContent calls it. Nothing is fetched: loadData is empty and isLoaded
 * returns true.
 */
package com.talvavia.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Patch;
import com.talvavia.utils.DateFormatHelper;

public class PatchDetailFragment extends BaseFragment {

    public static final String TAG = PatchDetailFragment.class.getSimpleName();

    private WebView webViewContent;

    private TextView textViewDate;
    private TextView textViewName;
    private TextView textViewContent;

    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;

    /**
     * Stays null until onActivityCreated reads it; while it is null, showContent leaves every view
     * untouched.
     */
    private Patch patch = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_patch_detail,
                container, false);

        this.webViewContent = (WebView) view.findViewById(R.id.webViewContent);
        this.textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        this.textViewName = (TextView) view.findViewById(R.id.textViewName);
        this.textViewContent = (TextView) view.findViewById(R.id.textViewContent);

        return view;

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.talvaviaActivity = (TalvaviaActivity) getActivity();
        this.talvaviaApplication = (TalvaviaApplication) getActivity()
                .getApplication();

        // Arguments are read first and saved state second, so after recreation the saved patch
        // replaces the one passed in.
        Bundle bundle = getArguments();

        if (bundle != null) {
            this.patch = (Patch) getArguments().getSerializable("patch");
        }

        if (savedInstanceState != null) {

            patch = (Patch) savedInstanceState.getSerializable("patch");

        }

        showContent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Storing the patch here is what lets onActivityCreated find it again when the fragment is
        // recreated.
        outState.putSerializable("patch", this.patch);
        super.onSaveInstanceState(outState);
    }

    private void showContent() {

        if (this.patch != null) {
            // With this cache mode the web view uses cached resources such as images when it has
            // them, and only otherwise loads from the network.
            this.webViewContent.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // The style removes the body's margins and padding, and makes each image a centred
            // block scaled down to the view's width with its aspect ratio kept.
            String content = "<html><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"
                    + "<head>"
                    + "<style type=\"text/css\">"
                    + "body {"
                    + " color: #4B4B4B; font-family: \"Helvetica\";"
                    + "margin: 0; padding: 0;}"
                    + " img {max-width:100%; height:auto; margin: 0 auto; clear: both; display: block; }"
                    + "</style>"
                    + "</head>"
                    + "<body>"
                    + patch.getContent() + "</body></html>";

            // The encoding names UTF-8 to match the meta tag above; the page is handed over as it
            // is, not as a data URL, so the "#" and "%" of the style stay part of it.
            this.webViewContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
                    null);
            this.textViewName.setText(patch.getName());
            // The same content is also set as plain text, so any markup in it appears literally in
            // this view.
            this.textViewContent.setText(patch.getContent());

            // A null date clears the field instead of leaving whatever text it held before.
            if (patch.getDate() != null) {
                this.textViewDate.setText(DateFormatHelper.getDateFromText(getActivity(), patch.getDate()));
            } else {
                this.textViewDate.setText("");
            }
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    public void updateContent() {

        // Must run only after onCreateView has bound the views, because showContent uses them
        // without null checks.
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
            final TalvaviaApplication talvaviaApplication) {

        this.talvaviaApplication = talvaviaApplication;
    }

    public TalvaviaActivity getTalvaviaActivity() {

        return talvaviaActivity;
    }

    public void setTalvaviaActivity(
            final TalvaviaActivity talvaviaActivity) {

        this.talvaviaActivity = talvaviaActivity;
    }

    ;

    public String getBaseTag() {
        return TAG;
    }

    ;

    @Override
    public int getHeaderTextResourceId() {

        // The header for this detail screen is a fixed string resource, not derived from the
        // patch.
        return R.string.header_patches_updates;
    }

    public boolean hasBackAction() {
        return true;
    }

    ;

    @Override
    public FragmentType getFragmentType() {

        return FragmentType.DETAIL;
    }

}
