/*
 * Holds the views of a past-service detail screen; onCreate only inflates the layout and binds the
 * ten annotated fields, and fills none of them.
 */
package com.garrazo.quickserve;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * One past service: its category, date and time, the other user and the rating. Nothing opens it
 * yet.
 */
public class HistorySingleActivity extends AppCompatActivity {
    @BindView(R.id.serviceCategory)
    TextView serviceCategory;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.userInfoTitle)
    TextView userInfoTitle;
    @BindView(R.id.userImage)
    ImageView userImage;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userPhone)
    TextView userPhone;
    @BindView(R.id.ratingBar)
    RatingBar mRatingBar;
    @BindView(R.id.ratingTitle)
    TextView ratingTitle;
    @BindView(R.id.message_layout)
    LinearLayout message_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_single);
        // Must come after setContentView, because ButterKnife looks the annotated ids up in the
        // inflated layout and cannot find required views before it exists.
        ButterKnife.bind(this);
    }
}
