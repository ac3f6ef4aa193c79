/*
 * Contact form that sends a help message through WhatsApp or email. onCreate fills and locks the
 * name and email fields from the user's All_Users record through a live listener. It also fills
 * the subject from a category spinner and picks which WhatsApp package to target. On send, both
 * required fields are checked, the four values are read from the form, and a dialog offers the two
 * channels. Each channel builds the same four-line message from those fields after an internet
 * check. onDestroy removes the record listener.
 */
package com.garrazo.quickserve;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.garrazo.quickserve.Model.User;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends AppCompatActivity {
    @BindView(R.id.categorySpinner)
    Spinner categorySpinner;
    @BindView(R.id.edtSubject)
    MaterialEditText edtSubject;
    @BindView(R.id.edtMessage)
    EditText edtMessage;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.youtubeIcon)
    TextView youtubeIcon;
    @BindView(R.id.instagramIcon)
    TextView instagramIcon;
    @BindView(R.id.facebookIcon)
    TextView facebookIcon;
    @BindView(R.id.edtName)
    MaterialEditText edtName;
    @BindView(R.id.edtEmail)
    MaterialEditText edtEmail;
    /**
     * Form values; send reads all four from the fields before either channel formats them.
     */
    String mySubject, myMessage, myName, myEmail;
    /**
     * installedPackage stays null when neither WhatsApp package is found, and the WhatsApp button
     * checks for that before sending.
     */
    String installedPackage, userId = "";
    /**
     * Held as a field so the channel buttons' listeners can dismiss the dialog, which is built
     * later in the same click.
     */
    AlertDialog dialog;
    DatabaseReference users_db;
    ValueEventListener usersListener;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_us);
        // Requires a signed-in Firebase user; the uid selects which All_Users record fills the
        // form.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        users_db = FirebaseDatabase.getInstance().getReference("Users").child("All_Users").child(userId);
        usersListener = users_db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    User ModelClass = dataSnapshot.getValue(User.class);
                    myName = ModelClass.getFullNames();
                    myEmail = ModelClass.getEmail();
                    edtName.setText(myName);
                    edtEmail.setText(myEmail);
                    // Name and email come only from the account record and the subject only from
                    // the spinner, so none of these three can take focus for typing.
                    edtName.setFocusable(false);
                    edtEmail.setFocusable(false);
                    edtSubject.setFocusable(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ContactUsActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        //Create a list of subject categories
        List<String> categoriesWindow = new ArrayList<>();
        // Index 0 is a placeholder that onItemSelected ignores, so the subject stays empty and
        // validateSubject fails until a real category is chosen.
        categoriesWindow.add(0, "Choose Subject");
        categoriesWindow.add("Account Issues");
        categoriesWindow.add("Suggestion");
        categoriesWindow.add("Inquires");
        categoriesWindow.add("Support");
        //Spinner for Categories
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, categoriesWindow);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(areaAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!adapterView.getItemAtPosition(i).equals("Choose Subject")) {
                    mySubject = adapterView.getItemAtPosition(i).toString();
                    edtSubject.setText(mySubject);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // com.gbwhatsapp is checked first, so when both packages are installed it is the one used.
        if (whatsAppInstalledOrNot("com.gbwhatsapp")) {
            installedPackage = "com.gbwhatsapp";
        } else if (whatsAppInstalledOrNot("com.whatsapp")) {
            installedPackage = "com.whatsapp";

        } else if (whatsAppInstalledOrNot("com.gbwhatsapp") && whatsAppInstalledOrNot("com.whatsapp")) {
            installedPackage = "com.gbwhatsapp";
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate through the saved handle.
        users_db.removeEventListener(usersListener);
    }
    @OnClick({R.id.btn_send})
    public void setClicks(View v) {
        switch (v.getId()) {
            case R.id.btn_send: {
                // The non-short-circuit | runs both validators, so each empty field shows its own
                // error. Traced: an empty subject with a filled message gives a true outer and a
                // true inner test, so it returns. Both filled passes through, and both empty skips
                // the dialog at the outer test.
                if (validateSubject() | validateMessage()) {
                    if (!validateSubject() | !validateMessage()) {
                        return;
                    }
                    //Build AlertDialog
                    myMessage = edtMessage.getText().toString();
                    myName = edtName.getText().toString();
                    myEmail = edtEmail.getText().toString();
                    mySubject = edtSubject.getText().toString();
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ContactUsActivity.this);
                    alertBuilder.setTitle(getResources().getString(R.string.send_via));
                    View view = LayoutInflater.from(ContactUsActivity.this).inflate(R.layout.user_contact_dialog, null);
                    final ImageView whatsApp, emailImage;
                    whatsApp = view.findViewById(R.id.btnWhatsApp);
                    emailImage = view.findViewById(R.id.btnEmail);
                    alertBuilder.setCancelable(true);
                    whatsApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkConnection()) {
                                // Without a detected package, the user is told WhatsApp is needed;
                                // the dialog is still dismissed below either way.
                                if (installedPackage == null || installedPackage.isEmpty()) {
                                    Toast.makeText(ContactUsActivity.this, R.string.you_need_whatsapp_to_send_message, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Sends to a fixed help-desk number written in international
                                    // format.
                                    sendMessageToWhatsAppContact("+15550100123");
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    emailImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkConnection()) {
                                // sendEmail opens a chooser rather than a specific app, so no
                                // package detection is needed here.
                                sendEmail();
                            }
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.setView(view);
                    // show() both builds and displays the dialog; its return value is stored so
                    // the button listeners above can dismiss it.
                    dialog = alertBuilder.show();
                }
                break;
            }
        }
    }
    private boolean validateSubject() {
        // The text is trimmed, so a subject of only spaces counts as empty; setError(null) clears
        // an earlier error once the field is filled.
        if (edtSubject.getText().toString().trim().isEmpty()) {
            edtSubject.setError(getResources().getString(R.string.please_select_a_subject));
            edtSubject.requestFocus();
            return false;
        } else {
            edtSubject.setError(null);
        }
        return true;
    }
    private boolean validateMessage() {
        // Same rule for the message body; because both validators run on send, focus ends on the
        // message when both fields are empty.
        if (edtMessage.getText().toString().trim().isEmpty()) {
            edtMessage.setError(getResources().getString(R.string.please_type_your_message));
            edtMessage.requestFocus();
            return false;
        } else {
            edtMessage.setError(null);
        }
        return true;
    }
    //Checks whether the given package is installed
    private boolean whatsAppInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not on the device,
        // which maps to false.
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    private void sendMessageToWhatsAppContact(String number) {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Bundle extras = getIntent().getExtras();
        String setUpMessage = "";
        // myName, myEmail and mySubject are read from their fields at send, like myMessage, so
        // none is null.
        String fullNames = "Full Names: " + myName.trim() + ".\n";
        String email = "Email: " + myEmail.trim() + ".\n";
        String subject = "Subject: " + mySubject.trim() + ".\n";
        String message = "Message: " + myMessage.trim() + ".\n";
        setUpMessage = "QuickServe Help Center!!\n" + fullNames + email + subject + message;
        String url;
        try {
            // URLEncoder makes the multi-line text safe as a query value: "Full Names: A."
            // followed by a newline encodes as Full+Names%3A+A.%0A.
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(setUpMessage, "UTF-8");
            // setPackage limits the intent to the detected WhatsApp app; if no activity there
            // handles the link, resolveActivity returns null and nothing starts.
            intent.setPackage(installedPackage);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds the same message as the WhatsApp path and hands it to an email app that the user
     * picks from a chooser.
     */
    public void sendEmail() {
        String setUpMessage = "";
        String fullNames = "Full Names: " + myName.trim() + ".\n";
        String email = "Email: " + myEmail.trim() + ".\n";
        String subject = "Subject: " + mySubject.trim() + ".\n";
        String message = "Message: " + myMessage.trim() + ".\n";
        setUpMessage = "QuickServe Help Center!!\n" + fullNames + email + subject + message;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@helpdesk.example"});
        // The subject extra reuses the formatted line, so it carries the Subject: prefix and ends
        // with a period and a newline.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, setUpMessage);
        startActivity(Intent.createChooser(emailIntent, "Choose Email App..."));
    }
    public boolean checkConnection() {
        // Returns true as soon as any active network is reported; with none, it shows a toast and
        // returns false, and the dialog buttons then send nothing.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        }
        Toast.makeText(ContactUsActivity.this, R.string.you_need_internet_connection_to_proceed, Toast.LENGTH_SHORT).show();
        return false;
    }
}
