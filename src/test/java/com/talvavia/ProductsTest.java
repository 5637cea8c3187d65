/*
 * Robolectric tests of the products section, reached from the start page: the grouped product
 * list, a product's detail list of description, patches and documents, the price-list email, the
 * patch page, and the comparison screen with its filters, on phone and tablet layouts. Each test
 * gets the list through openProducts. It then opens a product through openProduct or a comparison
 * through compare, and both pick up the activity that the tap started. The list and check helpers
 * populate the ListView through its shadow before reading children, so that child views exist.
 * clickRow, slide and select idle the main looper afterwards, so posted work has run before the
 * asserts.
 */
package com.talvavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvavia.entity.Patch;
import com.talvavia.news.ContentDetailActivity;
import com.talvavia.news.ContentListActivity;
import com.talvavia.products.PatchDetailsActivity;
import com.talvavia.products.ProductActivity;
import com.talvavia.products.ProductTabletActivity;
import com.talvavia.products.compare.ProductCompareActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-7: products by group, product detail, patch, document, price list, comparison. */
public class ProductsTest extends AppTestBase {

	@Test
	public void productsAreListedByGroupAndOpenWithTheirPatchesAndDocuments() {
		ProductActivity products = openProducts(ProductActivity.class);
		// Group headers sit between their products, so positions 0, 4 and 7 are headers and 1, 2,
		// 3, 5, 6 and 8 are products; the row numbers passed to openProduct and compare below rely
		// on this order.
		assertEquals(Arrays.asList("Firewalls", "TV-100 Firewall", "TV-300 Firewall", "TV-900 Firewall",
				"UTM appliances", "TV-UTM 20", "TV-UTM 60", "Endpoint security", "TV Endpoint Protect"),
				names(list(products, R.id.listViewProducts)));

		// Row 6 is the second product of the second group.
		ProductActivity.DetailsActivity details = openProduct(products, 6);
		assertEquals("TV-UTM 60", text(details.findViewById(R.id.textViewHeader)).trim());
		ListView list = list(details, R.id.productDetailList);
		// Detail row 1 is the description, drawn in a WebView, so its text is read from the HTML
		// last loaded into it rather than from a TextView.
		assertTrue(webText(list.getAdapter().getView(1, null, list)).contains("up to 500 users"));
		String rows = rowsText(list);
		// The (?s) flag lets .* cross line breaks, so the pattern checks order only: the 5.1.3
		// patch before 5.1.2, then the hardware guide, then the release notes, so documents come
		// after the patches.
		assertTrue(rows, rows.matches("(?s).*UTM 5\\.1\\.3 for TV-UTM 60.*UTM 5\\.1\\.2 for TV-UTM 60"
				+ ".*TV-UTM 60 hardware guide.*UTM 5 release notes.*"));
		assertTrue(rows.contains(app.getString(R.string.patches_header)));
		assertTrue(rows.contains(app.getString(R.string.doc_header)));
	}

	@Test
	public void aPatchRowOpensThePatchDetail() {
		ProductActivity.DetailsActivity details = openProduct(openProducts(ProductActivity.class), 1);
		// With the row layout given in the next test, row 3 is the first patch; the row is clicked
		// as a view because these rows handle their own clicks instead of the list's item click.
		clickRow(list(details, R.id.productDetailList), 3);
		ContentDetailActivity patch = next(details, ContentDetailActivity.class);
		assertEquals(app.getString(R.string.patches_header), text(patch.findViewById(R.id.textViewHeader)).trim());
		assertTrue(text(patch.findViewById(R.id.textViewName)).contains("TV-100 firmware 8.2.1"));
		assertTrue(webText(patch.findViewById(R.id.webViewContent)).contains("memory leak in the VPN service"));
	}

	@Test
	public void aDocumentRowOpensTheDocumentInTheBrowser() {
		ProductActivity.DetailsActivity details = openProduct(openProducts(ProductActivity.class), 1);
		// rows: name, description, patches header, 2 patches, docs header, 2 docs
		clickRow(list(details, R.id.productDetailList), 7);
		// A document leaves the app as a view intent carrying an explicit HTML MIME type, so it is
		// read through nextForeignIntent rather than as a started screen of the app.
		Intent browser = nextForeignIntent(details);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/docs/tv-100-manual.html", browser.getDataString());
		assertEquals("text/html", browser.getType());
	}

	@Test
	public void thePriceListIsAskedForByEmailNamingTheProduct() {
		ProductActivity.DetailsActivity details = openProduct(openProducts(ProductActivity.class), 2);
		// Tapping the price-list image builds a send intent, and its body is the price-list text
		// plus one space and the name of the product in row 2.
		tap(details, R.id.imageViewPricelistWrapper);
		Intent email = nextForeignIntent(details);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@vendor.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(app.getString(R.string.pricelist_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.pricelist_body) + " TV-300 Firewall",
				email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("message/rfc822", email.getType());
	}

	@Test
	public void aPatchScreenShowsTheWholePageWithItsStyle() {
		// The patch is built by hand and handed over as the "patch" extra, so this screen is
		// tested without the list or the server.
		Patch patch = new Patch();
		patch.setName("TV-100 firmware 8.2.1");
		patch.setContent("<p>Fixes a memory leak</p>");
		Intent intent = new Intent(app, PatchDetailsActivity.class).putExtra("patch", patch);
		// The asserts check that the content is wrapped in a styled page and comes last, directly
		// before the closing body and html tags.
		String page = webText(start(PatchDetailsActivity.class, intent).findViewById(R.id.relativeLayoutContent));
		assertTrue(page, page.contains("color: #4B4B4B") && page.contains("max-width:100%")
				&& page.endsWith("<p>Fixes a memory leak</p></body></html>"));
	}

	@Test
	public void productDetailAndComparisonComeBackWhenTheScreenIsMadeAnew() {
		ProductActivity products = openProducts(ProductActivity.class);
		// The detail of row 2 is rebuilt through remade, and the header must still name the same
		// product.
		ProductActivity.DetailsActivity details = remade(openProduct(products, 2));
		assertEquals("TV-300 Firewall", text(details.findViewById(R.id.textViewHeader)).trim());

		// After the rebuild, the filter toggle and the slider must still act on the two products
		// chosen before it; at a minimum of 8000 only one of them is left.
		ProductCompareActivity compare = remade(compare(products, 1, 3));
		assertEquals(Arrays.asList("TV-100 Firewall", "TV-900 Firewall"), compared(compare));
		tap(compare, R.id.productCompareFilterButton);
		assertEquals(View.VISIBLE, compare.findViewById(R.id.filterWrapper).getVisibility());
		slide(compare, R.id.firewallSeekBar, 8000);
		assertEquals(Arrays.asList("TV-900 Firewall"), compared(compare));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletShowsTheFirstProductBesideTheListAndSwitchesOnTap() {
		ProductTabletActivity products = openProducts(ProductTabletActivity.class);
		View pane = products.findViewById(R.id.details);
		waitUntil("first product in the pane", () -> text(pane).contains("TV-100 firmware 8.2.1"));
		ListView list = list(products, R.id.listViewProducts);
		// Tapping row 6 must replace the pane's content, and the assert after the wait checks that
		// the first product's patch is gone.
		tapRow(list, 6);
		waitUntil("TV-UTM 60 in the pane", () -> text(pane).contains("TV-UTM 60 hardware guide"));
		assertFalse(text(pane).contains("TV-100 firmware 8.2.1"));
		assertTrue(webText(products.findViewById(R.id.webViewContent)).contains("up to 500 users"));
		clickRow(list(products, R.id.productDetailList), 2); // rows: patches header, 2 patches, ...
		// On the tablet the patches header opens a list screen whose own pane shows a patch of the
		// product now in the pane.
		ContentListActivity patches = next(products, ContentListActivity.class);
		View patchPane = patches.findViewById(R.id.details);
		waitUntil("patch in its pane", () -> text(patchPane).contains("UTM 5.1.2 for TV-UTM 60"));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletKeepsTheCompareTicksShownWhenAnotherProductIsOpened() {
		ProductTabletActivity products = openProducts(ProductTabletActivity.class);
		View pane = products.findViewById(R.id.details);
		waitUntil("first product in the pane", () -> text(pane).contains("TV-100 firmware 8.2.1"));
		// Compare mode must be switched on first, or check finds the boxes hidden and fails.
		tap(products, R.id.relativeLayoutProductCompareButton);
		ListView list = list(products, R.id.listViewProducts);
		check(list, 1);
		check(list, 3);
		// a group header opens its first product; the row check moves, so the list rebuilds its rows
		tapRow(list, 4);
		waitUntil("TV-UTM 20 in the pane", () -> text(pane).contains("UTM 5 user guide"));
		// The rows were rebuilt by the tap, so they are populated again before getChildAt reads
		// them.
		shadowOf(list).populateItems();
		// Rows 1 and 3 must still be ticked and rows 2 and 5 not; subtracting the first visible
		// position turns a list position into a child index.
		for (int row : new int[] { 1, 2, 3, 5 })
			assertEquals("row " + row, row == 1 || row == 3, ((CheckBox) list.getChildAt(row
					- list.getFirstVisiblePosition()).findViewById(R.id.checkBoxCompare)).isChecked());
		// The ticks survived the rebuild, so the comparison holds exactly the two ticked products.
		tap(products, R.id.relativeLayoutStartProductCompareButton);
		assertEquals(Arrays.asList("TV-100 Firewall", "TV-900 Firewall"),
				compared(next(products, ProductCompareActivity.class)));
	}

	@Test
	public void comparedProductsCanBeFilteredByAMinimum() {
		ProductActivity products = openProducts(ProductActivity.class);
		ProductCompareActivity compare = compare(products, 1, 3, 6);
		assertEquals(Arrays.asList("TV-100 Firewall", "TV-900 Firewall", "TV-UTM 60"), compared(compare));

		tap(compare, R.id.productCompareFilterButton);
		assertEquals(View.VISIBLE, compare.findViewById(R.id.filterWrapper).getVisibility());
		// After the close button the filter panel gives way to the results; the first product lies
		// below 4000, and the existing note shows the minimum is inclusive.
		slide(compare, R.id.firewallSeekBar, 4000);
		tap(compare, R.id.productCompareFilterCloseButton);
		assertEquals(View.VISIBLE, compare.findViewById(R.id.details).getVisibility());
		// TV-UTM 60 has exactly 4000 and stays
		assertEquals(Arrays.asList("TV-900 Firewall", "TV-UTM 60"), compared(compare));
	}

	@Test
	public void theFilterAppliesEveryMinimumToTheWholeSelection() {
		ProductCompareActivity compare = compare(openProducts(ProductActivity.class), 1, 3, 6);
		// The filter panel is never opened here, yet each control still narrows the same
		// three-product selection, and putting a control back to its first step restores what the
		// other controls allow.
		slide(compare, R.id.firewallSeekBar, 8000);
		assertEquals(Arrays.asList("TV-900 Firewall"), compared(compare));
		slide(compare, R.id.firewallSeekBar, 0);
		assertEquals(Arrays.asList("TV-100 Firewall", "TV-900 Firewall", "TV-UTM 60"), compared(compare));
		select(compare, R.id.gigabitEthernetSpinner, 1); // steps 2, 8
		assertEquals(Arrays.asList("TV-900 Firewall", "TV-UTM 60"), compared(compare));
		select(compare, R.id.sfpSpinner, 2); // steps 0, 2, 4
		assertEquals(Arrays.asList("TV-900 Firewall"), compared(compare));
		// Moving the SFP spinner back to position 0 brings back only the product it removed,
		// because the gigabit minimum set before still holds.
		select(compare, R.id.sfpSpinner, 0);
		assertEquals(Arrays.asList("TV-900 Firewall", "TV-UTM 60"), compared(compare));
	}

	@Test
	public void aComparisonNeedsTwoProductsCheckedSinceCompareWasLastStarted() {
		ProductActivity products = openProducts(ProductActivity.class);
		ListView list = list(products, R.id.listViewProducts);
		String notEnough = app.getString(R.string.products_compare_not_enough_products);
		tap(products, R.id.relativeLayoutProductCompareButton);
		tap(products, R.id.relativeLayoutStartProductCompareButton);
		// With compare mode on but nothing ticked, starting the comparison shows the not-enough
		// toast.
		assertEquals(notEnough, lastToast());

		check(list, 1);
		check(list, 2);
		tap(products, R.id.relativeLayoutCompareCancelButton);
		// Cancel leaves compare mode, which hides the start button.
		assertEquals(View.GONE, products.findViewById(R.id.relativeLayoutStartProductCompareButton).getVisibility());
		tap(products, R.id.relativeLayoutProductCompareButton); // clears the earlier checks
		check(list, 5);
		tap(products, R.id.relativeLayoutStartProductCompareButton);
		// After the reset only one product is ticked, so the same toast comes again; two toasts in
		// all and no started activity show that the earlier two ticks were dropped.
		assertEquals(notEnough, lastToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(products).getNextStartedActivity());
	}

	/**
	 * The type parameter lets phone and tablet tests share this path; the class given must be the
	 * one the start page opens under the current qualifiers.
	 */
	private <T extends ProductActivity> T openProducts(Class<T> type) {
		StartActivity start = start(StartActivity.class);
		tap(start, R.id.relativeLayoutProducts);
		return next(start, type);
	}

	/**
	 * Opens a product by an item tap on the list, which is how product rows are handled, unlike
	 * the self-clicking patch and document rows.
	 */
	private ProductActivity.DetailsActivity openProduct(ProductActivity products, int row) {
		tapRow(list(products, R.id.listViewProducts), row);
		return next(products, ProductActivity.DetailsActivity.class);
	}

	/**
	 * Switches on compare mode so the check boxes show, ticks each given row, then starts the
	 * comparison; the list is fetched again for each row, which also repopulates its children.
	 */
	private ProductCompareActivity compare(ProductActivity products, int... rows) {
		tap(products, R.id.relativeLayoutProductCompareButton);
		for (int row : rows)
			check(list(products, R.id.listViewProducts), row);
		tap(products, R.id.relativeLayoutStartProductCompareButton);
		return next(products, ProductCompareActivity.class);
	}

	/**
	 * Populating the items is what lets callers use getChildAt on the returned list.
	 */
	private ListView list(android.app.Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	/** Ticks the compare box of the row as shown on screen. */
	private void check(ListView list, int row) {
		shadowOf(list).populateItems();
		// getChildAt works in visible rows, so the row must be on screen, or the child is null and
		// the cast line fails.
		View view = list.getChildAt(row - list.getFirstVisiblePosition());
		CheckBox box = (CheckBox) view.findViewById(R.id.checkBoxCompare);
		// Asserting the box is visible catches a tick attempted while compare mode is off.
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
	}

	/** Taps a row that handles its own clicks (patch and document rows). */
	private void clickRow(ListView list, int row) {
		// A fresh view from the adapter is built and clicked directly, then the looper is idled so
		// the started activity or intent is recorded before the caller reads it.
		list.getAdapter().getView(row, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a filter slider to the value and lets go. */
	private void slide(ProductCompareActivity compare, int id, int value) {
		SeekBar bar = (SeekBar) compare.findViewById(id);
		// The listener is called in the order of a real drag, start, progress and stop, so code
		// that acts at any of these points runs.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(value);
		listener.onStopTrackingTouch(bar);
		// Idling the looper lets the filtered result list be rebuilt before compared reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void select(ProductCompareActivity compare, int id, int position) {
		((Spinner) compare.findViewById(id)).setSelection(position);
		// Idling runs the selection callback that the spinner posts, so the results are filtered
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String webText(View view) {
		// The lookup also finds the WebView when the given view is that WebView itself; the data
		// is whatever was last passed to loadDataWithBaseURL.
		WebView web = (WebView) view.findViewById(R.id.webViewContent);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Every adapter position is built through getView, so the names include headers and rows
		// that are off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewName))
					.getText().toString());
		return names;
	}

	private List<String> compared(ProductCompareActivity compare) {
		ViewGroup wrapper = (ViewGroup) compare.findViewById(R.id.compareResultWrapper);
		List<String> names = new ArrayList<>();
		// Result views are read in display order, so the assert also checks their order; no
		// results give an empty list.
		for (int i = 0; i < wrapper.getChildCount(); i++)
			names.add(((TextView) wrapper.getChildAt(i).findViewById(R.id.subTitle)).getText().toString());
		return names;
	}
}
