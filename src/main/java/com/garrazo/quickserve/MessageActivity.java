/*
 * Runs a two-person chat over the shared Chats node. onCreate reads the partner's name once for
 * the toolbar title. It then keeps a live listener on all of Chats and rebuilds the message list
 * from the entries exchanged between this pair, in either direction. A sent message is pushed as a
 * new entry and reaches the list through that same listener, never by a local add. myId and userId
 * are set before either listener is attached, because the filter reads them.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with the user of extra "userId": the messages between the two under Chats, oldest first,
 * and a box to send a new one.
 */
public class MessageActivity extends AppCompatActivity {
    /**
     * myId is the signed-in user and userId the chat partner; both are fixed for the life of the
     * screen.
     */
    String myId, userId;
    /**
     * Rebuilt on every Chats change and holds only message texts, not who sent them.
     */
    List<String> messages = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ListView messageList = findViewById(R.id.messageList);
        final EditText edtMessage = findViewById(R.id.edtMessage);

        myId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userId = getIntent().getStringExtra("userId");

        // Reads All_Users/<userId>/fullNames once; if that field is absent, the title stays
        // unchanged.
        FirebaseDatabase.getInstance().getReference("Users").child("All_Users").child(userId).child("fullNames")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            getSupportActionBar().setTitle(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

        // Chat keys are made in time order, so the children come oldest first.
        FirebaseDatabase.getInstance().getReference("Chats").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole Chats node, not only the changed entry, so without
                // this clear every update would duplicate the list.
                messages.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Prefixing "" turns a missing child into the string "null" instead of
                    // throwing, so incomplete entries simply fail the match.
                    String sender = "" + ds.child("sender").getValue();
                    String receiver = "" + ds.child("receiver").getValue();
                    // With myId A and userId B, entries A→B and B→A are kept, while A→C is
                    // skipped.
                    if ((sender.equals(myId) && receiver.equals(userId)) || (sender.equals(userId) && receiver.equals(myId))) {
                        messages.add("" + ds.child("message").getValue());
                    }
                }
                messageList.setAdapter(new ArrayAdapter<>(MessageActivity.this, android.R.layout.simple_list_item_1, messages));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = edtMessage.getText().toString().trim();
                if (!message.isEmpty()) {
                    Map<String, Object> chat = new HashMap<>();
                    chat.put("sender", myId);
                    chat.put("receiver", userId);
                    chat.put("message", message);
                    // push() creates a child with a time-ordered key, which keeps the oldest-first
                    // order the listener depends on.
                    FirebaseDatabase.getInstance().getReference("Chats").push().setValue(chat);
                    edtMessage.setText("");
                }
            }
        });
    }
}
