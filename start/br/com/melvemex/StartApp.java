package br.com.melvemex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.melvemex.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.StubServers;

/**
 * The app's start on this host: brings the stub servers up with the data in stubs/data, launches
 * MainActivity as Android would, runs its main looper until the first section has loaded, saves a
 * picture of the window to target/start.png and prints the rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public StubServers servers = new StubServers(new byte[16384], 8192);

    @Test
    public void start() throws Exception {
        servers.webservice.serve("mp3.php", data("mp3.json"));
        servers.webservice.serve("igrejas.php", data("igrejas.json"));
        servers.webservice.serve("eventos.php", data("eventos.json"));
        servers.youtube.serve(data("youtube.json"));
        servers.shoutcast.setTitle("Web Rádio ao vivo", "http://www.example.com");

        // visible() is the host's own step after onResume (Android attaches the window then).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().visible().get();
        View list = activity.findViewById(R.id.recycler_view);
        Host.idleUntil(() -> list.getVisibility() == View.VISIBLE);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Section: " + activity.getSupportActionBar().getTitle() + " / "
                + ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view))
                .getCheckedItem().getTitle());
        List<String> rows = Host.rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            System.out.println("Row " + (i + 1) + ": " + rows.get(i));
        }
        System.out.println("Picture of the window: target/start.png");
    }

    private static String data(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8);
    }
}
