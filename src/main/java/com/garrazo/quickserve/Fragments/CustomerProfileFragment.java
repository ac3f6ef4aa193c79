/*
 * Shows the signed-in user's record from the Users node named by role and keeps it current.
 * onCreateView inflates the profile layout, finds the four views, then attaches a value listener
 * that refills them whenever the record changes. A subclass changes role in its constructor,
 * before onCreateView runs, so the same code reads another node. The settings button only starts
 * SettingsActivity.
 */
package com.garrazo.quickserve.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garrazo.quickserve.Model.User;
import com.garrazo.quickserve.R;
import com.garrazo.quickserve.SettingsActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The profile tab: the user's name, phone, email and picture from Users/<role>/<uid>, and a button
 * to the settings.
 */
public class CustomerProfileFragment extends Fragment {
    /**
     * The Users node the record is read from.
     */
    String role = "Customers";

    /**
     * The framework recreates fragments through this no-argument constructor, so role keeps its
     * default unless a subclass constructor sets it.
     */
    public CustomerProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        final ImageView profileImage = view.findViewById(R.id.profile_image);
        final TextView userName = view.findViewById(R.id.userName);
        final TextView userPhone = view.findViewById(R.id.userPhone);
        final TextView userEmail = view.findViewById(R.id.userEmail);

        // The uid completes the path Users/<role>/<uid>, for example Users/Customers/abc123 with
        // the default role.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // addValueEventListener fires once with the current data and again on every later change,
        // so edits made elsewhere appear while the tab is open.
        FirebaseDatabase.getInstance().getReference("Users").child(role).child(userId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // isAdded() ignores callbacks that arrive after the fragment has left its
                        // activity; a missing record leaves the views as they were inflated.
                        if (dataSnapshot.exists() && isAdded()) {
                            User user = dataSnapshot.getValue(User.class);
                            userName.setText(user.getFullNames());
                            userPhone.setText(user.getPhoneNumber());
                            userEmail.setText(user.getEmail());
                            String url = user.getProfileImageUrl();
                            // null, an empty string and the literal "default" all mean no picture,
                            // so the bundled ic_boy drawable is shown without calling Glide.
                            if (url == null || url.isEmpty() || url.equals("default")) {
                                profileImage.setImageResource(R.drawable.ic_boy);
                            } else {
                                // Glide is bound to the fragment, so the load follows the
                                // fragment's lifecycle.
                                Glide.with(CustomerProfileFragment.this).load(url).into(profileImage);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        view.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return view;
    }
}
