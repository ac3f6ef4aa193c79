/*
 * Lists every other user found under Users/All_Users, showing each one's full names and status in
 * a two-line row. A persistent listener rebuilds userList from scratch on every change to that
 * node and installs a new SimpleAdapter over it. The click handler reads the same list by
 * position, so row i and entry i name the same user. That user's key goes to MessageActivity as
 * the extra userId.
 */
package com.garrazo.quickserve.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrazo.quickserve.MessageActivity;
import com.garrazo.quickserve.Model.User;
import com.garrazo.quickserve.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the other users of Users/All_Users with their status; tapping one opens the chat with him.
 */
public class ChatsFragment extends Fragment {
    /**
     * Rows keyed userId, fullNames and status. The database callback refills this list and the
     * click handler reads it.
     */
    List<Map<String, String>> userList = new ArrayList<>();

    public ChatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        final ListView usersList = view.findViewById(R.id.usersList);
        // A user must be signed in when the view is created.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseDatabase.getInstance().getReference("Users").child("All_Users")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Cleared first because each callback delivers the whole node, not just
                        // what changed.
                        userList.clear();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            User user = ds.getValue(User.class);
                            // The signed-in user's own entry is skipped, so he cannot open a chat
                            // with himself.
                            if (!ds.getKey().equals(userId)) {
                                Map<String, String> row = new HashMap<>();
                                row.put("userId", ds.getKey());
                                row.put("fullNames", user.getFullNames());
                                row.put("status", user.getStatus());
                                userList.add(row);
                            }
                        }
                        // The callback can arrive after the fragment is detached, when getContext
                        // returns null, so the adapter is built only while the fragment is
                        // attached.
                        if (isAdded()) {
                            // fullNames fills text1 and status fills text2 of the built-in
                            // two-line layout.
                            usersList.setAdapter(new SimpleAdapter(getContext(), userList, android.R.layout.simple_list_item_2,
                                    new String[]{"fullNames", "status"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getContext(), MessageActivity.class);
                intent.putExtra("userId", userList.get(position).get("userId"));
                startActivity(intent);
            }
        });
        return view;
    }
}
