/*
 * Keeps a GameActivity full screen, reports display-cutout safe insets to AgeHelper, and filters
 * which key and motion events reach GameActivity. A static flag detects a second onCreate in one
 * process. In that case the process schedules its own relaunch and exits, so statics start fresh.
 * Focus gain and a system-UI visibility listener both call hideSystemUI. The insets listener
 * installed in onCreate pushes a left, top, right, bottom array into AgeHelper each time insets
 * are applied.
 */
package com.quaneno.age;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.androidgamesdk.GameActivity;

import java.util.List;

public abstract class AgeActivity extends GameActivity
{
    /**
     * False until the first onCreate. It resets only when the process dies, which lets a later
     * onCreate know it is a re-creation.
     */
    static boolean ApplicationInitialized = false;

    public void onCreate(Bundle savedInstanceState)
    {
        if (ApplicationInitialized) {
            //activity created again in the same process: restart whole process to clean static variables
            triggerRebirth(this);
        } else {
            ApplicationInitialized = true;
        }

        // Not reached on the restart path, since triggerRebirth ends in System.exit.
        super.onCreate(savedInstanceState);

        installInsetListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override

                        public void onSystemUiVisibilityChange(int visibility) {
                            // A clear fullscreen bit means the bars came back, for example after
                            // an edge swipe, so the flags are applied again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                hideSystemUI();
                            }
                        }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void installInsetListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //DisplayCutout is a new API in Android 9
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    // Insets are read only when the window lays out into short-edge cutouts. In
                    // any other mode, or with no cutout rects, all four values stay zero.
                    boolean insetsLayoutEnabled = (getWindow().getAttributes().layoutInDisplayCutoutMode ==
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    int safeInsetsAll[] = new int[] {0,0,0,0};
                    if (insetsLayoutEnabled) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            List<Rect> cutouts = cutout.getBoundingRects();

                            if (cutouts != null && cutouts.size() != 0) {
                                safeInsetsAll[0] = cutout.getSafeInsetLeft();
                                safeInsetsAll[1] = cutout.getSafeInsetTop();
                                safeInsetsAll[2] = cutout.getSafeInsetRight();
                                safeInsetsAll[3] = cutout.getSafeInsetBottom();
                            }
                        }
                    }
                    // A new array is built per call, so the one handed over is never changed
                    // afterwards.
                    AgeHelper.setSafeInsets(safeInsetsAll); //it runs on UI thread
                    // Passing the insets on keeps the decor view's default insets handling.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Schedules the app's launch activity to start about 100 ms from now, then ends the process
     * with System.exit(0), so the next start runs in a fresh process. With no launch intent the
     * process still exits, but nothing is relaunched.
     */
    public static void triggerRebirth(Context context) {
        Log.d("AgeApplication: AgeActivity", "triggerRebirth");

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
            // Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 647347, intent, flags);

            AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        }

        System.exit(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // These keys are reported as unhandled and are never passed to GameActivity.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ZOOM_IN || keyCode == KeyEvent.KEYCODE_ZOOM_OUT)
        {
            return false;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        int source = event.getSource();

        // Each source constant carries several bits, so the mask must match all of them. Events
        // from other sources, such as a joystick, return false without reaching GameActivity.
        if ((source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN || (source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
            return super.onGenericMotionEvent(event);
        return false;
    }
}
