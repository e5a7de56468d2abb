package bratelix.setcallertunefree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start in its host, Robolectric: MainActivity set up, its rows printed and a
 * screenshot written to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * NATIVE graphics mode makes draw() paint real pixels into the bitmap.
     */
    @Test
    public void start() throws Exception {
        // A device reads each ring's length from the file; the host's player is told it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = activity.listView;
        for (int i = 0; i < listView.getCount(); i++) {
            // With a null convertView, getView builds every row, even those off screen, which
            // getChildAt would miss.
            View row = listView.getAdapter().getView(i, null, listView);
            System.out.println(((TextView) row.findViewById(R.id.myring_list_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.myring_list_time)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(listView.getCount() + " rows; screenshot in target/screen.png");
    }
}
