/*
 * A single Robolectric test used as a runnable demo. It fills a StandInDevice from the apps
 * property, launches Taskiller through a full lifecycle, waits until the list has finished
 * loading, and prints each app row together with the RAM texts. It then closes the drawer, lays
 * the window out at its current size and draws it into a PNG, all inside the device's try block,
 * so the processes it started end when the method returns.
 */
package us.renmeto.materialtaskiller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import us.renmeto.model.Details;


/**
 * The start: Robolectric is the host here. This does the host's part and no more: it puts the apps
 * named by -Dapps (package=Label,...) on the stand-in device, launches Taskiller as a launcher
 * would, prints the rows and RAM texts it shows and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The property is a comma-separated list of package=Label entries; without it, three
        // example apps are used.
        String apps = System.getProperty("apps", "com.example.notes=Notes,com.example.camera=Camera,com.example.music=Music");
        try (StandInDevice device = new StandInDevice().installAndRun(apps.split(","))) {
            // setup() runs create, start, post-create, resume and visible, so loading begins here.
            ActivityController<Taskiller> controller = Robolectric.buildActivity(Taskiller.class).setup();
            Taskiller activity = controller.get();
            ListView list = (ListView) activity.findViewById(R.id.appslist);
            // The list is loaded once its loading footer is gone.
            StandInDevice.waitFor(() -> list.getFooterViewsCount() == 0);
            // Footer and header positions hold other objects, so only Details items are printed.
            for (int i = 0; i < list.getCount(); i++) {
                Object row = list.getItemAtPosition(i);
                if (row instanceof Details) {
                    System.out.println("row: " + ((Details) row).getName() + "  " + ((Details) row).getVersion());
                }
            }
            System.out.println("total RAM: " + ((TextView) activity.findViewById(R.id.tot1)).getText());
            System.out.println("available RAM: " + ((TextView) activity.findViewById(R.id.avail1)).getText());
            // The drawer shows open on a first run; the user slides it shut to see the list.
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
            View root = activity.getWindow().getDecorView().getRootView();
            // Measures exactly at the size the window already has, so the tree is laid out again
            // after the drawer closes.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            // A zero width or height from an unlaid root would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        }
    }
}
