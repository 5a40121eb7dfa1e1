package stubserver;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garrotec.duoshua.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's program (start.sh): starts the stand-in API server and launches the app from
 * SplashActivity under Robolectric. It prints each screen and toast, and takes commands on standard
 * input: click ID, type ID TEXT, back, show, wait MS, quit. Standard input at its end quits.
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
        // The person at the device allows every permission the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host host = new Host();
        host.launch(SplashActivity.class);
        String shown = "";
        System.out.println("commands: click ID | type ID TEXT | back | show | wait MS | quit");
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
                    case "click": host.click(w[1]); break;
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": host.back(); break;
                    case "wait": host.run(Long.parseLong(w[1])); break;
                    case "show": System.out.print(shown = host.screen()); break;
                    default: System.out.println("? " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }
}
