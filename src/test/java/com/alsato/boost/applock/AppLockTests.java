package com.alsato.boost.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.andrognito.patternlockview.PatternLockView;

import org.robolectric.Robolectric;

/** What the app lock screen tests share: drawing a pattern, following started screens, dialogs. */
public final class AppLockTests {

    private AppLockTests() {
    }

    /** Draws the dots (0-8, row by row) on the pattern view in one stroke. */
    public static void draw(PatternLockView view, int... dots) {
        assertTrue(view.getWidth() > 0);
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
            float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, checked to be of the class, and started itself. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    public static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent nextIntent(Context app, Class<? extends Activity> expected) {
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** Taps row i of a ThemedDialogFragment's list. */
    public static void tapListItem(AlertDialog dialog, int i) {
        android.widget.ListView list = dialog.findViewById(com.welvelix.common.ui.R.id.lv_list);
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The right-hand button i of a title bar in view mode. */
    public static void tapTitleButton(Activity activity, int i) {
        View bar = activity.findViewById(com.welvelix.common.ui.R.id.mode_view);
        ((ViewGroup) bar.findViewById(com.welvelix.common.ui.R.id.ll_right_button_container)).getChildAt(i)
                .findViewById(com.welvelix.common.ui.R.id.ib_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions the app sent to the service since the last call, in order. */
    public static java.util.List<String> serviceActions(Context app, Class<?> service) {
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (Intent i = shadowOf((android.app.Application) app).getNextStartedService(); i != null;
                i = shadowOf((android.app.Application) app).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    /** Types the digits on a dial pad (its children: keys 1-9, the left key, 0, the right key). */
    public static void type(com.welvelix.common.ui.view.dialpad.DialPadView pad, String digits) {
        for (char c : digits.toCharArray()) {
            pad.getChildAt(c == '0' ? 10 : c - '1').performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a ThinkList. */
    public static View row(Activity activity, int listId, int i) {
        return ((ViewGroup) activity.findViewById(listId)).getChildAt(i);
    }

    /** Presses a dialog button (BUTTON_POSITIVE ...): the dialog hands the click on through its handler. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
