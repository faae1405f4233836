/*
 * Static helpers for converting between pixels and dp, cropping an image to a circular thumbnail,
 * matching text while ignoring accents, formatting durations, and triggering a short vibration.
 */
package br.com.melvemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Vibrator;

import java.text.Normalizer;

public class Utils {

    /**
     * Divides by the screen density, so at density 2.0 a value of 100 px becomes 50 dp.
     */
    public static float pxToDp(final float px, final Context context){
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dpTopx(final float dp, final Context context){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The bitmap is scaled into a 50 dp square and clipped to a circle, so at density 2.0 the
     * output is 100x100 px with the circle centred at 49.5.
     */
    public static Bitmap getRoundedShape(Bitmap bitmap, Context context) {

        int targetWidth = (int) Utils.dpTopx(50, context);
        int targetHeight = (int) Utils.dpTopx(50, context);

        final Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(targetBitmap);
        final Path path = new Path();

        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);

        return targetBitmap;

    }

    /**
     * Both strings are normalized first, so "Ação" contains "acao", and an empty search term
     * always matches because indexOf of "" is 0.
     */
    public static boolean searchTextCompare(String texto1, String texto2){
        String texto1Semacento = removerAcentos(texto1);
        String texto2Semacento = removerAcentos(texto2);
        return (texto1Semacento.indexOf(texto2Semacento) >= 0);
    }

    public static String removerAcentos(String str) {
        // Lowercasing comes first so "Ç" also becomes "c", then NFD splits other accented letters
        // into a base letter plus a mark, and the non-ASCII filter removes the mark.
        return Normalizer.normalize( str.toLowerCase().replaceAll("ç", "c")  , Normalizer.Form.NFD)
                                            .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Hours wrap at 24, so 3725000 ms gives "1:02:05", 65000 ms gives "01:05", and 25 hours shows
     * as "1:00:00".
     */
    public static String convertMillisecondsToHMmSs(long milliseconds) {

        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours   = (milliseconds / (1000 * 60 * 60)) % 24;

        if (hours > 0)
            return  String.format("%d:%02d:%02d", hours, minutes, seconds);
        else
            return  String.format("%02d:%02d", minutes, seconds);
    }

    public static void tapVibrate(Context context) {
        final Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // The device vibrates for 50 milliseconds.
        vib.vibrate(50);
    }

}
