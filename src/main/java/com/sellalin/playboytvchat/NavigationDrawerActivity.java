/*
 * Runs the app's main screen: a navigation drawer whose items each put one fragment into the inner
 * content frame, with a toolbar whose title and action items follow the fragment on show. onCreate
 * fills the drawer header from the logged-in user, wires the counters, opens the browse section
 * and may then redirect to a destination the intent asks for. currentFragment is the shared state:
 * toolbar actions, permission grants and browse callbacks go to it as a BaseFragment, and billing
 * events reach it only while it is the points section. onUserUpdated fills a NasSession from the
 * given user and starts the call-flow activity.
 */
package com.sellalin.playboytvchat;

import androidx.core.view.MenuItemCompat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.CountryDetector;
import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.nas.model.NasSession;
import com.sellalin.nas.model.NasUserModel;
import com.sellalin.nas.model.NasUserProfileModel;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.base.BaseFragmentActivity;
import com.sellalin.playboytvchat.browse.BrowseCallbacks;
import com.sellalin.playboytvchat.browse.BrowseFragment2;
import com.sellalin.playboytvchat.browse.SearchUserActivity;
import com.sellalin.playboytvchat.buzz.BuzzFragment;
import com.sellalin.playboytvchat.q.BillingListener;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.iap.MarketKeys;
import com.sellalin.playboytvchat.livechat.LivePhoneChatFragment;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.AddressLocationModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.points.PointsFragment;
import com.sellalin.playboytvchat.top_rated.VotePagerFragment;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.playboytvchat.user_managment.albums.AlbumsFragment;
import com.sellalin.playboytvchat.user_managment.chat.ChatMessagesFragment;
import com.sellalin.playboytvchat.user_managment.flashchat.FlashChatFragment;
import com.sellalin.playboytvchat.user_managment.hotlist.HotlistFragment;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.user_managment.profile.ProfileFragment;
import com.sellalin.playboytvchat.utils.ActivityRouter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.ColorResources;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedIdResources;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

public class NavigationDrawerActivity extends BaseFragmentActivity implements NavigationView.OnNavigationItemSelectedListener,
        UserListener, BillingProcessor.IBillingHandler,
        BrowseCallbacks {
    /**
     * The fragment last put in the content frame, null until the first selection. The casts to
     * BaseFragment below assume every section fragment extends it.
     */
    private Fragment currentFragment;
    private TextView inboxCounter;
    private TextView walletText;
    private TextView flashchatCounter;
    private TextView headerCounter;
    /**
     * True between onBrowseReset and the next onBrowseRefresh. While browse is shown, it makes the
     * toolbar offer only the GPS action.
     */
    private boolean gpsActionVisible = false;
    /**
     * Last item picked in the drawer. The profile header is not a menu item, so opening the
     * profile needs this reference to uncheck it.
     */
    private MenuItem selectedMenuItem;
    /**
     * Set when a permission grant arrives while browse is not in its reset state. onBrowseReset
     * then replays onLocationGranted once and clears it.
     */
    private boolean pendingRefresh = false;

    // Bold, vertically centred counters in the drawer menu
    private void styleDrawerCounters() {
        // The three counters are the action views that onCreate fetches, so this must run after
        // those assignments.
        inboxCounter.setGravity(Gravity.CENTER_VERTICAL);
        inboxCounter.setTypeface(null, Typeface.BOLD);
        inboxCounter.setTextColor(getResources().getColor(ColorResources.nav_item_counter));

        walletText.setGravity(Gravity.CENTER_VERTICAL);
        walletText.setTypeface(null, Typeface.BOLD);
        walletText.setTextColor(getResources().getColor(ColorResources.nav_item_counter));

        flashchatCounter.setGravity(Gravity.CENTER_VERTICAL);
        flashchatCounter.setTypeface(null, Typeface.BOLD);
        flashchatCounter.setTextColor(getResources().getColor(ColorResources.nav_item_counter));
    }

    private void initBilling() {
        // This activity is the billing handler, so every billing event arrives here and is passed
        // on through purchaseCallback.
        billingProcessor = new BillingProcessor(this, MarketKeys.getMarketKey(this), this);
        billingProcessor.initialize();
    }

    /**
     * @param itemId which menu item is selected
     */
    private void selectDrawerItem(int itemId) {
        // Settings opens as its own activity, so the content frame, the checked item and the
        // drawer stay as they are.
        if (itemId == IdIds.drawer_menu_settings) {
            Bundle args = null;
            startActivityWithExtras(SettingsActivity.class, args);
            return;
        }

        Class fragmentClass;
        currentFragment = null;
        boolean needLogin = false;
        // Default title, kept for any item that sets no title of its own.
        String title = getString(StringIds.app_name_uc);

        // 10 is the id used by the profile header
        if (itemId == 10) {
            // The header passes 10, which matches none of the drawer menu ids here. The checked
            // drawer item is unchecked because the profile has no menu entry to check. The title
            // becomes the profile name only for a logged-in user with a user model.
            fragmentClass = ProfileFragment.class;
            needLogin = true;
            if (selectedMenuItem != null) {
                selectedMenuItem.setChecked(false);
            }
            if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
                UserModel mUserModel = ApplicationModel.getInstance().getLoginModel().getUserModel();
                if (mUserModel != null)
                    title = mUserModel.getProfileName();
            }
        } else if (itemId == IdIds.drawer_menu_browse) {
            fragmentClass = BrowseFragment2.class;
            needLogin = true;
            title = getString(StringIds.browse_uc);
        } else if (itemId == IdIds.drawer_menu_top_rated) {
            fragmentClass = VotePagerFragment.class;
            needLogin = true;
            title = getString(StringIds.top_rated_uc);
        } else if (itemId == IdIds.drawer_menu_buzz) {
            fragmentClass = BuzzFragment.class;
            needLogin = true;
            title = getString(StringIds.buzz_uc);
        } else if (itemId == IdIds.drawer_menu_inbox) {
            fragmentClass = ChatMessagesFragment.class;
            needLogin = true;
            title = getString(StringIds.messages_uc);
        } else if (itemId == IdIds.drawer_menu_flashchat) {
            fragmentClass = FlashChatFragment.class;
            needLogin = true;
            title = getString(StringIds.flashchat_uc);
        } else if (itemId == IdIds.drawer_menu_buy_points) {
            fragmentClass = PointsFragment.class;
            needLogin = true;
            title = getString(StringIds.points_uc);
        } else if (itemId == IdIds.drawer_menu_hotlist) {
            fragmentClass = HotlistFragment.class;
            needLogin = true;
            title = getString(StringIds.hotlist_uc);
        } else if (itemId == IdIds.drawer_menu_my_albums) {
            fragmentClass = AlbumsFragment.class;
            needLogin = true;
            title = getString(StringIds.my_albums_uc);
        } else if (itemId == IdIds.drawer_menu_maleforce_live_chat) {
            fragmentClass = LivePhoneChatFragment.class;
            needLogin = true;
            title = getString(StringIds.live_chat_uc);
        } else {
            fragmentClass = null;
        }

        // Every listed section needs login. A logged-out user is sent to LoginActivity, and the
        // content frame and drawer are left as they are.
        if (needLogin && !ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            Bundle args = null;
            startActivityWithExtras(LoginActivity.class, args);
            return;
        }

        try {
            // Reflection needs a public no-argument constructor. Any failure here is only printed.
            currentFragment = (Fragment) fragmentClass.newInstance();
            if (currentFragment instanceof BrowseFragment2)
                ((BrowseFragment2) currentFragment).setPageListener(this);
            if (title != null)
                setToolbarTitle(title);
            // Points needs a ready billing processor. It is initialized again if not yet ready,
            // handed over, told billing is ready, and made the target for later billing events.
            if (currentFragment instanceof PointsFragment) {
                if (!billingProcessor.isInitialized())
                    billingProcessor.initialize();
                ((PointsFragment) currentFragment).setBillingProcessor(billingProcessor);
                PointsFragment pointsFragment = (PointsFragment) currentFragment;
                pointsFragment.onBillingInitialized();
                purchaseCallback = pointsFragment;
            } else {
                // Any other section clears the billing target, so purchase events are then
                // dropped.
                purchaseCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace our Content Frame with the given fragmentClass
        transaction.replace(IdIds.inner_content_frame, currentFragment);
        transaction.commit();
        // Rebuilds the toolbar actions through onPrepareOptionsMenu for the new fragment type.
        invalidateOptionsMenu();

        // Close the drawer
        DrawerLayout mDrawer = findViewById(IdIds.drawer_layout);
        mDrawer.closeDrawer(Gravity.START);
    }

    /**
     * Codes 3, 23, 22 and 10 (the profile) switch drawer sections. Any other code goes through
     * ActivityRouter, and if it maps to a class that activity starts with this one's extras and
     * this one finishes. Returns false when the code maps to nothing.
     */
    private boolean handleDestinationExtra(int destinationCode) {
        String logMessage = "processExtrasActivity: " + destinationCode;
        if (destinationCode == 3) {
            selectDrawerItem(IdIds.drawer_menu_inbox);
            return true;
        } else if (destinationCode == 23) {
            selectDrawerItem(IdIds.drawer_menu_flashchat);
            return true;
        } else if (destinationCode == 22) {
            selectDrawerItem(IdIds.drawer_menu_hotlist);
            return true;
        } else if (destinationCode == 10) {
            selectDrawerItem(10);
            return true;
        } else {
            // Other destinations are separate activities
            Class activityClass = ActivityRouter.getActivityClass(destinationCode);
            if (activityClass != null) {
                // All incoming extras, DESTINATION included, are passed on. This activity then
                // finishes, so back does not return to it.
                Bundle args = getIntent().getExtras();
                startActivityWithExtras(activityClass, args);
                finish();
                return true;
            }
        }

        return false;
    }

    private void setToolbarTitle(String title) {
        Toolbar toolbar = findViewById(IdIds.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void onBrowseRefresh() {
        // Browse has reloaded, so filter and search come back in place of GPS.
        gpsActionVisible = false;
        invalidateOptionsMenu();
    }

    @Override
    public void onBrowseReset() {
        // Browse is waiting for location, so GPS is shown. A grant held in pendingRefresh is
        // replayed to the fragment now.
        gpsActionVisible = true;
        invalidateOptionsMenu();
        if (currentFragment != null) {
            String logMessage = "mCurrentFrg: " + pendingRefresh;
            if (pendingRefresh) {
                ((BaseFragment) currentFragment).onLocationGranted();
                pendingRefresh = false;
            }
        }
    }

    @Override
    public void onLabelChanged(String label) {
        if (label.contains("page=1") || label.contains("users/1")) {

        }
    }

    /**
     * Forwards the storage permission grant to the current fragment.
     */
    @Override
    public void onStoragePermissionGranted() {
        // Does nothing when no fragment is shown.
        if (currentFragment != null)
            ((BaseFragment) currentFragment).onStoragePermissionGranted();
    }

    /**
     * Calls onLocationGranted on the current fragment.
     */
    @Override
    public void onCameraPermissionGranted() {
        // Example: browse shows its list (gpsActionVisible false) and a grant arrives. The
        // fragment gets onLocationGranted and pendingRefresh stays true, so the next onBrowseReset
        // calls it again and clears the flag. If GPS is already visible, the flag is cleared at
        // once.
        pendingRefresh = true;
        if (currentFragment != null) {
            ((BaseFragment) currentFragment).onLocationGranted();

            if (gpsActionVisible)
                pendingRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout mDrawer = findViewById(IdIds.drawer_layout);
        if (mDrawer.isDrawerOpen(Gravity.START))
            mDrawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the auth check, so it happens even when this activity exits at once.
        ConfigController.getInstance().setActivity(this);

        // Returns before any layout is set or any field is assigned, so none of the setup below
        // runs.
        if (exitIfNotAuthenticated()) return;

        setContentView(LayoutIds.activity_navigation_drawer);
        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);

        // Billing starts before any section is selected, because selecting points uses
        // billingProcessor.
        initBilling();

        /*
         Lets listen for Drawer Events
        **/
        final DrawerLayout mDrawerLayout = findViewById(IdIds.drawer_layout);
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, toolbar, StringIds.navigation_drawer_open, StringIds.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Makes the toggle icon match the drawer's current open state.
        mDrawerToggle.syncState();

        NavigationView navigationView = findViewById(IdIds.nav_view);
        View headerView = navigationView.getHeaderView(0);

        // Show live chat and albums instead of top rated when enabled
        final boolean useLiveChat = NetworkState.Accessor.get(this).isLiveChatEnabled();
        // When live chat is on, top rated is hidden and the live chat and albums entries are
        // shown. Otherwise the menu's own visibility stands.
        if (useLiveChat) {
            navigationView.getMenu().findItem(IdIds.drawer_menu_top_rated).setVisible(false);
            navigationView.getMenu().findItem(IdIds.drawer_menu_maleforce_live_chat).setVisible(true);
            navigationView.getMenu().findItem(IdIds.drawer_menu_my_albums).setVisible(true);
        }
        // Get the header view and fill it in
        if (headerView != null) {
            TextView navUserAccount = headerView.findViewById(IdIds.nav_row_top_page_title);
            AppUtils.applyTypeface(this, navUserAccount, 2);

            TextView navOtherText = headerView.findViewById(IdIds.nav_row_top_page_subtitle);
            navOtherText.setMaxLines(2);
            AppUtils.applyTypeface(this, navOtherText, 0);

            Button vipClubBtn = headerView.findViewById(IdIds.nav_row_top_page_vip_btn);
            AppUtils.applyTypeface(this, vipClubBtn, 1);

            String displayName = getString(StringIds.login);
            if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
                UserModel mUserModel = ApplicationModel.getInstance().getLoginModel().getUserModel();
                if (mUserModel != null) {
                    displayName = mUserModel.getProfileName().toUpperCase();

                String otherText = "";
                // The subtitle starts with the stored age. Failing that, it uses an age derived
                // from the birthday, but only when it is 17 to 99, so a birthday giving 16 or 100
                // leaves it empty. An address line, if any, follows after a comma: age 30 and
                // address line A give "30, A".
                if (mUserModel.getAge() != null) {
                    otherText = mUserModel.getAge().toString();
                } else if (mUserModel.getBirthday() != null) {
                    String showText = "BDay: " + mUserModel.getBirthday().toString();
                    int _age = UserModel.calculateYearsSince(mUserModel.getBirthday());
                    if (_age < 100 && _age > 16)
                        otherText = Integer.toString(_age);
                }

                AddressLocationModel addressLocationModel = BaseActivity.loadAddressLocationModel(NavigationDrawerActivity.this);
                if (addressLocationModel.hasAddressLine()) {
                    if (otherText.length() > 0)
                        otherText = otherText + ", " + addressLocationModel.getAddressLine();
                    else
                        otherText = addressLocationModel.getAddressLine();
                }

                navOtherText.setText(otherText);

                // Premium users get no VIP button. Others get one that opens the upgrade screen.
                if (mUserModel.isPremium()) {
                    vipClubBtn.setVisibility(View.GONE);
                } else {
                    vipClubBtn.setVisibility(View.VISIBLE);
                    vipClubBtn.setOnClickListener(v -> {
                        Bundle bundle = null;
                        startActivityWithExtras(PremiumUpgradeActivity.class, bundle);
                    });
                }

                final CircleImageView imageView = headerView.findViewById(IdIds.nav_row_top_page_image);
                // The image URL is the photos path plus "/" plus the medium file name, falling
                // back to the small one. With neither, no image is loaded.
                if (ApplicationModel.getInstance().getLoginModel().getPhotosPath() != null) {
                    String img_url = null;
                    if (mUserModel.getPhotos().hasMediumPhoto())
                        img_url = ApplicationModel.getInstance().getLoginModel().getPhotosPath() + "/" + mUserModel.getPhotos().getMedium();
                    else if (mUserModel.getPhotos().hasSmallPhoto())
                        img_url = ApplicationModel.getInstance().getLoginModel().getPhotosPath() + "/" + mUserModel.getPhotos().getSmall();

                    String photoLog = "Photo Url: " + img_url;

                    if (img_url != null) {
                        this.loadPhotoInto(imageView, img_url);
                    }
                }
                }
            }

            navUserAccount.setText(displayName);
            // Open Member Profile
            headerView.setOnClickListener(v -> selectDrawerItem(10));
        }

        // A null tint keeps the menu icons' own colours instead of a theme tint.
        navigationView.setItemIconTintList(null);

        // Listen for when navigation Item is selected
        navigationView.setNavigationItemSelectedListener(this);

        Menu navMenu = navigationView.getMenu();
        MenuItem navInboxItem = navMenu.findItem(IdIds.drawer_menu_inbox);
        // Each counter is the action view of its drawer item, so those items must define a
        // TextView action view or the cast fails.
        inboxCounter = (TextView) MenuItemCompat.getActionView(navInboxItem);
        AppUtils.applyTypeface(this, inboxCounter, 1);

        MenuItem navWalletPoints = navMenu.findItem(IdIds.drawer_menu_buy_points);
        walletText = (TextView) MenuItemCompat.getActionView(navWalletPoints);
        AppUtils.applyTypeface(this, walletText, 1);

        MenuItem navFlashChats = navMenu.findItem(IdIds.drawer_menu_flashchat);
        flashchatCounter = (TextView) MenuItemCompat.getActionView(navFlashChats);
        AppUtils.applyTypeface(this, flashchatCounter, 1);

        // Badge that updateDrawerCounters keeps equal to the inbox count and hides at zero.
        headerCounter = findViewById(IdIds.header_ic_drawer_counter);

        // Lets Style Counters
        styleDrawerCounters();

        // Check if there are added Extras to the Intent
        int destination = getIntent().getIntExtra("DESTINATION", -1);
        String destinationLog = "Destination: " + destination;
        // Select the browse section first
        selectDrawerItem(IdIds.drawer_menu_browse);
        if (destination > 0) {
            // A handled destination skips the what's-new dialog. An unmapped code falls through
            // and shows it.
            if (handleDestinationExtra(destination))
                return;
        }

        showWhatsNewDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(XpandedIdResources.navigation_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Filter, GPS and preview go to the shown fragment, and search opens its own activity. The
        // event still reaches the superclass afterwards.
        int id = item.getItemId();

        // Related to: Method.onPrepareOptionsMenu(menu)
        if (id == IdIds.action_filter) {
            String logMessage = "Action Filter " + currentFragment;
            if (currentFragment != null) {
                ((BaseFragment) currentFragment).onFilterAction();
            }

        } else if (id == IdIds.action_search) {
            Bundle args = null;
            startActivityWithExtras(SearchUserActivity.class, args);

        } else if (id == IdIds.action_gps) {
            if (currentFragment != null) {
                ((BaseFragment) currentFragment).onGpsAction();
            }

        } else if (id == IdIds.action_preview_profile) {
            if (currentFragment != null) {
                ((BaseFragment) currentFragment).onPreviewProfileAction();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility depends on the fragment type, and with no fragment the inflated menu is left
        // untouched. Browse shows either GPS alone (gpsActionVisible) or filter and search. The
        // buzz and default branches do not set the GPS item, so it keeps its last visibility.
        if (currentFragment != null) {
            if (currentFragment instanceof BrowseFragment2) {
                if (gpsActionVisible) {
                    menu.findItem(IdIds.action_filter).setVisible(false);
                    menu.findItem(IdIds.action_search).setVisible(false);
                    menu.findItem(IdIds.action_gps).setVisible(true);
                    menu.findItem(IdIds.action_preview_profile).setVisible(false);
                } else {
                    menu.findItem(IdIds.action_filter).setVisible(true);
                    menu.findItem(IdIds.action_search).setVisible(true);
                    menu.findItem(IdIds.action_gps).setVisible(false);
                    menu.findItem(IdIds.action_preview_profile).setVisible(false);
                }
            } else if (currentFragment instanceof BuzzFragment) {
                menu.findItem(IdIds.action_filter).setVisible(true);
                menu.findItem(IdIds.action_search).setVisible(false);
                menu.findItem(IdIds.action_preview_profile).setVisible(false);

            } else if (currentFragment instanceof ProfileFragment) {
                menu.findItem(IdIds.action_filter).setVisible(false);
                menu.findItem(IdIds.action_search).setVisible(false);
                menu.findItem(IdIds.action_gps).setVisible(false);
                menu.findItem(IdIds.action_preview_profile).setVisible(true);

            } else {
                menu.findItem(IdIds.action_filter).setVisible(false);
                menu.findItem(IdIds.action_search).setVisible(false);
                menu.findItem(IdIds.action_preview_profile).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters are refreshed each time the screen comes back to the foreground.
        updateDrawerCounters();
    }

    /**
     * Update drawer counters, wallet text, and header counter from current user model data.
     */
    public void updateDrawerCounters() {
        // Logged-out users keep whatever the counters last showed.
        if (ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            UserModel userModel = ApplicationModel.getInstance().getLoginModel().getUserModel();

            int newMessageCount = this.getNewMessageCount();
            int flashChatCount = this.getUnreadFlashchatCount();

            // Example: 3 new messages show "3" in the drawer and on the badge, which becomes
            // visible. 0 blanks both and hides the badge.
            if (newMessageCount > 0) {
                String countText = "" + newMessageCount;
                inboxCounter.setText(countText);
                headerCounter.setText(countText);
                headerCounter.setVisibility(View.VISIBLE);
            } else {
                inboxCounter.setText("");
                headerCounter.setText("");
                headerCounter.setVisibility(View.GONE);
            }

            if (flashChatCount > 0) {
                flashchatCounter.setText("" + flashChatCount);
            } else {
                flashchatCounter.setText("");
            }

            // A user with wallet points and a balance of 120 shows "120 PTS". With no points or no
            // user model it reads "0 PTS".
            if (userModel != null && userModel.hasWalletPoints()) {
                String walletLabel = "" + userModel.getWalletBalance() + " PTS";
                walletText.setText(walletLabel);
            } else {
                walletText.setText("0 PTS");
            }
        }
    }

    /**
     * onDownloadFinished Callback
     */
    @Override
    public void onQueryResult(String result) {
        String logMessage = "onDownloadFinished " + result;
    }

    /**
     * onDownloadFailed Callback
     */
    @Override
    public void onCodeReceived(String failureResponse) {
        String logMessage = "onDownloadFailed " + failureResponse;
        // A failure reply closes any open progress dialog.
        dismissProgressDialog();
    }

    /**
     * Private member helpers
     */
    private void loadPhotoInto(final CircleImageView imageView, String img_url) {
        ImageLoader iLoader = null;
        if (iLoader.getCache().contains(img_url))
            imageView.setImageBitmap(iLoader.getCache().getBitmap(img_url));
        else {
            iLoader.getCache().download(img_url, new ImageLoadListener() {
                @Override
                public void onProgress(String nid, int percent_downloaded) {

                }

                @Override
                public void onDownloadComplete(String nid) {
                    runOnUiThread(() -> imageView.setImageBitmap(((ImageLoader) null).getCache().getBitmap(img_url)));
                }

                @Override
                public void onError(String nid, Exception error_msg) {

                }
            }, true);
        }
    }

    /*
     * Billing
     */
    private BillingListener purchaseCallback;
    private BillingProcessor billingProcessor;

    @Override
    public void onBillingInitialized() {
        if (purchaseCallback != null)
            purchaseCallback.onBillingInitialized();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // A restored purchase history is passed on as onBillingReleased.
        if (purchaseCallback != null)
            purchaseCallback.onBillingReleased();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        if (purchaseCallback != null)
            purchaseCallback.onProductPurchased(productId, details);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (purchaseCallback != null)
            purchaseCallback.onBillingError(errorCode, error);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The section switches before the item is checked, and selectedMenuItem lets the profile
        // header uncheck it later. Returning true keeps the item shown as selected.
        selectDrawerItem(item.getItemId());
        item.setChecked(true);
        selectedMenuItem = item;
        return true;
    }

    @Override
    public void onUserUpdated(UserModel user) {
        String logMessage = "*************** " + user.getProfileName();

        // The call-flow photo prefers the large photo over the medium one and stays empty when the
        // user has neither. For example, large "a.jpg" gives photosPath + "/a.jpg".
        String photosPath = ApplicationModel.getInstance().getDataModel().getPhotosPath();
        String photoURI = "";
        if (user.getPhotos().hasLargePhoto())
            photoURI = photosPath + "/" + user.getPhotos().getLarge();
        else if (user.getPhotos().hasMediumPhoto())
            photoURI = photosPath + "/" + user.getPhotos().getMedium();

        NasUserModel userModel = new NasUserModel(user.getProfileName(), user.getOperatorLiveCode(), photoURI, user.isOnAir(), true);
        UserModel appUserModel = ApplicationModel.getInstance().getLoginModel().getUserModel();

        NasUserProfileModel userProfileModel = new NasUserProfileModel();

        // Account data is copied only for a logged-in user. Account id and pin must be numeric
        // strings, or parsing throws NumberFormatException.
        if (appUserModel != null && ApplicationModel.getInstance().getLoginModel().isLoggedIn()) {
            userProfileModel.setLoggedIn(true);
            userProfileModel.setAccountId(Long.parseLong(appUserModel.getAccountId()));
            userProfileModel.setAccountPin(Integer.parseInt(appUserModel.getAccountPin()));

            userProfileModel.setHasEnoughPoints(appUserModel.hasWalletPoints());
        }

        // Telephony counts only when both the phone config and the country detector agree.
        boolean hasTelephony = BaseActivity.isPhoneConfig(NavigationDrawerActivity.this) &&
                CountryDetector.hasTelephony(NavigationDrawerActivity.this);

        // The session singleton is cleared before being refilled for this user. The call-flow
        // activity then starts with request code 1.
        NasSession.clearInstance();
        NasSession.getInstance().setNasModel(ApplicationModel.getInstance().getNasModel());
        NasSession.getInstance().setNasUser(userModel);
        NasSession.getInstance().setNasUserProfile(userProfileModel);
        NasSession.getInstance().setNasLoaded(hasTelephony);
        NasSession.getInstance().setNasHidden(true);
        NasSession.getInstance().setActivity(NavigationDrawerActivity.this);
        NasSession.getInstance().setImageLoader(((context, imageURI, imageView) -> Glide.with(context).load(imageURI).into(imageView)));

        startActivityForResult(new Intent(NavigationDrawerActivity.this, BaseCallFlowFullActivity.class), 1);
    }

    @Override
    public void onUserLoaded(UserModel user, DataModel dataModel, boolean hasNasID) {
        if(user != null){
            String logMessage = "onUserClicked: " + user.getProfileName();
        }
        // Only the log line is guarded against a null user; the profile is opened either way.
        openMemberProfile(user, dataModel);
    }
}
