/*
 * Shows product category tiles built from maps. In each map, the Image entry is a drawable
 * resource id and the Title entry is any object shown through toString. Tapping a tile starts
 * ViewProductsActivity with the extra productCategoryNum, holding the tile's position as a decimal
 * string. The list order therefore defines the category numbers: the third tile sends "2".
 */
package com.garrazo.quickserve.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrazo.quickserve.R;
import com.garrazo.quickserve.ViewProductsActivity;

import java.util.HashMap;
import java.util.List;

/**
 * The product category tiles. Tapping tile i opens ViewProductsActivity for category "i".
 */
public class ProductCategoriesAdapter extends RecyclerView.Adapter<ProductCategoriesAdapter.MyHolder> {
    Context context;
    List<HashMap<String, Object>> categoryList;

    public ProductCategoriesAdapter(Context context, List<HashMap<String, Object>> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_product_category, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        HashMap<String, Object> category = categoryList.get(position);
        // The cast and toString need both keys present and Image to be an Integer; a missing or
        // differently typed entry throws during binding.
        holder.categoryImage.setImageResource((Integer) category.get("Image"));
        holder.categoryTitle.setText(category.get("Title").toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewProductsActivity.class);
                // The position is read at click time rather than captured at bind time, so it
                // follows the tile if the list has shifted since binding.
                intent.putExtra("productCategoryNum", String.valueOf(holder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryTitle;

        MyHolder(@NonNull View itemView) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.categoryImage);
            categoryTitle = itemView.findViewById(R.id.categoryTitle);
        }
    }
}
