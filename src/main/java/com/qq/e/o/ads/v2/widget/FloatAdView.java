/*
 * Floats the builder's container above an activity in an Android PopupWindow. The builder collects
 * the container, the size and two flags, and build hands them to the private constructor, which
 * sets up the popup once. show stores the starting offset, and the drag listener then adds finger
 * movement to that offset and moves the window. dismiss closes the window only when it is showing.
 * The x and y fields are shared between show and the touch listener.
 */
package com.qq.e.o.ads.v2.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A floating window over the activity holding the builder's container. Closeable: the back key and
 * a touch outside close it. Draggable: dragging the container moves it.
 */
public class FloatAdView {

    private final PopupWindow popup;
    /**
     * Current window offset: show sets it, and each drag move advances it, so both always agree on
     * where the window is.
     */
    private int x;
    private int y;

    private FloatAdView(FloatAdViewBuilder builder) {
        // Width and height are WRAP_CONTENT unless setSize was called.
        popup = new PopupWindow(builder.container, builder.width, builder.height);
        // A transparent background gives PopupWindow the drawable that outside-touch handling
        // relies on, and it adds no fill behind the container.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focus lets the window receive the back key, and outside-touchable lets a touch outside
        // close it; both follow closeable, so a window that isn't closeable leaves those events to
        // the activity.
        popup.setFocusable(builder.closeable);
        popup.setOutsideTouchable(builder.closeable);
        // The listener is set on the container itself, so it replaces any touch listener already
        // there and handles every touch that reaches the container.
        if (builder.draggable) {
            builder.container.setOnTouchListener(new View.OnTouchListener() {
                // Raw screen position of the previous event, so each move adds only the distance
                // covered since the last event.
                private float lastX;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only MOVE shifts the window; DOWN just records the start point below, so the
                    // first move is measured from where the finger landed. Example: down at raw
                    // (100, 200), then a move to (130, 190), adds 30 to x and takes 10 from y.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The cast truncates each step toward zero, so sub-pixel motion is dropped
                        // on every event rather than added up.
                        x += (int) (event.getRawX() - lastX);
                        y += (int) (event.getRawY() - lastY);
                        // Passing -1 for width and height keeps the current size and only moves
                        // the window.
                        popup.update(x, y, -1, -1);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    // Returning true claims the gesture, so the later MOVE events keep coming to
                    // this listener.
                    return true;
                }
            });
        }
    }

    /**
     * The fields must be set before showing, so that a later drag starts from this offset rather
     * than from zero; the offset is relative to gravity, as showAtLocation reads it.
     */
    public void show(View anchor, int gravity, int x, int y) {
        this.x = x;
        this.y = y;
        popup.showAtLocation(anchor, gravity, x, y);
    }

    /**
     * The isShowing check means a repeated call, or a call before show, does nothing.
     */
    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * build expects setContainer to have been called, because the constructor passes the container
     * to the popup and, when draggable is set, attaches its listener to it.
     */
    public static class FloatAdViewBuilder {
        private ViewGroup container;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Both flags default to false, so a plain build gives a fixed window that takes no focus
         * and ignores outside touches.
         */
        private boolean closeable;
        private boolean draggable;

        /** The window takes its context from the container. */
        public FloatAdViewBuilder(Context context) {
        }

        public FloatAdViewBuilder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * The values go straight to PopupWindow, so both pixel sizes and the LayoutParams
         * constants such as WRAP_CONTENT are accepted.
         */
        public FloatAdViewBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public FloatAdViewBuilder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public FloatAdViewBuilder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        /**
         * Each call builds a new window from the current settings, so the builder can be reused.
         */
        public FloatAdView build() {
            return new FloatAdView(this);
        }
    }
}
