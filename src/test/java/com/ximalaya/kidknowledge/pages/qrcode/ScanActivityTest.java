/*
 * Runs ScanActivity with type 2 under native graphics, so pictures and codes are real bitmaps.
 * Gallery pictures are written to temporary files and handed back as the picker's result. Camera
 * input is a registered back camera plus one NV21 preview frame pushed into the fragment's camera
 * through reflection. Codes are drawn with ZXing's QRCodeWriter and links are built on the
 * backend's base URL. The web-login check reads the backend's qrCodes records afterwards.
 */
package com.ximalaya.kidknowledge.pages.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.configurecenter.ConfigCenter;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The scan screen as the mine tab opens it (type 2). A picture from the gallery is decoded and its link returned to
 * the caller; a picture without a code is refused. A camera frame showing a web-login code (the config center's
 * scanLogin prefix) is sent to the backend for the administrator and the result screen confirms the login there; a
 * plain link is shown in a dialog whose 复制 copies it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /**
     * Each test gets a fresh folder for its picture files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /**
     * Sets the terms back to not agreed after each test, because the login test agrees to them and
     * later tests must not inherit that.
     */
    @After
    public void withdrawTerms() {
        Screens.agreeToTerms(0);
    }

    @Test
    public void galleryPictureIsDecodedToItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, before the picture button is used.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("type", 2)).setup();
        // The link is built on the backend's base URL and must come back to the caller unchanged.
        String link = backend.get().baseUrl() + "/h5/joinTeam.html";

        // An all-white 300 by 300 picture holds no code.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(scan.get(), picture(blank));
        // The refusal keeps the screen open and shows 图片格式有误.
        assertFalse(scan.get().isFinishing());
        assertEquals("图片格式有误", ShadowToast.getTextOfLatestToast());

        // The second pick, a QR code of the link, finishes the screen with RESULT_OK and the link
        // under SCAN_RESULT_EXTRA.
        pick(scan.get(), picture(qrBitmap(link, 300, 300)));
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        assertEquals(link, shadowOf(scan.get()).getResultIntent().getStringExtra(ScanFragment.SCAN_RESULT_EXTRA));
    }

    @Test
    public void cameraLoginCodeIsConfirmedForTheAdministrator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the main-thread tasks already queued before the terms and SDKs are changed.
        shadowOf(Looper.getMainLooper()).idle();
        // A start after the user agreed to the terms: the SDKs come up, and the main screen fetches the constants.
        Screens.agreeToTerms(1);
        KidUtils.initSdksIfAgreed();
        ConfigCenter.getInstance().fetchConfigs(app, "constants");
        // Waits until the constants hold a scanLogin value, the prefix that lets the scanned link
        // count as a web login.
        Screens.waitFor(() -> ConfigCenter.getInstance().getString("constants", "scanLogin", null) != null);
        Screens.signIn("13800000002", "secret42");

        // The link carries qrCode=weblogin-7f3a, which the result screen must receive back as its
        // code.
        scanWithCamera(backend.get().baseUrl() + "/weblogin/scan?qrCode=weblogin-7f3a");

        Intent result = Screens.nextStarted();
        assertNotNull(result);
        assertEquals("weblogin-7f3a", result.getStringExtra(ScanResultActivity.Companion.getEXTRA_CODE()));
        // EXTRA_RET must be 0; the default of -1 would show the extra was missing.
        assertEquals(0, result.getIntExtra(ScanResultActivity.Companion.getEXTRA_RET(), -1));

        // The result intent is started here and its login button tapped; the screen closes once it
        // is done.
        ScanResultActivity confirm = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        Screens.tap(confirm.findViewById(R.id.scan_login));
        Screens.waitFor(confirm::isFinishing);
        assertTrue(confirm.isFinishing());
        // The backend's record for the code must then have status 2.
        assertEquals(2, qrCode("weblogin-7f3a").get("status").getAsInt());
    }

    @Test
    public void cameraPlainLinkIsShownToCopy() throws Exception {
        // A link outside the backend's web-login path goes to the plain-link dialog.
        String link = "https://example.org/agenda.html";
        ActivityController<ScanActivity> scan = scanWithCamera(link);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).contains(link));
        // 复制 must put the link on the clipboard as the first item of the primary clip and close
        // the scan screen.
        Screens.click(dialog, "复制");
        ClipboardManager clipboard = (ClipboardManager) scan.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(scan.get().isFinishing());
    }

    /** The scan screen (type 2) with the back camera, shown a frame of the code. */
    private ActivityController<ScanActivity> scanWithCamera(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A back camera with id 0 is registered so that the activity has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("type", 2)).setup();
        TextureView texture = scan.get().findViewById(R.id.textureView);
        // Calling the listener with a 320 by 240 size plays the view's surface becoming ready; the
        // surface texture passed is null.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 320, 240);

        // Reflection reaches the first fragment's cameraHelper, and through it the opened camera
        // and its configured resolution.
        Object helper = ReflectionHelpers.getField(scan.get().getSupportFragmentManager().getFragments().get(0), "cameraHelper");
        Camera camera = ReflectionHelpers.getField(helper, "camera");
        Point size = ((CameraConfig) ReflectionHelpers.getField(helper, "config")).getCameraResolution();
        // One preview frame sized to that resolution is fed to the camera's preview callback.
        shadowOf(camera).invokePreviewCallback(frame(code, size));
        return scan;
    }

    /**
     * Taps the picture button, answers the picker it started with the given Uri, and runs the main
     * looper so the result is handled before the caller checks.
     */
    private void pick(Activity activity, Uri picture) throws Exception {
        Screens.tap(activity.findViewById(R.id.tvPicture));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the bitmap as PNG into a new temporary file and returns its file Uri; PNG keeps the
     * black and white modules exact.
     */
    private Uri picture(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Draws ZXing's module matrix pixel by pixel, with true modules black and all others white.
     */
    private static Bitmap qrBitmap(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** A preview frame (NV21) whose luminance plane shows the code. */
    private static byte[] frame(String text, Point size) throws Exception {
        // The code is drawn as a square of the shorter side in the frame's top left corner.
        int side = Math.min(size.x, size.y);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a width by height luminance plane followed by half as many bytes of chroma. For
        // example, at 320 by 240 that is 76800 plus 38400, or 115200 bytes.
        byte[] data = new byte[size.x * size.y * 3 / 2];
        // Filling with 0xFF makes the background white; only bytes inside the luminance plane are
        // overwritten below.
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Row y starts at y * size.x, because each luminance row is size.x bytes wide.
                data[y * size.x + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return data;
    }

    /**
     * Finds the backend's qrCodes record whose qrCode field equals the code, and fails with the
     * code as the message when none does.
     */
    private static com.google.gson.JsonObject qrCode(String code) throws Exception {
        JsonArray codes = backend.get().records("qrCodes");
        for (JsonElement e : codes) {
            if (code.equals(e.getAsJsonObject().get("qrCode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(code);
    }
}
