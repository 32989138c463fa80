/*
 * Main on / off screen for the filter. It binds EyeSaverService through EyeSaverServiceConnection,
 * with itself as the listener, and keeps the service reference only while connected. A tap stores
 * the new setting in EyeSaverRepo and then asks the service to start or stop its sensor. When
 * overlay permission is missing, the tap opens the system permission page instead and changes
 * nothing. Public methods such as setAnimationOverOnButton, stopService, closeNotification and
 * unBoundToActivity let other code update the control, stop the service, close the notification or
 * unbind. The options menu opens the About fragment, a mail chooser for feedback, or the bundled
 * privacy policy in WebViewActivity.
 */
package com.allavex.eyesavernightmode.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.allavex.eyesavernightmode.R;
import com.allavex.eyesavernightmode.anim.EyeSaverBounceInterpolator;
import com.allavex.eyesavernightmode.constants.EyeSaverAppConstants;
import com.allavex.eyesavernightmode.fragment.AboutFragment;
import com.allavex.eyesavernightmode.handler.UICommunicator;
import com.allavex.eyesavernightmode.helper.NotificationHelper;
import com.allavex.eyesavernightmode.repo.EyeSaverRepo;
import com.allavex.eyesavernightmode.services.EyeSaverService;
import com.allavex.eyesavernightmode.services.EyeSaverServiceConnection;
import com.allavex.eyesavernightmode.utils.EyeSaverUtils;

/**
 * Main screen: one on / off control for the filter, and a menu with About, Feedback and the
 * privacy policy page.
 */
public class EyeSaverActivity extends AppCompatActivity implements EyeSaverServiceConnection.EyeSaverServiceConnectionListener {

    /**
     * Points into the app's bundled assets. It is sent to WebViewActivity as the "LinkUrl" extra.
     */
    private static final String PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html";

    private EyeSaverServiceConnection mServiceConnection;
    /**
     * Null until onConnected, and null again after onDisconnected or onUnbound. A tap made while
     * it is null is ignored.
     */
    private EyeSaverService mEyeSaverService;
    private Button btnEyeSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eye_saver);

        // Runs before the binding below, so it comes before onConnected and any tap.
        EyeSaverAppConstants.initializeSharedPreference(getApplicationContext());

        btnEyeSaver = findViewById(R.id.btn_eye_saver);
        btnEyeSaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service answers the start and stop actions through UICommunicator, which
                // then shows the new state on this control. As the notification's receivers do,
                // the new state is stored first, so the notification shows its button.
                if (mEyeSaverService == null)
                    return;
                // A stored true means the filter is on, so this tap turns it off. Stopping never
                // needs the overlay permission.
                if (EyeSaverRepo.getInstance().getEyeSaverSetting()) {
                    EyeSaverRepo.getInstance().setEyeSaverSetting(false);
                    mEyeSaverService.stopSensor();
                }
                else if (!mEyeSaverService.checkSystemDrawPermissionFromView()) {
                    EyeSaverUtils.getInstance().showCustomToast(EyeSaverActivity.this, getString(R.string.draw_permission_needed), true);
                    // The "package:" URI opens the settings entry for this app only. The setting
                    // stays off, so the next tap checks the permission again.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                }
                else {
                    EyeSaverRepo.getInstance().setEyeSaverSetting(true);
                    mEyeSaverService.startSensor();
                }
            }
        });

        // This activity is both the context and the listener, so onConnected, onDisconnected and
        // onUnbound arrive here.
        mServiceConnection = new EyeSaverServiceConnection(this, this);
        mServiceConnection.boundToEyeSaverService();
    }

    @Override
    public void onConnected(EyeSaverService service) {
        mEyeSaverService = service;
        // Each new connection gets a fresh UICommunicator bound to this activity.
        mEyeSaverService.setHandler(new UICommunicator(this));
        // Makes the control match the stored setting when the screen is created or re-created, for
        // example On after a restart while the filter runs.
        showFilterState(EyeSaverRepo.getInstance().getEyeSaverSetting());
    }

    @Override
    public void onDisconnected() {
        mEyeSaverService = null;
    }

    @Override
    public void onUnbound() {
        mEyeSaverService = null;
    }

    public void setAnimationOverOnButton() {
        showFilterState(true);
    }

    public void setAnimationOverOffButton() {
        showFilterState(false);
    }

    /**
     * The activated state and the text both follow isOn. The bounce grows the control from 70% to
     * full size about its centre over 1000 ms, and it plays on every state change.
     */
    private void showFilterState(boolean isOn) {
        btnEyeSaver.setActivated(isOn);
        btnEyeSaver.setText(isOn ? R.string.filter_on : R.string.filter_off);
        Animation bounce = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(1000);
        bounce.setInterpolator(new EyeSaverBounceInterpolator(0.2, 20));
        btnEyeSaver.startAnimation(bounce);
    }

    public void stopService() {
        // Calls the Context overload that takes an Intent, not this no-argument method, so there
        // is no recursion.
        stopService(new Intent(this, EyeSaverService.class));
    }

    public void closeNotification() {
        NotificationHelper.getInstance().closeNotification(this);
    }

    public void unBoundToActivity() {
        // Ends the binding made in onCreate.
        mServiceConnection.unBoundFromEyeSaverService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eye_saver, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                // The fragment is added into about_container on the back stack, so Back removes it
                // and leaves this screen showing.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.about_container, new AboutFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_feedback:
                // ACTION_SENDTO with a mailto URI offers only apps that handle mail. The chooser
                // is shown on every tap.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EyeSaverAppConstants.EMAIL_ID, null));
                email.putExtra(Intent.EXTRA_SUBJECT, EyeSaverAppConstants.SUBJECT);
                startActivity(Intent.createChooser(email, EyeSaverAppConstants.CHOOSERTITLE));
                return true;
            case R.id.action_privacy_policy:
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("LinkUrl", PRIVACY_POLICY_URL);
                web.putExtra("LinkTitle", item.getTitle().toString());
                startActivity(web);
                return true;
            default:
                // Items not handled above, such as Home or Up, fall through to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
