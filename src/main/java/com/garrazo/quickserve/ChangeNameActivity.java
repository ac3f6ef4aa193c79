/*
 * Edits one string value of the signed-in user's records. onCreate sets the title and hint from
 * key and fills the field with the stored value, read once from Users/<role>/<uid>/<key>. On Save
 * it trims the text, runs validate, then save. validate and save are the hooks ChangeEmailActivity
 * overrides. updateRecords writes the value to both the role node and All_Users, so the two copies
 * stay alike.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Edits one value of the user's records, his full names; extra "currentUser" is his role node.
 */
public class ChangeNameActivity extends AppCompatActivity {
    MaterialEditText edtValue;
    String currentUser, userId;
    /**
     * The key edited under Users/<role>/<uid> and Users/All_Users/<uid>.
     */
    String key = "fullNames";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(key.equals("email") ? R.string.change_email : R.string.change_name);
        edtValue = findViewById(R.id.edtValue);
        edtValue.setHint(key.equals("email") ? R.string.email : R.string.full_names);

        // Both the currentUser extra and a signed-in user are needed here to build the database
        // path.
        currentUser = getIntent().getStringExtra("currentUser");
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Users").child(currentUser).child(userId).child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing value leaves the field empty instead of showing a placeholder.
                        if (dataSnapshot.exists()) {
                            edtValue.setText(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a value of only spaces count as empty in validate.
                String value = edtValue.getText().toString().trim();
                if (validate(value)) {
                    save(value);
                }
            }
        });
    }

    /**
     * Returns false and shows the reason on the field when the trimmed value is empty.
     */
    boolean validate(String value) {
        if (value.isEmpty()) {
            edtValue.setError(getString(R.string.please_enter_your_full_names));
            return false;
        }
        return true;
    }

    /**
     * Writes straight away; a subclass can do other work first and call updateRecords once that
     * succeeds.
     */
    void save(String value) {
        updateRecords(value);
    }

    void updateRecords(String value) {
        // Both writes are started without waiting for them to complete, and the toast and finish
        // follow at once.
        FirebaseDatabase.getInstance().getReference("Users").child(currentUser).child(userId).child(key).setValue(value);
        FirebaseDatabase.getInstance().getReference("Users").child("All_Users").child(userId).child(key).setValue(value);
        Toast.makeText(this, R.string.changes_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
