/*
 * Tests the start flow: the splash screen hands over to the start page, whose tiles and side menu
 * open each section or, while logged out, the login dialog. The header back button closes a
 * screen, and back pressed twice within two seconds exits the app. SECTIONS lists the entries in
 * the order that walkSections pairs with its expected screens. The exit test swaps in a
 * SecurityManager that turns System.exit into an exception and restores the old one afterwards.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.slidinglayer.SlidingLayer;
import com.talvavia.login.LoginDialog;
import com.talvavia.news.NewsPhoneActivity;
import com.talvavia.news.NewsTabletActivity;
import com.talvavia.partner_search.PartnerSearchActivity;
import com.talvavia.products.ProductActivity;
import com.talvavia.products.ProductTabletActivity;
import com.talvavia.settings.SettingsActivity;
import com.talvavia.settings.SettingsTabletActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	/**
	 * The order of these ids must match the order of the classes passed to walkSections.
	 */
	private static final int[] SECTIONS = { R.id.relativeLayoutProducts, R.id.relativeLayoutMyTalvavia,
			R.id.relativeLayoutNews, R.id.relativeLayoutSupport, R.id.relativeLayoutPartnerSearch,
			R.id.relativeLayoutSettings };

	@Test
	public void splashOpensTheStartPageWithItsSixTiles() {
		SplashScreen splash = start(SplashScreen.class);
		StartActivity startActivity = next(splash, StartActivity.class);
		// The splash screen finishes itself once it starts the start page.
		assertTrue(splash.isFinishing());
		int[] tiles = { R.id.relativeLayoutProducts, R.id.relativeLayoutMyTalvavia, R.id.relativeLayoutNews,
				R.id.relativeLayoutSupport, R.id.relativeLayoutPartnerSearch, R.id.relativeLayoutSettings };
		for (int tile : tiles)
			assertNotNull(startActivity.findViewById(R.id.relativeLayoutContent).findViewById(tile));
		assertEquals(6, tiles.length);
	}

	@Test
	public void tilesAndSideMenuOpenTheirSections() {
		// The second and fourth sections need a login, so while logged out they show the login
		// dialog instead of a screen.
		walkSections(ProductActivity.class, LoginDialog.class, NewsPhoneActivity.class, LoginDialog.class,
				PartnerSearchActivity.class, SettingsActivity.class);
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tilesAndSideMenuOpenTheTabletSections() {
		walkSections(ProductTabletActivity.class, LoginDialog.class, NewsTabletActivity.class, LoginDialog.class,
				PartnerSearchActivity.class, SettingsTabletActivity.class);
	}

	@Test
	public void headerBackClosesTheScreen() {
		// The start page hides its back button, while other screens show it.
		assertEquals(View.GONE, start(StartActivity.class).findViewById(R.id.buttonBack).getVisibility());
		PartnerSearchActivity screen = start(PartnerSearchActivity.class);
		tap(screen, R.id.buttonBack);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backTwiceOnTheStartPageExits() {
		StartActivity startPage = start(StartActivity.class);
		// The first back press only shows a toast telling the user to press again.
		startPage.onBackPressed();
		assertEquals(startPage.getString(R.string.double_back_exit), lastToast());
		// A second press only counts within two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		startPage.onBackPressed();
		assertFalse(startPage.isFinishing());

		// exitApp() ends the process with System.exit(0); here that exit is refused and reported.
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed except exit, which throws with the status in its message, so
		// the exit call reaches the test as an exception instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Two presses inside the window, this one right after the press above, must call the
			// exit.
			startPage.onBackPressed();
			fail("the second back did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restoring in finally keeps the exit-refusing manager from leaking into later tests.
			System.setSecurityManager(before);
		}
		assertTrue(startPage.isFinishing());
	}

	@Test
	public void aRecreatedStartPageKeepsOneStartPageAndItsBackTwiceExit() {
		// setup brings the page to resumed, and recreate rebuilds it as after a configuration
		// change.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		controller.recreate();
		StartActivity startPage = controller.get();
		long startFragments = startPage.getFragmentManager().getFragments().stream()
				.filter(fragment -> fragment instanceof StartFragment).count();
		// Exactly one StartFragment shows the rebuilt page did not add its fragment a second time.
		assertEquals(1, startFragments);
		startPage.onBackPressed();
		assertEquals(startPage.getString(R.string.double_back_exit), lastToast());
	}

	/**
	 * Taps each tile of the start page and then the same entry of the side menu; each must open
	 * the given screen, or the login dialog (while logged out).
	 */
	@SuppressWarnings("unchecked")
	private void walkSections(Class<?>... opens) {
		StartActivity startPage = start(StartActivity.class);
		// LoginDialog is a static singleton; drop one an earlier test may have left behind.
		LoginDialog.getInstance(startPage).onBackPressed();
		SlidingLayer menu = startPage.findViewById(R.id.slidingLayerMenu);
		View tiles = startPage.findViewById(R.id.relativeLayoutContent);
		// Each section is opened first from its tile and then from the same entry of the side
		// menu, which the menu button must open and the entry's click must close.
		for (int i = 0; i < SECTIONS.length; i++) {
			for (View entries : new View[] { tiles, menu }) {
				if (entries == menu) {
					tap(startPage, R.id.buttonMainMenu);
					assertTrue(menu.isOpened());
				}
				entries.findViewById(SECTIONS[i]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(menu.isOpened());
				if (opens[i] == LoginDialog.class) {
					Dialog dialog = ShadowDialog.getLatestDialog();
					assertTrue("login dialog for section " + i, dialog instanceof LoginDialog && dialog.isShowing());
					// The dialog is closed with back so the next entry can be tapped.
					dialog.onBackPressed();
				} else {
					next(startPage, (Class<? extends Activity>) opens[i]);
				}
			}
		}
	}
}
