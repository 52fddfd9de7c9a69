/*
 * Runs a flashlight screen with a camera-torch toggle, a screen-light toggle with a brightness
 * bar, SOS flashing, and a countdown off-timer that switches the lights off when it ends. The
 * toggle listeners call applyTorch, setLightMode and setFlashing. The timer toggle goes through
 * updateTimerLayout to scheduleTimer, which starts a CountDownTimer and an exact AlarmManager
 * broadcast; both end in onTimeUp. onTimeUp unchecks the toggles, and their listeners then turn
 * the outputs off. Static fields (flash timer and index, countdown, remaining-time text, alarm
 * intent, notification builder) are shared by every instance and outlive a recreated fragment. The
 * order onCreate, onViewCreated, onResume matters: the receiver and back callback come first, then
 * views are bound, then listeners that need the views.
 */
package com.lanvaza.flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.lanvaza.common.ConfOkCancelDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdTypes;
import app.ads.AdMobBannerManager;
import app.ads.AdsHelper;
import app.ads.TimePickerFragment;
import app.billing.callbacks.PrivacyResultListener;
import app.billing.callbacks.SettingsRefresher;
import app.billing.callbacks.SettingsResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends Fragment {
    /**
     * Set in onCreate; most methods null-check it and app before use.
     */
    public Activity activity;
    public MyApp app;

    public AdMobBannerManager bannerAd;
    public FrameLayout adContainer;
    public ImageButton hideAdsButton;
    public Spinner timerSpinner;
    public ArrayAdapter<String> timerSpinnerAdapter;
    public ConstraintLayout timerLayout;
    public TextView timerNowText;
    public TextView timerSetText;
    public ImageButton resetButton;
    public SeekBar brightnessBar;

    public ToggleButton sosToggle;
    public ToggleButton lightToggle;
    public ToggleButton screenToggle;
    public ToggleButton timerToggle;

    /**
     * FlashTask runs on a Timer thread, so it posts its view and torch changes through this
     * main-looper handler.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public Toast toast;
    /**
     * True for 2000 ms after a first back press; a second press inside that window exits.
     */
    public boolean exitPending = false;

    /**
     * Each entry is one 300 ms step of flashing, true lighting the checked outputs; the 28 steps
     * make an 8.4 s cycle that FlashTask repeats.
     */
    public static final boolean[] flashPattern = {
            true, false, true, false, true, false, true
            , true, true, false, true, true, true, false, true, true, true, false, true
            , false, true, false, true, false, false, false, false, false
    };
    /**
     * Static, so the pattern position survives fragment recreation; setFlashing zeroes it only
     * when a new timer starts with reset=true.
     */
    public static int flashIndex = 0;
    /**
     * Null when no flashing runs; only setFlashing creates or cancels it.
     */
    public static Timer flashTimer = null;

    /**
     * scheduleTimer starts a countdown only while this is null, and onTimeUp and
     * scheduleTimer(false) set it back to null.
     */
    public static TimerCountDown countDownTimer;
    /**
     * Remaining time as shown in timerNowText; scheduleTimer parses it for the countdown length,
     * so a restarted countdown continues from what is left.
     */
    public static String timerText;
    /**
     * Holds a timer value that applyTimerSetting did not apply at once; settingsListener applies
     * it later.
     */
    public static String pendingSetting;
    /**
     * Kept so scheduleTimer(false) can cancel the same alarm it set.
     */
    public static PendingIntent alarmIntent;

    /**
     * Reused while a notification is shown and set back to null when it is cancelled, so channel
     * and priority are chosen again on the next build.
     */
    public static Notification.Builder notificationBuilder;

    public CameraManager cameraManager = null;
    /**
     * Learned from torchCallback; until the first callback reports a camera, applyTorch does
     * nothing.
     */
    public String torchId = null;
    public Boolean torchState = false;
    /**
     * True while a setTorchMode request from applyTorch waits for its callback, so the callback
     * does not push the change back into lightToggle.
     */
    public Boolean torchChanging = false;

    /**
     * Back-press handling: the first press shows a toast and opens a two-second window, and a
     * second press inside it finishes the task's activities. Example: presses at 0 s and 1.5 s
     * exit; a second press at 2.5 s only shows the toast again.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            try {
                if (toast != null && exitPending) {
                    toast.cancel();
                    if (activity != null) {
                        activity.finishAffinity();
                    }
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }

                    toast = Toast.makeText(activity, getString(R.string.press_again_exit), Toast.LENGTH_SHORT);
                    toast.show();

                    exitPending = true;
                    // Closes the exit window 2000 ms later; a fresh handler is used, so earlier
                    // pending resets still run on their own schedule.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the subscription query so the user can remove ads.
     */
    public final View.OnClickListener hideAdsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).querySubscriptions();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Refreshes the ad state and applies a timer setting that waited for it
    public final MyApp.StateListener settingsListener = new SettingsRefresher(this);

    /**
     * Registered on the main looper in onViewCreated, so it runs on the UI thread alongside the
     * listeners. It records the torch id and state, mirrors external torch changes into
     * lightToggle, and disables the toggle when the camera reports no flash unit.
     */
    public final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            super.onTorchModeChanged(cameraId, enabled);
            try {
                Log.d(MainFragment.class.getSimpleName(), String.format("TorchCallback:ID:%s, %b", cameraId, enabled));
                torchId = cameraId;
                torchState = enabled;
                if (lightToggle != null) {
                    // setChecked fires lightCheckedListener, which calls applyTorch again; the
                    // torchChanging flag and the equality check keep a change made here from
                    // looping.
                    if (!torchChanging && lightToggle.isChecked() != enabled) {
                        lightToggle.setChecked(enabled);
                    }
                    boolean canTorch = true;
                    if (torchId != null) {
                        canTorch = cameraManager.getCameraCharacteristics(torchId)
                                .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    }
                    lightToggle.setEnabled(canTorch);
                }
                // Cleared after the first callback that follows a request, so later external
                // changes are mirrored again.
                torchChanging = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the activity's drawer from the end edge.
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (activity != null && activity instanceof MainActivity) {
                    DrawerLayout drawerLayout = ((MainActivity)activity).drawerLayout;
                    drawerLayout.openDrawer(GravityCompat.END, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Turning SOS on with no light checked checks both lights, and each of their listeners starts
     * the flash timer. Otherwise setFlashing restarts or stops flashing, and the outputs are set
     * to their steady checked states. After SOS is switched off, each checked light stays on
     * steadily.
     */
    public final CompoundButton.OnCheckedChangeListener sosCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                FirebaseAnalytics.getInstance(activity).logEvent("appline_sos"
                        , new Bundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                sosToggle.setTextColor(ContextCompat.getColor(activity
                        , isChecked ? R.color.colorIconMid : R.color.colorIcon));
                if (isChecked && !isFlashOn()) {
                    lightToggle.setChecked(true);
                    screenToggle.setChecked(true);
                } else {
                    setFlashing(true, false);
                    applyTorch(isLightActive(true, false));
                    setLightMode(isLightActive(false, true));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Torch toggle: switches the torch, re-runs the timer logic, and restarts or stops flashing
     * from step zero. Turning the torch off while the screen light is also off unchecks SOS,
     * because nothing would be left to flash.
     */
    public final CompoundButton.OnCheckedChangeListener lightCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                FirebaseAnalytics.getInstance(activity).logEvent("appline_light"
                        , new Bundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                applyTorch(isChecked);
                refreshTimerState();
                if (!isChecked && !isLightActive(false, true)) {
                    sosToggle.setChecked(false);
                }
                setFlashing(true, false);
                try {
                    // The interstitial is skipped only when the light is switched on while SOS is
                    // checked, which covers the case where sosCheckedListener checks the lights
                    // itself.
                    if (!sosToggle.isChecked() || !isChecked) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity)activity).showInterstitial(AdTypes.ID_LIGHT);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Mirrors lightCheckedListener for the screen light; unchecking it with the torch also off
     * unchecks SOS.
     */
    public final CompoundButton.OnCheckedChangeListener screenCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                FirebaseAnalytics.getInstance(activity).logEvent("appline_screen_light"
                        , new Bundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                setLightMode(isChecked);
                refreshTimerState();
                if (!isChecked && !isLightActive(true, false)) {
                    sosToggle.setChecked(false);
                }
                setFlashing(true, false);
                try {
                    if (!sosToggle.isChecked() || !isChecked) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showInterstitial(AdTypes.ID_LIGHT);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Persists every progress change as a string; applyBrightness only overrides the window
     * brightness while screenToggle is checked.
     */
    public final SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AdsHelper adsHelper = null;
            if (app != null) {
                adsHelper = app.adManager;
            }
            if (adsHelper != null) {
                adsHelper.storeString("screen_brightness", Integer.toString(progress));
            }
            applyBrightness(screenToggle.isChecked(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Shows or hides the timer panel, which can start or stop the countdown, and persists the
     * switch under timer_sw.
     */
    public final CompoundButton.OnCheckedChangeListener timerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                FirebaseAnalytics.getInstance(activity).logEvent("appline_timer"
                        , new Bundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                updateTimerLayout(false, isChecked);
                AdsHelper adsHelper = null;
                if (app != null) {
                    adsHelper = app.adManager;
                }
                if (adsHelper != null) {
                    adsHelper.storeString("timer_sw", Boolean.toString(isChecked));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Copies the set time into the remaining-time display; updateTimerLayout also triggers this by
     * performClick.
     */
    public final View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showCurrentTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the time picker preset to the currently set time.
     */
    public final View.OnClickListener timerSetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timerSetText != null) {
                showTimePicker(timerSetText.getText().toString());
            }
        }
    };

    /**
     * Position 0 holds the most recent setting, which is the current one, so only later picks are
     * applied. The selection then returns to 0, so the next pick of any entry fires again. The
     * resulting position-0 callback does nothing.
     */
    public final AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Log.d(MainFragment.class.getSimpleName(), "mSpinnerTimerSetItemSelectedListener : " + position + ", " + parent.getItemAtPosition(position).toString());
                if (position > 0) {
                    applyTimerSetting(parent.getItemAtPosition(position).toString());
                    parent.setSelection(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Log.d(MainFragment.class.getSimpleName(), "mSpinnerTimerSetItemSelectedListener:onNothingSelected");
        }
    };
    public SwitchCompat timeupExitSwitch;

    /**
     * Persists whether the app exits when the timer ends; onTimeUp reads the switch.
     */
    public final CompoundButton.OnCheckedChangeListener timeupExitListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                AdsHelper adsHelper = null;
                if (app != null) {
                    adsHelper = app.adManager;
                }
                if (adsHelper != null) {
                    adsHelper.storeString("timeup_exit", Boolean.toString(isChecked));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Receives the package-prefixed TimerReceiver action that scheduleTimer's alarm broadcasts. If
     * the countdown already ended, onTimeUp finds no light checked and returns early.
     */
    public final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(MainFragment.class.getSimpleName(), "BroadcastReceiver:onReceive");
            onTimeUp();
        }
    };

    /**
     * Clears the in-flight flag, then calls setTorchMode only when a torch id is known and the
     * requested state differs from the last state the callback reported. It marks the request as
     * in flight so torchCallback will not re-toggle the button.
     */
    public final void applyTorch(Boolean on) {
        try {
            torchChanging = false;
            if (cameraManager != null) {
                if (torchId != null && torchState != on) {
                    torchChanging = true;
                    cameraManager.setTorchMode(torchId, on);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With reset=true, a running timer is left untouched, and flashIndex is zeroed only when a new
     * timer starts. With reset=false and a timer running, it is cancelled and a fresh one
     * continues from the current flashIndex. Nothing runs when stop is true, or unless SOS and at
     * least one light are checked.
     */
    public final void setFlashing(boolean reset, boolean stop) {
        try {
            boolean flashing = sosToggle.isChecked() && isFlashOn();
            if (stop || !flashing) {
                if (flashTimer != null) {
                    flashTimer.cancel();
                    flashTimer = null;
                }
            } else {
                if (!reset && flashTimer != null) {
                    // This recursive call cancels the running timer and sets it to null, so the
                    // block below builds a new one without zeroing flashIndex.
                    setFlashing(false, true);
                }
                if (flashTimer == null) {
                    if (reset) {
                        flashIndex = 0;
                    }
                    flashTimer = new Timer();
                    // A delay of 0 applies the current step at once, then one step every 300 ms.
                    flashTimer.schedule(new FlashTask(), 0, 300);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads slots timer_setting, timer_setting1 to timer_setting9 in order and stops at the first
     * empty one, giving a most-recent-first list with no gaps. It returns an empty list when there
     * is no ad helper.
     */
    public final List<String> loadTimerSettings() {
        List<String> list = new ArrayList<>();
        try {
            AdsHelper adsHelper = null;
            if (app != null) {
                adsHelper = app.adManager;
            }
            if (adsHelper != null) {
                String text;
                for (int i = 0; i < 10; i++) {
                    if (i > 0) {
                        text = "timer_setting" + i;
                    } else {
                        text = "timer_setting";
                    }
                    text = adsHelper.getStoredString(text, "");
                    if (!text.isEmpty()) {
                        list.add(text);
                    }
                    else {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Places value first, appends the stored history, and drops a later copy of the same value. It
     * then writes all 10 slots, blanking unused ones and dropping any 11th entry. Example: stored
     * [10:00, 05:00], saving 05:00 builds [05:00, 10:00, 05:00]; lastIndexOf gives 2, leaving
     * [05:00, 10:00]. It returns false and writes nothing without a helper.
     */
    public final boolean saveTimerSetting(String value) {
        try {
            AdsHelper adsHelper = null;
            if (app != null) {
                adsHelper = app.adManager;
            }
            List<String> list = new ArrayList<>();
            list.add(value);
            list.addAll(loadTimerSettings());
            // An index of 0 means value was not in the history, so nothing is removed.
            int index = list.lastIndexOf(value);
            if (index > 0) {
                list.remove(index);
            }
            if (adsHelper != null) {
                String text;
                for (int i = 0; i < 10; i++) {
                    if (i > 0) {
                        text = "timer_setting" + i;
                    } else {
                        text = "timer_setting";
                    }
                    if (i < list.size()) {
                        value = list.get(i);
                    } else {
                        value = "";
                    }
                    adsHelper.storeString(text, value);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An empty value only clears pendingSetting. A value equal to the stored current one, or any
     * value while ads are hidden, is applied at once. Any other value waits in pendingSetting. The
     * hide-ads confirmation dialog is shown if conf_hideads has no stored answer; otherwise
     * subscriptions are queried.
     */
    public final void applyTimerSetting(String value) {
        try {
            AdsHelper ads = null;
            if (app != null) {
                ads = app.adManager;
            }
            if (ads != null) {
                pendingSetting = "";
                if (!value.isEmpty()) {
                    if (!PreferenceManager.getDefaultSharedPreferences(ads.context).getString("timer_setting", "").equals(value) && !app.isAdHidden(true)) {
                        pendingSetting = value;
                        boolean asked = !PreferenceManager.getDefaultSharedPreferences(ads.context).getString("conf_hideads", "").isEmpty();
                        if (!asked) {
                            FragmentManager fm = getParentFragmentManager();
                            // The tag check keeps repeated selections from stacking dialogs.
                            if (fm.findFragmentByTag("ConfHideAds") == null) {
                                ConfOkCancelDialog dialog = new ConfOkCancelDialog("ConfHideAds"
                                        , getString(R.string.conf_hide_ads_title), getString(R.string.conf_hide_ads_message)
                                        , getString(android.R.string.ok), true, null
                                        , false, getString(R.string.conf_hide_ads_neutral)
                                        , true);
                                dialog.show(fm, "ConfHideAds");
                            }
                        }
                        else {
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).querySubscriptions();
                            }
                        }
                    }
                    else {
                        setTimerSetting(value);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows value, records it first in the history, and rebuilds the spinner from the saved list.
     * With no light on, it also resets the remaining time to the new value before
     * refreshTimerState re-evaluates the countdown.
     */
    public final void setTimerSetting(String value) {
        try {
            if (timerSetText != null) {
                timerSetText.setText(value);
            }
            saveTimerSetting(value);
            if (timerSpinnerAdapter != null) {
                timerSpinnerAdapter.clear();
                timerSpinnerAdapter.addAll(loadTimerSettings());
            }
            if (!isFlashOn()) {
                showCurrentTime();
            }
            refreshTimerState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-runs updateTimerLayout as active with the toggle's current state, which starts or stops
     * the countdown as needed.
     */
    public final void refreshTimerState() {
        if (timerToggle != null) {
            updateTimerLayout(false, timerToggle.isChecked());
        }
    }

    /**
     * Brightness is applied before the view check, so it changes even when the view is gone. The
     * mask overlay and the keep-screen-on flag follow lightMode.
     */
    public final void setLightMode(Boolean lightMode) {
        try {
            applyBrightness(lightMode, brightnessBar.getProgress());
            View v = getView();
            if (v == null) {
                return;
            }
            ImageView imageView = v.findViewById(R.id.lightMask);
            imageView.setVisibility(lightMode ? View.VISIBLE : View.INVISIBLE);
            if (activity != null) {
                if (lightMode) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean isFlashOn() {
        return isLightActive(true, true);
    }

    /**
     * ORs the requested toggles: (true,false) checks only the torch, (false,true) only the screen
     * light, (true,true) either.
     */
    public final boolean isLightActive(boolean torch, boolean screen) {
        boolean ret = torch && lightToggle != null && lightToggle.isChecked();
        if (screen && screenToggle != null) {
            ret |= screenToggle.isChecked();
        }
        return ret;
    }

    /**
     * Maps progress as a percentage clamped to 0.01..1. Example: 0 gives 0.01, so the screen never
     * goes fully dark; 50 gives 0.5; 150 gives 1.0. The value -1 hands brightness back to the
     * system setting.
     */
    public final void applyBrightness(boolean on, int progress) {
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            if (on) {
                float brightness = progress * 0.01f;
                brightness = Math.max(brightness, 0.01f);
                lp.screenBrightness = Math.min(brightness, 1f);
            } else {
                lp.screenBrightness = -1;
            }
            Log.d(MainFragment.class.getSimpleName(), "setScreenBrightness : " + lp.screenBrightness);
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Drops the screen light but leaves screenToggle checked so onResume can restore it.
     * Re-evaluates the timer as inactive, which stops a countdown driven only by the screen light,
     * and detaches settingsListener.
     */
    @Override
    public void onPause() {
        Log.d(MainFragment.class.getSimpleName(), "onPause");
        super.onPause();

        if (screenToggle.isChecked()) {
            setLightMode(false);
        }
        if (timerToggle != null) {
            updateTimerLayout(true, timerToggle.isChecked());
        }
        if (app != null) {
            app.removeStateListener(settingsListener);
        }
    }

    /**
     * Advances the activity's prompt scheduler, restores the screen light, and re-evaluates the
     * timer. It resumes flashing from the stored index and registers result listeners for the time
     * picker and the hide-ads dialog.
     */
    @Override
    public void onResume() {
        Log.d(MainFragment.class.getSimpleName(), "onResume");
        super.onResume();

        try {
            if (activity instanceof MainActivity) {
                MainActivity.PromptScheduler scheduler = ((MainActivity) activity).promptScheduler;
                if (scheduler.app == null) {
                    scheduler.app = (MyApp) scheduler.activity.getApplication();
                }
                scheduler.advance();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (screenToggle.isChecked()) {
            setLightMode(true);
        }
        refreshTimerState();
        setFlashing(false, false);
        // The countdown notification is posted only while the app is in the background, so it is
        // cleared on return.
        showNotification(null, false);
        if (app != null) {
            app.addStateListener(settingsListener);
        }
        try {
            FragmentManager fm = getParentFragmentManager();
            // The key combines the picker's TIMER tag that showTimePicker uses.
            fm.setFragmentResultListener("CustTimePickerDialog:" + TIMER,
                    this, new SettingsResultListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            final AdsHelper adsHelper = app != null ? app.adManager : null;
            FragmentManager fm = getParentFragmentManager();
            fm.setFragmentResultListener("ConfOkCancelDialog:ConfHideAds",
                    this, new PrivacyResultListener(this, adsHelper));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds views and attaches listeners before restoring stored values. The later setChecked and
     * setProgress calls therefore fire those listeners, which lay out the timer panel and apply
     * brightness.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(MainFragment.class.getSimpleName(), "onViewCreated");

        adContainer = view.findViewById(R.id.adView);
        boolean adShow = true;
        if (app != null) {
            adShow = !app.isAdHidden(true);
        }

        hideAdsButton = view.findViewById(R.id.buttonHideAds);
        hideAdsButton.setOnClickListener(hideAdsClickListener);
        hideAdsButton.setVisibility(adShow ? View.VISIBLE : View.GONE);

        // The banner is told whether ads should show, the same flag that hides the hide-ads
        // button.
        bannerAd = new AdMobBannerManager(activity, adContainer
                , getString(R.string.banner_ad_unit_id), adShow);

        ImageButton imageButton = view.findViewById(R.id.buttonMenu);
        imageButton.setOnClickListener(menuClickListener);

        sosToggle = view.findViewById(R.id.toggleButtonSos);
        sosToggle.setOnCheckedChangeListener(sosCheckedListener);

        lightToggle = view.findViewById(R.id.toggleButtonLight);
        lightToggle.setOnCheckedChangeListener(lightCheckedListener);

        screenToggle = view.findViewById(R.id.toggleButtonScreen);
        screenToggle.setOnCheckedChangeListener(screenCheckedListener);

        brightnessBar = view.findViewById(R.id.seekBarBrightness);
        brightnessBar.setOnSeekBarChangeListener(brightnessListener);

        timerToggle = view.findViewById(R.id.toggleButtonTimer);
        timerToggle.setOnCheckedChangeListener(timerCheckedListener);

        timerLayout = view.findViewById(R.id.layoutTimer);

        timerNowText = view.findViewById(R.id.textViewTimerNow);

        resetButton = view.findViewById(R.id.buttonReset);
        resetButton.setOnClickListener(resetClickListener);

        timerSetText = view.findViewById(R.id.textViewTimerSet);
        timerSetText.setOnClickListener(timerSetClickListener);

        timerSpinner = view.findViewById(R.id.spinnerTimerSet);
        timerSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        timerSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerSpinnerAdapter.addAll(loadTimerSettings());
        timerSpinner.setAdapter(timerSpinnerAdapter);
        timerSpinner.setOnItemSelectedListener(spinnerItemListener);

        timeupExitSwitch = view.findViewById(R.id.switchTimeupExit);
        timeupExitSwitch.setOnCheckedChangeListener(timeupExitListener);

        if (activity != null) {
            // Registering the torch callback makes CameraManager report the current torch state
            // and id, which applyTorch needs.
            cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                cameraManager.registerTorchCallback(torchCallback, new Handler(Looper.getMainLooper()));
                Log.d(MainFragment.class.getSimpleName(), "TorchCallback:registerTorchCallback");
            }
        }

        AdsHelper adsHelper = null;
        if (app != null) {
            adsHelper = app.adManager;
        }
        if (adsHelper != null) {
            boolean value;
            // The set time comes first: the timer toggle's listener opens the picker when it reads
            // no set time.
            timerSetText.setText(PreferenceManager.getDefaultSharedPreferences(adsHelper.context).getString("timer_setting", ""));
            try {
                value = Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(adsHelper.context).getString("timer_sw", "false"));
                timerToggle.setChecked(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                value = Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(adsHelper.context).getString("timeup_exit", "false"));
                timeupExitSwitch.setChecked(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // The bar's maximum is the default brightness when nothing is stored or the stored
                // text does not parse.
                int progress = brightnessBar.getMax();
                try {
                    progress = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(adsHelper.context).getString("screen_brightness"
                            , Integer.toString(progress)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                brightnessBar.setProgress(progress);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // timerText is static, so a countdown that outlived a recreated view keeps its last text
        // instead of resetting to the set time.
        if (timerText == null) {
            showCurrentTime();
        } else {
            timerNowText.setText(timerText);
        }
    }

    /**
     * The back callback is bound to this fragment's lifecycle. The receiver listens for the same
     * package-prefixed action that scheduleTimer's alarm sends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
        activity = getActivity();
        if (activity != null) {
            app = (MyApp) activity.getApplication();
        }
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(activity.getPackageName() + ".TimerReceiver");
            activity.registerReceiver(timerReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout; views are bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * Unregisters the torch callback and the alarm receiver; failures are caught separately so one
     * does not skip the other.
     */
    @Override
    public void onDestroy() {
        Log.d(MainFragment.class.getSimpleName(), "onDestroy");
        super.onDestroy();

        try {
            cameraManager.unregisterTorchCallback(torchCallback);
            Log.d(MainFragment.class.getSimpleName(), "TorchCallback:unregisterTorchCallback");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (activity != null) {
                activity.unregisterReceiver(timerReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The static flash timer stops with the fragment; a new one restarts it on resume.
        setFlashing(false, true);
    }

    @SuppressLint("DefaultLocale")
    public final String formatTime(int hour, int minute, int second, boolean seconds) {
        String ret;
        if (seconds) {
            ret = String.format("%2d:%02d:%02d", hour%100, minute%60, second%60);
        }
        else {
            ret = String.format("%2d:%02d", hour%100, minute%60);
        }
        return ret;
    }

    /**
     * Truncates to whole seconds, then splits them. Example: 3,725,400 ms gives 3725 s, so 5 s, 62
     * min giving 2 min, and 1 h, which formats as " 1:02:05".
     */
    public final String formatMillis(long millis, boolean seconds) {
        millis /= 1000;
        long tmp = millis;
        int second = (int)(tmp%60);
        tmp /= 60;
        int minute = (int)(tmp%60);
        tmp /= 60;
        int hour = (int)(tmp%100);

        return formatTime(hour, minute, second, seconds);
    }

    /**
     * Unchecking the toggles fires their listeners, which switch off the outputs, stop flashing
     * and uncheck SOS. If neither light was on it returns at once, so the later of the countdown
     * end and the alarm broadcast is a no-op.
     */
    public final void onTimeUp() {
        boolean found = false;
        try {
            if (lightToggle != null && lightToggle.isChecked()) {
                lightToggle.setChecked(false);
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (screenToggle != null && screenToggle.isChecked()) {
                screenToggle.setChecked(false);
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!found) {
            return;
        }
        // Shows zero remaining and clears the countdown notification; clearing also drops the
        // builder, so a later alert build uses the high-importance channel.
        timerText = formatMillis(0, true);
        showNotification(null, false);
        try {
            if (timerNowText != null) {
                timerNowText.setText(timerText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        countDownTimer = null;
        try {
            FirebaseAnalytics.getInstance(activity).logEvent("appline_timeup"
                    , new Bundle());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).loadInterstitial(AdTypes.ID_TIMEUP
                        , false, true);
            }
            // In the background the user gets an alerting notification. In the foreground an
            // interstitial is shown, and the app exits if the time-up exit switch is on.
            if (app != null && !app.started) {
                showNotification(getString(R.string.timer_complete), true);
            } else {
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).showInterstitial(AdTypes.ID_TIMEUP);
                }
                if (timeupExitSwitch != null && timeupExitSwitch.isChecked()) {
                    if (activity != null) {
                        activity.finishAffinity();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An inner class, so each countdown is tied to the fragment that created it, though it is kept
     * in a static field. It ticks once per second.
     */
    public class TimerCountDown extends CountDownTimer {
        public TimerCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.d(MainFragment.class.getSimpleName(), "TimerCountDown:onFinish");
            onTimeUp();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Keeps timerText in step with the countdown, so a restart by scheduleTimer
                // continues from the last tick.
                timerText = formatMillis(millisUntilFinished, true);
                Log.d(MainFragment.class.getSimpleName(), String.format("TimerCountDown:%s", timerText));
                if (timerNowText != null) {
                    timerNowText.setText(timerText);
                    Log.d(MainFragment.class.getSimpleName(), String.format("mTextViewTimerNow:%s", timerNowText.getText().toString()));
                }
                if (app == null || !app.started) {
                    showNotification(timerText, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the flash Timer's thread. It wraps the index past the pattern end and advances it
     * after posting each step.
     */
    public class FlashTask extends TimerTask {
        @Override
        public void run() {
            try {
                boolean on = false;
                try {
                    if (flashTimer != null) {
                        // Wraps to step 0 once the index reaches the pattern length, so the
                        // pattern repeats.
                        if (flashIndex >= flashPattern.length) {
                            flashIndex = 0;
                        }
                        on = flashPattern[flashIndex];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Log.d(MainFragment.class.getSimpleName(), Integer.toString(flashIndex) + ":" + on);
                final boolean state = on;
                // Switches the active lights to the current step of the pattern
                uiHandler.post(() -> {
                    applyTorch(state && isLightActive(true, false));
                    setLightMode(state && isLightActive(false, true));
                });
                flashIndex++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * clear() makes any field the parse does not set zero. It tries HH:mm:ss, then HH:mm. When
     * both fail, or text is null, the cleared calendar gives 00:00:00.
     */
    public final Calendar parseTime(String text) {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (text != null) {
            Date date;
            try {
                date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(text);
                Objects.requireNonNull(date);
                //noinspection ConstantConditions
                c.setTime(date);
            } catch (Exception ignore) {
                try {
                    date = new SimpleDateFormat("HH:mm", Locale.US).parse(text);
                    Objects.requireNonNull(date);
                    //noinspection ConstantConditions
                    c.setTime(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return c;
    }

    /**
     * Example: "01:30" parses as hour 1, minute 30, second 0, so (1*60+30)*60 = 5400 s, returned
     * as 5,400,000 ms. Unparsable text gives 0.
     */
    public final long toMillis(String text) {
        long ret = 0;
        Calendar c = parseTime(text);
        ret = ((long)c.get(Calendar.HOUR_OF_DAY) * 60 + (long)c.get(Calendar.MINUTE)) * 60
                + (long)c.get(Calendar.SECOND);
        ret *= 1000;
        return ret;
    }

    /**
     * Starting does nothing while a countdown exists or when the remaining time is zero. Otherwise
     * it runs a one-second CountDownTimer for the UI and sets an exact wake-up alarm for the same
     * end time. The alarm can fire while the device idles. Stopping cancels both.
     */
    public final void scheduleTimer(boolean start) {
        try {
            AlarmManager alarmMgr = null;
            Context context = getContext();
            if (context != null) {
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            if (start) {
                if (countDownTimer == null) {
                    alarmIntent = null;
                    long int_millis = toMillis(timerText);
                    if (int_millis > 0) {
                        countDownTimer = new TimerCountDown(int_millis, 1000);
                        countDownTimer.start();

                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).loadInterstitial(AdTypes.ID_TIMEUP
                                    , true, false);
                        }
                        if (alarmMgr != null) {
                            Intent intent = new Intent();
                            // This action must match the filter registered in onCreate for the
                            // alarm to reach timerReceiver.
                            String ACTION = context.getPackageName() + ".TimerReceiver";
                            intent.setAction(ACTION);

                            int flag = PendingIntent.FLAG_IMMUTABLE;
                            alarmIntent = PendingIntent.getBroadcast(context, 0
                                    , intent, flag);
                            long at = System.currentTimeMillis() + int_millis;
                            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP
                                    , at, alarmIntent);
                        }
                    }
                }
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (alarmMgr != null) {
                    if (alarmIntent != null) {
                        alarmMgr.cancel(alarmIntent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Non-empty text posts or updates notification id 1, and null or empty text cancels it and
     * drops the builder. hasAlert matters only when a builder is created: channel "Off Timer" is
     * low importance and "Complete" is high. Older platforms use a notification priority instead
     * of a channel.
     */
    public final void showNotification(String text, boolean hasAlert) {
        NotificationManager notificationManager;
        try {
            if (activity == null) {
                return;
            }
            Context context = activity;
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            if (text != null && !text.isEmpty()) {
                if (notificationBuilder == null) {
                    String title = getString(R.string.timer_notification);
                    String name = "Off Timer";
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if (hasAlert) {
                            name = "Complete";
                        }
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        if (hasAlert) {
                            importance = NotificationManager.IMPORTANCE_HIGH;
                        }
                        NotificationChannel mChannel = new NotificationChannel(name, name, importance);
                        notificationManager.createNotificationChannel(mChannel);
                        notificationBuilder = new Notification.Builder(context, name)
                                .setContentTitle(title)
                                .setSmallIcon(R.drawable.ic_stat_notification);
                    } else {
                        int priority = Notification.PRIORITY_LOW;
                        if (hasAlert) {
                            priority = Notification.PRIORITY_MAX;
                        }
                        notificationBuilder = new Notification.Builder(context)
                                .setContentTitle(title)
                                .setSmallIcon(R.drawable.ic_stat_notification)
                                .setPriority(priority);
                    }
                }
                notificationBuilder.setContentText(text);
                Intent notifyIntent = new Intent(context, MainActivity.class);
                // Tapping the notification brings MainActivity back; single-top keeps an existing
                // top instance from being recreated.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1
                        , notifyIntent, flags);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                notificationBuilder = null;
                notificationManager.cancel(1);
            }
            Log.d(MainFragment.class.getSimpleName(), String.format("timerNotification:%s"
                    , text == null ? "null" : text));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(MainFragment.class.getSimpleName(), String.format("timerNotification:%s"
                    , ex.getMessage()));
        }
    }

    /**
     * Also forms the fragment-result key that onResume listens on.
     */
    private static final String TIMER = "Timer";
    /**
     * The tag check allows one picker at a time. The picker opens at the parsed hour and minute,
     * or 0:00 for unparsable text; seconds are not passed.
     */
    public final void showTimePicker(String timer) {
        try {
            FragmentManager fm = getParentFragmentManager();
            if (fm.findFragmentByTag(TIMER) == null) {
                Calendar c = parseTime(timer);
                TimePickerFragment quitsFragment = new TimePickerFragment(TIMER, c.get(Calendar.HOUR_OF_DAY)
                        , c.get(Calendar.MINUTE), true, ""
                        , false);
                quitsFragment.show(fm, TIMER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Normalises the set time into the remaining display. Example: "01:30" becomes " 1:30:00".
     */
    public final void showCurrentTime() {
        try {
            if (timerSetText != null && timerNowText != null) {
                Calendar c = parseTime(timerSetText.getText().toString());
                timerText = formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)
                        , c.get(Calendar.SECOND), true);
                timerNowText.setText(timerText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the timer panel, colours and reset button, then starts or stops the countdown.
     * Opening the panel with no set time opens the picker and returns without scheduling. While
     * pausing, a screen-only light counts as off, so the countdown stops. Example: set 00:10,
     * torch on, panel shown, so scheduleTimer(true) runs 600,000 ms.
     */
    public final void updateTimerLayout(Boolean inactive, Boolean show) {
        try {
            if (timerLayout != null) {
                boolean isShowing = timerLayout.getVisibility() == View.VISIBLE;
                if (show != isShowing) {
                    timerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    long int_millis = toMillis(timerSetText.getText().toString());
                    if (show) {
                        if (int_millis == 0) {
                            showTimePicker(timerSetText.getText().toString());
                            return;
                        }
                    }
                }
                boolean flashing = isFlashOn();
                if (inactive) {
                    if (isLightActive(false, true) && !isLightActive(true, false)) {
                        flashing = false;
                    }
                } else {
                    long int_millis = toMillis(timerText);
                    if (flashing) {
                        if (show) {
                            if (int_millis == 0) {
                                if (app != null && app.started) {
                                    // With a light on, the panel shown, zero remaining and the app
                                    // in the foreground, the click refills timerText from the set
                                    // time before scheduleTimer reads it.
                                    resetButton.performClick();
                                }
                            }
                        }
                    }
                }
                timerNowText.setTextColor(ContextCompat.getColor(activity
                        , flashing ? R.color.colorAccent : android.R.color.darker_gray));
                // While a light is on and the countdown can run, the reset button is hidden and
                // the set time is greyed.
                resetButton.setVisibility(flashing ? View.INVISIBLE : View.VISIBLE);
                timerSetText.setTextColor(ContextCompat.getColor(activity
                        , !flashing ? R.color.colorPrimary : android.R.color.darker_gray));
                scheduleTimer(show && flashing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
