/*
 * Shows the products posted in one category by users other than the signed-in one, and lets the
 * user narrow them with a search box. onCreate turns the "productCategoryNum" extra into the exact
 * category label stored in each post, then starts a live listener on "Product_Post". Both
 * loadAvailableProducts and searchProducts replace that single listener. Each filters every post
 * on the device and rebuilds productList and the adapter whenever the data changes. Typing text
 * runs a search, and clearing the box goes back to the whole category.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.garrazo.quickserve.Adapter.AdapterProduct;
import com.garrazo.quickserve.Model.ProductPost;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ViewProductsActivity extends AppCompatActivity {

    /**
     * Views are assigned by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.productsRecyclerView)
    RecyclerView productsRecyclerView;
    @BindView(R.id.progress_dialog)
    ProgressBar progress_dialog;
    @BindView(R.id.NoProductLayout)
    LinearLayout NoProductLayout;

    //product variables
    List<ProductPost> productList;
    /**
     * Replaced by a new adapter on every snapshot rather than updated in place.
     */
    AdapterProduct adapterProduct;
    /**
     * The signed-in user's uid; posts carrying this userId are left out of both the full list and
     * the search results.
     */
    String userId = "";
    /**
     * productCategory must equal the stored getProductCategory() string exactly, because both
     * loaders compare with equals. If productPosition is not one of "0" to "10", it stays null,
     * equals(null) is false for every post, and the list comes out empty.
     */
    String productPosition = "", productCategory;
    /**
     * The one listener on "Product_Post", for the current search or the whole category. Each new
     * search or reload replaces it, and onDestroy removes it.
     */
    ValueEventListener productsListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump's inflation interceptors apply to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_products);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference only because setSupportActionBar was called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow ends the activity, returning to whatever screen started it.
                finish();
            }
        });
        // Stays visible until the first snapshot from whichever listener is active.
        progress_dialog.setVisibility(View.VISIBLE);
        SearchView searchView = findViewById(R.id.search_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Together with reverse layout, the last entry in productList is drawn first, at the top
        // of the screen.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        productsRecyclerView.setLayoutManager(linearLayoutManager);

        productPosition = getIntent().getStringExtra("productCategoryNum");
        // Assumes a signed-in user; getCurrentUser() would be null otherwise.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Maps the category index from the intent to the bilingual label used as the category
        // value in the database.
        switch (productPosition){
            case "0":
                productCategory = "Baby Products and Toys | Produits et jouets pour bébés";
                break;
            case "1":
                productCategory = "Building Materials | Matériaux de construction";
                break;
            case "2":
                productCategory = "Cosmetic and Body care | Soins cosmétiques et corporels";
                break;
            case "3":
                productCategory = "Electronics | Électroniques";
                break;
            case "4":
                productCategory = "Fashion and Clothes | Mode et vêtements";
                break;
            case "5":
                productCategory = "Food and Drinks | Nourriture et boissons";
                break;
            case "6":
                productCategory = "Furniture and Household Appliances | Meubles et électroménagers";
                break;
            case "7":
                productCategory = "Mobile Phones and Tablets (Téléphones mobiles et tablettes";
                break;
            case "8":
                productCategory = "Real Estate (Houses, Lands) | Immobilier (Maisons, Terrains)";
                break;
            case "9":
                productCategory = "Vehicles and Accessories | Véhicules et accessoires";
                break;
            case "10":
                productCategory = "Others | Autres";
                break;
        }
        // Both callbacks do the same thing, so each keystroke swaps the listener, and an empty
        // query restores the whole-category listing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)){
                    searchProducts(query);
                }else {
                    loadAvailableProducts();
                }
                // Returning false keeps SearchView's own default handling of the event.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (!TextUtils.isEmpty(s)){
                    searchProducts(s);
                }else {
                    loadAvailableProducts();
                }
                return false;
            }
        });

        // Created after the search listener is set, but before any query can arrive, because all
        // of this runs synchronously in onCreate. Every listener clears and refills this one list.
        productList = new ArrayList<>();
        loadAvailableProducts();
    }

    /**
     * Reads every post under "Product_Post" and filters on the client. Each call replaces the
     * previous listener.
     */
    private void searchProducts(final String searchQuery) {
        DatabaseReference userPostRef = FirebaseDatabase.getInstance().getReference();
        Query query = userPostRef.child("Product_Post");
        // Removing the old listener first keeps only one listener writing into productList. Two
        // listeners would otherwise overwrite each other's results.
        if (productsListener != null) query.removeEventListener(productsListener);
        productsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                productList.clear();
                // A post is kept only if it is in this category, is not the user's own, and the
                // lower-cased query appears in any of five fields. For example, with
                // productCategory "Electronics | Électroniques", the query "tron" matches the
                // category text itself, so every post in that category is returned.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                    ProductPost productPost = dataSnapshot1.getValue(ProductPost.class);
                    if (productPost.getProductCategory().equals(productCategory)
                            && !productPost.getUserId().equals(userId)){
                        if (productPost.getProductCategory().toLowerCase().contains(searchQuery.toLowerCase())
                                || productPost.getSpecificType().toLowerCase().contains(searchQuery.toLowerCase())
                                || productPost.getUserTown().toLowerCase().contains(searchQuery.toLowerCase())
                                || productPost.getUserResidentialLocation().toLowerCase().contains(searchQuery.toLowerCase())
                                || productPost.getProductDescription().toLowerCase().contains(searchQuery.toLowerCase())){
                            productList.add(productPost);
                        }
                    }
                }

                // This listener may have replaced the whole-category one before its first answer.
                progress_dialog.setVisibility(View.GONE);
                // This path leaves the visibility of the list and of NoProductLayout as the last
                // whole-category load set them.
                adapterProduct = new AdapterProduct(ViewProductsActivity.this, productList);
                productsRecyclerView.setAdapter(adapterProduct);
                adapterProduct.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Concatenating with "" makes a null message print as the text "null" instead of
                // failing.
                Toast.makeText(getApplicationContext(), "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Live listing of the whole category, excluding the user's own posts. It also switches between
     * the list and the empty-state layout.
     */
    private void loadAvailableProducts() {
        DatabaseReference userPostRef = FirebaseDatabase.getInstance().getReference();
        Query query = userPostRef.child("Product_Post");
        if (productsListener != null) query.removeEventListener(productsListener);
        productsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                productList.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()){
                    ProductPost productPost = dataSnapshot1.getValue(ProductPost.class);
                    if (productPost.getProductCategory().equals(productCategory)
                            && !productPost.getUserId().equals(userId)){
                        productList.add(productPost);
                    }
                }
                // The progress bar is hidden here, after the first snapshot arrives, or by a search
                // that replaced this listener first.
                progress_dialog.setVisibility(View.GONE);
                // An empty result hides the RecyclerView and shows NoProductLayout instead.
                if (!productList.isEmpty()){
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    NoProductLayout.setVisibility(View.GONE);
                }else {
                    productsRecyclerView.setVisibility(View.GONE);
                    NoProductLayout.setVisibility(View.VISIBLE);
                }
                adapterProduct = new AdapterProduct(ViewProductsActivity.this, productList);
                productsRecyclerView.setAdapter(adapterProduct);
                adapterProduct.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches whichever listener is current, so no snapshot reaches this activity after it is
        // destroyed.
        FirebaseDatabase.getInstance().getReference().child("Product_Post").removeEventListener(productsListener);
    }

}
