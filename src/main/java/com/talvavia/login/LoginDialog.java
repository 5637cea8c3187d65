/*
 * Full-screen login and logout dialog kept as one shared static instance obtained through
 * getInstance. onCreate wires the cancel, login/logout and password-forgotten controls, then
 * initData fills the fields from TalvaviaApplication and tags the button so a click either logs in
 * or out. doLogin registers doLoginHandler with the ContentService under ID_LOGIN before starting
 * the login; DoLoginHandler unregisters it, reports the Result, tells the LoginListener the
 * requestId on success and closes both dialogs. A ProgressDialog covers the wait and closes itself
 * after timeoutWarten ms.
 */
package com.talvavia.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.api.ApiService;
import com.talvavia.api.Result;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.service.LoginListener;

public class LoginDialog extends Dialog {

	/**
	 * Tag values stored on buttonLogin; the click listener compares against LOGIN to choose
	 * between doLogin and doLogout.
	 */
	private static final String LOGIN = "login";
	private static final String LOGOUT = "logout";

	/**
	 * Shared static instance; it is cleared through killLoginDialog, and getInstance replaces it once
	 * its activity is destroyed, so the next getInstance builds a fresh dialog.
	 */
	private static LoginDialog loginDialog; // TODO loginDialog auf null setzen ? OnDestroy
	/**
	 * Set in onCreate, so doLogin, doLogout and initData need onCreate to have run first.
	 */
	private TalvaviaApplication talvaviaApplication;
	private LoginListener loginListener;
	/**
	 * Handed back unchanged to loginListener.afterLogin after a successful login; 0 if never set.
	 */
	private int requestId;

	private Button buttonLogin;
	private EditText editTextUser;
	private EditText editTextPassword;

	// Von ContentService Ergebniss mit RequestLogin
	private Handler doLoginHandler = new Handler(new DoLoginHandler());

	private ProgressDialog mDialog;
	/**
	 * Wait-dialog lifetime in milliseconds, 10000 ms being 10 seconds.
	 */
	private int timeoutWarten = 10000;

	/**
	 * The cast requires an Activity context; any other Context throws ClassCastException here.
	 */
	private LoginDialog(Context context) {
		super(context, R.style.DialogFullscreen);
		setOwnerActivity((Activity) context);
	}

	/**
	 * Returns the existing dialog when there is one, so the context passed on later calls is
	 * ignored, unless the activity of the existing dialog is destroyed; its window is gone then.
	 */
	public static LoginDialog getInstance(Context context) {
		// The owner activity is set in the constructor, so it is present whenever loginDialog
		// exists.
		if (loginDialog == null || loginDialog.getOwnerActivity().isDestroyed()) {
			loginDialog = new LoginDialog(context);
		}
		return loginDialog;
	}
	
	/**
	 * Clearing the static field after dismissing makes the next getInstance build a new dialog
	 * instead of reusing this one.
	 */
	private static void killLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();//TODO Nicht optimal...
			loginDialog = null;
		}
	}

	/**
	 * Back press discards the shared instance rather than just hiding the dialog.
	 */
	@Override
	public void onBackPressed() {
		killLoginDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		talvaviaApplication = (TalvaviaApplication) getContext().getApplicationContext();
 
		// cancel
		View imageViewCancel = findViewById(R.id.imageViewCancel);
		// Leaving with either field empty first logs out, for example a blank password ends the
		// stored session; otherwise the session is kept and the dialog just closes.
		imageViewCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = editTextUser.getText().toString();
				String password = editTextPassword.getText().toString();
				if (username.length() == 0 || password.length() == 0) {
					doLogout();
				}
				hideLoginDialog();
			}
		});

		// login or logout
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Button button = (Button) view;
				// The tag is set by initData at the end of onCreate, before any click can arrive.
				if (button.getTag().equals(LOGIN)) {
					doLogin();
				}
				else {
					doLogout();
				}
			}
		});

		editTextUser = (EditText) findViewById(R.id.editTextUser);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		// lost password
		View textViewPasswordForgotten = findViewById(R.id.textViewPasswordForgotten);
		textViewPasswordForgotten.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the password-recovery page in whatever app handles ACTION_VIEW for that
				// URI.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://www.portal.example/component/option,com_registration/task,lostPassword/"));
				getContext().startActivity(i);
			}
		});
		// Runs last because it fills editTextUser, editTextPassword and buttonLogin, which must be
		// found first.
		initData();
	}

	private void doLogout() {
		talvaviaApplication.doLogout();
		hideLoginDialog();
	}

	private void initData() {
		editTextUser.setText(talvaviaApplication.getUsername());

		// A non-empty token means a session exists: the stored password is shown and the button
		// switches to logout; getToken must not return null here.
		if (talvaviaApplication.getToken().length() > 0) {
			editTextPassword.setText(talvaviaApplication.getPassword());
			buttonLogin.setText(getContext().getResources().getString(R.string.logout));
			buttonLogin.setTag(LOGOUT);
		} else {
			editTextPassword.setText("");
			buttonLogin.setText(getContext().getResources().getString(R.string.login));
			buttonLogin.setTag(LOGIN);
		}
		
		//auto focus
		if (editTextUser.getText().toString().length() > 0) {
			editTextPassword.requestFocus();
		}
	}
	
	private void doLogin() {
		// Checks run in order: network first, then both fields non-empty, and only then is the
		// login started.
		if (!talvaviaApplication.hasNetworkConnection()) {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network_available), Toast.LENGTH_LONG).show();
		} else {
			String username = editTextUser.getText().toString();
			String password = editTextPassword.getText().toString();
			if (username.length() == 0 || password.length() == 0) {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.user_username_password), Toast.LENGTH_LONG).show();
			} else {
				showWaitDialog(getContext().getResources().getString(R.string.please_wait));
				ContentService contentService = talvaviaApplication.getContentService();
				// Registering before doLogin ensures the reply for ID_LOGIN has a handler to
				// reach.
				contentService.registerHandler(doLoginHandler, ContentServiceImpl.ID_LOGIN);
				contentService.doLogin(doLoginHandler, username, password);
			}
		}
	}
	
	/**
	 * Runs on the Looper of the thread that built the dialog, since doLoginHandler is created with
	 * the field initialisers.
	 */
	class DoLoginHandler implements Handler.Callback {
		public boolean handleMessage(Message msg) {
			ContentService contentService = talvaviaApplication.getContentService();
			// Unregistered on the first reply; each new login attempt registers it again.
			contentService.unregisterHandler(doLoginHandler, ContentServiceImpl.ID_LOGIN);

			if (msg.obj != null && msg.toString().length() > 0) {
				// The reply object must be a Result or this cast throws.
				Result apiResult = (Result) msg.obj;
				if (apiResult != null) {
					// On any non-zero error id the server message is shown and the dialog stays
					// open for another attempt.
					if (apiResult.getErrorId() == ApiService.ERRORID_0) { // 0 "No Error"
						 Toast.makeText(getContext(),getContext().getResources().getString(R.string.login_succesful), Toast.LENGTH_LONG).show();
						 if (loginListener != null) {
							 loginListener.afterLogin(requestId);
						 }
						 hideLoginDialog();
					} else {
						 Toast.makeText(getContext(), apiResult.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.login_not_possible), Toast.LENGTH_LONG).show();
				}
			} else {
				// A reply without an object is reported as a login error.
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
			}
			// The wait dialog closes in every branch, success or failure.
			hideWaitDialog();
			return true;
		}
	}
	
	/**
	 * Closes the wait dialog before discarding the login dialog and its static reference.
	 */
	private void hideLoginDialog() {
		hideWaitDialog();
		killLoginDialog();
	}
	
	public void showWaitDialog(String dialogText) {
		// A new wait dialog is made only when none is showing, so a second call during a wait
		// keeps the first text.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new ProgressDialog(getContext());
			mDialog.setMessage(dialogText);
			mDialog.setCancelable(false);

			// After timeoutWarten ms this thread dismisses the dialog it was started for, so the wait
			// ends even if no reply comes, and a later wait dialog keeps its own time.
			final ProgressDialog dialog = mDialog;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the sleep is interrupted the trace is printed and the dialog is dismissed
					// at once.
					try {
						Thread.sleep(timeoutWarten); // Das Dialog wird so geschlossen, nachdem 10 Sec aktiviert wird
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}).start();
			mDialog.show();
		}
	}

	/**
	 * Dismisses only the current mDialog and does nothing if none has been made.
	 */
	public void hideWaitDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Optional; when null a successful login only shows the toast and closes.
	 */
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * Should be set before the login completes, since the handler reads it when the reply arrives.
	 */
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
}
