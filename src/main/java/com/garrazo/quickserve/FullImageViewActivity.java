/*
 * Full-screen image viewer driven by two intent extras. The name becomes the action bar title; the
 * image string is either loaded through Glide or replaced by the ic_boy placeholder.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the image of extra "ImageUri" full screen, titled with extra "ImageName"; "" or "default"
 * shows the placeholder picture.
 */
public class FullImageViewActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors change the views this
        // screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("ImageName"));

        ImageView fullImage = findViewById(R.id.fullImage);
        String imageUri = getIntent().getStringExtra("ImageUri");
        // A missing extra arrives as null, so it takes the placeholder branch just as "" and
        // "default" do.
        if (imageUri == null || imageUri.isEmpty() || imageUri.equals("default")) {
            fullImage.setImageResource(R.drawable.ic_boy);
        } else {
            Glide.with(this).load(imageUri).into(fullImage);
        }
    }
}
