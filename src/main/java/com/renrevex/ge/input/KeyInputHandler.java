/*
 * Forwards key presses and releases to Ge.keyDown and Ge.keyUp, and reports only Back and Menu as
 * consumed, so all other keys keep their default handling.
 */
package com.renrevex.ge.input;

import android.view.KeyEvent;
import android.view.View;

import com.renrevex.ge.Ge;

public class KeyInputHandler implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        switch (e.getAction()) {
            case KeyEvent.ACTION_DOWN:
                Ge.keyDown(keyCode);
                break;
            case KeyEvent.ACTION_UP:
                Ge.keyUp(keyCode);
                break;
        }

        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
