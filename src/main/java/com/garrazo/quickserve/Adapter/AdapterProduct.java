/*
 * Lists product posts with their type, category, description, location, poster and optional
 * picture. Each bind fills a recycled MyHolder from the ProductPost at that position and decides
 * two things for the row. The picture view shows only for posts that have an image. The Edit
 * button shows only when the post's userId equals the signed-in user's uid, which is read once
 * when the adapter is built. Edit starts AddProductActivity with the extra key set to editPost and
 * editPostId set to the post's id.
 */
package com.garrazo.quickserve.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrazo.quickserve.AddProductActivity;
import com.garrazo.quickserve.Model.ProductPost;
import com.garrazo.quickserve.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Rows of product posts. The signed-in user's own posts offer Edit, which opens AddProductActivity
 * in edit mode.
 */
public class AdapterProduct extends RecyclerView.Adapter<AdapterProduct.MyHolder> {
    Context context;
    List<ProductPost> postList;
    String myUid;

    public AdapterProduct(Context context, List<ProductPost> postList) {
        this.context = context;
        this.postList = postList;
        // A user must be signed in when the adapter is built, since getCurrentUser is dereferenced
        // here; the uid is cached and not read again later.
        myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_product, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        // Final so the Edit click listener below can capture this row's post.
        final ProductPost post = postList.get(position);
        holder.specificType.setText(post.getSpecificType());
        holder.productCategory.setText(post.getProductCategory());
        holder.productDescription.setText(post.getProductDescription());
        holder.userTown.setText(post.getUserTown());
        holder.userResidentialLocation.setText(post.getUserResidentialLocation());
        holder.userName.setText(post.getUserName());
        holder.userPhoneNumber.setText(post.getUserPhoneNumber());

        // "noImage" marks a post saved without a picture.
        if (post.getPostImage() == null || post.getPostImage().equals("noImage")) {
            holder.postImage.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a reused holder may have been hidden for
            // an earlier noImage post.
            holder.postImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(post.getPostImage()).into(holder.postImage);
        }

        // myUid is the receiver, so a post whose userId is null gets no Edit button instead of a
        // failed comparison.
        if (myUid.equals(post.getUserId())) {
            holder.btnEdit.setVisibility(View.VISIBLE);
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddProductActivity.class);
                    // The value editPost selects edit mode, and editPostId names the post to edit.
                    intent.putExtra("key", "editPost");
                    intent.putExtra("editPostId", post.getPostId());
                    context.startActivity(intent);
                }
            });
        } else {
            // Hidden again for other users' posts, so a holder recycled from one of the user's own
            // posts does not keep a visible Edit button.
            holder.btnEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row, so each bind only sets values.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView specificType, productCategory, productDescription, userTown, userResidentialLocation,
                userName, userPhoneNumber;
        ImageView postImage;
        Button btnEdit;

        MyHolder(@NonNull View itemView) {
            super(itemView);
            specificType = itemView.findViewById(R.id.specificType);
            productCategory = itemView.findViewById(R.id.productCategory);
            productDescription = itemView.findViewById(R.id.productDescription);
            userTown = itemView.findViewById(R.id.userTown);
            userResidentialLocation = itemView.findViewById(R.id.userResidentialLocation);
            userName = itemView.findViewById(R.id.userName);
            userPhoneNumber = itemView.findViewById(R.id.userPhoneNumber);
            postImage = itemView.findViewById(R.id.postImage);
            btnEdit = itemView.findViewById(R.id.btnEdit);
        }
    }
}
