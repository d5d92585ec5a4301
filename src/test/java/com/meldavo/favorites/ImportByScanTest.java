/*
 * Drives the favorites import from start to finish under Robolectric. A tap on the import button
 * starts the scanner activity for a result, and the scanner is built from that same intent. It is
 * fed one synthetic camera preview frame holding a QR-encoded favorites list, and its result
 * intent is handed back to the host activity. The host then asks for confirmation with a dialog
 * that counts the parsed entries, and accepting it stars them in FavoritesManager. previewFrame
 * turns text into the NV21 bytes that the scanner's preview callback receives.
 */
package com.meldavo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldavo.Host;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.main.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportByScanTest {

    /** The favorites overview's scan reads a favorites list from a QR code and, once confirmed, stars its exhibitors and sessions. */
    @Test
    public void importFavoritesByScan() throws Exception {
        // The camera feature and the CAMERA permission are set on the shadowed application before
        // anything launches, so the scan path runs on a device that reports a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host host = Fav.launch();
        Fav.kmApp();
        host.step("meglink://events/devcon30/home_screen/collection");
        host.step("meglink://favorites_only");

        Fav.tap(Fav.button(host, R.id.km_favorites_import));
        // The import tap starts an activity for a result, and this intent is kept so the result
        // can later be delivered against the same request.
        Intent scan = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        Fav.clearIntents();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner is built from the captured intent, so it sees the extras the host sent.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // The list holds one exhibitor number and two session entries, which matches the "1
        // exhibitors and 2 sessions" dialog text checked below.
        String xml = "<merkliste jahr=\"2030\" messe=\"DC30\"><aussteller><kundennummer>E001</kundennummer></aussteller>"
                + "<rahmenprogramm><Veranstaltung>S002</Veranstaltung><Veranstaltung>S004</Veranstaltung></rahmenprogramm></merkliste>";
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must equal the size given to previewFrame, because the frame bytes are
        // laid out as a 400 by 400 image.
        parameters.setPreviewSize(400, 400);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(previewFrame(xml, 400), camera);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(host.activity()).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        AlertDialog confirm = null;
        // Handling the result is asynchronous, so this polls up to 100 times with 50 ms sleeps
        // (about five seconds), idling the main looper each round until a dialog exists.
        for (int i = 0; i < 100 && confirm == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("Import 1 exhibitors and 2 sessions into your favorites?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        FavoritesManager favorites = FavoritesManager.getInstance(host.activity());
        assertTrue(favorites.isFavorited(DatabaseEntityAliases.BOOTH, "exh-01"));
        assertTrue(favorites.isFavorited(DatabaseEntityAliases.SESSION, "ses-02"));
        assertTrue(favorites.isFavorited(DatabaseEntityAliases.SESSION, "ses-04"));
        // A session count of exactly 2 shows that only the two scanned sessions were starred.
        assertEquals(2, favorites.getFavoritesCountForEntity(DatabaseEntityAliases.SESSION));
    }

    /** A camera frame (NV21) showing the text as a QR code. */
    private static byte[] previewFrame(String text, int size) throws Exception {
        // True bits in the matrix are the dark modules of the code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 stores a full-size luminance plane followed by a half-size interleaved chroma
        // plane, so 400 by 400 needs 400 * 400 * 3 / 2 = 240000 bytes. Only the first 160000
        // bytes, the luminance, are written.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules become luminance 0 and light ones 255, and the chroma bytes keep
                // their zero default.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
