package com.garrazo.quickserve.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrazo.quickserve.Adapter.ServiceProviderRequestPageAdapter;
import com.garrazo.quickserve.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The service provider's requests tab: a ViewPager with its tabs, holding the provider's requests.
 */
public class ServiceProviderRequestHome extends Fragment {

    public ServiceProviderRequestHome() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_provider_request_home, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);

        // The pages are nested in this fragment, so they use the child fragment manager.
        ServiceProviderRequestPageAdapter adapter = new ServiceProviderRequestPageAdapter(getChildFragmentManager());
        adapter.addFragment(new ServiceProviderMyRequestFragment(), getString(R.string.my_requests));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
