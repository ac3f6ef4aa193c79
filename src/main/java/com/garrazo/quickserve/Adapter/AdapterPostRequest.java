/*
 * Shows service-request rows, each with the poster's phone number and picture. The RecyclerView
 * calls onCreateViewHolder to inflate row_post_request into a MyHolder, which looks up its two
 * views once. It then calls onBindViewHolder to fill that holder from the ServicePost at the given
 * position. postList is read as it stands, so its size is the row count and later changes show
 * only once the adapter is notified.
 */
package com.garrazo.quickserve.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrazo.quickserve.Model.ServicePost;
import com.garrazo.quickserve.R;

import java.util.List;

/**
 * Rows of service requests: the poster's picture and phone number.
 */
public class AdapterPostRequest extends RecyclerView.Adapter<AdapterPostRequest.MyHolder> {
    Context context;
    List<ServicePost> postList;

    public AdapterPostRequest(Context context, List<ServicePost> postList) {
        this.context = context;
        this.postList = postList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_post_request, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        ServicePost post = postList.get(position);
        holder.userPhoneNumber.setText(post.getUserPhoneNumber());
        // "default" or no picture shows the placeholder.
        if (post.getUserDp() == null || post.getUserDp().isEmpty() || post.getUserDp().equals("default")) {
            // The placeholder is set explicitly because holders are reused; without it a recycled
            // row would keep the previous poster's picture.
            holder.userDp.setImageResource(R.drawable.ic_boy);
        } else {
            // Glide loads the picture asynchronously and places it into the view once it arrives.
            Glide.with(context).load(post.getUserDp()).into(holder.userDp);
        }
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Caches the row's two views so binding does not search the layout again for each row.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        ImageView userDp;
        TextView userPhoneNumber;

        MyHolder(@NonNull View itemView) {
            super(itemView);
            userDp = itemView.findViewById(R.id.userDp);
            userPhoneNumber = itemView.findViewById(R.id.userPhoneNumber);
        }
    }
}
