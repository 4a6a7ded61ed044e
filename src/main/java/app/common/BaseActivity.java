/*
 * Base for app screens, giving them the same start-up, transitions and connection-state display.
 * onCreate first applies the language saved in preferences, then lets the subclass build its
 * views, then looks up the toolbar. That order means the locale is set before any layout is
 * inflated. On resume, the activity becomes the shared model's listener again and refreshes a
 * TextView with the current connection state. On stop, it saves the model. Starting and finishing
 * activities use slide animations, and a refused permission for request code 100 shows a toast.
 */
package app.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrorix.novablue.R;

import app.ble.ControllerModel;

import java.util.Locale;

/**
 * Base for screens that show the controller connection state; each instance registers itself as
 * the shared model's state listener when created and when resumed.
 */
public abstract class BaseActivity extends AppCompatActivity implements ControllerModel.StateListener {

    public Toolbar toolbar;
    /**
     * Called after setLocale and before initToolbar, so it must set a layout that contains
     * R.id.toolbar and R.id.connectionState.
     */
    public abstract void initViews();

    @Override
    public void finish() {
        super.finish();
        // The exit animation must be set right after finish so that it replaces the default
        // transition.
        overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        initViews();
        initToolbar();
        Log.i("BaseActivity xxl", "onCreate: " );
        // The model holds a single listener, so the most recently created or resumed activity
        // replaces any earlier one.
        ControllerModel.SingletonHolder.INSTANCE.stateListener =this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled here; results for other codes are ignored.
        if (requestCode == 100) {
            // an empty result means the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("BaseActivity xxl", "doNext: permission ok");
            } else {
                Log.i("BaseActivity xxl", "doNext:  permission failed");
                Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Another activity may have taken the listener slot while this one was away. Changes
        // during that time were not delivered here, so the text is refreshed at once.
        ControllerModel.SingletonHolder.INSTANCE.stateListener = this;
         onStateChanged();
        ControllerModel.ConnectionState state = ControllerModel.SingletonHolder.INSTANCE.connectionState;

        if (state == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Runs saveModel on the shared model whenever any subclass leaves the screen.
        ControllerModel.SingletonHolder.INSTANCE.saveModel(this);
    }

    @Override
    public void onStateChanged() {
        ControllerModel model = ControllerModel.SingletonHolder.INSTANCE;
        TextView stateTextView = findViewById(R.id.connectionState);
        // post runs the update on the view's thread, whichever thread called this. The state is
        // read inside the runnable, so the value current at that moment is shown. Any state other
        // than the three listed leaves the text unchanged.
        stateTextView.post(() -> {
            ControllerModel.ConnectionState state = model.connectionState;
            if (state == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTED) {
                stateTextView.setText(R.string.connection_state_connected);
            } else if (state == ControllerModel.ConnectionState.CONNECTION_STATE_CONNECTING) {
                stateTextView.setText(R.string.connection_state_connecting);
            } else if (state == ControllerModel.ConnectionState.CONNECTION_STATE_DISCONNECTED) {
                stateTextView.setText(R.string.connection_state_disconnected);
            }
        });
    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // As in finish, the animation is set just after the start call so that it replaces the
        // default one.
        overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
    }

    public void setLocale() {
        SharedPreferences preferences = getSharedPreferences("userSettings", MODE_PRIVATE);
        // With no saved choice, the device's language code is used. Any code besides en, fr and
        // zh, for example "de", falls to the default branch and gives English.
        String locale = preferences.getString("language", Locale.getDefault().getLanguage());
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        switch (locale) {
            case "en":
                configuration.locale = Locale.ENGLISH;
                break;
            case "fr":
                configuration.locale = Locale.FRENCH;
                break;
            case "zh":
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                break;
        }
        // Applied to the base context's resources before initViews inflates layouts, so the
        // strings load in the chosen language.
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }
}
