/*
 * Shows a fixed two-column grid of product categories, built entirely from local drawable and
 * string resources with no database read. The constructor creates three lists that live as long as
 * the fragment. onCreateView clears them, fills two parallel lists of images and titles, combines
 * them index by index into maps, and passes those maps to ProductCategoriesAdapter.
 */
package com.garrazo.quickserve.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.garrazo.quickserve.Adapter.ProductCategoriesAdapter;
import com.garrazo.quickserve.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewProductFragment extends Fragment
{
    ProductCategoriesAdapter productCategoriesAdapter;

    /**
     * Each entry maps "Image" to an Integer drawable id and "Title" to the localized category
     * name.
     */
    List<HashMap<String, Object>> productList;
    /**
     * Parallel to titleList: index i of both lists describes the same category, so their order
     * must match.
     */
    List<Integer> imageList;
    List<String> titleList;

    //user id of the signed-in user
    String userId = "";
    //views
    @BindView(R.id.postRecyclerView) RecyclerView recyclerView;

    /**
     * The three lists are created once per fragment instance, not each time the view is created;
     * onCreateView empties them before filling them again.
     */
    public NewProductFragment()
    {
        // Required empty public constructor
        imageList = new ArrayList<>();
        titleList = new ArrayList<>();
        productList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_product, container, false);

        //binding by using ButterKnife library
        ButterKnife.bind(this, view);

        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //Grid Layout manager
        GridLayoutManager linearLayout  = new GridLayoutManager(getActivity(), 2);

        //setting to recyclerview
        recyclerView.setLayoutManager(linearLayout);

        // Without these clears, a second view creation would add 11 more entries to each list, and
        // the grid would show 22 tiles.
        imageList.clear();
        titleList.clear();
        productList.clear();

        //images
        imageList.add(R.drawable.category_baby_products);
        imageList.add(R.drawable.category_building);
        imageList.add(R.drawable.category_cosmetics);
        imageList.add(R.drawable.category_electronics);
        imageList.add(R.drawable.category_clothes);
        imageList.add(R.drawable.category_food);
        imageList.add(R.drawable.category_furniture);
        imageList.add(R.drawable.category_mobile);
        imageList.add(R.drawable.category_house);
        imageList.add(R.drawable.category_vehiclkes);
        imageList.add(R.drawable.category_others);

        //string/title
        titleList.add(getString(R.string.baby_products_toys));
        titleList.add(getString(R.string.building_materials));
        titleList.add(getString(R.string.cosmetic_body_care));
        titleList.add(getString(R.string.electronics));
        titleList.add(getString(R.string.fashion_clothes));
        titleList.add(getString(R.string.food_and_drinks));
        titleList.add(getString(R.string.furniture_household_appliances));
        titleList.add(getString(R.string.mobile_phones_tablets));
        titleList.add(getString(R.string.real_estate));
        titleList.add(getString(R.string.vehicles_and_accessories));
        titleList.add(getString(R.string.others));

        // The loop runs over imageList's size and reads titleList at the same index, so both lists
        // need at least that many entries. Here each has 11, giving 11 maps; index 0 pairs the
        // baby-products image with the baby-products title.
        for (int i = 0; i < imageList.size(); i++){
            HashMap<String, Object> hashMap = new HashMap<>();

            hashMap.put("Image", imageList.get(i));
            hashMap.put("Title", titleList.get(i));

            productList.add(hashMap);
        }

        //adapter is set
        productCategoriesAdapter = new ProductCategoriesAdapter(getActivity(), productList);

        //set adapter to recyclerview
        recyclerView.setAdapter(productCategoriesAdapter);

        return view;
    }
}
