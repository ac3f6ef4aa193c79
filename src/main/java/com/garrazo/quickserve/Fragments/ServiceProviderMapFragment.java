/*
 * The service provider's map screen. It tracks the provider's position through the fused location
 * client and, while the online switch is on, publishes it to the Service_Providers_Available or
 * Service_Providers_Working GeoFire list. It also watches the provider's Customer_Request node for
 * an assigned customer. When a customer id appears, it loads the pickup point, the customer
 * profile and the service type, draws a driving route to the pickup, and offers accept and decline
 * buttons. Those actions write status values back to the request and send push messages through a
 * Retrofit service. endService removes the request and resets the screen. customerId,
 * mLastLocation, mMap, the connected flag and the listener fields are shared across these
 * asynchronous callbacks.
 */
package com.garrazo.quickserve.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.garrazo.quickserve.FullImageViewActivity;
import com.garrazo.quickserve.MessageActivity;
import com.garrazo.quickserve.Model.Common;
import com.garrazo.quickserve.Model.User;
import com.garrazo.quickserve.R;
import com.garrazo.quickserve.notifications.APIService;
import com.garrazo.quickserve.notifications.Client;
import com.garrazo.quickserve.notifications.Data;
import com.garrazo.quickserve.notifications.Response;
import com.garrazo.quickserve.notifications.Sender;
import com.garrazo.quickserve.notifications.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The fragment is its own map, location, connection, routing and click callback, so every callback
 * reads and writes the same fields below.
 */
public class ServiceProviderMapFragment extends Fragment
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, RoutingListener, View.OnClickListener {

    /**
     * The array has only one color, so every route polyline gets this color, because i % 1 is
     * always 0.
     */
    private static final int[] COLORS = new int[]{R.color.btnSignUp};
    /**
     * Request code handed to the Play services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RES_REQUEST = 7001;
    /**
     * Both permission requests use this code, and onRequestPermissionsResult reacts only to it.
     */
    private static final int LOCATION_REQUEST_CODE = 1;
    @BindView(R.id.showBottomSheet)
    ImageView showBottomSheet;
    @BindView(R.id.customerProfileImage)
    CircularImageView mCustomerProfileImage;
    @BindView(R.id.btnJobCompleted)
    Button mBtnJobCompleted;
    @BindView(R.id.serviceType)
    TextView mServiceType;
    @BindView(R.id.locationSwitch)
    SwitchCompat location_Switch;
    @BindView(R.id.customerName)
    TextView mCustomerName;
    @BindView(R.id.customerPhone)
    TextView mCustomerPhone;
    @BindView(R.id.customerInfo)
    LinearLayout mCustomerInfo;
    /**
     * buildGoogleApiClient hides this alert and shows the location switch once the location client
     * is being built.
     */
    @BindView(R.id.restartAppAlert)
    LinearLayout restartAppAlert;
    @BindView(R.id.button_layout)
    LinearLayout accept_buttons_layout;
    @BindView(R.id.serviceAccepted)
    Button mServiceAccepted;
    @BindView(R.id.serviceDeclined)
    Button mServiceDeclined;
    @BindView(R.id.message_layout)
    LinearLayout message_layout;
    @BindView(R.id.cancel_layout)
    LinearLayout cancel_layout;

    /**
     * Set only by onLocationChanged; while it is null, no route to the pickup point is drawn.
     */
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    APIService apiService;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    AlertDialog mVerificationDialog;
    private AlertDialog congratsDeliveryDialog;
    /**
     * Holds the single pickup marker; each pickup update replaces it and endService removes it.
     */
    Marker pickUpMarker;
    /**
     * userId is filled in onCreateView and keys all of the provider's own database nodes;
     * customerOrServiceProvider is filled asynchronously by checkCurrentUser.
     */
    String userId = "", customerOrServiceProvider = "", customerName = "", customerPhone = "", customerProfileUrl = "";
    /**
     * Gate for the provider-profile read: it is set to true just before a notification is wanted
     * and cleared after the read's callback.
     */
    boolean notify = false;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * The listeners are stored so that endService and onDestroyView can detach the same instances
     * later.
     */
    private ValueEventListener assignedCustomerPickupLocationListener;
    private ValueEventListener congratsListener;
    private ValueEventListener arrivalListener;
    private ValueEventListener assignedCustomerListener;
    /**
     * Set once the location client has connected; the fused location API may be used only then.
     */
    private boolean connected = false;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * An empty string means no customer is assigned; displayLocation, endService and the pickup
     * listener all test for it.
     */
    private String customerId = "";
    /**
     * Kept alongside its listener because removeEventListener must be called on the reference the
     * listener was added to.
     */
    private DatabaseReference assignedCustomerPickupLocationRef;
    private LatLng pickupLatLng;
    /**
     * The polylines of the latest route; onRoutingSuccess replaces them and erasePolylines empties
     * the list.
     */
    private List<Polyline> polylines;

    /**
     * Views are bound first because everything after uses them. The map is requested
     * asynchronously, and onMapReady stores it. The switch is restored from preferences, and then
     * location setup and the database watchers start.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_provider, container, false);
        ButterKnife.bind(this, view);
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Every path under Users/Service_Providers in this class is built from this id.
        this.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseMessaging.getInstance().subscribeToTopic("USERS");
        FirebaseMessaging.getInstance().subscribeToTopic("SERVICE_PROVIDERS");
        // The sheet opens expanded, and the small showBottomSheet handle is visible only while the
        // sheet is hidden, so it can be reopened.
        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.info_bottom_sheet));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    showBottomSheet.setVisibility(View.VISIBLE);
                } else {
                    showBottomSheet.setVisibility(View.GONE);
                }
            }

            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        polylines = new ArrayList<>();
        // The preference file and its key share the name Location_sp and hold the last online
        // state of the switch.
        this.sharedPreferences = getActivity().getSharedPreferences("Location_sp", Context.MODE_PRIVATE);
        // The saved state is restored before the change listener is attached, so restoring it does
        // not trigger a connect or a disconnect.
        if (sharedPreferences.getBoolean("Location_sp", false)) {
            location_Switch.setChecked(true);
        } else {
            location_Switch.setChecked(false);
        }
        this.location_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved before acting on it, so a later onCreateView restores the
                // same switch position.
                editor = sharedPreferences.edit();
                editor.putBoolean("Location_sp", isChecked);
                editor.apply();
                // Going online starts location updates and publishes the position; going offline
                // stops updates and removes the provider from the Available list.
                if (isChecked) {
                    connectServiceProvider();
                    displayLocation();
                    Snackbar.make(mapFragment.getView(), R.string.back_online, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                disconnectServiceProvider();
                // Clears every marker and route drawn on the map.
                mMap.clear();
                Snackbar.make(mapFragment.getView(), R.string.offline, Snackbar.LENGTH_SHORT).show();
            }
        });
        // The Retrofit service that sendNotification uses to post push messages.
        this.apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);
        // For an unverified provider this ends in a dialog that can only close the activity.
        checkUserVerificationStatus();
        mBtnJobCompleted.setOnClickListener(this);
        mServiceAccepted.setOnClickListener(this);
        mServiceDeclined.setOnClickListener(this);
        message_layout.setOnClickListener(this);
        showBottomSheet.setOnClickListener(this);
        mCustomerProfileImage.setOnClickListener(this);
        cancel_layout.setOnClickListener(this);
        // Either builds and connects the location client or asks for location permission.
        setUpLocation();
        checkCurrentUser();
        getAssignedCustomer();
        return view;
    }

    /**
     * Stops the location updates, disconnects the client and detaches the database listeners the
     * view added; onCreateView sets them up again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // removeLocationUpdates needs a connected client, so the teardown runs only after
        // onConnected set the flag.
        if (this.connected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
            this.mGoogleApiClient.disconnect();
            this.connected = false;
        }
        // Every listener detached below hangs under this provider's Customer_Request node.
        DatabaseReference customerRequest = FirebaseDatabase.getInstance().getReference().child("Users")
                .child("Service_Providers").child(this.userId).child("Customer_Request");
        customerRequest.child("customerServiceId").removeEventListener(this.assignedCustomerListener);
        if (this.assignedCustomerPickupLocationListener != null) {
            this.assignedCustomerPickupLocationRef.removeEventListener(this.assignedCustomerPickupLocationListener);
        }
        if (this.congratsListener != null) {
            customerRequest.child("request").removeEventListener(this.congratsListener);
        }
        if (this.arrivalListener != null) {
            customerRequest.child("request").removeEventListener(this.arrivalListener);
            // Clearing the field lets checkServiceProviderArrival attach a fresh listener when the
            // view is created again.
            this.arrivalListener = null;
        }
    }

    /**
     * Dispatches on the id of the clicked view; ids that match no case do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Writes "completed" into the request status and hides the customer panel; the request
            // node itself stays until endService removes it.
            case R.id.btnJobCompleted: {
                FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                        .child(userId).child("Customer_Request").child("request")
                        .child("status").setValue("completed");
                mCustomerInfo.setVisibility(View.GONE);
                break;
            }
            case R.id.cancel_layout: {
                showEndServiceDialog();
                break;
            }
            // notify is raised before the read so its callback sends the "accepted" message; the
            // status is written and the accept and decline buttons are hidden.
            case R.id.serviceAccepted: {
                notify = true;
                getServiceProviderInfoAndSendNotification(getString(R.string.service_request_accepted), getString(R.string.just_accepted_your_request), customerId);
                FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                        .child(userId).child("Customer_Request").child("request")
                        .child("status").setValue("accepted");
                accept_buttons_layout.setVisibility(View.GONE);
                break;
            }
            // Declining ends the service without sending the customer a notification.
            case R.id.serviceDeclined: {
                endService();
                break;
            }
            case R.id.showBottomSheet: {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            }
            // The profile URL may be empty or "default", exactly as it was read in
            // getAssignedCustomerInfo.
            case R.id.customerProfileImage: {
                Intent intent = new Intent(getActivity(), FullImageViewActivity.class);
                intent.putExtra("ImageUri", customerProfileUrl);
                intent.putExtra("ImageName", customerName);
                intent.putExtra("ImageType", "profileImage");
                startActivity(intent);
                break;
            }
            // Opens the chat screen with the assigned customer's id.
            case R.id.message_layout: {
                Intent messageIntent = new Intent(getContext(), MessageActivity.class);
                messageIntent.putExtra("userId", customerId);
                startActivity(messageIntent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * On Yes, the id is passed to the notification call before endService resets customerId to "",
     * so the message still reaches the customer being dropped.
     */
    private void showEndServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.warning);
        builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_warning_icon, null));
        builder.setMessage(R.string.are_you_sure_you_want_to_cancel_this_service);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (customerId != null) {
                    notify = true;
                    getServiceProviderInfoAndSendNotification(getString(R.string.service_request_canceled), getString(R.string.just_canceled_the_service_requested), customerId);
                    endService();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A persistent listener on customerServiceId drives the whole job flow. When an id is present,
     * it loads the job details and shows the accept and decline buttons. When the id is absent, it
     * calls endService, which also happens on the first read when no job exists. endService
     * removes the Customer_Request node, which fires this listener again with no data. That second
     * endService finds customerId already "" and skips the GeoFire removal.
     */
    private void getAssignedCustomer() {
        String serviceProviderId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers").child(serviceProviderId)
                .child("Customer_Request").child("customerServiceId")
                .addValueEventListener(assignedCustomerListener = new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // customerId must be set before the helpers run, because each of them
                            // builds its path from it.
                            customerId = snapshot.getValue().toString();
                            getAssignedCustomerPickupLocation();
                            getAssignedCustomerInfo();
                            getAssignedCustomerService();
                            showCongratsDialog();
                            accept_buttons_layout.setVisibility(View.VISIBLE);
                        } else {
                            endService();
                        }
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    /**
     * Reads the provider record once and sends the notification if notify is set; set notify to
     * true before calling.
     */
    private void getServiceProviderInfoAndSendNotification(String notificationTitle, String notificationBody, String customerServiceId) {
        // One read of the provider's own User record supplies the full name that the message text
        // starts with.
        FirebaseDatabase.getInstance().getReference("Users").child("Service_Providers")
                .child(this.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // notify is cleared after every read, so each send needs its own notify = true
                // before the call.
                if (notify) {
                    sendNotification(customerServiceId, user.getFullNames(), notificationBody, notificationTitle);
                }
                notify = false;
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Tokens are keyed by user id, so orderByKey().equalTo() selects at most that one user's
     * token. The message carries this provider's id as sender and customerServiceId as receiver.
     */
    private void sendNotification(String customerServiceId, String username, String notificationBody, String notificationTitle) {
        FirebaseDatabase.getInstance().getReference("Tokens").orderByKey().equalTo(customerServiceId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Because of the key filter, this loop runs at most once, for the single
                        // matching token.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Token token = snapshot.getValue(Token.class);
                            // The message text is the provider's name, a space and the body; for
                            // example, the name followed by " just accepted your request".
                            Data data = new Data(userId, username + " " + notificationBody, notificationTitle, customerServiceId, "ServiceNotifications",
                                    R.drawable.quickserve_logo);
                            Sender sender = new Sender(data, token.getToken());
                            apiService.sendNotification(sender)
                                    .enqueue(new Callback<Response>() {
                                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                                            if (response.code() == 200 && response.body().success == 1) {
                                            }
                                        }

                                        public void onFailure(Call<Response> call, Throwable t) {
                                            // The "" prefix turns a null exception message into
                                            // the text "null" instead of failing.
                                            Toast.makeText(getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }

                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * A persistent listener on the customer's GeoFire entry, whose "l" child is a two-element list
     * read here as latitude at index 0 and longitude at index 1. Each update moves the pickup
     * marker, redraws the route if the provider's position is known, and makes sure the arrival
     * listener is attached.
     */
    private void getAssignedCustomerPickupLocation() {
        this.assignedCustomerPickupLocationRef = FirebaseDatabase.getInstance().getReference().child("Customer_Request")
                .child(this.customerId).child("l");
        this.assignedCustomerPickupLocationListener = this.assignedCustomerPickupLocationRef
                .addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        // The empty-id check ignores updates that arrive after endService has
                        // reset customerId.
                        if (snapshot.exists() && !customerId.equals("")) {
                            List<Object> objectList = (List) snapshot.getValue();
                            // A null list entry leaves that coordinate at 0.0.
                            double locationLat = 0.0d;
                            double locationLng = 0.0d;
                            if (objectList.get(0) != null) {
                                locationLat = Double.parseDouble(objectList.get(0).toString());
                            }
                            if (objectList.get(1) != null) {
                                locationLng = Double.parseDouble(objectList.get(1).toString());
                            }
                            pickupLatLng = new LatLng(locationLat, locationLng);
                            // The old marker is removed first, so only one pickup marker is ever
                            // on the map.
                            if (pickUpMarker != null) pickUpMarker.remove();
                            pickUpMarker = mMap.addMarker(new MarkerOptions().position(pickupLatLng)
                                    .title(getString(R.string.pickup_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup)));
                            // mLastLocation stays null until the first location update, so until
                            // then only the marker is drawn and the route waits for the next
                            // pickup change.
                            if (pickupLatLng != null && mLastLocation != null) {
                                getRouteToMarker(pickupLatLng);
                            }
                            checkServiceProviderArrival();
                        }
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    /**
     * Builds one driving route, with no alternatives, from mLastLocation to the pickup point,
     * using the Maps key from resources; the result arrives in onRoutingSuccess. The getActivity
     * check matters because getContext is used for the key.
     */
    private void getRouteToMarker(LatLng pickupLocation) {
        if (pickupLocation != null && getActivity() != null) {
            new Routing.Builder().key(getContext().getResources().getString(R.string.google_maps_key)).travelMode(AbstractRouting.TravelMode.DRIVING)
                    .withListener(this).alternativeRoutes(false).waypoints(new LatLng(this.mLastLocation.getLatitude(), this.mLastLocation.getLongitude()), pickupLocation).build()
                    .execute();
        }
    }

    /**
     * One listener stays on the request node from the first pickup update until the view is
     * destroyed.
     */
    private void checkServiceProviderArrival() {
        if (this.arrivalListener != null) return;
        this.arrivalListener = FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                .child(this.userId).child("Customer_Request").child("request")
                .addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        // The Job Completed button appears once the request's arrived field equals
                        // "yes"; this listener never hides it, and endService does.
                        if (snapshot.exists() && snapshot.getChildrenCount() > 0 && "yes".equals(((Map) snapshot.getValue()).get("arrived"))) {
                            mBtnJobCompleted.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
    }

    /**
     * Stays attached to the request node until endService and shows a non-cancelable dialog
     * whenever status becomes "congrats"; pressing OK ends the service.
     */
    private void showCongratsDialog() {
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child("Service_Providers").child(this.userId).child("Customer_Request")
                .child("request").addValueEventListener(congratsListener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                // Reacts only when the request map's status equals "congrats".
                if (snapshot.exists() && snapshot.getChildrenCount() > 0 && "congrats".equals(((Map) snapshot.getValue()).get("status"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.congratulations);
                    builder.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.quickserve_logo, null));
                    builder.setMessage(R.string.your_customer_just_marked_your_service_delivered_as_complete);
                    // Because the dialog cannot be cancelled, OK is the only way out, and it
                    // always ends the service.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses through the field, which holds the most recently created
                            // dialog.
                            congratsDeliveryDialog.dismiss();
                            endService();
                        }
                    });
                    congratsDeliveryDialog = builder.create();
                    congratsDeliveryDialog.show();
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Order matters. The route is erased, and the provider's request node is removed, which
     * refires getAssignedCustomer's listener. The customer's GeoFire entry is deleted while
     * customerId still names it, and then the id is reset. The pickup and congrats listeners are
     * detached, and every customer field and view is reset. The arrival listener stays attached.
     */
    private void endService() {
        erasePolylines();
        String serviceProviderId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                .child(serviceProviderId).child("Customer_Request").removeValue();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Customer_Request");
        GeoFire geoFire = new GeoFire(reference);
        // Must run before customerId is reset to "", because the GeoFire key under
        // Customer_Request is the customer's id; "" would name the whole node.
        if (!this.customerId.equals("")) geoFire.removeLocation(this.customerId);
        this.customerId = "";
        if (this.pickUpMarker != null) {
            this.pickUpMarker.remove();
        }
        if (this.assignedCustomerPickupLocationListener != null) {
            this.assignedCustomerPickupLocationRef.removeEventListener(this.assignedCustomerPickupLocationListener);
        }
        if (this.congratsListener != null) {
            FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers").child(serviceProviderId)
                    .child("Customer_Request").child("request").removeEventListener(this.congratsListener);
        }
        this.accept_buttons_layout.setVisibility(View.GONE);
        this.mCustomerInfo.setVisibility(View.GONE);
        this.mCustomerName.setText("");
        this.mCustomerPhone.setText("");
        this.mServiceType.setText("");
        this.mCustomerProfileImage.setImageResource(R.drawable.ic_boy);
        customerName = "";
        customerPhone = "";
        customerProfileUrl = "";
        mBtnJobCompleted.setVisibility(View.GONE);
    }

    /**
     * The panel is shown at once and filled by a single read of the customer's record.
     */
    private void getAssignedCustomerInfo() {
        this.mCustomerInfo.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference().child("Users").child("Customers")
                .child(this.customerId).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getChildrenCount() > 0) {
                    Map<String, Object> map = (Map) snapshot.getValue();
                    // isAdded guards the view updates and getContext, because the read can return
                    // after the fragment has detached.
                    if (isAdded()) {
                        customerName = map.get("fullNames").toString();
                        customerPhone = map.get("phoneNumber").toString();
                        customerProfileUrl = map.get("profileImageUrl").toString();
                        if (!customerName.isEmpty()) {
                            mCustomerName.setText(customerName);
                        }
                        if (!customerPhone.isEmpty()) {
                            mCustomerPhone.setText(customerPhone);
                        }
                        // An empty URL or the literal "default" shows the bundled placeholder
                        // instead of loading through Glide.
                        if (customerProfileUrl.isEmpty() || customerProfileUrl.equals("default")) {
                            mCustomerProfileImage.setImageResource(R.drawable.ic_boy);
                        } else {
                            Glide.with(getContext()).load(customerProfileUrl).into(mCustomerProfileImage);
                        }
                    }
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * A single read of the whole request node; only customerService is used, shown with the
     * "Service Category: " prefix.
     */
    private void getAssignedCustomerService() {
        FirebaseDatabase.getInstance().getReference().child("Users")
                .child("Service_Providers").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("Customer_Request").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Map<String, Object> map = (Map) snapshot.getValue();
                    if (map.get("customerService") != null) {
                        mServiceType.setText("Service Category: " + map.get("customerService").toString());
                    }
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Only the exact stored string "false" triggers the dialog; a missing node or any other value
     * leaves the screen usable.
     */
    public void checkUserVerificationStatus() {
        FirebaseDatabase.getInstance().getReference().child("Users").child("Service_Providers")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("verificationStatus").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.getValue().toString().equals("false")) {
                    showVerificationDialog();
                    Log.i("LOG", snapshot.getValue().toString());
                }
            }

            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the hosting activity, so an
     * unverified provider cannot stay on this screen.
     */
    private void showVerificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.verification_check_dialog, null);
        Button button = dialogView.findViewById(R.id.btn_close);
        builder.setCancelable(false);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mVerificationDialog.dismiss();
                getActivity().finish();
            }
        });
        builder.setView(dialogView);
        mVerificationDialog = builder.show();
    }

    public void onMapReady(GoogleMap googleMap) {
        // Without either location permission the method returns before storing the map, so mMap
        // stays null until onRequestPermissionsResult asks for the map again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.mMap.setTrafficEnabled(false);
        this.mMap.setIndoorEnabled(false);
        // setMyLocationEnabled needs a granted location permission, which the early return above
        // ensures.
        this.mMap.setMyLocationEnabled(true);
        this.mMap.setBuildingsEnabled(false);
        this.mMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Showing the switch and hiding the restart alert mark that location setup got this far.
     * connect() returns at once, and onConnected follows later.
     */
    protected synchronized void buildGoogleApiClient() {
        this.location_Switch.setVisibility(View.VISIBLE);
        this.restartAppAlert.setVisibility(View.GONE);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        this.mGoogleApiClient.connect();
    }

    /**
     * The getContext check drops updates that arrive after the fragment has detached.
     * displayLocation then overwrites Common.serviceProviderLastLoc with the client's last
     * location.
     */
    public void onLocationChanged(Location location) {
        if (getContext() != null) {
            this.mLastLocation = location;
            Common.serviceProviderLastLoc = location;
            displayLocation();
        }
    }

    /**
     * The position is re-read from FusedLocationApi rather than taken from the update, so nothing
     * is read before the client connects (onConnected calls this then), and it is published only
     * while the online switch is checked. A provider sits in exactly one GeoFire
     * list: Working while customerId is non-empty, Available otherwise.
     */
    private void displayLocation() {
        // && binds tighter than ||, so this returns when the client is not connected, or when both
        // coarse and fine permissions are missing.
        if (!this.connected || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Common.serviceProviderLastLoc = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
        if (Common.serviceProviderLastLoc != null && this.location_Switch.isChecked() && this.mMap != null) {
            LatLng serviceProviderLatLng = new LatLng(Common.serviceProviderLastLoc.getLatitude(), Common.serviceProviderLastLoc.getLongitude());
            this.mMap.moveCamera(CameraUpdateFactory.newLatLng(serviceProviderLatLng));
            // The camera centres on the provider and then animates to zoom level 15.
            this.mMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                DatabaseReference serviceProviderAvailable = FirebaseDatabase.getInstance().getReference("Service_Providers_Available");
                DatabaseReference serviceProviderWorking = FirebaseDatabase.getInstance().getReference("Service_Providers_Working");
                GeoFire serviceProviderAvailableGeoFire = new GeoFire(serviceProviderAvailable);
                GeoFire serviceProviderWorkingGeoFire = new GeoFire(serviceProviderWorking);
                // With an assigned customer the provider is tracked as working, otherwise as available.
                if (!this.customerId.equals("")) {
                    serviceProviderAvailableGeoFire.removeLocation(uid);
                    serviceProviderWorkingGeoFire.setLocation(uid, new GeoLocation(Common.serviceProviderLastLoc.getLatitude(), Common.serviceProviderLastLoc.getLongitude()));
                } else {
                    serviceProviderWorkingGeoFire.removeLocation(uid);
                    serviceProviderAvailableGeoFire.setLocation(uid, new GeoLocation(Common.serviceProviderLastLoc.getLatitude(), Common.serviceProviderLastLoc.getLongitude()));
                }
            }
        }
    }

    /**
     * Either coarse or fine location is enough to proceed.
     */
    private void setUpLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (checkPlayServices()) {
                buildGoogleApiClient();
                createLocationRequest();
                // connected is still false right after connect(), so this call returns early; the
                // first publish comes from onConnected.
                if (this.location_Switch.isChecked()) {
                    displayLocation();
                }
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Asks for high-accuracy updates every second, delivered only after a move of at least 10
     * metres. The request must exist before onConnected passes it to requestLocationUpdates.
     */
    private void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(1000);
        this.mLocationRequest.setFastestInterval(1000);
        this.mLocationRequest.setSmallestDisplacement(10.0f);
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * A recoverable error shows the Play services dialog; any other error finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RES_REQUEST).show();
        } else {
            Toast.makeText(getActivity(), R.string.this_device_is_not_supported, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        return false;
    }

    /**
     * The flag is set first because displayLocation returns early without it. Updates are
     * requested whatever the switch says, and displayLocation publishes only while it is checked.
     */
    public void onConnected(Bundle bundle) {
        this.connected = true;
        displayLocation();
        connectServiceProvider();
    }

    /**
     * Also called when the switch turns on. The permission prompt runs when both permissions are
     * missing, and the update request follows either way.
     */
    private void connectServiceProvider() {
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
    }

    /**
     * Reconnects with the same client; connected keeps its value.
     */
    public void onConnectionSuspended(int i) {
        this.mGoogleApiClient.connect();
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Stops updates and deletes only this provider's Service_Providers_Available entry.
     */
    private void disconnectServiceProvider() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
        String uidAvailable = FirebaseAuth.getInstance().getCurrentUser().getUid();
        GeoFire geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference("Service_Providers_Available"));
        geoFire.removeLocation(uidAvailable);
    }

    /**
     * If Users/Customers/<uid>/fullNames exists, the user is treated as a customer; otherwise as a
     * service provider.
     */
    public void checkCurrentUser() {
        if (this.userId != null) {
            FirebaseDatabase.getInstance().getReference().child("Users").child("Customers")
                    .child(this.userId).child("fullNames").addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        customerOrServiceProvider = "Customers";
                    } else {
                        customerOrServiceProvider = "Service_Providers";
                    }
                }

                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }

    public void onRoutingFailure(RouteException e) {
    }

    public void onRoutingStart() {
    }

    public void onRoutingSuccess(ArrayList<Route> routeList, int shortestRouteIndex) {
        // The route can answer after the provider has left the screen.
        if (!isAdded()) return;
        // Polylines from the previous route are removed from the map before the new ones are
        // drawn.
        if (this.polylines.size() > 0) {
            for (Polyline poly : this.polylines) {
                poly.remove();
            }
        }
        this.polylines = new ArrayList<>();
        for (int i = 0; i < routeList.size(); i++) {
            int colorIndex = i % COLORS.length;
            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(getResources().getColor(COLORS[colorIndex]));
            // Width grows by 3 per route: index 0 draws at 10, index 1 at 13.
            polyOptions.width(i * 3 + 10);
            polyOptions.addAll(routeList.get(i).getPoints());
            this.polylines.add(this.mMap.addPolyline(polyOptions));
        }
    }

    public void onRoutingCancelled() {
    }

    /**
     * Removes every route line from the map and empties the list, so a later onRoutingSuccess
     * starts fresh.
     */
    private void erasePolylines() {
        for (Polyline polyline : this.polylines) {
            polyline.remove();
        }
        this.polylines.clear();
    }

    /**
     * Repeats setUpLocation's setup once the location permission request is granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_REQUEST_CODE) {
            // grantResults[0] belongs to ACCESS_COARSE_LOCATION, the first permission in the
            // requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // onMapReady returned without storing the map when permission was missing, so the
                // map is requested again now that permission is granted.
                mapFragment.getMapAsync(this);
                if (checkPlayServices()) {
                    buildGoogleApiClient();
                    createLocationRequest();
                    if (this.location_Switch.isChecked()) {
                        displayLocation();
                    }
                }
                return;
            }
            // Shown when the request is denied or returns no results; nothing is retried.
            Toast.makeText(getContext(), R.string.please_provide_the_required_permissions, Toast.LENGTH_LONG).show();
        }
    }
}
