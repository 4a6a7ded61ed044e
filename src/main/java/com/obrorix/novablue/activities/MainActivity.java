/*
 * Main screen: a ViewPager of three fragments kept in step with a bottom navigation bar. The
 * middle dashboard page also drives a polling loop that sends pH, temperature and auto-clean
 * requests to the connected controller. Page changes arrive in onPageSelected through the
 * ButterKnife binding attached in initToolbar. Polling starts on page 1 and stops when message
 * 1000 is posted to messageHandler. onResume restarts polling when the dashboard is showing and
 * reloads the 3152 temperature offset. The toolbar popup menu leads to calibration, store and
 * website pages, the privacy dialog and the version dialog.
 */
package com.obrorix.novablue.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.obrorix.novablue.R;
import com.obrorix.novablue.fragment.AutoCleanFragment;
import com.obrorix.novablue.fragment.DashboardFragment;
import com.obrorix.novablue.fragment.ManualCleanFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import core.device.control.adapter.FragmentPageAdapter;
import app.ble.ControllerModel;
import app.common.BaseActivity;
import app.common.SensorConfig;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    public ViewPager mViewPage;
    public BottomNavigationView mBottomNavigationView;
    public ImageButton searchBtn;
    public ImageButton languageBtn;

    /**
     * Fragment order here must match the bottom menu order, since pages and menu items share the
     * same index.
     */
    public ArrayList<Fragment> fragments;
    public MenuItem selectedMenuItem;
    /**
     * Time of the last back press that showed the toast; the initial 0 makes the first press
     * always show it.
     */
    public long lastBackPressTime = 0;
    /**
     * Non-null while polling is active; startSensorPolling and the 1000 message both use it as the
     * running flag.
     */
    public Handler updateHandler;
    public Runnable updateRunnable;
    public Handler messageHandler;
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Log.d("MainActivity", "onNavigationItemSelected: " + item.getItemId());
            // Maps each tab to its page index; when the page changes, the ViewPager calls
            // onPageSelected, which updates the checked item and polling. An unknown ID returns
            // false, so the tap is not shown as selected.
            switch (item.getItemId()) {
                case R.id.navigation_autoclean:
                    mViewPage.setCurrentItem(0);
                    return true;
                case R.id.navigation_dashboard:
                    mViewPage.setCurrentItem(1);
                    return true;
                case R.id.navigation_manualclean:
                    mViewPage.setCurrentItem(2);
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. Presses at 10000 and 11500 ms differ by 1500 and
        // exit, while 10000 and 12500 differ by 2500 and show the toast again.
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastBackPressTime) > 2000) {
            Log.d("time", String.valueOf(currentTime - lastBackPressTime));
            Toast.makeText(this, R.string.backButtonString, Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            Log.d("time", String.valueOf(currentTime - lastBackPressTime));
            // finishAffinity closes this task's activities, and System.exit then ends the process.
            MainActivity.this.finish();
            MainActivity.this.finishAffinity();
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views must already exist when super.onCreate returns, since they are used here
        // at once.
        mBottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        fragments = new ArrayList<>();
        fragments.add(new AutoCleanFragment());
        fragments.add(new DashboardFragment());
        fragments.add(new ManualCleanFragment());
        FragmentPageAdapter fragmentPageAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        mViewPage.setAdapter(fragmentPageAdapter);
        // Starts on the dashboard; selectedMenuItem records the checked tab so onPageSelected can
        // uncheck it later.
        selectedMenuItem = mBottomNavigationView.getMenu().getItem(1);
        selectedMenuItem.setChecked(true);
        mViewPage.setCurrentItem(1);

        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("project_name", 0);
        }

        // Stopping goes through this handler, so it takes effect on a later pass of the main loop.
        // Until then updateHandler stays set, and a start call returns early.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1000 && updateHandler != null) {
                    Log.d("MainActivity", "handleMessage: =============== stop======");
                    // Clearing both fields lets the next startSensorPolling build a new loop.
                    updateHandler.removeCallbacks(updateRunnable);
                    updateHandler = null;
                    updateRunnable = null;
                }
            }
        };
    }

    public void onPageSelected(int position) {
        // With no recorded item, the initial dashboard item is unchecked instead.
        if (selectedMenuItem != null) {
            selectedMenuItem.setChecked(false);
        } else {
            mBottomNavigationView.getMenu().getItem(1).setChecked(false);
        }

        selectedMenuItem = mBottomNavigationView.getMenu().getItem(position);
        selectedMenuItem.setChecked(true);

        // Only the dashboard page polls; leaving it stops polling, and starting is a no-op while a
        // loop is running.
        if (position == 1) {
            startSensorPolling();
        } else {
            stopSensorPolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling is stopped in onStop, so it is restarted here if the dashboard is showing.
        if (mViewPage.getCurrentItem() == 1) {
            startSensorPolling();
        }

        ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
        SensorConfig config = SensorConfig.getInstance();
        // When connected to a 3152, reloads the offset CalibrateActivity saved. It is 0 if
        // never saved.
        if (config != null && model != null && model.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
            if (!config.model3152P) {
                SharedPreferences sharedPreferences = getSharedPreferences(config.getCalibFile(), MODE_PRIVATE);
                if (sharedPreferences != null) {
                    config.offset = sharedPreferences.getFloat(config.getTemperatureKey(), 0);
                }
            }
        }
    }

    public void onSearchBtnClicked(View view) {
        Log.d("MainActivity", "Search Button Clicked");
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling whenever the screen is no longer visible.
        stopSensorPolling();
    }

    public void popupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        // Mode 1 uses a menu whose listener has no calibrate entry; otherwise the calibrate item
        // opens CalibrateActivity.
        if (SensorConfig.getInstance().mode == 1) {
            inflater.inflate(R.menu.menu_language_no_sensor, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_rate:
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                        startActivity(rateIntent);
                        break;
                    case R.id.menu_about:
                        Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
                        aboutIntent.setData(Uri.parse("https://www.company.example/"));
                        startActivity(aboutIntent);
                        break;
                    case R.id.menu_privacy:
                        showPrivacyPolicy();
                        break;
                    case R.id.menu_version:
                        showAppVersion();
                        break;
                    default:
                        return false;
                }
                // Every handled item ends with setLocale, while an unhandled ID returns false
                // before reaching it.
                setLocale();
                return true;
            });
        } else {
            inflater.inflate(R.menu.menu_language, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_calibrate:
                        startActivity(new Intent(this, CalibrateActivity.class));
                        break;
                    case R.id.menu_rate:
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                        startActivity(rateIntent);
                        break;
                    case R.id.menu_about:
                        Intent aboutIntent = new Intent(Intent.ACTION_VIEW);
                        aboutIntent.setData(Uri.parse("https://www.company.example/"));
                        startActivity(aboutIntent);
                        break;
                    case R.id.menu_privacy:
                        showPrivacyPolicy();
                        break;
                    case R.id.menu_version:
                        showAppVersion();
                        break;
                    default:
                        return false;
                }
                setLocale();
                return true;
            });
        }
        popup.show();
    }

    @Override
    public void initToolbar() {
        // Views must be bound before the visibility calls below. Binding also wires
        // onPageSelected, onSearchBtnClicked and popupMenu through MainActivity_ViewBinding.
        ButterKnife.bind(this);
        super.initToolbar();

        searchBtn.setVisibility(View.VISIBLE);
        languageBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        // Only sets the layout; binding happens in initToolbar.
        setContentView(R.layout.activity_main);
    }

    public final void showPrivacyPolicy() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog is shown before its window is changed, so the layout and size set on the
        // window afterwards replace the default dialog look.
        Dialog showDialog = alertDialog.create();
        showDialog.show();
        // Not cancelable, so back and outside taps do not close it; only the two buttons do.
        showDialog.setCancelable(false);

        Window window = showDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_layout);
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams wp = showDialog.getWindow().getAttributes();
            wp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is 90% of the screen, so 2000 px gives 1800. The params take effect only when
            // set back on the window at the end.
            wp.height = (int) (outMetrics.heightPixels * 0.90);

            TextView text = window.findViewById(R.id.id_dialog_text);
            // fromHtml followed by toString keeps only the plain text, dropping any formatting
            // from the string resource.
            text.setText(Html.fromHtml(getResources().getString(R.string.content_policy)).toString());

            Button confirm = window.findViewById(R.id.id_policy_yes);
            Button negative = window.findViewById(R.id.id_policy_no);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog.dismiss();
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike dismiss, cancel also fires any cancel listener; none is set here, so
                    // both buttons simply close the dialog.
                    showDialog.cancel();
                }
            });

            showDialog.getWindow().setAttributes(wp);
        }
    }

    public final void showAppVersion() {
        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, version stays empty and the dialog shows only its title.
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.alert_dialog_title));
        alertDialog.setMessage(version);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public final void startSensorPolling() {
        // Guard against starting a second loop while one is live.
        if (updateHandler != null) {
            return;
        }

        updateHandler = new Handler();
        final ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
        // Cycles through three device requests while connected, then waits longer before repeating
        updateRunnable = new Runnable() {
            // step cycles 0, 1, 2. The pH and temperature requests are 200 ms apart, and the
            // auto-clean request is followed by a 5000 ms wait, so one full cycle takes about 5.4
            // s.
            public int step = 0;

            @Override
            public void run() {
                // When disconnected or once stopped, nothing is reposted and the loop ends.
                // updateHandler keeps its value until stopSensorPolling clears it.
                if ((model.connectionState == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) && updateHandler != null) {
                    switch (step) {
                        case 0:
                            model.requestPhData();
                            step++;
                            updateHandler.postDelayed(this, 200);
                            break;
                        case 1:
                            model.requestTemperatureData();
                            step++;
                            updateHandler.postDelayed(this, 200);
                            break;
                        case 2:
                            model.startAutoClean();
                            step = 0;
                            updateHandler.postDelayed(this, 5000);
                            break;
                    }
                }
            }
        };
        // The first run happens on a later main-loop pass rather than inside this call.
        updateHandler.post(updateRunnable);
    }

    public final void stopSensorPolling() {
        // Nothing to stop if no loop was started.
        if (updateHandler == null) {
            return;
        }
        Log.d("MainActivity", "stopUpdateSensorData:removeCallbacks ");
        Message message = new Message();
        message.what = 1000;
        messageHandler.sendMessage(message);
    }
}
