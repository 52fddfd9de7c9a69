package com.lanvaza.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import server.LocalServer;

/**
 * Starts the app under Robolectric the way the Android host would: MyApp (from the manifest), then
 * MainActivity through its launcher intent. Prints the start screen, taps the privacy-policy
 * dialog's positive button and prints the main screen. The host preparation is shared with the tests.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * What the host provides and Robolectric doesn't: ProcessLifecycleOwner's initializer (a manifest
     * provider), a camera with a flash unit, the AndroidKeyStore provider and the web site.
     */
    public static void prepareHost() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);
        AndroidKeyStoreProvider.install();
        try {
            LocalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** prepareHost(), then MainActivity from its launcher intent, until the start screen has run. */
    public static ActivityController<MainActivity> launch() {
        prepareHost();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        waitFor(() -> dialog(activity, "PrivacyPolicy") != null || mainFragment(activity) != null, 10000);
        reportTorchState(activity);
        return controller;
    }

    /** Taps the privacy-policy dialog's positive button as a user would, until the main screen shows. */
    public static void acceptPrivacyPolicy(MainActivity activity) {
        clickDialogButton(activity, "PrivacyPolicy", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> mainFragment(activity) != null, 10000);
        reportTorchState(activity);
    }

    /** Taps a button of the ConfOkCancelDialog shown under the tag. */
    public static void clickDialogButton(MainActivity activity, String tag, int which) {
        AlertDialog dialog = (AlertDialog) dialog(activity, tag);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog of the DialogFragment under the tag, or null. */
    public static Dialog dialog(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
        }
        return null;
    }

    public static MainFragment mainFragment(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof MainFragment && fragment.isResumed() ? (MainFragment) fragment : null;
    }

    /**
     * A camera service tells a new torch callback the current torch state (off at the start);
     * Robolectric's doesn't, so once MainFragment has registered, the host reports it.
     */
    private static void reportTorchState(MainActivity activity) {
        MainFragment fragment = mainFragment(activity);
        if (fragment != null && fragment.torchId == null) {
            CameraManager cameraManager = activity.getSystemService(CameraManager.class);
            try {
                cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper until the condition holds, its clock going with real time (the URL
     * checks run on threads of their own; the ad stand-ins answer after a delay).
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The user leaves the app: pause, stop, destroy, past ProcessLifecycleOwner's 700 ms delay. */
    public static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What is on the screen: the activity's views, then each open dialog's. */
    public static String describe(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        out.append("Activity ").append(activity.getClass().getSimpleName())
                .append(", application ").append(activity.getApplication().getClass().getSimpleName()).append('\n');
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        out.append("container: ").append(content == null ? "-" : content.getClass().getSimpleName()).append('\n');
        describeView(activity.getWindow().getDecorView(), 1, out);
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    out.append("Dialog ").append(fragment.getTag()).append('\n');
                    describeView(dialog.getWindow().getDecorView(), 1, out);
                }
            }
        }
        return out.toString();
    }

    private static void describeView(View view, int depth, StringBuilder out) {
        String id = null;
        if (view.getId() != View.NO_ID) {
            try {
                // The app's own ids; the frameworks' inner views show only with a text.
                if (view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName()))
                    id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignore) {
                // an id generated at run time
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        boolean shown = view.getVisibility() == View.VISIBLE;
        if (id != null || (text != null && !text.isEmpty())) {
            out.append("  ".repeat(depth)).append(id == null ? "-" : id)
                    .append(" (").append(view.getClass().getSimpleName()).append(")");
            if (!shown) out.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
            if (!view.isEnabled()) out.append(" disabled");
            if (view instanceof CompoundButton) out.append(((CompoundButton) view).isChecked() ? " on" : " off");
            if (view instanceof ProgressBar) out.append(" ").append(((ProgressBar) view).getProgress())
                    .append("/").append(((ProgressBar) view).getMax());
            if (text != null && !text.isEmpty()) out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            out.append('\n');
            depth++;
        }
        if (shown && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describeView(group.getChildAt(i), depth, out);
        }
    }

    /** The start, run by RobolectricTestRunner. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() {
            ActivityController<MainActivity> controller = launch();
            MainActivity activity = controller.get();
            System.out.println("== Start screen ==");
            System.out.print(describe(activity));
            if (dialog(activity, "PrivacyPolicy") != null) {
                System.out.println("== Tapping \"" + ((AlertDialog) dialog(activity, "PrivacyPolicy"))
                        .getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\" ==");
                acceptPrivacyPolicy(activity);
            }
            System.out.println("== Main screen ==");
            System.out.print(describe(activity));
            close(controller);
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
