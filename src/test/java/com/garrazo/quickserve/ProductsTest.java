/*
 * Drives the products screens against records written under Product_Post. post builds a full
 * record from an id, owner, category index, type, town and image. host adds a fragment to a bare
 * AppCompatActivity, and browse opens ViewProductsActivity for a category index given as a string
 * extra. rows and types read a RecyclerView's attached children in on-screen order. Most tests
 * write posts first, then host or browse, then read rows and the intents that clicks start.
 */
package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrazo.quickserve.Fragments.MyProductFragment;
import com.garrazo.quickserve.Fragments.NewProductFragment;
import com.garrazo.quickserve.Fragments.ProductHomeFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The products tab: tabs, category tiles, browsing and search, the user's own posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductsTest {
    /**
     * Static so the static helpers can use it without a test instance.
     */
    static final Context APP = RuntimeEnvironment.getApplication();
    /**
     * Id of the user signed up in setUp; passing it to post marks a record as the user's own.
     */
    String me;

    @Before
    public void setUp() {
        TestSupport.reset();
        me = TestSupport.signUp(null, null);
    }

    static String category(int i) {
        // Index into the productCategory array; browse and the tiles pass the index, while records
        // hold the array's text, so both sides must use the same array.
        return APP.getResources().getStringArray(R.array.productCategory)[i];
    }

    /** Writes a post of uid in category c at Product_Post/id. */
    static void post(String id, String uid, int c, String type, String town, String image) {
        // Every value is a string. postTime equals the id, so a larger id is a newer post: 300 is
        // newer than 100.
        Map<String, Object> p = new HashMap<>();
        p.put("postId", id);
        p.put("userId", uid);
        p.put("userName", "Name " + id);
        p.put("userPhoneNumber", "Phone " + id);
        p.put("productCategory", category(c));
        p.put("specificType", type);
        p.put("productDescription", "About " + type);
        p.put("userTown", town);
        p.put("userResidentialLocation", "Place " + id);
        p.put("postImage", image);
        p.put("pLikes", "3");
        p.put("pComments", "2");
        p.put("postTime", id);
        TestSupport.put("Product_Post/" + id, p);
    }

    static Activity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment goes into android.R.id.content, the activity's content frame, and commitNow
        // attaches it before the looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestSupport.idle();
        return activity;
    }

    static Intent next() {
        // Takes the next started intent off the application's queue; each call consumes one, so
        // each click is matched by exactly one call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows the list shows, top to bottom. */
    static List<View> rows(RecyclerView list) {
        // Only attached children are read, which is why the class asks for a 2000dp tall screen so
        // that every row is laid out; sorting by getTop gives top-to-bottom order whatever the
        // child index order.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    static ViewProductsActivity browse(String category) {
        // The category goes as a string extra, e.g. "3", the same form the tiles send.
        Intent intent = new Intent(APP, ViewProductsActivity.class).putExtra("productCategoryNum", category);
        ViewProductsActivity activity = Robolectric.buildActivity(ViewProductsActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    static List<String> types(Activity activity) {
        List<String> types = new ArrayList<>();
        for (View row : rows(activity.findViewById(R.id.productsRecyclerView))) types.add(text(row, R.id.specificType));
        return types;
    }

    @Test
    public void productsTabShowsNewAndMyProductsAndOpensTheForm() {
        Activity activity = host(new ProductHomeFragment());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(APP.getString(R.string.new_products), tabs.getTabAt(0).getText().toString());
        assertEquals(APP.getString(R.string.my_products), tabs.getTabAt(1).getText().toString());

        activity.findViewById(R.id.addRequestBtn).performClick();
        Intent intent = next();
        assertEquals(AddProductActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("key"));
    }

    @Test
    public void tileIOpensCategoryI() {
        Fragment fragment = new NewProductFragment();
        Activity activity = host(fragment);
        List<View> tiles = rows(activity.findViewById(R.id.postRecyclerView));
        // Expected title and drawable per tile, in tile order; position i must also be the
        // category number that tile sends.
        int[][] titleAndImage = {{R.string.baby_products_toys, R.drawable.category_baby_products},
                {R.string.building_materials, R.drawable.category_building},
                {R.string.cosmetic_body_care, R.drawable.category_cosmetics},
                {R.string.electronics, R.drawable.category_electronics},
                {R.string.fashion_clothes, R.drawable.category_clothes},
                {R.string.food_and_drinks, R.drawable.category_food},
                {R.string.furniture_household_appliances, R.drawable.category_furniture},
                {R.string.mobile_phones_tablets, R.drawable.category_mobile},
                {R.string.real_estate, R.drawable.category_house},
                {R.string.vehicles_and_accessories, R.drawable.category_vehiclkes},
                {R.string.others, R.drawable.category_others}};
        assertEquals(11, tiles.size());
        for (int i = 0; i < 11; i++) {
            assertEquals(APP.getString(titleAndImage[i][0]), text(tiles.get(i), R.id.categoryTitle));
            ImageView image = tiles.get(i).findViewById(R.id.categoryImage);
            // getCreatedFromResId tells which drawable resource the image was loaded from, so the
            // picture is checked without comparing pixels.
            assertEquals(titleAndImage[i][1], shadowOf(image.getDrawable()).getCreatedFromResId());
            tiles.get(i).performClick();
            Intent intent = next();
            assertEquals(ViewProductsActivity.class.getName(), intent.getComponent().getClassName());
            // Tile i sends String.valueOf(i); tile 3 sends "3".
            assertEquals(String.valueOf(i), intent.getStringExtra("productCategoryNum"));
        }
        // Detaching and reattaching recreates the fragment's view; the adapter must still count 11
        // tiles afterwards.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(11, ((RecyclerView) activity.findViewById(R.id.postRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void browseShowsOthersPostsOfTheCategoryNewestFirstAndSearches() {
        post("100", "ann", 3, "Radio", "Douala", "noImage");
        post("300", "bob", 3, "Laptop", "Yaounde", "file:///img.png");
        post("200", "ann", 1, "Cement", "Douala", "noImage");
        post("400", me, 3, "Phone", "Douala", "noImage");
        // Only 100 and 300 are others' posts in category 3; 200 is in category 1 and 400 is the
        // user's own. 300 has the later postTime, so Laptop precedes Radio.
        ViewProductsActivity activity = browse("3");

        // The progress indicator is gone once the posts are loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_dialog).getVisibility());
        assertEquals(List.of("Laptop", "Radio"), types(activity));
        View row = rows(activity.findViewById(R.id.productsRecyclerView)).get(0);
        assertEquals(category(3), text(row, R.id.productCategory));
        assertEquals("About Laptop", text(row, R.id.productDescription));
        assertEquals("Yaounde", text(row, R.id.userTown));
        assertEquals("Place 300", text(row, R.id.userResidentialLocation));
        assertEquals("Name 300", text(row, R.id.userName));
        assertEquals("Phone 300", text(row, R.id.userPhoneNumber));
        // A file URI as the image shows the picture, while "noImage" on the second row hides it;
        // Edit stays hidden on others' posts.
        assertEquals(View.VISIBLE, row.findViewById(R.id.postImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btnEdit).getVisibility());
        assertEquals(View.GONE, rows(activity.findViewById(R.id.productsRecyclerView)).get(1)
                .findViewById(R.id.postImage).getVisibility());

        androidx.appcompat.widget.SearchView search = activity.findViewById(R.id.search_view);
        // The match ignores case: "DOUALA" finds Radio's Douala but not Laptop's Yaounde.
        search.setQuery("DOUALA", false);
        TestSupport.idle();
        assertEquals(List.of("Radio"), types(activity));
        // An empty query restores the full list in newest-first order.
        search.setQuery("", false);
        TestSupport.idle();
        assertEquals(List.of("Laptop", "Radio"), types(activity));
    }

    @Test
    public void browseWithoutPostsShowsTheEmptyLayout() {
        // The only post is the user's own, which browsing leaves out, so the empty layout shows in
        // place of the list.
        post("400", me, 3, "Phone", "Douala", "noImage");
        ViewProductsActivity activity = browse("3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoProductLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.productsRecyclerView).getVisibility());
    }

    @Test
    public void myProductsListsOwnPostsWithEdit() {
        post("100", me, 3, "Radio", "Douala", "noImage");
        post("200", "ann", 3, "Laptop", "Douala", "noImage");
        Activity activity = host(new MyProductFragment());
        List<View> rows = rows(activity.findViewById(R.id.postRecyclerView));
        // Of the two posts only the user's own is listed.
        assertEquals(1, rows.size());
        assertEquals("Radio", text(rows.get(0), R.id.specificType));

        rows.get(0).findViewById(R.id.btnEdit).performClick();
        Intent intent = next();
        assertEquals(AddProductActivity.class.getName(), intent.getComponent().getClassName());
        // Edit sends key "editPost" with the post id, while the add button on the products tab
        // sends no key, so key tells editing from adding.
        assertEquals("editPost", intent.getStringExtra("key"));
        assertEquals("100", intent.getStringExtra("editPostId"));
        // isShown is false while the view or any ancestor is hidden, so the empty layout must be
        // hidden here.
        assertFalse(activity.findViewById(R.id.NoRequestLayout).isShown());

        // A fresh sign-up switches to a user with no posts, and a newly hosted fragment must then
        // show the empty layout.
        TestSupport.signUp(null, null);
        activity = host(new MyProductFragment());
        assertTrue(activity.findViewById(R.id.NoRequestLayout).isShown());
    }

    @Test
    public void closedScreensStopListeningSoAPostAfterSignOutBreaksNothing() {
        post("100", "ann", 3, "Radio", "Douala", "noImage");
        ActivityController<ViewProductsActivity> browse = Robolectric.buildActivity(ViewProductsActivity.class,
                new Intent(APP, ViewProductsActivity.class).putExtra("productCategoryNum", "3")).setup();
        SearchView search = browse.get().findViewById(R.id.search_view);
        // Three queries in a row, ending with an empty one, before a single idle; the final list
        // must equal the unfiltered result.
        for (String query : new String[] {"r", "ra", ""}) search.setQuery(query, false);
        TestSupport.idle();
        assertEquals(List.of("Radio"), types(browse.get()));
        // Both screens are closed before sign-out: the browse activity destroyed and the own-posts
        // fragment removed.
        browse.destroy();
        Fragment mine = new MyProductFragment();
        host(mine);
        mine.getParentFragmentManager().beginTransaction().remove(mine).commitNow();

        FirebaseAuth.getInstance().signOut();
        // No assertion follows; the test passes if this write, with no user signed in, throws
        // nothing from any listener still attached.
        post("200", "bob", 3, "Laptop", "Douala", "noImage");
    }
}
