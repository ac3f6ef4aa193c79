/*
 * Shows the signed-in user's own service requests in a vertical list with the newest-added item on
 * top, or an empty-state layout when there are none. onCreateView binds the views, stores the
 * user's id and calls loadMyRequest. That method attaches a live listener to
 * "Customer_Post_Request", keeps the posts whose userId matches, and installs a new adapter on
 * each change. The listener is kept so onDestroyView can detach it.
 */
package com.garrazo.quickserve.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garrazo.quickserve.Adapter.AdapterPostRequest;
import com.garrazo.quickserve.Model.ServicePost;
import com.garrazo.quickserve.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceProviderMyRequestFragment extends Fragment
{
    /**
     * Replaced on every data change, not updated in place.
     */
    AdapterPostRequest adapterPost;

    /**
     * Only the signed-in user's posts; the one list object is cleared and refilled on each
     * callback and shared with each new adapter.
     */
    List <ServicePost> myPostList;

    /**
     * Compared against each post's userId; it must be set before the listener's first callback.
     */
    String userId = "";

    /**
     * Stored from addValueEventListener's return value so onDestroyView can pass the same object
     * to removeEventListener.
     */
    ValueEventListener myRequestListener;

    //  Views
    @BindView(R.id.NoRequestLayout) LinearLayout NoRequestLayout;
    @BindView(R.id.postRecyclerView) RecyclerView recyclerView;
    @BindView(R.id.progress_dialog) ProgressBar progress_dialog;

    public ServiceProviderMyRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_provider_my_request, container, false);

        ButterKnife.bind(this, view);

        // Runs before loadMyRequest, so the first snapshot is filtered against the real user id.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //LinearLayoutManager
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());

        // With reverse layout as well, the last list item appears at the top; posts A, B, C in
        // snapshot order are shown as C, B, A.
        linearLayout.setStackFromEnd(true);
        linearLayout.setReverseLayout(true);

        //  Set this layout to recycler view
        recyclerView.setLayoutManager(linearLayout);

        //Show until load data
        progress_dialog.setVisibility(View.VISIBLE);

        //init post list
        myPostList = new ArrayList<>();

        // Called after myPostList exists, because the callback clears it straight away.
        loadMyRequest();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's listener goes with the views it fills.
        FirebaseDatabase.getInstance().getReference().child("Customer_Post_Request").removeEventListener(myRequestListener);
    }


    //Load my requests recycler view
    private void loadMyRequest()
    {
        //path of all posts
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Customer_Post_Request");

        // Fires once with the current data and again on every change under
        // "Customer_Post_Request" until the view is destroyed, rebuilding the list each time.
        myRequestListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this clear, each change would append every matching post again,
                // duplicating rows.
                myPostList.clear();
                //data loaded, hide progress
                progress_dialog.setVisibility(View.GONE);

                // Every request under the path is read and filtered on the device, so the cost
                // grows with all users' posts, not just this user's.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren())
                {
                    ServicePost servicePost = dataSnapshot1.getValue(ServicePost.class);

                    //get my posts
                    if (servicePost.getUserId().equals(userId))
                    {
                        myPostList.add(servicePost);
                    }

                }

                // For example, zero matching posts hides the list and shows NoRequestLayout; one
                // or more shows the list and hides the empty layout.
                if (!myPostList.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    NoRequestLayout.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                    NoRequestLayout.setVisibility(View.VISIBLE);
                }

                //adapter
                adapterPost = new AdapterPostRequest(getActivity(), myPostList);
                //set adapter to recycler view
                recyclerView.setAdapter(adapterPost);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Prefixing "" turns the error message into a String before it is shown in a short
                // toast.
                Toast.makeText(getActivity(), ""+databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

}
