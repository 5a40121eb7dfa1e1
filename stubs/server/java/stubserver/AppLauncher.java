/*
 * Runs the app interactively under Robolectric. A daemon thread puts each trimmed line of standard
 * input into a queue and adds quit when input ends. The main loop advances the Host 100 ms at a
 * time, prints any new toast and any changed screen, and then runs at most one queued command per
 * pass. A failing command prints its message after "! ".
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garrotec.duoshua.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's program (start.sh): starts the stand-in API server and launches the app from
 * SplashActivity under Robolectric. It prints each screen and toast, and takes commands on standard
 * input: click ID [N], swipe ID [N] up|down, touch ID Y, type ID TEXT, send ID, open SCREEN [KEY=VALUE ...],
 * back, show, wait MS, quit; ID may also be a shown text.
 * Standard input at its end quits.
 * The device holds one picture (photo.png), which MediaStore lists to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        ApiServer.start();
        LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        Host host = new Host();
        // The person at the device allows every permission the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(70, 130, 180));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures(picture));
        host.launch(SplashActivity.class);
        String shown = "";
        System.out.println("commands: click ID [N] | swipe ID [N] up|down | touch ID Y | type ID TEXT | send ID | open SCREEN [KEY=VALUE ...] | back | show"
                + " | wait MS | quit");
        while (true) {
            host.run(100);
            String toast = host.newToast();
            if (toast != null) System.out.println("[toast] " + toast);
            String screen = host.screen();
            if (!screen.equals(shown)) System.out.print(shown = screen);
            String line = commands.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) continue;
            String[] w = line.split(" ", 3);
            try {
                switch (w[0]) {
                    case "quit": ApiServer.start().stop(); return;
                    case "click": host.click(w[1], w.length > 2 ? Integer.parseInt(w[2].trim()) : 1); break;
                    case "swipe": {
                        String[] s = line.split(" ");
                        String way = s[s.length - 1];
                        if (s.length < 3 || !way.equals("up") && !way.equals("down")) throw new IllegalArgumentException("swipe ID [N] up|down");
                        host.swipe(s[1], s.length > 3 ? Integer.parseInt(s[2]) : 1, way.equals("up"));
                        break;
                    }
                    case "touch": host.touch(w[1], Float.parseFloat(w[2].trim())); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "send": host.send(w[1]); break;
                    case "open": open(host, line.split(" ")); break;
                    case "back": host.back(); break;
                    case "wait": host.run(Long.parseLong(w[1])); break;
                    case "show": System.out.print(shown = host.screen()); break;
                    default: System.out.println("? " + line);
                }
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Starts one of the app's screens by its class's simple name, with string extras, as a developer's device can. */
    @SuppressWarnings("unchecked")
    private static void open(Host host, String[] w) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!a.name.endsWith("." + w[1])) continue;
            Intent intent = new Intent().setClassName(app, a.name);
            for (int i = 2; i < w.length; i++) intent.putExtra(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
            host.launch((Class<? extends Activity>) Class.forName(a.name), intent);
            return;
        }
        throw new IllegalArgumentException("no screen " + w[1]);
    }

    /** The device's MediaStore: lists its one picture. */
    static class Pictures extends ContentProvider {
        private final File picture;

        Pictures(File picture) {
            this.picture = picture;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Unlike Android's MediaStore, this query ignores the uri, projection, selection,
            // arguments and order, and always returns one row that holds only the picture's file
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored here. Unlike MediaStore, which adds, removes or changes rows,
            // insert gives null and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
