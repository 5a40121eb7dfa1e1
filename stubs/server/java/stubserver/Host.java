package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

    public Host() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // the device's process is this one
    }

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

    /** The current screen's windows, topmost first, each once. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getWindow() == null || !onCurrent(d.getContext())) continue;
            roots.remove(d.getWindow().getDecorView());
            roots.add(0, d.getWindow().getDecorView());
        }
        if (popup() != null) roots.add(0, popup().getContentView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        boolean shown = p != null && p.isShowing() && p.getContentView() != null;
        return shown && onCurrent(p.getContentView().getContext()) ? p : null;
    }

    private boolean onCurrent(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c != null && c == current();
    }

    /**
     * The nth shown view (from 1) with that id name, the app's or android's, counted as the screen lists
     * them (a text view without text is not listed); when it lists none, the first is any view of that id.
     * Where no id has that name, the nth shown view whose listed text it is.
     */
    public View find(String idName, int n) {
        return find(idName, n, View.class);
    }

    private View find(String idName, int n, Class<? extends View> kind) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        int target = id;
        Predicate<View> named = id != 0 ? v -> v.getId() == target : v -> text(v) != null && idName.contentEquals(text(v));
        List<View> shown = new ArrayList<>();
        View any = null;
        for (View root : roots()) {
            shown(root, named, kind, shown);
            if (id != 0 && any == null && kind.isInstance(root.findViewById(id))) any = root.findViewById(id);
        }
        return n <= shown.size() ? shown.get(n - 1) : n == 1 ? any : null;
    }

    private void shown(View v, Predicate<View> named, Class<? extends View> kind, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (named.test(v) && kind.isInstance(v) && (!(v instanceof TextView) || text(v) != null)) out.add(v);
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) shown(g.getChildAt(i), named, kind, out);
        }
    }

    public View find(String idName) {
        return find(idName, 1);
    }

    private View required(String idName, int n, Class<? extends View> kind) {
        View v = find(idName, n, kind);
        if (v == null) throw new IllegalArgumentException("no view " + idName + (n > 1 ? " " + n : "") + " on " + current());
        return v;
    }

    /**
     * Presses the nth view with that id as a tap does: a view that takes no clicks passes it to the
     * nearest enclosing one that does, and in a ListView or GridView row it is that row's item click.
     */
    public void click(String idName, int n) {
        View v = required(idName, n, View.class);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                run(0);
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        run(0);
    }

    public void click(String idName) {
        click(idName, 1);
    }

    /**
     * A finger's swipe up or down on the nth view with that id, taken by the nearest enclosing view that
     * scrolls that way: a wheel turns one step, a vertical pager turns a page, a list scrolls a screen,
     * and a refresh layout refreshes (down) or loads more (up), each through its own listeners.
     */
    public void swipe(String idName, int n, boolean up) {
        int step = up ? 1 : -1;
        for (View v = required(idName, n, View.class); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof NumberPicker) {
                ReflectionHelpers.callInstanceMethod(NumberPicker.class, v, "setValueInternal",
                        ClassParameter.from(int.class, ((NumberPicker) v).getValue() + step), ClassParameter.from(boolean.class, true));
                break;
            }
            if (v instanceof VerticalViewPager) {
                VerticalViewPager pager = (VerticalViewPager) v;
                int page = pager.getCurrentItem() + step;
                if (pager.getAdapter() == null || page < 0 || page >= pager.getAdapter().getCount()) continue;
                pager.setCurrentItem(page, false);
                break;
            }
            if (v.canScrollVertically(step)) {
                v.scrollBy(0, step * v.getHeight());
                break;
            }
            if (v instanceof RefreshLayout && (up ? ((RefreshLayout) v).autoLoadMore() : ((RefreshLayout) v).autoRefresh())) break;
        }
        run(0);
    }

    /** A finger put down and lifted at height y (0 top, 1 bottom) of the view with that id, through its own touch handling. */
    public void touch(String idName, float y) {
        View v = required(idName, 1, View.class);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        run(0);
    }

    public void type(String idName, String text) {
        ((TextView) required(idName, 1, EditText.class)).setText(text);
    }

    /** Presses the keyboard's action key on that field: its own IME action, as its listener takes it. */
    public void send(String idName) {
        TextView field = (TextView) required(idName, 1, EditText.class);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        run(0);
    }

    /** The back key: it closes the current screen's topmost popup or dialog first. */
    public void back() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && onCurrent(d.getContext())) top = d;
        PopupWindow p = popup();
        if (p != null) p.dismiss();
        else if (top != null) top.onBackPressed();
        else current().onBackPressed();
        run(0);
    }

    /** The latest toast's text, or its own view's message. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null || t == null || t.getView() == null) return text;
        TextView message = t.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The latest toast, if one was shown since the last call. */
    public String newToast() {
        int count = ShadowToast.shownToastCount();
        if (count == toastsSeen) return null;
        toastsSeen = count;
        return lastToast();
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
        CharSequence s = text(v);
        if (s != null) {
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            out.append("  ").append(name.isEmpty() ? "" : name + ": ").append(s).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /**
     * The text the screen lists for a view: a wheel's shown name, a web view's loaded page, none for
     * another view that is not text, or an empty one.
     */
    private static CharSequence text(View v) {
        if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            return p.getDisplayedValues() == null ? String.valueOf(p.getValue()) : p.getDisplayedValues()[p.getValue() - p.getMinValue()];
        }
        if (v instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            String s = page == null ? "" : Html.fromHtml(page.data, Html.FROM_HTML_MODE_COMPACT).toString().trim();
            return s.isEmpty() ? null : s;
        }
        if (!(v instanceof TextView)) return null;
        TextView t = (TextView) v;
        CharSequence s = t.getText().length() > 0 ? t.getText() : (v instanceof EditText ? "[" + t.getHint() + "]" : "");
        return s.length() > 0 ? s : null;
    }
}
