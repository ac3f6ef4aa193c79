/*
 * Shows the signed-in user's product posts as a vertical list with the newest-added item on top,
 * or an empty-state layout when there are none. onCreateView binds the views, stores the current
 * user's id, sets up the list and then calls loadMyProducts. That method attaches a live listener
 * to "Product_Post" that reads every post, keeps those whose userId matches, and installs a fresh
 * adapter on each change. The listener is kept in a field so onDestroyView can detach it once the
 * views it updates are gone.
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
import com.garrazo.quickserve.Adapter.AdapterProduct;
import com.garrazo.quickserve.Model.ProductPost;
import com.garrazo.quickserve.R;

import java.util.ArrayList;
import java.util.List;

public class MyProductFragment extends Fragment
{
    /**
     * Replaced by a new instance on every data change rather than notified of updates.
     */
    AdapterProduct adapterPost;

    /**
     * Holds only posts whose userId equals the signed-in user's id; the same list object is
     * cleared, refilled and handed to each new adapter.
     */
    List <ProductPost> myPostList;

    /**
     * Filled in onCreateView before the listener is attached, because every filter check in
     * onDataChange compares against it.
     */
    String userId = "";

    // The live listener on "Product_Post", removed when the view is destroyed.
    ValueEventListener postsListener;

    //  Views
    @BindView(R.id.NoRequestLayout) LinearLayout NoRequestLayout;
    @BindView(R.id.postRecyclerView) RecyclerView recyclerView;
    @BindView(R.id.progress_dialog) ProgressBar progress_dialog;

    public MyProductFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_product, container, false);

        ButterKnife.bind(this, view);

        // Must run before loadMyProducts, otherwise the first snapshot would be filtered against
        // the empty string.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //LinearLayoutManager
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());

        // Together with reverse layout, the last item in the list is drawn at the top; with three
        // matching posts in snapshot order A, B, C, the screen shows C, B, A.
        linearLayout.setStackFromEnd(true);
        linearLayout.setReverseLayout(true);

        //  Set this layout to recycler view
        recyclerView.setLayoutManager(linearLayout);

        //Show until load data
        progress_dialog.setVisibility(View.VISIBLE);

        //init post list
        myPostList = new ArrayList<>();

        // Runs after myPostList is created, since the callback clears and fills that list.
        loadMyProducts();

        return view;
    }


    //Load my products into the recycler view
    private void loadMyProducts()
    {
        //path of all product posts
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("Product_Post");

        // The listener fires once with the current data and again on each change under
        // "Product_Post", so the whole list is rebuilt every time any post changes.
        postsListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps repeated callbacks from appending the same posts again.
                myPostList.clear();

                // Every post under the path is read; the per-user filter happens here on the
                // device, not in the query.
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren())
                {
                    ProductPost productPost = dataSnapshot1.getValue(ProductPost.class);

                    //get my posts
                    if (productPost.getUserId().equals(userId))
                    {
                        myPostList.add(productPost);
                    }
                }

                //data loaded, hide progress
                progress_dialog.setVisibility(View.GONE);

                //adapter
                adapterPost = new AdapterProduct(getActivity(), myPostList);
                //set adapter to recycler view
                recyclerView.setAdapter(adapterPost);

                // For example, if the user has no posts, the list is hidden and NoRequestLayout
                // shown; one or more posts reverses this.
                if (myPostList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    NoRequestLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    NoRequestLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Concatenating with "" turns the error message into a String for the toast.
                Toast.makeText(getActivity(), ""+databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new reference to the same path is used to detach the stored listener, so no callbacks
        // reach views after they are destroyed.
        FirebaseDatabase.getInstance().getReference().child("Product_Post").removeEventListener(postsListener);
    }

}
