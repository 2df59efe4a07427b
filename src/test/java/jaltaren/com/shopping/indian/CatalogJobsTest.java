/*
 * Robolectric tests drive the catalog screens (home, the category tree, product lists, search,
 * manufacturers and offers) against the shop service reached through ShopTestSupport, and check
 * the local DBHelper store directly. Each test starts a screen with an Intent built the way its
 * callers build it. It polls with waitFor until the asynchronous loads fill the adapters, then
 * reads rows by asking each adapter for a fresh view. Launches are checked by popping the next
 * started activity and comparing its string extras, so consecutive checks follow the order of the
 * launches. Tests that change shared static settings (page size, service URLs) put them back in
 * finally blocks.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.networkThreads;
import static jaltaren.com.shopping.indian.ShopTestSupport.newCustomer;
import static jaltaren.com.shopping.indian.ShopTestSupport.post;
import static jaltaren.com.shopping.indian.ShopTestSupport.uniqueEmail;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jaltaren.com.shopping.indian.database.DBHelper;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.search.SearchActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;
import jaltaren.com.shopping.indian.includes.WebServices;

/** Home, catalog, search, manufacturers, offers and the local store, with the shop replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest {

    /** A screen started as its callers start it; extras as name, value pairs. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        // Extras are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
        // extras[i + 1]; every value is put as a String extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so the loads the screen
        // kicks off in onCreate are already under way when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** HomePage behind the version check, as it is after the first load. */
    static HomePage home() {
        // The preference is written before the screen is built, so HomePage sees it already set
        // when it starts.
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "AppLoad", "1");
        return start(HomePage.class);
    }

    /**
     * The view must be a TextView; a missing id gives a NullPointerException and any other view
     * type gives a ClassCastException.
     */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** What row or cell i of a list shows. */
    static View row(AbsListView list, int i) {
        // A null convertView makes the adapter inflate a new row, so the result shows item i alone
        // and is not affected by recycling; tests that check recycling pass an old row instead.
        return list.getAdapter().getView(i, null, list);
    }

    static int count(Activity in, int id) {
        Adapter adapter = ((AbsListView) in.findViewById(id)).getAdapter();
        // A screen that has not yet set its adapter counts as 0, so waitFor predicates can poll
        // from the moment the screen starts.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The names a product grid or list shows, in order. */
    static List<String> names(Activity in, int id, int nameId) {
        AbsListView list = in.findViewById(id);
        List<String> names = new ArrayList<>();
        // The adapter is read again on every pass and checked for null, so a list with no adapter
        // yields an empty list rather than throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), nameId));
        }
        return names;
    }

    static void tap(AbsListView list, int i) {
        // The position is also passed as the row id, so listeners that read the id see the same
        // number as the position.
        list.performItemClick(row(list, i), i, i);
    }

    static Intent started(Activity from, Class<?> screen, String... extras) {
        // The main looper is idled first so click handlers posted to it run and start their
        // activity before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one started intent; with none left this is null and the next line throws
        // a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // The extra's name is the failure message. Only the listed string extras are compared,
            // and any other extras are left unchecked.
            assertEquals(extras[i], extras[i + 1], next.getStringExtra(extras[i]));
        }
        return next;
    }

    static boolean shown(Activity in, int id) {
        // INVISIBLE and GONE both count as not shown.
        return in.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String signIn() throws Exception {
        // A fresh customer with a unique email keeps this test's cart apart from other runs; its
        // id is stored under "CustId", where the screens read the signed-in customer.
        String id = newCustomer(uniqueEmail("catalog"), "secret1");
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", id);
        return id;
    }

    /** The shop's best sellers as it ranks them now: placed orders (other tests' too) count. */
    static List<String> bestSellers() throws Exception {
        // The shop's reply order is its ranking, and the names are kept in that order for
        // comparison with what a screen shows.
        JSONArray products = (JSONArray) post("BestSellers", new JSONObject());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            names.add(products.getJSONObject(i).getString("Name"));
        }
        return names;
    }

    @Test
    public void homeShowsSliderOffersFeaturedBestSellersRelatedAndCartBadge() throws Exception {
        String id = signIn();
        // Two of product 3 are put in the server-side cart before HomePage starts, so the badge
        // has a count of 2 to show.
        post("DetailAddProductToCart", new JSONObject().put("customerId", id).put("productId", "3")
                .put("quantity", "2").put("shoppingCartTypeId", "1"));
        HomePage home = home();
        // The three grids, the five flipper slides and the pager load separately, so the wait
        // lasts until every one of them is filled.
        waitFor(() -> count(home, R.id.gridFeature) > 0 && count(home, R.id.grid1) > 0 && count(home, R.id.grid) > 0
                && ((ViewFlipper) home.findViewById(R.id.flipper1)).getChildCount() == 5
                && ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter() != null);
        assertEquals("[Cotton Kurta, Chanderi Dupatta, Navyug X5 Smartphone, Kalpa 14 Laptop]",
                names(home, R.id.gridFeature, R.id.grid_text).toString());
        View cell = row(home.findViewById(R.id.gridFeature), 0);
        assertEquals("₹ 1,299", text(cell, R.id.grid_price));
        assertEquals("₹ 1,599", text(cell, R.id.grid_old_price));
        // Worked: (1,599 − 1,299) / 1,599 = 300 / 1,599 ≈ 18.76%, shown as 19, so the discount is
        // rounded rather than cut off at 18.
        assertEquals(" -19%", text(cell, R.id.txtdisc));
        // Home shows only the first four best sellers. They are compared with the live ranking
        // because orders placed by other tests can reorder it.
        assertEquals(bestSellers().subList(0, 4), names(home, R.id.grid1, R.id.grid_text));
        assertEquals("[Cotton Kurta, Banarasi Silk Saree, Gold-plated Necklace, Jhumka Earrings]",
                names(home, R.id.grid, R.id.grid_text).toString());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The badge is waited on by itself because it is not among the conditions waited on above.
        waitFor(() -> shown(home, R.id.badge_1));
        assertEquals("2", text(home, R.id.badge_1));
    }

    /**
     * A single ACTION_UP at (0, 0), shared by tests, dispatched to the search box to trigger its
     * touch handling.
     */
    static final MotionEvent TOUCH = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);

    @Test
    public void homeSearchSuggestsOpensTheProductAndKeepsTheHistory() {
        HomePage home = home();
        EditText box = home.findViewById(R.id.autosearch);
        ListView results = home.findViewById(R.id.searchproduct);
        box.dispatchTouchEvent(TOUCH);
        // Touching the empty box before anything has been searched leaves the results list gone.
        assertEquals(View.GONE, results.getVisibility());
        box.setText("kurta");
        waitFor(() -> count(home, R.id.searchproduct) == 1);
        assertEquals("Cotton Kurta", text(row(results, 0), R.id.txt1));
        // Suggestions show the price with two decimals, unlike the whole rupees in the home grids.
        assertEquals("₹ 1,299.00", text(row(results, 0), R.id.txt2));
        tap(results, 0);
        started(home, ProductDetailPage.class, "Id", "1", "name", "Cotton Kurta", "price", "1,299.00", "home", "0");
        // After a product is opened, touching the box again shows the history: a "Search History"
        // header row first, then the opened product.
        box.dispatchTouchEvent(TOUCH);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Search History", text(row(results, 0), R.id.txt1));
        assertEquals("Cotton Kurta", text(row(results, 1), R.id.txt1));
        // The header row is passed back as convertView for a product row, so the product row must
        // restore its price and image visibility and its text colour and size to match a freshly
        // inflated row.
        View reused = results.getAdapter().getView(1, row(results, 0), results);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.txt2).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.img1).getVisibility());
        TextView name = reused.findViewById(R.id.txt1), fresh = row(results, 1).findViewById(R.id.txt1);
        assertEquals(fresh.getCurrentTextColor(), name.getCurrentTextColor());
        assertEquals(fresh.getTextSize(), name.getTextSize(), 0);
        tap(results, 1);
        // Opening from history is checked only for the product id and the home flag.
        started(home, ProductDetailPage.class, "Id", "1", "home", "0");
    }

    @Test
    public void homeTilesViewMoreManufacturersBellAndExit() {
        HomePage home = home();
        int[] tiles = {R.id.llElectronics, R.id.llWomens, R.id.llMens, R.id.llAccessory};
        String[][] opens = {{"27", "Electronics"}, {"25", "Fashion"}, {"28", "Home & Living"}, {"29", "Kids"}};
        // Each tile's launch is checked before the next click because started() pops one intent
        // per call.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            started(home, ProductList.class, "catId", opens[i][0], "title", opens[i][1], "flag", "0", "home", "0");
        }
        // The view-more taps are made only after all three grids have loaded.
        waitFor(() -> count(home, R.id.gridFeature) > 0 && count(home, R.id.grid1) > 0 && count(home, R.id.grid) > 0);
        home.findViewById(R.id.view_more_Related).performClick();
        started(home, ProductList.class, "flag", "2", "title", "Related Products", "home", "0");
        home.findViewById(R.id.view_more_Seller).performClick();
        started(home, ProductList.class, "flag", "2", "title", "Best Sellers", "home", "0");
        home.findViewById(R.id.view_more_Feature).performClick();
        started(home, ProductList.class, "flag", "3", "title", "Featured Products", "home", "0");
        home.findViewById(R.id.llManufacture).performClick();
        started(home, ManufacturerList.class);
        home.onBackPressed();
        home.onBackPressed();
        // The exit dialog is read after the second back press.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit", text(exit.getWindow().getDecorView(), R.id.txt_dialog_title));
        assertEquals("Do you want to close Indian Shopping?", text(exit.getWindow().getDecorView(), R.id.txt_dialog_message));
        // Cancel dismisses the dialog and leaves HomePage running for the clicks that follow.
        exit.findViewById(R.id.btn_cancel).performClick();
        home.findViewById(R.id.notification).performClick();
        // After the bell tap the search box is no longer found, so the screen's content has been
        // swapped for another layout.
        assertNull(home.findViewById(R.id.autosearch));
        home.findViewById(R.id.imgBack).performClick();
        // The back arrow of that layout starts HomePage again.
        started(home, HomePage.class);
    }

    static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // Group views are built fresh and collapsed; only their titles are read.
            titles.add(text(list.getExpandableListAdapter().getGroupView(g, false, null, list), R.id.txtgroup));
        }
        return titles;
    }

    static List<String> children(ExpandableListView list, int g) {
        List<String> titles = new ArrayList<>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
            titles.add(text(list.getExpandableListAdapter().getChildView(g, c, false, null, list), R.id.txtchild));
        }
        return titles;
    }

    static void tapGroup(ExpandableListView list, int g) {
        // performItemClick needs a flat position, which shifts as groups expand, so it is worked
        // out from the packed group position at each tap.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
    }

    static void tapChild(ExpandableListView list, int g, int c) {
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
    }

    @Test
    public void allCategoriesShowsTheTreeOpensListsAndKeepsItForTheDay() {
        AllCategory all = start(AllCategory.class);
        // The ten top-level categories load asynchronously; the second list (expCategory) then
        // shows the groups of the first one.
        waitFor(() -> count(all, R.id.listview1) == 10);
        ListView tops = all.findViewById(R.id.listview1);
        assertEquals("Women's Store", text(row(tops, 0), R.id.txt1));
        assertEquals("Automobiles & Machinery", text(row(tops, 9), R.id.txt1));
        ExpandableListView subs = all.findViewById(R.id.expCategory);
        assertEquals("[Fashion, Women's Footwear, View All]", groups(subs).toString());
        tapGroup(subs, 0);
        assertEquals("[Kurtas, Sarees, View All]", children(subs, 0).toString());
        // Child 1 of group 0 opens Sarees, category 32, with home "1" because the launch comes
        // from this screen.
        tapChild(subs, 0, 1);
        started(all, ProductList.class, "catId", "32", "title", "Sarees", "flag", "0", "home", "1");
        // The last child, View All, opens the group's own category, 25 Fashion.
        tapChild(subs, 0, 2);
        started(all, ProductList.class, "catId", "25", "title", "Fashion", "flag", "0", "home", "1");
        // Group 2 is View All for the top level and opens the selected top category, 1 Women's
        // Store, instead of expanding.
        tapGroup(subs, 2);
        started(all, ProductList.class, "catId", "1", "title", "Women's Store", "flag", "0", "home", "1");
        // Picking the second top category swaps the groups shown beside it.
        tap(tops, 1);
        assertEquals("[Men's Clothing, Men's Footwear, View All]", groups(subs).toString());
        tapGroup(subs, 0);
        tapChild(subs, 0, 0);
        // Only the category id and title are checked for this launch.
        started(all, ProductList.class, "catId", "33", "title", "Shirts");

        AllCategory again = start(AllCategory.class);
        // No wait here: the second open must show all ten rows at once, from the tree kept earlier
        // that day.
        assertEquals(10, count(again, R.id.listview1));
    }

    @Test
    public void allCategoriesFirstOpenedOfflineLoadWhenOpenedAgainThatDay() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen shows the connect toast instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(AllCategory.class);
        assertEquals("Please Connect to Internet!", ShadowToast.getTextOfLatestToast());
        // The saved network info is put back so the next start is online again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        AllCategory again = start(AllCategory.class);
        // An open that failed offline must not leave an empty tree for the day; the second open
        // still loads all ten rows.
        waitFor(() -> count(again, R.id.listview1) == 10);
    }

    @Test
    public void categoryIconsFollowTheCategoryNames() {
        AllCategory all = start(AllCategory.class);
        waitFor(() -> count(all, R.id.listview1) == 10);
        // The expected icon for each of the ten rows, in row order.
        int[] icons = {R.drawable.womenstore, R.drawable.menstore, R.drawable.phones, R.drawable.consumer, R.drawable.jewelry,
                R.drawable.furniture, R.drawable.toys, R.drawable.sports, R.drawable.health, R.drawable.automobiles};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(all.findViewById(R.id.listview1), i).findViewById(R.id.catimg);
            // getCreatedFromResId gives the resource the row's drawable was loaded from; the
            // message names the failing row.
            assertEquals("row " + i, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void productListShowsCategoryTagBestSellersAndFeaturedSortedAsGridOrList() throws Exception {
        ProductList list = start(ProductList.class, "catId", "25", "flag", "0", "home", "0", "title", "Fashion");
        waitFor(() -> count(list, R.id.grid) == 3);
        assertEquals("Fashion", text(list, R.id.action_title));
        assertEquals("[Cotton Kurta, Banarasi Silk Saree, Chanderi Dupatta]", names(list, R.id.grid, R.id.grid_text).toString());
        ((Spinner) list.findViewById(R.id.spnmanufacturer)).setSelection(3, false);
        waitFor(() -> names(list, R.id.grid, R.id.grid_text).toString()
                .equals("[Chanderi Dupatta, Cotton Kurta, Banarasi Silk Saree]"));
        // Switching to list mode keeps the chosen order and fills listproducts, whose rows also
        // carry a description.
        list.findViewById(R.id.imgList).performClick();
        waitFor(() -> count(list, R.id.listproducts) == 3);
        assertEquals("[Chanderi Dupatta, Cotton Kurta, Banarasi Silk Saree]",
                names(list, R.id.listproducts, R.id.txttitle).toString());
        assertEquals("Light Chanderi dupatta with gota edging", text(row(list.findViewById(R.id.listproducts), 0), R.id.txtdesc));
        tap(list.findViewById(R.id.listproducts), 0);
        started(list, ProductDetailPage.class, "Id", "3", "name", "Chanderi Dupatta", "home", "1");

        // Flag 1 lists the products of a tag (TagId) rather than a category, and its screen hides
        // the filter button.
        ProductList tag = start(ProductList.class, "TagId", "2", "flag", "1", "home", "1", "title", "ethnic");
        waitFor(() -> count(tag, R.id.grid) == 5);
        assertFalse(shown(tag, R.id.txtFilter));
        ProductList best = start(ProductList.class, "flag", "2", "home", "0", "title", "Best Sellers");
        waitFor(() -> count(best, R.id.grid) > 4);
        // Flag 2 shows the whole best-seller ranking, compared with the shop's live order.
        assertEquals(bestSellers(), names(best, R.id.grid, R.id.grid_text));
        ProductList featured = start(ProductList.class, "flag", "3", "home", "0", "title", "Featured Products");
        waitFor(() -> count(featured, R.id.grid) == 6);
        // Category 11 has no products, so the no-data panel and its message are shown.
        ProductList empty = start(ProductList.class, "catId", "11", "flag", "0", "home", "1", "title", "Women's Footwear");
        waitFor(() -> shown(empty, R.id.llNoData));
        assertEquals("No products found.", text(empty, R.id.txtNoData));
    }

    @Test
    public void bestSellersInListModeAreNotDoubled() {
        ProductList best = start(ProductList.class, "flag", "2", "home", "0", "title", "Best Sellers");
        waitFor(() -> count(best, R.id.grid) > 4);
        int sellers = count(best, R.id.grid);
        best.findViewById(R.id.imgList).performClick();
        waitFor(() -> count(best, R.id.listproducts) > 0);
        // Switching to list mode must show the same number of best sellers as the grid, with none
        // added twice.
        assertEquals(sellers, count(best, R.id.listproducts));
    }

    /** The shop has fewer best sellers and featured products than a page; a page of 4 makes these lists page. */
    @Test
    public void bestSellersAndFeaturedLoadFurtherPagesWithoutRepeats() throws Exception {
        Integer pageSize = ConstantData.Page_Size;
        // Page_Size is a shared static, so it is saved here and restored in finally for the other
        // tests.
        ConstantData.Page_Size = 4;
        try {
            List<String> sellers = bestSellers();
            ProductList best = start(ProductList.class, "flag", "2", "home", "0", "title", "Best Sellers");
            waitFor(() -> count(best, R.id.grid) > 4);
            // Whatever the grid holds at this point must be an exact prefix of the ranking, so no
            // page repeats earlier items.
            assertEquals(sellers.subList(0, count(best, R.id.grid)), names(best, R.id.grid, R.id.grid_text));
            // The grid keeps loading pages until it holds the whole ranking.
            waitFor(() -> count(best, R.id.grid) == sellers.size());
            ProductList featured = start(ProductList.class, "flag", "3", "home", "0", "title", "Featured Products");
            waitFor(() -> count(featured, R.id.grid) > 4);
            assertEquals(6, count(featured, R.id.grid));
            featured.findViewById(R.id.imgList).performClick();
            waitFor(() -> count(featured, R.id.listproducts) == 4);
            ((ListView) featured.findViewById(R.id.listproducts)).setSelection(3);
            waitFor(() -> count(featured, R.id.listproducts) > 4);
            assertEquals(6, count(featured, R.id.listproducts));
        } finally {
            ConstantData.Page_Size = pageSize;
        }
    }

    static List<Integer> stars(View row) {
        List<Integer> stars = new ArrayList<>();
        // The five star images of a row, read in order as the resources they were loaded from.
        for (int id : new int[] {R.id.imgrate1, R.id.imgrate2, R.id.imgrate3, R.id.imgrate4, R.id.imgrate5}) {
            stars.add(shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        return stars;
    }

    @Test
    public void reusedListRowsShowTheStarsOfTheirNewProduct() {
        ProductList list = start(ProductList.class, "catId", "25", "flag", "0", "home", "0", "title", "Fashion");
        waitFor(() -> count(list, R.id.grid) == 3);
        list.findViewById(R.id.imgList).performClick();
        waitFor(() -> count(list, R.id.listproducts) == 3);
        ListView rows = list.findViewById(R.id.listproducts);
        // The saree and dupatta rows are built fresh; the saree's view is then reused for the
        // kurta.
        View saree = rows.getAdapter().getView(1, null, rows);
        View dupatta = rows.getAdapter().getView(2, null, rows);
        View kurta = rows.getAdapter().getView(0, saree, rows);
        // The kurta row must show its own stars (at least one full star), equal to a freshly built
        // kurta row, not the saree's left over.
        assertTrue(stars(kurta).contains(R.drawable.full_star));
        assertEquals(stars(row(rows, 0)), stars(kurta));
        assertEquals(stars(row(rows, 2)), stars(dupatta));
        // Reusing the kurta's view for the saree must likewise give the saree's own stars.
        assertEquals(stars(row(rows, 1)), stars(rows.getAdapter().getView(1, kurta, rows)));
    }

    @Test
    public void filterNarrowsTheCategoryBySpecification() {
        ProductList list = start(ProductList.class, "catId", "25", "flag", "0", "home", "0", "title", "Fashion");
        waitFor(() -> count(list, R.id.grid) == 3);
        list.findViewById(R.id.txtFilter).performClick();
        // The filter is an ExpandableListView the screen keeps in its listView field once the
        // filter button is clicked.
        ExpandableListView filter = list.listView;
        waitFor(() -> filter.getExpandableListAdapter() != null);
        assertEquals("[Colour, Material]", groups(filter).toString());
        tapGroup(filter, 1);
        assertEquals("[Cotton, Silk]", children(filter, 1).toString());
        // Picking Silk under Material leaves only the one silk product in the grid.
        tapChild(filter, 1, 1);
        waitFor(() -> count(list, R.id.grid) == 1);
        assertEquals("Banarasi Silk Saree", text(row(list.findViewById(R.id.grid), 0), R.id.grid_text));
        list.findViewById(R.id.txtFilter).performClick();
        // Opening the filter again builds a new list, and it still offers both groups after a
        // choice has been made.
        waitFor(() -> list.listView != filter && list.listView.getExpandableListAdapter() != null);
        assertEquals("[Colour, Material]", groups(list.listView).toString());
    }

    @Test
    public void searchScreenFindsSortsOpensAndChecksTheLength() {
        SearchActivity search = start(SearchActivity.class);
        EditText box = search.findViewById(R.id.autosearch);
        box.setText("ku");
        // A two-letter query is checked for length; after a fixed 300 ms settle the grid is still
        // empty.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShopTestSupport.settle(300);
        assertEquals(0, count(search, R.id.grid));
        box.setText("silk saree");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(search, R.id.grid) == 1);
        assertEquals("Banarasi Silk Saree", text(row(search.findViewById(R.id.grid), 0), R.id.grid_text));
        box.setText("cotton");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(search, R.id.grid) == 5);
        ((Spinner) search.findViewById(R.id.spnmanufacturer)).setSelection(4, false);
        waitFor(() -> names(search, R.id.grid, R.id.grid_text).toString().startsWith("[Cotton Bedsheet Set, Cotton Kurta,"));
        search.findViewById(R.id.imgList).performClick();
        waitFor(() -> count(search, R.id.listproducts) == 5);
        assertEquals("Cotton Bedsheet Set", text(row(search.findViewById(R.id.listproducts), 0), R.id.txttitle));
        tap(search.findViewById(R.id.listproducts), 0);
        started(search, ProductDetailPage.class, "Id", "19", "name", "Cotton Bedsheet Set", "home", "1");
        // Opening a result saves it in the local search history; column 1 of the first row is its
        // name.
        Cursor history = new DBHelper(search).getSearchList();
        assertTrue(history.moveToFirst());
        assertEquals("Cotton Bedsheet Set", history.getString(1));
        box.setText("silk saree");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Either view may fill first, so the wait accepts both, but the result must land in list
        // mode with the grid hidden.
        waitFor(() -> count(search, R.id.listproducts) == 1 || count(search, R.id.grid) == 1);
        assertEquals("[Banarasi Silk Saree]", names(search, R.id.listproducts, R.id.txttitle).toString());
        assertFalse(shown(search, R.id.grid));
        box.setText("xyzzy");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no matches shows the no-data panel.
        waitFor(() -> shown(search, R.id.llNoData));
    }

    @Test
    public void manufacturersListTheirProducts() {
        ManufacturerList makers = start(ManufacturerList.class);
        // Twelve manufacturers, shown in a simple row layout (android.R.id.text1).
        waitFor(() -> count(makers, R.id.listManufacturer) == 12);
        ListView rows = makers.findViewById(R.id.listManufacturer);
        assertEquals("Handloom House", text(row(rows, 0), android.R.id.text1));
        tap(rows, 0);
        // A manufacturer opens the same screen class with its id and title; that intent is then
        // used to build the product screen.
        Intent next = started(makers, ManufacturerList.class, "manufacturerId", "1", "title", "Handloom House");
        ManufacturerList products = Robolectric.buildActivity(ManufacturerList.class, next).setup().get();
        waitFor(() -> count(products, R.id.grid) == 4);
        assertEquals("Handloom House", text(products, R.id.txttitle));
        assertEquals("[Cotton Kurta, Banarasi Silk Saree, Chanderi Dupatta, Kids Cotton Frock]",
                names(products, R.id.grid, R.id.grid_text).toString());
        tap(products.findViewById(R.id.grid), 1);
        started(products, ProductDetailPage.class, "Id", "2", "name", "Banarasi Silk Saree", "home", "1");
        // The last manufacturer has no products, so its screen shows the no-data panel.
        tap(rows, 11);
        ManufacturerList none = Robolectric.buildActivity(ManufacturerList.class, started(makers, ManufacturerList.class)).setup().get();
        waitFor(() -> shown(none, R.id.llNoData));
    }

    @Test
    public void offersListTheBannersAndOpenTheirPages() {
        Offers offers = start(Offers.class);
        waitFor(() -> count(offers, R.id.listOffer) == 3);
        row(offers.findViewById(R.id.listOffer), 0).findViewById(R.id.imgoffer).performClick();
        // The offer image click starts its view intent without the main looper being idled.
        Intent page = shadowOf(offers).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shop.example/festive-offers", page.getDataString());
    }

    @Test
    public void localStoreKeepsHistoryAndFavourites() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Saves under the same id "7" collapse to one row, holding the later name "Navyug X5",
        // which comes first in the list.
        db.saveSearchList("7", "Phone", "12,999.00", "a");
        db.saveSearchList("7", "Navyug X5", "12,999.00", "b");
        db.saveSearchList("9", "Laptop", "42,999.00", "c");
        Cursor history = db.getSearchList();
        assertEquals(2, history.getCount());
        history.moveToFirst();
        assertEquals("Navyug X5", history.getString(1));
        // Clearing the history empties it.
        db.deleteSearchItems();
        assertEquals(0, db.getSearchList().getCount());
        db.saveWishList("1", "Kurta", "1,299.00", "k", "1");
        // Wishlist saves under the same product id "1" also collapse to one row, keeping the last
        // value of the fifth argument ("2").
        db.saveWishList("1", "Kurta", "1,299.00", "k", "2");
        db.saveWishList("2", "Saree", "4,999.00", "s", "1");
        Cursor favourites = db.getWishList();
        assertEquals(2, favourites.getCount());
        favourites.moveToFirst();
        assertEquals("2", favourites.getString(4));
        // Deleting by id removes only that product's row; the empty-string delete that follows
        // leaves no rows.
        db.deleteWishlistItems("1");
        assertEquals(1, db.getWishList().getCount());
        db.deleteWishlistItems("");
        assertEquals(0, db.getWishList().getCount());
    }

    @Test
    public void unreachableServerEndsTheWaitOnCategoriesListsAndSearch() {
        String categories = WebServices.AllCategory, products = WebServices.GetProductByCategory, search = WebServices.Search;
        // All three service addresses are pointed at NOWHERE so every request fails; the originals
        // are restored in finally because they are shared statics.
        WebServices.AllCategory = WebServices.GetProductByCategory = WebServices.Search = NOWHERE;
        try {
            start(AllCategory.class);
            // Each screen must end its progress indicator once its request fails, rather than
            // leaving it running.
            waitForNoProgress();
            start(ProductList.class, "catId", "25", "title", "Fashion", "flag", "0", "home", "1");
            waitForNoProgress();
            EditText box = start(SearchActivity.class).findViewById(R.id.autosearch);
            box.setText("kurta");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitForNoProgress();
        } finally {
            WebServices.AllCategory = categories;
            WebServices.GetProductByCategory = products;
            WebServices.Search = search;
        }
    }

    @Test
    public void homeSearchAsksThroughTheScreensOneRequestQueue() {
        HomePage home = home();
        EditText box = home.findViewById(R.id.autosearch);
        box.dispatchTouchEvent(TOUCH);
        box.setText("kurta");
        waitFor(() -> count(home, R.id.searchproduct) == 1);
        // Thread count as ShopTestSupport reports it after the first suggestion request has
        // finished.
        long threads = networkThreads();
        box.setText("saree");
        box.setText("kurta");
        waitFor(() -> count(home, R.id.searchproduct) == 1);
        // Two more quick queries must not raise the count, so later requests reuse the screen's
        // one queue rather than adding threads.
        assertTrue(networkThreads() <= threads);
    }
}
