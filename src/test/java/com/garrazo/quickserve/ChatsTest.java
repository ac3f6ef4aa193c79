/*
 * Checks the chats tab and the conversation screen against records written under Chats. setUp
 * signs up a user and stores names and Bob's status under Users/All_Users. The test seeds three
 * messages, opens the chats list, and taps its single row. It then builds MessageActivity from the
 * intent that tap started and sends a blank message and a real one. Only users who exchanged
 * messages with the signed-in user are expected in the list, and blank input must write nothing.
 */
package com.garrazo.quickserve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * Id returned by signUp; the seeded chats use it as sender or receiver.
     */
    private String me;

    @Before
    public void setUp() {
        TestSupport.reset();
        me = TestSupport.signUp(null, null);
        TestSupport.put("Users/All_Users/" + me + "/fullNames", "Paul Provider");
        TestSupport.put("Users/All_Users/bob/fullNames", "Bob");
        TestSupport.put("Users/All_Users/bob/status", "online");
    }

    /**
     * push() adds a child under a new generated key, so every call adds one record to Chats.
     */
    private static void chat(String sender, String receiver, String message) {
        FirebaseDatabase.getInstance().getReference("Chats").push()
                .setValue(ProviderMapTest.map("sender", sender, "receiver", receiver, "message", message));
    }

    /** The texts of the list's rows (text1 and text2 joined for two-line rows). */
    private static List<String> rows(ListView list) {
        // getView with a null convertView inflates a new row for each position, so texts come from
        // the adapter even for rows not on screen; a row without text2 gives text1 alone.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text2 = row.findViewById(android.R.id.text2);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + (text2 == null ? "" : " " + text2.getText()));
        }
        return rows;
    }

    @Test
    public void chatsListOtherUsersAndOpenTheirConversation() {
        chat(me, "bob", "hello");
        chat("bob", me, "hi there");
        chat("bob", "carol", "not for me");
        MainActivity main = ProviderMapTest.open("Service_Providers");
        main.findViewById(R.id.nav_chats).performClick();
        TestSupport.idle();
        ListView users = main.findViewById(R.id.usersList);
        // Bob appears once, with his status after his name, though he has two messages; carol
        // exchanged nothing with the user, so she is absent.
        assertEquals(Arrays.asList("Bob online"), rows(users));

        // The row view built by the adapter for position 0, Bob's row, is passed to the click with
        // id 0.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("bob", intent.getStringExtra("userId"));
        // Building the activity from the started intent carries the userId extra exactly as the
        // tap set it.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("Bob", chat.getSupportActionBar().getTitle());
        ListView messages = chat.findViewById(R.id.messageList);
        // Both directions of the pair show, in the order written; the message to carol is left
        // out.
        assertEquals(Arrays.asList("hello", "hi there"), rows(messages));

        EditText box = chat.findViewById(R.id.edtMessage);
        // Two spaces only: after the send, Chats must still hold just the three seeded records.
        box.setText("  ");
        chat.findViewById(R.id.btnSend).performClick();
        TestSupport.idle();
        assertEquals(3, ((Map<?, ?>) TestSupport.get("Chats")).size());
        box.setText("see you");
        chat.findViewById(R.id.btnSend).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("hello", "hi there", "see you"), rows(messages));
        // A real send appends the message last and empties the input box.
        assertEquals("", box.getText().toString());
    }
}
