package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the app under Robolectric, used by the start command (AppLauncher) and the tests:
 * starts the activities the app asks for, stops and finishes them as Android would, lets the main
 * looper run in step with the clock while the stand-in server answers, and reads and presses what
 * the screen shows.
 */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> forResult = new ArrayList<>();
    private int toastsSeen;

    public Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing()) top.pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        stack.add(c);
        forResult.add(null);
        c.setup();
        return c.get();
    }

    public Activity launch(Class<? extends Activity> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms milliseconds pass, in steps, following the screens the app opens and closes. */
    @SuppressWarnings("unchecked")
    public void run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
            Application app = RuntimeEnvironment.getApplication();
            Activity top = current();
            Intent next;
            Intent resultFor = null;
            ShadowActivity.IntentForResult r = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (r != null) shadowOf(app).getNextStartedActivity(); // each start is logged in both lists: take it once
            if (r != null && r.requestCode >= 0) { next = r.intent; resultFor = r.intent; }
            else next = r != null ? r.intent : shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                    forResult.set(forResult.size() - 1, resultFor);
                } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
            }
            dropFinished();
        }
    }

    private void dropFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            Intent request = forResult.get(i);
            if (wasTop) c.pause().stop();
            c.destroy();
            stack.remove(i);
            forResult.remove(i);
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
                if (request != null) {
                    ShadowActivity finished = shadowOf(c.get());
                    shadowOf(under.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
                }
                under.restart().start().resume();
            }
        }
    }

    /** Runs until cond holds, at most ms milliseconds; says whether it held. */
    public boolean until(BooleanSupplier cond, long ms) {
        for (long t = 0; t <= ms; t += 50) {
            if (cond.getAsBoolean()) return true;
            run(50);
        }
        return cond.getAsBoolean();
    }

    public <T extends Activity> T waitFor(Class<T> type, long ms) {
        until(() -> type.isInstance(current()), ms);
        return type.isInstance(current()) ? type.cast(current()) : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(0, d.getWindow().getDecorView());
        }
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing() && p.getContentView() != null) roots.add(0, p.getContentView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The shown view with that id name, topmost window first. */
    public View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    public void click(String idName) {
        View v = find(idName);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + current());
        v.performClick();
        run(0);
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    public void back() {
        current().onBackPressed();
        run(0);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest toast, if one was shown since the last call. */
    public String newToast() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsSeen) return null;
        toastsSeen = count;
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows: each shown text with its view's id name. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(current() == null ? "(no screen)" : current().getClass().getSimpleName()).append('\n');
        for (View root : roots()) texts(root, out);
        return out.toString();
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : (v instanceof EditText ? "[" + t.getHint() + "]" : "");
            if (s != null && s.length() > 0) {
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                out.append("  ").append(name.isEmpty() ? "" : name + ": ").append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
