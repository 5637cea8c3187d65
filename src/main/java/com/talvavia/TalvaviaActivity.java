/*
 * Base activity that screens extend to share a header, a main menu, login prompts and one
 * request-and-navigate pattern for server content. Each load method shows a wait dialog, registers
 * a Handler with the application-wide content service under a request id, and starts the fetch.
 * The matching Callback then unregisters that Handler, hides the dialog, reads the result back
 * from the service and opens the next activity, choosing phone or tablet classes with isTablet().
 * Fields such as currentContract, currentPatch, currentOneNews and currentOneQuestion carry the
 * selected item from the load call to its callback. Screens that need a login route through
 * showLogin, and afterLogin sends the user back by request id.
 */
package com.talvavia;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.Contract;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.SupportJob;
import com.talvavia.login.LoginDialog;
import com.talvavia.mygateprotect.MyTalvaviaActivity;
import com.talvavia.mygateprotect.MyTalvaviaTabletActivity;
import com.talvavia.news.ContentDetailActivity;
import com.talvavia.news.ContentListActivity;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.news.NewsPhoneActivity;
import com.talvavia.news.NewsTabletActivity;
import com.talvavia.partner_search.PartnerSearchActivity;
import com.talvavia.products.ProductActivity;
import com.talvavia.products.ProductTabletActivity;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.service.ErrorHandler;
import com.talvavia.service.LoginListener;
import com.talvavia.settings.SettingsActivity;
import com.talvavia.settings.SettingsTabletActivity;
import com.talvavia.support.SupportActivity;
import com.talvavia.support.SupportTabletActivity;
import com.google.analytics.tracking.android.EasyTracker;

import de.lanterix.lib.utils.LogBlg;

import java.util.List;

/*
 * Base activity of the app.
 * Contains the service calls and common functions.
 */

public class TalvaviaActivity extends BaseActivity implements LoginListener,ErrorHandler {

	/**
	 * Bundle key that onSaveInstanceState and onCreate share to keep the main menu selection
	 * across recreation; the value is a MainMenuItem constant name.
	 */
	private static final String SELECTED_MAIN_MENU_ITEM = "selectedMainMenuItem";
	protected TalvaviaApplication talvaviaApplication;

	public static final String TAG = TalvaviaActivity.class.getSimpleName();

	/**
	 * Taken from the application in onCreate, so each activity works with the same service
	 * instance and sees the data it has cached.
	 */
	private ContentService contentService;

	/**
	 * Read only by onBackPressed here: null, or a fragment with a back action, gives normal back
	 * behaviour; otherwise the double-press exit applies.
	 */
	protected BaseFragment currentFragment;

	private FragmentManager fragmentManager;

	/**
	 * Set to the selected contract before its fetch, then replaced by the service's full contract
	 * when the detail response arrives.
	 */
	private Contract currentContract;

	protected MainMenu mainMenu;

	private OneNews currentOneNews;
	
	private OneQuestion currentOneQuestion;

	/**
	 * Each Handler below wraps one inner Callback and is built during construction, so it uses the
	 * main thread's Looper and its callbacks run on the UI thread. The same instance must go to
	 * registerHandler and unregisterHandler, because the callbacks unregister by that field.
	 */
	private Handler contentHandlerContracts = new Handler(
			new ContentHandlerContract());

	private Handler contractDetailContentHandler = new Handler(
			new ContractDetailContentHandler());
	
	private Handler contentHandler = new Handler(
			new ContentHandler());
	
	private Handler contentHandlerPatchDetails = new Handler(
			new ContentHandlerPatchDetails());

	private Handler newsContentHandler = new Handler(
			new NewsContentHandler());
	
	private Handler newsListContentHandler = new Handler(
			new NewsListContentHandler());
	
	private Handler patchesListContentHandler = new Handler(
			new PatchesListContentHandler());
	
	private Handler trainingsListContentHandler = new Handler(
			new TrainingsListContentHandler());
	
	private Handler oneNewsContentHandler = new Handler(
			new OneNewsContentHandler());
	
	private Handler questionListContentHandler = new Handler(
			new QuestionListContentHandler());
	
	private Handler oneQuestionContentHandler = new Handler(
			new OneQuestionContentHandler());
	
	private Handler docsListContentHandler = new Handler(
			new DocListContentHandler());
	
	private Handler glossarListContentHandler = new Handler(
			new GlossarListContentHandler());
	
	private TextView textViewHeader;
	
	private View buttonBack;

	/**
	 * Set by the first back press and cleared by a delayed task after 2000 ms; a second press
	 * while it is set ends the app.
	 */
	private boolean doubleBackToExitPressedOnce;
	
	public ContentDetail currentRssFeed;

	/**
	 * Sets up analytics, fixes orientation, inflates the shared layout, builds header and menu,
	 * and restores the menu selection. initViews must run before the restore block, since mainMenu
	 * must exist when updateSelectedItem is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
	    // The tracker gets this activity as context and the app name plus the analytics prefix, so
	    // every subclass reports under the same name.
	    EasyTracker.getInstance().setContext(this);
	    EasyTracker.getTracker().setAppName(getResources().getString(R.string.app_name));
		EasyTracker.getTracker().set("name", TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX);

		// Phones stay in portrait; tablets follow the sensor but only in the two landscape
		// orientations.
		if (!isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setContentView(R.layout.activity_talvavia);

		// The three containers are looked up one by one and made visible only when the inflated
		// layout has them, so layout variants without some of them are tolerated.
		ViewGroup view = (ViewGroup) findViewById(R.id.relativeLayoutFragmentContainer);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		view = (ViewGroup) findViewById(R.id.relativeLayoutFragmentContainerDetail);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		view = (ViewGroup) findViewById(R.id.relativeLayoutFragmentContainerList);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		fragmentManager = getFragmentManager();
		
		talvaviaApplication = (TalvaviaApplication)getApplication();
		
		initViews();
		
		// Defaults to STARTPAGE on a first start; getString also falls back to STARTPAGE when the
		// bundle lacks the key, which happens when no menu item was current at save time.
		MainMenuItem mainMenuItem = MainMenuItem.STARTPAGE;
		if (savedInstanceState != null) {
			// restore selected main menu item
			String restoredMainMenuItem = savedInstanceState.getString(
					SELECTED_MAIN_MENU_ITEM, MainMenuItem.STARTPAGE.name());
			// valueOf throws if the saved name no longer matches a MainMenuItem constant; the
			// restored value is selected in the main menu again.
			mainMenuItem = MainMenuItem.valueOf(restoredMainMenuItem);
			mainMenu.updateSelectedItem(mainMenuItem);

		}
		
		// Assigned at the end of onCreate; onResume always follows onCreate, so the service is set
		// before onResume uses it.
		contentService = talvaviaApplication.getContentService();

	}

	/**
	 * Re-registers this activity as login listener and error handler on every resume, so the
	 * service reports to whichever activity was resumed last.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		contentService.setLoginListener(this);
		contentService.setErrorHandler(this);

	}
	
	/*
	 * Initialises the header and the main menu.
	 */
	protected void initViews() {
		// Header
		initHeader();

		// Main Menu
		mainMenu = new MainMenu(this);
	}
	
	public MainMenu getMainMenu() {
		return mainMenu;
	}
	
	/**
	 * Default header is empty; subclasses override it to give a title.
	 */
	protected String getHeaderText() {
		return "";
	}

	/*
	 * Initialises the header and hide/show back button contained in the header.
	 */
	protected void initHeader() {
		// Layouts without a header text view are allowed; the two buttons below are used without
		// such a check and must exist in the layout.
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		if (textViewHeader != null)
			textViewHeader.setText(getHeaderText());

		
		// The menu button only toggles the side menu; the MainMenu created in initViews owns its
		// open and closed state.
		View buttonMainMenu = findViewById(R.id.buttonMainMenu);
		buttonMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainMenu.toggleMainMenu();

			}
		});
		
		// Back in the header just finishes this activity, unlike the hardware back key, which may
		// trigger the double-press exit.
		buttonBack = findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalvaviaActivity.this.finish();
			}
		});
		if (showBackActionInHeader())
			buttonBack.setVisibility(View.VISIBLE);
		else
			buttonBack.setVisibility(View.GONE);
	}
	
	/**
	 * Subclasses return false to hide the header back button from the start;
	 * updateHeader(BaseFragment) can change it again later.
	 */
	public boolean showBackActionInHeader() {
		return true;
	}

	/*
	 * Updates the Header of the single activities.
	 */
	protected void updateHeader(BaseFragment fragment) {
		// -1 marks a fragment with no title resource; then its own text is used. Example: id -1
		// with text "Patches" shows "Patches"; an id that resolves to an empty string hides the
		// title.
		int headerId = fragment.getHeaderTextResourceId();
		String title;
		if (headerId != -1)
			title = getResources().getString(headerId);
		else
			title = fragment.getHeaderText();

		if (title != null && title.length() > 0) {
			textViewHeader.setVisibility(View.VISIBLE);
			textViewHeader.setText(title);
		} else {
			// INVISIBLE rather than GONE keeps the title's space, so header controls do not shift
			// when a fragment has no title.
			textViewHeader.setVisibility(View.INVISIBLE);
		}
		
		// Back button abhängig vom Fragment
		if (fragment.hasBackAction())
			buttonBack.setVisibility(View.VISIBLE);
		else
			buttonBack.setVisibility(View.GONE);
		
	}
	
	/**
	 * Unlike the fragment version, this always makes the title visible, even for an empty string,
	 * and leaves the back button unchanged.
	 */
	protected void updateHeader(String title) {
		textViewHeader.setVisibility(View.VISIBLE);
		textViewHeader.setText(title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the menu selection only when one exists; onCreate then restores the STARTPAGE
		// default.
		if (mainMenu.getCurrentMainMenu() != null) {
			outState.putString(SELECTED_MAIN_MENU_ITEM, mainMenu
					.getCurrentMainMenu().name());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}
	
	/*
	 * Returns always true.
	 */
	private boolean isLoggedIn() {
		return true;
	}

	/*
	 * Start the StartActivity.
	 */
	public void showStartpage() {
		// CLEAR_TOP finishes every activity above an existing StartActivity in the task, so the
		// start page returns without a second copy stacked on top.
		Intent intent = new Intent(this, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	// *****************************************************************************
	// Load Products
	// *****************************************************************************
	

	/*
	 * Start ProductActivity
	 */
	public void showProducts() {
		// Loading runs first; the product screen opens from ContentHandler only after the data has
		// arrived.
		loadDataProduct();
	}

	// *****************************************************************************
	// Product Central
	// *****************************************************************************

	public void showMyTalvavia() {
		// Without a login the dialog is opened with ID_CONTRACTS, and afterLogin maps that id back
		// to this method, which checks the login again and then loads contracts.
		if (!talvaviaApplication.isLoggedIn()) {
			showLogin(ContentServiceImpl.ID_CONTRACTS);
		} else {
			loadDataContracts();

		}
	}

	/*
	 * Loads the data from the service to show all Contracts.
	 */
	public void loadDataContracts() {

		// Order matters: the wait dialog is shown and the handler registered before the fetch
		// starts, so a fast response still finds the callback and has a dialog to hide.
		showWaitDialog(getResources().getString(R.string.please_wait));

		// Registrierung des Handlers zum Auswerten der zurückgelieferten Daten
		contentService.registerHandler(contentHandlerContracts,
				ContentServiceImpl.ID_CONTRACTS);
		// Abfrage der Liste der Verträge.

		contentService.fetchProductCentral(contentHandlerContracts);
	}

	/*
	 * Opens the link of the rssfeed entry in a browser.
	 */
	public void loadRssFeed(ContentDetail rssFeed) {
		
		// A null link does nothing; otherwise ACTION_VIEW hands the parsed URI to whatever app
		// handles it, usually a browser.
		if (rssFeed.getLink() != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(rssFeed.getLink()));
			startActivity(i);
		}
	}


	/*
	 * Shows the rss feed entries.
	 */
	public void loadDataRssFeeds(ContentDetail rssFeed) {
		
		// Daten auf der Detailseite darstellen
		loadDataRssFeedDetails(rssFeed);
	}

	public void loadDataRssFeedDetails(ContentDetail rssFeed) {
		
		// Opens the generic content list in its RSS section with the security-alerts title; the
		// list activity reads both extras by key.
		Intent intent = new Intent(this, ContentListActivity.class);

		// Ausgewählte Daten mitgeben
		Bundle bundle = new Bundle();
		// RssFeeds Standardmäßig auf Security-Alerts gesetzt.
		bundle.putSerializable("itemSection", NewsItemAdapter.Item.RSS_FEED);
		bundle.putSerializable("header", getResources().getString(R.string.security_alerts));
		intent.putExtras(bundle);

		startActivity(intent);

	}

	
	// *****************************************************************************
	// Partner-Search
	// *****************************************************************************
	public void showPartnerSearch() {
		// Uses a one-off anonymous Handler instead of a field. Whatever message arrives, it
		// unregisters under ID_CONTACTS, hides the dialog and opens partner search; the message
		// contents are not read.
		showWaitDialog(getResources().getString(R.string.please_wait));
		talvaviaApplication.getContentService().fetchContactList(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				talvaviaApplication.getContentService().unregisterHandler(this, ContentServiceImpl.ID_CONTACTS);
				hideWaitDialog();
				Intent intent = new Intent(TalvaviaActivity.this,
						PartnerSearchActivity.class);
				startActivity(intent);
			}});
	}


	// *****************************************************************************
	// Contract Details
	// *****************************************************************************
	public void loadDataContractDetails(Contract contract) {

		// Stored first because ContractDetailContentHandler resolves the full contract from this
		// value.
		currentContract = contract;
		showWaitDialog(getResources().getString(R.string.please_wait));
		contentService.registerHandler(contractDetailContentHandler,
				ContentServiceImpl.ID_CONTRACT);
		contentService.fetchContract(contractDetailContentHandler, contract);
	}
	
	// *****************************************************************************
	// Products
	// *****************************************************************************
	public void loadDataProduct() {
		// fetchProducts gets the handler directly and it is also registered under ID_PRODUCTS,
		// which ContentHandler removes again.
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(contentHandler,
				ContentServiceImpl.ID_PRODUCTS);
		contentService.fetchProducts(contentHandler);
	}	

	// *****************************************************************************
	// Daily News
	// *****************************************************************************
	public void showNews() {
		loadNewsOverview();

	}
	
	// *****************************************************************************
	// Support
	// *****************************************************************************
	public void showSupport() {
		// Same login gate as showMyTalvavia, with ID_SUPPORT; once logged in, the glossary loads
		// and GlossarListContentHandler opens the support screen.
		if (!talvaviaApplication.isLoggedIn()) {
			showLogin(ContentServiceImpl.ID_SUPPORT);
		} else {
			loadDataSupportGlossar(glossarListContentHandler);
		}
	}

	// *****************************************************************************
	// Settings
	// *****************************************************************************
	public void showSettings() {
		// Settings needs no data, so it opens at once; only the class differs between phone and
		// tablet.
		Class cls = SettingsActivity.class;
		if (isTablet())
			cls = SettingsTabletActivity.class;

		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	// *****************************************************************************
	// LoginTalvavia
	// *****************************************************************************
	public void showLogin() {
		// -1 matches no case in afterLogin, so a plain login ends on the start page.
		showLogin(-1);
	}

	/**
	 * When this activity runs embedded in a parent activity, the login dialog is attached to the
	 * parent's window.
	 */
	private Context getDialogContext() {
		Context context = this;
		if (getParent() != null)
			context = getParent();

		return context;
	}

	@Override
	public void showLogin(final int requestId) {

		// The wait dialog is hidden first so it does not stay on screen behind the login prompt.
		hideWaitDialog();
		// Innerhalb UI Thread ausführen
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped while the activity is finishing, so the dialog is never attached to a
				// window that is going away; runOnUiThread lets callers on any thread call this
				// method.
				if (!isFinishing()) {

					LoginDialog loginDialog = LoginDialog
							.getInstance(getDialogContext());
					loginDialog.hideWaitDialog(); // Wait Dialog unsichtbar
													// machen (ansonsten
													// disabled Ladedialog den
													// Login Dialog)
					if (!loginDialog.isShowing()) {
						// Only a dialog that is not yet showing gets the request id and listener,
						// so a second login request while it is open keeps the first id.
						loginDialog.setRequestId(requestId);
						loginDialog.setLoginListener(TalvaviaActivity.this);
						loginDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Beendet die App
	 */
	public void exitApp() {
		// finish() closes this activity, then System.exit(0) ends the whole process, so any other
		// activities in the task go too.
		finish();
		System.exit(0);
	}

	/**
	 * Führt eine App-Beendigung durch, sofern innerhalb von 2 Sekunden 2 mal
	 * die Back-Taste gedrückt wurde.
	 */
	private void doubleBackToExit() {
		// Second press inside the window: normal back handling, then the process ends.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			exitApp();
		}
		// First press arms the flag and tells the user to press again.
		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, R.string.double_back_exit, Toast.LENGTH_SHORT)
				.show();

		// Clears the flag 2000 ms later; a press after that counts as a first press again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * Überschreibt die Methode des Vaters, damit beim erneuten Druck innerhalb
	 * von 2 Sekunden die App geschlossen wird.
	 */
	@Override
	public void onBackPressed() {
		
		// Double-press exit applies only on a fragment without a back action; otherwise the side
		// menu is closed before normal back handling.
		if (currentFragment != null && !currentFragment.hasBackAction() ) {
			doubleBackToExit();
		} else {
			mainMenu.hideSidemenu();
			super.onBackPressed();

		}
	}

	/**
	 * Default route: ContentHandlerPatchDetails opens the patch detail.
	 */
	public void loadDataPatchDetails(Patch patch) {
		loadDataPatchDetails(patch, contentHandlerPatchDetails);
	}
	
	/**
	 * Callers may pass their own handler, which must then unregister itself from ID_PATCH.
	 * currentPatch is set either way and is read by the default callback.
	 */
	public void loadDataPatchDetails(Patch patch, Handler handler) {
		currentPatch = patch;

		showWaitDialog(getResources().getString(R.string.please_wait));

		ContentService contentService = talvaviaApplication.getContentService();

		contentService.registerHandler(handler,
				ContentServiceImpl.ID_PATCH);
		contentService.fetchPatch(handler, patch);

	}
	
	
	/**
	 * Selected patch, kept from loadDataPatchDetails until ContentHandlerPatchDetails resolves it.
	 */
	private Patch currentPatch;
	
	// *****************************************************************************
	// News Overview
	// *****************************************************************************
	public void loadNewsOverview() {
		// fetchAllNewsData takes no handler, so the response reaches the callback only through the
		// registration under ID_NEWS_OVERVIEW made before it; the list loaders below work the same
		// way.
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(newsContentHandler, ContentServiceImpl.ID_NEWS_OVERVIEW);
		contentService.fetchAllNewsData();
	}
		
	// *****************************************************************************
	// News List
	// *****************************************************************************
	public void loadDataNews() {
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(newsListContentHandler, ContentServiceImpl.ID_NEWS_LIST);
		contentService.fetchListNews();
	}
	
	// *****************************************************************************
	// Patches List
	// *****************************************************************************
	public void loadDataPatches() {
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(patchesListContentHandler, ContentServiceImpl.ID_PATCHES);
		contentService.fetchListPatches();
	}
	
	// *****************************************************************************
	// Trainings List
	// *****************************************************************************
	public void loadDataTrainings() {
		loadDataTrainings(trainingsListContentHandler);
	}
	
	/**
	 * Overload for callers with their own callback; it must unregister itself from ID_TRAININGS
	 * and hide the wait dialog.
	 */
	public void loadDataTrainings(Handler handler) {
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(handler, ContentServiceImpl.ID_TRAININGS);
		contentService.fetchListTrainings();
	}
	
	// *****************************************************************************
	// One News
	// *****************************************************************************
	public void loadDataOneNewsDetails(OneNews oneNews) {
		loadDataOneNewsDetails(oneNews, oneNewsContentHandler);
	}
	
	/**
	 * Stores the selection so OneNewsContentHandler can fetch the full item back from the service.
	 */
	public void loadDataOneNewsDetails(OneNews oneNews, Handler handler) {
		currentOneNews = oneNews;
	
		showWaitDialog(getResources().getString(R.string.please_wait));
	
		ContentService contentService = talvaviaApplication.getContentService();
	
		contentService.registerHandler(handler,
				ContentServiceImpl.ID_ONE_NEWS);
		contentService.fetchOneNews(handler, oneNews);
	}

	
	@Override
	public void afterLogin(final int requestId) {
		// Innerhalb UI Thread ausführen
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// Sends the user back to the screen that asked for the login: both contract ids
				// lead to My Talvavia, both support ids to support.
				switch (requestId) {
				case ContentServiceImpl.ID_CONTRACTS:
				case ContentServiceImpl.ID_CONTRACT:
					showMyTalvavia();
					break;
					
				case ContentServiceImpl.ID_SUPPORT:
				case ContentServiceImpl.ID_SUPPORT_JOB:
					showSupport();
					break;

				// Any other id, including -1 from showLogin(), goes to the start page.
				default:
					showStartpage();
					break;
				}
			}
		});
	}
	
	// *****************************************************************************
	// Questions List
	// *****************************************************************************
	public void loadDataQuestions() {
		loadDataQuestions(questionListContentHandler);
	}
	
	/**
	 * With the default handler, QuestionListContentHandler goes on to open the first question.
	 */
	public void loadDataQuestions(Handler handler) {
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(handler, ContentServiceImpl.ID_QUESTIONS);
		contentService.fetchListFaq();
	}
	
	// *****************************************************************************
	// One Question
	// *****************************************************************************	
	public void loadDataOneQuestionDetails(OneQuestion oneQuestion) {
		loadDataOneQuestionDetails(oneQuestion, oneQuestionContentHandler);
	}
	
	/**
	 * Same pattern as one news: the selection is kept in currentOneQuestion for the callback to
	 * resolve.
	 */
	public void loadDataOneQuestionDetails(OneQuestion oneQuestion, Handler handler) {
		currentOneQuestion = oneQuestion;
	
		showWaitDialog(getResources().getString(R.string.please_wait));
	
		ContentService contentService = talvaviaApplication.getContentService();
	
		contentService.registerHandler(handler,
				ContentServiceImpl.ID_ONE_QUESTION);
		contentService.fetchOneQuestion(handler, oneQuestion);
	}
	
	// *****************************************************************************
	// Docs List
	// *****************************************************************************
	public void loadDataDocs() {
		loadDataDocs(docsListContentHandler);
	}
	
	/**
	 * Registered under ID_DOCS; DocListContentHandler opens the list in its document section.
	 */
	public void loadDataDocs(Handler handler) {
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(handler, ContentServiceImpl.ID_DOCS);
		contentService.fetchListDocs();
	}
	
	// *****************************************************************************
	// Support Glossar
	// *****************************************************************************
	public void loadDataSupportGlossar(Handler handler) {
		// Registered under ID_SUPPORT, the same id afterLogin uses to route back to showSupport
		// after a login.
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(handler, ContentServiceImpl.ID_SUPPORT);
		contentService.fetchAllDataGlossar();
	}
	
	// *****************************************************************************
	// Support JobSearch
	// *****************************************************************************
	
	public void loadDataSupportJobDetails(SupportJob supportJob, Handler handler) {
		// No default handler here; the caller's handler receives the job result and must
		// unregister itself from ID_SUPPORT_JOB.
		showWaitDialog(getString(R.string.please_wait));
		contentService.registerHandler(handler, ContentServiceImpl.ID_SUPPORT_JOB);
		contentService.fetchSupportJob(handler, supportJob);
	}
	

	@Override
	public void showError(Exception e) {
		// Always hides the wait dialog and prints the trace; the user sees a message only when the
		// application reports no network, and other errors show nothing.
		hideWaitDialog();
		e.printStackTrace();
		
		if (!talvaviaApplication.hasNetworkConnection()) {
			Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs once the glossary data is in; it opens the support screen, which reads its data from
	 * the service, as the intent carries no extras.
	 */
	class GlossarListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(glossarListContentHandler,
							ContentServiceImpl.ID_SUPPORT);
			hideWaitDialog();

			Class cls = SupportActivity.class;
			if (isTablet())
				cls = SupportTabletActivity.class;

			Intent intent = new Intent(TalvaviaActivity.this, cls);
			startActivity(intent);
			return true;
		}
	}
	
	/**
	 * The list activity gets no items in the intent, only the section and title; it reads the
	 * loaded documents elsewhere.
	 */
	class DocListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(docsListContentHandler,
							ContentServiceImpl.ID_DOCS);
			hideWaitDialog();

			Intent intent=new Intent(TalvaviaActivity.this,ContentListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.DOC);
			bundle.putSerializable("header", getResources().getString(R.string.documents));
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}
	}
	
	class OneQuestionContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(oneQuestionContentHandler,
							ContentServiceImpl.ID_ONE_QUESTION);
			// Like one news: the question kept in currentOneQuestion opens in the list activity on
			// tablets and in the detail activity on phones, here with the FAQ section 9.
			OneQuestion oneQuestion=talvaviaApplication.getContentService().getOneQuestion(currentOneQuestion);
			// Set on the resolved question before it is serialized into the bundle, so the
			// receiving activity sees the flag.
			oneQuestion.setShowNameInContent(true);

			Intent intent=new Intent();
			if(isTablet()) {
				intent.setClass(TalvaviaActivity.this,ContentListActivity.class);
			} else {
				intent.setClass(TalvaviaActivity.this,ContentDetailActivity.class);
			}

			Bundle bundle=new Bundle();
			bundle.putSerializable("contentDetail", oneQuestion);
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.FAQ);
			bundle.putSerializable("header", getResources().getString(R.string.faq));
			intent.putExtras(bundle);

			// Unlike most callbacks, the dialog stays up until the intent is built and is hidden
			// just before the next screen starts.
			hideWaitDialog();
			startActivity(intent);
			return true;
		}
	}
	
	class QuestionListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(questionListContentHandler,
							ContentServiceImpl.ID_QUESTIONS);
			hideWaitDialog();

			// The wait dialog was just hidden; loading the first question shows it again. A null
			// or empty list opens nothing and leaves the user on the current screen.
			List<OneQuestion> questions=contentService.getQuestionList();
			if(questions!=null && questions.size()>0) {
				loadDataOneQuestionDetails(questions.get(0));
			}
			return true;
		}
	}

	
	class OneNewsContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(oneNewsContentHandler,
							ContentServiceImpl.ID_ONE_NEWS);
			
			// Resolves the full item from the service using the stored selection as key; the
			// tablet gets the list screen and the phone the detail screen.
			OneNews oneNews=talvaviaApplication.getContentService().getOneNews(currentOneNews);
			
			Intent intent=new Intent();
			if(isTablet()) {
				intent.setClass(TalvaviaActivity.this,ContentListActivity.class);
			} else {
				intent.setClass(TalvaviaActivity.this,ContentDetailActivity.class);
			}
			
			Bundle bundle=new Bundle();
			bundle.putSerializable("contentDetail", oneNews);
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.NEWS);
			bundle.putSerializable("header", getResources().getString(R.string.news));
			intent.putExtras(bundle);

			hideWaitDialog();
			startActivity(intent);
			return true;
		}
	}


	
	class TrainingsListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(trainingsListContentHandler,
							ContentServiceImpl.ID_TRAININGS);
			hideWaitDialog();

			Intent intent=new Intent(TalvaviaActivity.this,ContentListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.TRAININGS);
			// Title stored with putString here and putSerializable in the other callbacks; both
			// store the same String under "header".
			bundle.putString("header", getResources().getString(R.string.trainings));
			intent.putExtras(bundle);
			startActivity(intent);
			
			return true;
		}
	}

	
	class PatchesListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(patchesListContentHandler,
							ContentServiceImpl.ID_PATCHES);
			hideWaitDialog();

			Intent intent=new Intent(TalvaviaActivity.this,ContentListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.PATCHES);
			// Patch list uses the PATCHES section and the patch header text, the same pair the
			// patch detail callback sends.
			bundle.putString("header", getResources().getString(R.string.patches_header));
			intent.putExtras(bundle);
			startActivity(intent);
			
			return true;
		}
	}

	class NewsListContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(newsListContentHandler,
							ContentServiceImpl.ID_NEWS_LIST);
			hideWaitDialog();

			Intent intent=new Intent(TalvaviaActivity.this,ContentListActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.NEWS);
			bundle.putSerializable("header", getResources().getString(R.string.news));
			intent.putExtras(bundle);
			startActivity(intent);
			
			return true;
		}
	}

	
	class NewsContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(newsContentHandler,
							ContentServiceImpl.ID_NEWS_OVERVIEW);
			hideWaitDialog();

			Intent intent;
			// News overview has its own phone and tablet activities instead of the generic content
			// list.
			if(isTablet()) {				
				intent = new Intent(TalvaviaActivity.this,
						NewsTabletActivity.class);
				startActivity(intent);				
			} else {				
				intent = new Intent(TalvaviaActivity.this, NewsPhoneActivity.class);

				startActivity(intent);
			}

			return true;
		}
	}
	
	class ContentHandlerPatchDetails implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(contentHandlerPatchDetails,
							ContentServiceImpl.ID_PATCH);
			// Resolves the full patch for currentPatch, the value set in loadDataPatchDetails.
			Patch p=talvaviaApplication.getContentService().getPatch(currentPatch);
			
			Intent intent=new Intent();
			if(isTablet()) {
				intent.setClass(TalvaviaActivity.this,ContentListActivity.class);
			} else {
				intent.setClass(TalvaviaActivity.this,ContentDetailActivity.class);
			}
			
			Bundle bundle=new Bundle();
			bundle.putSerializable("contentDetail", p);
			bundle.putSerializable("itemSection", NewsItemAdapter.Item.PATCHES);
			bundle.putSerializable("header", getResources().getString(R.string.patches_header));
			intent.putExtras(bundle);

			hideWaitDialog();
			startActivity(intent);
			return true;
		}
	}

	class ContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(contentHandler,
							ContentServiceImpl.ID_PRODUCTS);
			hideWaitDialog();

			// Tablet devices get the tablet product screen; the intent carries no extras.
			Class cls = ProductActivity.class;
			if (isTablet())
				cls = ProductTabletActivity.class;

			Intent intent = new Intent(TalvaviaActivity.this, cls);
			startActivity(intent);
			return true;
		}
	}

	class ContractDetailContentHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			talvaviaApplication.getContentService()
					.unregisterHandler(contractDetailContentHandler,
							ContentServiceImpl.ID_CONTRACT);
			hideWaitDialog();

			// Swaps the stored selection for the fully loaded contract before My Talvavia opens;
			// the intent itself carries no extras.
			currentContract = contentService.getContract(currentContract);
			Class cls = MyTalvaviaActivity.class;
			if (isTablet())
				cls = MyTalvaviaTabletActivity.class;

			Intent intent = new Intent(TalvaviaActivity.this, cls);
			startActivity(intent);
			return true;
		}
	}

	/*
	 * Handles the contract list and loads the details of the first contract.
	 */
	class ContentHandlerContract implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			talvaviaApplication.getContentService()
					.unregisterHandler(contentHandlerContracts,
							ContentServiceImpl.ID_CONTRACTS);
			hideWaitDialog();

			// Example: a list of three contracts logs the count 3 and loads details for element 0
			// only; an empty or null list just logs and opens nothing.
			List<Contract> contractList = contentService.getContractList();
			if (contractList != null && contractList.size() > 0) {
				LogBlg.v(TAG, "Anzahl Contract: " + contractList.size());
				loadDataContractDetails(contractList.get(0));
			} else {
				LogBlg.v(TAG, "keine Contracts");
			}

			return true; // Event abgefangen
		}
	}

}
