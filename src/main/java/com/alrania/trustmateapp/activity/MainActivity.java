/*
 * Hosts the signed-in screen: a two-page pager (home and couple) under tabs, a navigation drawer,
 * a banner ad and a floating button whose action depends on the current page and on whether a
 * couple id is stored. onCreate builds the session store and API client first, then the drawer.
 * The drawer setup reads the saved user and starts two asynchronous requests that refresh the
 * saved status and the local couple profile and location. The button's content description, "add"
 * or "find", is written by the tab listener and by onCreate and read by the click handler. Two
 * background services are started on each create.
 */
package com.alrania.trustmateapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.alrania.trustmateapp.R;
import com.alrania.trustmateapp.Service.BackgroundLocationService;
import com.alrania.trustmateapp.Service.MessagingOutbox;
import com.alrania.trustmateapp.data.SessionManager;
import com.alrania.trustmateapp.data.api.ApiService;
import com.alrania.trustmateapp.data.api.CoupleDetail;
import com.alrania.trustmateapp.data.api.CoupleResponse;
import com.alrania.trustmateapp.data.api.StatusData;
import com.alrania.trustmateapp.data.api.StatusResponse;
import com.alrania.trustmateapp.data.api.UserProfile;
import com.alrania.trustmateapp.data.local.CoupleDataManager;
import com.alrania.trustmateapp.data.local.CoupleLocation;
import com.alrania.trustmateapp.data.local.CoupleProfile;
import com.alrania.trustmateapp.couple.CoupleFragment;
import com.alrania.trustmateapp.couple.CouplePagerAdapter;
import com.alrania.trustmateapp.couple.HomeFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {
    public FloatingActionButton fab;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewPager viewPager;
    /**
     * Session store; it must be set before createApiService or setupNavigationView runs, since
     * both read it.
     */
    private SessionManager prefs;

    private View mainContent;
    private AppBarLayout appBarLayout;
    private HomeFragment homeFragment;
    private CoupleFragment coupleFragment;
    private ApiService apiService;
    private UserProfile user;
    private TextView nameText;
    private TextView statusText;
    private boolean hasPendingRequest = false;
    private boolean isDrawerOpenRequested = false;
    private long lastBackPressTime = 0L;

    /**
     * Builds a new adapter on each call but reuses fragment instances already held, so page 0 is
     * home and page 1 is couple. The index checks in the button, tab and drawer handlers rely on
     * this page order.
     */
    private void setupViewPager(ViewPager viewPager) {
        CouplePagerAdapter adapter = new CouplePagerAdapter(getSupportFragmentManager());
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (coupleFragment == null) {
            coupleFragment = new CoupleFragment();
        }
        adapter.addFragment(homeFragment, getString(R.string.tab_home));
        adapter.addFragment(coupleFragment, getString(R.string.tab_couple));

        adapter.notifyDataSetChanged();

        viewPager.setAdapter(adapter);
    }

    /**
     * Needs toolbar from bindViews and drawerLayout from setupNavigationView, because the drawer
     * toggle is built from both; getSupportActionBar is non-null here because a toolbar was just
     * installed.
     */
    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        setupDrawerToggle();
    }

    private void setupTabs() {
        // Only page 0 reacts, so a click on any other page does nothing. The content description
        // picks the action: "add" moves to the couple page, and any other value asks for a
        // location by local broadcast.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        if (String.valueOf(fab.getContentDescription()).equals("add")) {
                            viewPager.setCurrentItem(1);
                        } else {
                            // Request the current location through a local broadcast
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                            // Local broadcasts stay inside this app process and reach receivers
                            // registered with LocalBroadcastManager for this action; UPDATE is
                            // sent as false.
                            Intent intent = new Intent("TAG_LOCATION");
                            intent.putExtra("UPDATE", false);
                            localBroadcastManager.sendBroadcast(intent);
                        }

                        break;
                }
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Both branches install identical listeners; only the registration call differs by
        // platform level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager itself so a tab tap changes the page. On page 0 the button
                    // shows "find" when a couple id is stored and "add" when it is null; on other
                    // pages the button is hidden.
                    viewPager.setCurrentItem(tab.getPosition());
                    switch (tab.getPosition()) {
                        case 0:
                            if (prefs.getCoupleId() != null) {
                                fab.setImageResource(R.drawable.ic_find_mate);
                                fab.setContentDescription("find");
                            } else {
                                fab.setImageResource(R.drawable.ic_add_couple);
                                fab.setContentDescription("add");
                            }
                            fab.show();
                            break;
                        case 1:
                            fab.hide();
                            break;
                        case 2:
                            fab.hide();
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } else {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Same handling as the listener in the branch above.
                    viewPager.setCurrentItem(tab.getPosition());
                    switch (tab.getPosition()) {
                        case 0:
                            if (prefs.getCoupleId() != null) {
                                fab.setImageResource(R.drawable.ic_find_mate);
                                fab.setContentDescription("find");
                            } else {
                                fab.setImageResource(R.drawable.ic_add_couple);
                                fab.setContentDescription("add");
                            }
                            fab.show();
                            break;
                        case 1:
                            fab.hide();
                            break;
                        case 2:
                            fab.hide();
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
        viewPager.setCurrentItem(0);

    }

    /**
     * Must run after setContentView; setupToolbar, setupViewPager and setupTabs use the fields it
     * fills, so onCreate calls it before them.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_viewpager);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * The toggle links the toolbar's home button to the drawer and is registered as a drawer
     * listener so its icon follows drawer slides; the overrides only call through.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Also assigns drawerLayout, which setupDrawerToggle needs, so this must run before
     * setupToolbar. The header shows the saved user's name and status.
     */
    private void setupNavigationView() {
        // Find our drawer view
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        user = prefs.getUser();
        nameText = (TextView) header.findViewById(R.id.name);
        statusText = (TextView) header.findViewById(R.id.nav_menu_status);

        nameText.setText(user.getName().toString());
        statusText.setText(user.getStatus().toString());

        // A null tint list keeps the menu icons in their own colours instead of one uniform tint.
        navigationView.setItemIconTintList(null);
        // Setup drawer view
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // onCreate binds viewPager only after this method runs, but the listener
                        // fires on user taps, by which time it is normally set; if it is still
                        // null, the check skips all page and screen changes. Items map to page 1
                        // and page 0 as set in setupViewPager, and unknown items go home. Terms
                        // and privacy open the same activity with a PAGE extra of TERM or PRIVACY.
                        if (viewPager != null) {
                            switch (menuItem.getItemId()) {
                                case R.id.nav_couple:
                                    viewPager.setCurrentItem(1);
                                    break;
                                case R.id.nav_home:
                                    viewPager.setCurrentItem(0);
                                    break;
                                case R.id.nav_call:
                                    startActivity(new Intent(getApplicationContext(), CallActivity.class));

                                    break;
                                case R.id.nav_sms:

                                    startActivity(new Intent(getApplicationContext(), SmsActivity.class));


                                    break;
                                case R.id.nav_term_of_service:
                                    Intent tos = new Intent(getApplicationContext(), PrivacyPolicy.class);
                                    tos.putExtra("PAGE", "TERM");
                                    startActivity(tos);
                                    break;
                                case R.id.nav_privacy:
                                    Intent privacy = new Intent(getApplicationContext(), PrivacyPolicy.class);
                                    privacy.putExtra("PAGE", "PRIVACY");
                                    startActivity(privacy);
                                    break;
                                default:
                                    viewPager.setCurrentItem(0);
                            }
                        }
                        // Runs for every item, including those that start another activity: the
                        // item is marked checked, its title becomes the screen title and the
                        // drawer closes. Returning true keeps the selection shown.
                        menuItem.setChecked(true);
                        // Set action bar title
                        setTitle(menuItem.getTitle());
                        // Close the navigation drawer
                        drawerLayout.closeDrawers();

                        return true;
                    }
                });
        // Both requests run asynchronously and independently; Retrofit delivers their callbacks
        // later on the main thread, in either order.
        loadMateStatus(user.getSessionId());
        loadCoupleStatus(user.getSessionId());


    }

    /**
     * Refreshes the stored status: it is saved when the API reports no error and cleared when it
     * reports one. A non-success HTTP code or a network failure leaves the stored status
     * unchanged. A null body or data throws inside the try and is only printed.
     */
    private void loadMateStatus(String sessionId) {
        Call<StatusResponse> statusResponseCall = apiService.getStatus(sessionId);
        statusResponseCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        StatusResponse statusResponse = response.body();

                        if (!statusResponse.isError()) {
                            StatusData data = statusResponse.getData();
                            //update status
                            prefs.saveStatus(data.getStatus());

                        } else {
                            prefs.clearStatus();

                        }
                        CoupleFragment coupleFragment = new CoupleFragment();
                        coupleFragment.setVisible(true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {

            }
        });


    }

    /**
     * Fetches the partner's details and writes them to the local couple database, keyed by the
     * couple id from the session store rather than any id in the response; a network failure is
     * ignored.
     */
    private void loadCoupleStatus(String sessionId) {
        Call<CoupleResponse> coupleResponseCall = apiService.getCouple(sessionId);
        coupleResponseCall
                .enqueue(new Callback<CoupleResponse>() {
                    @Override
                    public void onResponse(Call<CoupleResponse> call, Response<CoupleResponse> response) {

                        // On a non-success response, an empty body or an API error flag, the
                        // local database is not touched.
                        if (response.isSuccessful()) {

                            CoupleResponse coupleResponse = response.body();
                            if (coupleResponse != null && !coupleResponse.getError()) {
                                CoupleDataManager dataManager = new CoupleDataManager(MainActivity.this);
                                CoupleDetail coupleDetail = coupleResponse.getCouple();

                                CoupleProfile coupleProfile = new CoupleProfile(
                                        coupleDetail.getName(),
                                        prefs.getCoupleId(),
                                        coupleDetail.getGender(),
                                        coupleDetail.getPhoto(),
                                        coupleDetail.getPhoto(),
                                        coupleDetail.getBirthday()
                                );

                                // Latitude, longitude and accuracy are unboxed, so a location is
                                // made only when all three are present; a partner who has shared
                                // none has none. Accuracy loses any fraction, e.g. 12.9 becomes 12.
                                CoupleLocation coupleLocation = null;
                                if (coupleDetail.hasLocation()) {
                                    coupleLocation = new CoupleLocation(
                                            prefs.getCoupleId(),
                                            coupleDetail.getUpdatedAt(),
                                            coupleDetail.getLatitude().doubleValue(),
                                            coupleDetail.getLongitude().doubleValue(),
                                            coupleDetail.getAccuracy().intValue()
                                    );
                                }

                                // The profile is saved on every successful response and the
                                // location only when one was built. The data manager is closed
                                // after both writes, so it must not be used after that.
                                dataManager.saveProfile(coupleProfile);
                                if (coupleLocation != null) {
                                    dataManager.saveLocation(coupleLocation);
                                }

                                dataManager.close();
                                CoupleFragment coupleFragment = new CoupleFragment();
                                coupleFragment.setVisible(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoupleResponse> call, Throwable t) {

                    }
                });


    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(config);
    }



    /**
     * Retrofit throws while building when the base URL does not end with a slash, so the URL saved
     * in the session store must end with one. Gson converts the JSON bodies to and from the api
     * classes.
     */
    private ApiService createApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(prefs.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        AdView ads = (AdView) findViewById(R.id.adView);
        ads.loadAd(new AdRequest.Builder().build());

        mainContent = findViewById(R.id.main_content);
        prefs = new SessionManager(getBaseContext().getApplicationContext());
        apiService = createApiService();


        setupNavigationView();


        bindViews();
        setupToolbar(toolbar);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        setupTabs();

        // Applies the page-0 rule directly, so the button matches the stored couple id before any
        // tab selection happens.
        if (prefs.getCoupleId() != null) {
            fab.setImageResource(R.drawable.ic_find_mate);
            fab.setContentDescription("find");
        } else {
            fab.setImageResource(R.drawable.ic_add_couple);
            fab.setContentDescription("add");
        }

        // Called on every create, including each recreation; for a service already running,
        // Android delivers another onStartCommand rather than starting a second instance.
        startService(new Intent(this, BackgroundLocationService.class));
        startService(new Intent(this, MessagingOutbox.class));

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle's indicator with the drawer's open or closed state once the activity's
        // saved state has been restored.
        drawerToggle.syncState();
    }


}
