/*
 * Reuses the customer profile screen for service providers. The constructor switches role so the
 * parent reads Users/Service_Providers, and onCreateView then shows a change-picture button that
 * opens ChangeServiceProviderProfilePicture.
 */
package com.garrazo.quickserve.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrazo.quickserve.ChangeServiceProviderProfilePicture;
import com.garrazo.quickserve.R;

/**
 * The service provider's profile tab: his profile read from Users/Service_Providers,
 * with a button to change the profile picture.
 */
public class ServiceProviderProfileFragment extends CustomerProfileFragment {

    public ServiceProviderProfileFragment() {
        // Set here because the parent reads role in onCreateView to build its database path.
        role = "Service_Providers";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View btnChangePicture = view.findViewById(R.id.btnChangePicture);
        // Made visible only here; the customer screen leaves this button alone.
        btnChangePicture.setVisibility(View.VISIBLE);
        btnChangePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangeServiceProviderProfilePicture.class));
            }
        });
        return view;
    }
}
