/*
 * Base for the app's content fragments: subclasses supply a tag, a header resource and data
 * loading, and by default get empty header text, no security, no back action and the FULL type.
 */
package com.talvavia;

import android.app.Activity;
import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract String getBaseTag();
	public abstract int getHeaderTextResourceId();
	public abstract boolean isLoaded();

	public String getHeaderText() {
		return "";
	}

	public abstract void loadData();

	public boolean isSecured() {
		return false;
	}

	public boolean hasBackAction() {
		return false;
	}

	public void updateContent() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a TalvaviaActivity, or the cast below throws.
		super.onAttach(activity);
		((TalvaviaActivity) activity).hideWaitDialog();
	}

	public FragmentType getFragmentType() {
		return FragmentType.FULL;
	}

}
