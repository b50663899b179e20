/*
 * Translates multi-touch events into Ge.touchDown, touchUp and touchDrag calls keyed by pointer
 * id, and consumes every event.
 */
package com.renrevex.ge.input;

import android.view.MotionEvent;
import android.view.View;

import com.renrevex.ge.Ge;

public class TouchHandler implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The index of the pointer that changed sits in the action's high byte: action
                // 0x0105 (POINTER_DOWN for index 1) masks to 0x0100 and shifts by 8 to give 1, and
                // a plain ACTION_DOWN gives 0.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                Ge.touchDown(event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                Ge.touchUp(event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every active pointer, so each one is reported, not only the
                // one that moved.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    Ge.touchDrag(event.getX(i), event.getY(i), event.getPointerId(i));
                }
                break;
        }

        return true;
    }
}
