package com.ximalaya.kidknowledge.pages.mine.myinfo;

import static com.ximalaya.kidknowledge.Screens.account;
import static com.ximalaya.kidknowledge.Screens.waitFor;
import static com.ximalaya.kidknowledge.Screens.lastToast;
import static com.ximalaya.kidknowledge.Screens.signIn;
import static com.ximalaya.kidknowledge.Screens.nextStarted;
import static com.ximalaya.kidknowledge.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.login.LoginActivity;
import com.ximalaya.kidknowledge.pages.mine.myinfo.number.ModifyTeleNumberActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.StorageUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;


/**
 * My info (bily://my_info) shows the logged-in user and lists its departments; a cropped picture becomes the
 * avatar; a new name set on the name page and a gender chosen in its
 * dialog are saved on the backend and shown; with a login the server no longer knows, the name is refused and the app
 * logs out to the login hub; the phone number is changed with a code for the old number and one for the new; account
 * and security (from settings) masks the number and opens the password change for it, whose first code is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /**
     * One backend instance serves every test in the class, so data a test changes there can still
     * be seen by tests that run later.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /**
     * Checks the profile fields for 13800000001 and that the department row lists another
     * department. It then follows the name page round trip: the extra it receives, the save, the
     * result handed back to my info, and the nickname on the server.
     */
    @Test
    public void aNewNameIsSavedOnTheBackendAndShown() throws Exception {
        signIn("13800000001", "pass1234");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        TextView name = info.findViewById(R.id.tv_name);
        assertEquals("Lin Mei", name.getText().toString());
        assertEquals("138****0001", ((TextView) info.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("Sample Trading Co./R&D/Platform", ((TextView) info.findViewById(R.id.tv_department)).getText().toString());
        Screens.tap(info.findViewById(R.id.layout_department));
        // The department row's intent is started directly, and its decor view texts must include a
        // department other than the one shown on my info.
        View departments = start(nextStarted()).getWindow().getDecorView();
        assertTrue(Screens.texts(departments).toString(), Screens.texts(departments).contains("Sample Trading Co./R&D/Mobile"));

        Screens.tap(info.findViewById(R.id.layout_nikName));
        Intent namePage = nextStarted();
        assertEquals("Lin Mei", namePage.getStringExtra("key_emp_name"));
        Activity modify = start(new Intent(namePage));
        assertFinishInWindowFingerSized(modify);
        ((EditText) modify.findViewById(R.id.etName)).setText("Lin Mei-Hua");
        Screens.tap(modify.findViewById(R.id.tv_finish));
        // The waitFor result is asserted, so a page that never finishes fails here with the
        // message "the saved name".
        assertTrue("the saved name", waitFor(modify::isFinishing));

        // The name page was started by the test, not by my info, so its result code and intent are
        // handed to my info by hand. Without this, tv_name would still read Lin Mei.
        shadowOf(info).receiveResult(namePage, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Lin Mei-Hua", name.getText().toString());
        // Reading the nickname straight from the server API with blockingFirst proves the save
        // reached the backend and not only the screen.
        assertEquals("Lin Mei-Hua", QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().data.nickname);
    }

    /**
     * Signs in as 13800000002 and then ends that login on the server, so the app still holds a
     * login the server no longer accepts.
     */
    @Test
    public void aNameSentWithAnExpiredLoginIsRefusedAndLogsOut() throws Exception {
        signIn("13800000002", "secret42");
        // The logout goes through the server API only, and the app's account is left for the
        // refusal to clear, as the last assertion checks.
        QxtRetrofitManager.Companion.getInstance().getServerApi().logout().blockingGet();

        // The name page is opened from its own link with the key_emp_name extra that my info
        // passes, as the name test checks.
        Intent namePage = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://modify_name")).putExtra("key_emp_name", "Zhao Gang");
        Activity modify = start(namePage);
        ((EditText) modify.findViewById(R.id.etName)).setText("Zhao Gang 2");
        Screens.tap(modify.findViewById(R.id.tv_finish));

        assertTrue("the refusal", waitFor(() -> "用户没有登陆".equals(lastToast())));
        // A refused save must keep the name page open.
        assertFalse(modify.isFinishing());
        // An expired login logs the app out and sends it to the login hub.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(account().isLoggedIn());
    }

    /** The page bar's 完成 lies inside the window, a finger wide and high. */
    private static void assertFinishInWindowFingerSized(Activity page) {
        // Checks the 完成 button: its left and right edges fall within the decor view's width, and
        // both its width and height are at least 48 dp.
        View finish = page.findViewById(R.id.tv_finish);
        int[] at = new int[2];
        finish.getLocationInWindow(at);
        // The density converts dp to pixels; for example, at a density of 2.0 the 48 dp minimum is
        // 96 pixels.
        float dp = page.getResources().getDisplayMetrics().density;
        // Only the horizontal extent is checked; at[0] is the button's left edge in window pixels.
        assertTrue(at[0] >= 0 && at[0] + finish.getWidth() <= page.getWindow().getDecorView().getWidth());
        assertTrue(finish.getWidth() >= 48 * dp && finish.getHeight() >= 48 * dp);
    }

    /**
     * Walks the number change in order: the change button, the old number and its code, then the
     * new number 13900000033 and its code. After that the page finishes and the server reports the
     * new mobile.
     */
    @Test
    public void aPhoneNumberIsChangedWithCodesForTheOldAndTheNewNumber() throws Exception {
        signIn("13800000003", "harbor77");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        Screens.tap(info.findViewById(R.id.layout_tele_number));
        Activity change = start(nextStarted());
        assertFinishInWindowFingerSized(change);
        Screens.tap(change.findViewById(R.id.btn_change_number));
        // The steps replace each other inside one activity, so each step is recognised by a view
        // id appearing (etNewNumber, et_code) or disappearing.
        assertTrue("the old number page", waitFor(() -> change.findViewById(R.id.etNewNumber) != null));

        ((EditText) change.findViewById(R.id.etNewNumber)).setText("13800000003");
        Screens.tap(change.findViewById(R.id.btn_Next));
        assertTrue("the old number's code page", waitFor(() -> change.findViewById(R.id.et_code) != null));
        ((EditText) change.findViewById(R.id.et_code)).setText(backend.sentCode("13800000003"));
        // Typing the code alone moves on, with no button tapped; et_code vanishing shows that the
        // new number page came up.
        assertTrue("the new number page", waitFor(() -> change.findViewById(R.id.et_code) == null));

        ((EditText) change.findViewById(R.id.etNewNumber)).setText("13900000033");
        Screens.tap(change.findViewById(R.id.btn_Next));
        assertTrue("the new number's code page", waitFor(() -> change.findViewById(R.id.et_code) != null));
        ((EditText) change.findViewById(R.id.et_code)).setText(backend.sentCode("13900000033"));
        // After the new number's code is typed, the page closes by itself.
        assertTrue("the change", waitFor(change::isFinishing));

        // The mobile read from the server confirms that the change was stored, not just shown.
        assertEquals("13900000033", QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo()
                .blockingFirst().data.mobile);
    }

    /** The number page recreated (as after a rotation) shows one step, which still goes on to the old number's page. */
    @Test
    public void aRecreatedNumberPageStillGoesOn() throws Exception {
        signIn("13800000003", "harbor77");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        Screens.tap(info.findViewById(R.id.layout_tele_number));
        // recreate() on the controller tears the activity down and builds it again from its saved
        // state, as a configuration change does.
        Activity change = Robolectric.buildActivity(ModifyTeleNumberActivity.class, nextStarted()).setup().recreate().get();
        // main_content must hold exactly one child after the recreation, meaning one step and no
        // second copy of it.
        assertEquals(1, ((ViewGroup) change.findViewById(R.id.main_content)).getChildCount());
        Screens.tap(change.findViewById(R.id.btn_change_number));
        assertTrue("the old number page", waitFor(() -> change.findViewById(R.id.etNewNumber) != null));
    }

    /**
     * Checks account and security as settings opens it: its bar at the window's top, the masked
     * number, the chat row's label, the password link's data and extra, and the password page's
     * first code step.
     */
    @Test
    public void theAccountPageFromSettingsMasksTheNumberAndChangesThePasswordForIt() throws Exception {
        signIn("13800000001", "pass1234");
        Activity settings = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://settings")));
        settings.findViewById(R.id.tv_settings_account).performClick();
        Activity account = start(nextStarted());
        // the page's own bar (title and back) is the window's top, with no empty bar above it
        int[] bar = new int[2];
        account.findViewById(R.id.include).getLocationInWindow(bar);
        assertEquals(0, bar[1]);
        assertEquals("138****0001", ((TextView) account.findViewById(R.id.tvNumber)).getText().toString());
        // The chat row of this account reads 去绑定.
        assertEquals("去绑定", ((TextView) account.findViewById(R.id.chatName)).getText().toString());

        Screens.tap(account.findViewById(R.id.tvPasswordTitle));
        Intent password = nextStarted();
        // The password page receives the full, unmasked number in TELE_NUMBER, while the account
        // page itself shows it masked.
        assertEquals(Uri.parse("bily://password"), password.getData());
        assertEquals("13800000001", password.getStringExtra("TELE_NUMBER"));
        Activity page = start(password);
        Screens.tap(page.findViewById(R.id.btn_change_number));
        // The first step of the password page leads to a code page for that number, recognised by
        // et_code appearing.
        assertTrue("the code page", waitFor(() -> page.findViewById(R.id.et_code) != null));
        ((EditText) page.findViewById(R.id.et_code)).setText(backend.sentCode("13800000001"));
        // toFinish appearing marks the step after the code, the new-password page.
        assertTrue("the new-password page", waitFor(() -> page.findViewById(R.id.toFinish) != null));

        // The account page's own back button finishes it.
        Screens.tap(account.findViewById(R.id.back));
        assertTrue(account.isFinishing());
    }

    /**
     * NATIVE graphics make Bitmap.compress write real image bytes, so the picked and cropped files
     * hold actual pictures for the upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCroppedPictureBecomesTheAvatarOnTheBackendAndTheKeptAccount() throws Exception {
        signIn("13800000002", "secret42");
        MyInfoActivity info = (MyInfoActivity) start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        // A 40 by 40 JPEG in the activity's cache dir is what the album returns as the picked
        // picture.
        File picked = new File(info.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the avatar's menu: its own ground over the page, each choice a finger high; 从相册选择 opens the album
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.tap(info.findViewById(R.id.iv_my_profile));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The menu's parent must carry a background of its own.
        assertNotNull(((View) menu.getParent()).getBackground());
        assertTrue(menu.getChildAt(0).getHeight() >= 48 * info.getResources().getDisplayMetrics().density);
        Screens.tap(Screens.find(menu, "从相册选择"));
        shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))); // the album's answer
        // After the album answers, the app asks for the crop screen; the test takes its intent but
        // never runs it.
        Intent crop = nextStarted();
        // the system's crop screen writes the picture where it was told and answers
        Files.copy(picked.toPath(), StorageUtils.getCacheFile("crop_head.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The crop result carries no intent data, so the app has to read the picture from the
        // crop_head.jpg cache file written just before.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        assertTrue("the upload", waitFor(() -> "头像上传成功".equals(lastToast())));
        String avatar = QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo().blockingFirst().data.avatar;
        // The server's avatar must point at an uploaded file, that is, a path containing
        // /media/upload-.
        assertTrue(avatar, avatar.contains("/media/upload-"));
        // The same URL must be in the app's current account, so the account the app keeps matches
        // the server.
        assertEquals(avatar, account().getCurrentAccount().getUserInfo().avatar);

        // a crop screen that leaves no picture: the upload fails and the avatar stays
        Screens.tap(info.findViewById(R.id.iv_my_profile));
        Screens.tap(Screens.find(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "从相册选择"));
        shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = nextStarted();
        // Plain text bytes replace the crop file, so the file holds no picture at all.
        Files.write(StorageUtils.getCacheFile("crop_head.jpg").toPath(), "no picture".getBytes());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue("the failed upload", waitFor(() -> "头像上传失败".equals(lastToast())));
        // The server still has the first upload's avatar.
        assertEquals(avatar, QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo().blockingFirst().data.avatar);

        // a tap on the blank right of 拍照's row takes the camera's way, which first asks for the camera
        Screens.tap(info.findViewById(R.id.iv_my_profile));
        menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The tap lands one pixel inside the menu's right edge and halfway down the first row; for
        // example, y is 48 for a row 96 pixels high.
        Screens.tap(menu, menu.getWidth() - 1, menu.getChildAt(0).getHeight() / 2f);
        // Only storage was granted above, so the camera path must first show its dialog asking for
        // the camera and file access.
        assertTrue(waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拍照需要您开启拍摄照片和文件访问权限")));
    }

    /**
     * Account 13800000002 starts as 男. Choosing the female row in the gender dialog must change
     * the shown text to 女 and the server's gender to 2.
     */
    @Test
    public void aGenderChosenInTheDialogIsSavedAndShown() throws Exception {
        signIn("13800000002", "secret42");
        Activity info = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_info")));
        TextView gender = info.findViewById(R.id.tv_gender);
        assertEquals("男", gender.getText().toString());

        Screens.tap(info.findViewById(R.id.layout_gender));
        // performClick runs the female row's listener directly on the dialog's view.
        ShadowDialog.getLatestDialog().findViewById(R.id.llFemale).performClick();
        assertTrue("the saved gender", waitFor(() -> "女".equals(gender.getText().toString())));
        assertEquals(2, QxtRetrofitManager.Companion.getInstance().getServerApi().getUserInfo().blockingFirst().data.gender);
    }

    /** The pictures upload sends its pictures as the parts of a multipart POST. */
    @Test
    public void thePicturesUploadPostsItsPicturesAsParts() throws Exception {
        signIn("13800000002", "secret42");
        // A CopyOnWriteArrayList takes the recorded requests, since the interceptor may add to it
        // from the network thread while the test thread reads it.
        List<Request> sent = new CopyOnWriteArrayList<>();
        // The interceptor records each request and passes it on unchanged, so the call still
        // reaches the backend.
        QxtRetrofitManager.Companion.getInstance().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
        // One picture part of three bytes, typed image/jpeg, is sent under the key file1.
        RequestBody picture = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3});
        QxtRetrofitManager.Companion.getInstance().getServerApi().uploadPictures(Collections.singletonMap("file1", picture)).blockingGet();
        // sent.get(0) is the first request after the interceptor was added, which is the upload;
        // one map entry must give one multipart part.
        assertEquals("POST", sent.get(0).method());
        assertEquals(1, ((MultipartBody) sent.get(0).body()).size());
    }
}
