// Stand-in for the Game Activity library's GameActivity: a plain Activity that hosts the native
// game. It logs the input that reaches it (tag "GameActivity") and handles it as Activity does.
package com.google.androidgamesdk;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameActivity extends Activity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("GameActivity", "dispatchKeyEvent(" + KeyEvent.keyCodeToString(event.getKeyCode()) + ")");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Log.i("GameActivity", "onGenericMotionEvent(source " + event.getSource() + ")");
        return super.onGenericMotionEvent(event);
    }
}
