/*
 * Top-level product screen with two tabs in a ViewPager, new product categories and the user's own
 * products, plus a button that opens AddProductActivity. onCreateView binds the views and sets the
 * button's click handler. onActivityCreated runs after onCreateView, so the bound viewPager and
 * tabLayout are non-null when it fills the pager and links the tabs to it.
 */
package com.garrazo.quickserve.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.garrazo.quickserve.Adapter.ServiceProviderRequestPageAdapter;
import com.garrazo.quickserve.AddProductActivity;
import com.garrazo.quickserve.R;

public class ProductHomeFragment extends Fragment
{
    //views
    @BindView(R.id.addRequestBtn) ImageButton addRequestBtn;
    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.tabLayout) TabLayout tabLayout;

    public ProductHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_home, container, false);

        ButterKnife.bind(this, view);

        // Each tap launches a new AddProductActivity on top of the current screen.
        addRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddProductActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The pager gets its adapter before setupWithViewPager, so the tabs are created from the
        // adapter's pages and titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // All three callbacks are empty; switching pages on tab selection comes from
        // setupWithViewPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    private void setupViewPager(ViewPager viewPager){

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        ServiceProviderRequestPageAdapter adapter = new ServiceProviderRequestPageAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the tab order: page 0 is new products and page 1 is
        // my products.
        adapter.addFragment(new NewProductFragment(), getResources().getString(R.string.new_products));
        adapter.addFragment(new MyProductFragment(), getResources().getString(R.string.my_products));
        viewPager.setAdapter(adapter);
    }
}
