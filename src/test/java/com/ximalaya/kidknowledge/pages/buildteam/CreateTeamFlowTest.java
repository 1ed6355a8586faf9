/*
 * Robolectric tests that drive the team screens against one shared backend rule and check what
 * reaches that backend or the next screen. A click only records the intent for the next activity,
 * so each test reads that intent and builds or starts the screen it names. The create tests go
 * from the options screen through the industry picker to the result page, and then look up the
 * stored enterprise. The join and contact tests need the remote config, so they call fetchConfig
 * before anything reads a URL from it. The switch test keeps the main screen's controller and
 * brings that same instance back after the change.
 */
package com.ximalaya.kidknowledge.pages.buildteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.kidknowledge.pages.main.MainActivity;
import com.ximalaya.ting.android.config.service.ConfigService;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * From the team options the user goes on to create a team: the submit button waits for a name and an industry picked
 * from the backend's list, and a created team leads to the result page; a multi-enterprise user switches to
 * another enterprise of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamFlowTest {
    /**
     * Because the one static backend is annotated both ways, it wraps the whole class and also
     * each test. It starts signed in as the first account, and tests that call Screens.signIn
     * replace that account with another.
     */
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    /**
     * A new user's team guide comes over the main screen; the refreshed account checks the guides again while it is
     * on top, and the guide is single-top, so that start reaches the same screen. Choosing "personal" closes it and
     * keeps the user registered.
     */
    @Test
    public void aNewUsersTeamGuideOpensOnceAndPersonalEndsIt() throws Exception {
        // This is a different account from the backend's default, so the team guide is checked for
        // a user who has none yet.
        Screens.signIn("13800000004", "newbie01");
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main")));
        // The main screen only records the guide's intent, so the test starts that intent itself.
        Intent guide = Screens.nextStarted();
        Activity app = Screens.start(guide);
        // The launch mode is read from the manifest entry for the guide's component.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(guide.getComponent(), 0).launchMode);
        // Submit stays disabled until the user picks one of the options.
        assertFalse(app.findViewById(R.id.next_selet).isEnabled());
        app.findViewById(R.id.persion_team).performClick();
        app.findViewById(R.id.next_selet).performClick();
        assertTrue(app.isFinishing());
        // The registration flag in the MAIN preferences is written after the screen finishes, so
        // the test polls for it instead of reading it once.
        assertTrue(Screens.waitFor(() -> app.getSharedPreferences("MAIN", 0).getInt("MAIN_REGESTER1004", 0) == 1));
    }

    @Test
    public void aNamedTeamInAPickedIndustryIsCreated() {
        // setup() runs create, start and resume, so the views can be clicked at once.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.create_team).performClick();
        options.findViewById(R.id.next_selet).performClick();
        // Robolectric does not launch the next activity, so the test reads the recorded intent and
        // builds CreateTeamActivity from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateTeamActivity.class.getName(), next.getComponent().getClassName());

        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, next).setup().get();
        Screens.waitFor(() -> ReflectionHelpers.getField(create, "pickerView") != null); // the industries have come
        ((EditText) create.findViewById(R.id.tv_team_name)).setText("Blue River Studio");
        // A name alone does not enable creation; an industry must be picked as well.
        assertFalse(create.findViewById(R.id.next_create).isEnabled());

        Screens.tap(create.findViewById(R.id.tv_team_trades));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Walks the picker dialog's own views: the content's first child is the bar, and the bar's
        // first child's third child (index 2) is the control clicked next.
        ViewGroup bar = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        // The picker's choice is written back into the industry field, and that fills the second
        // required input.
        assertFalse(((TextView) create.findViewById(R.id.tv_team_trades)).getText().toString().isEmpty());
        assertTrue(create.findViewById(R.id.next_create).isEnabled());

        Screens.tap(create.findViewById(R.id.next_create));
        Intent result = Screens.nextStarted();
        assertEquals(CreateResultActivity.class.getName(), result.getComponent().getClassName());
    }

    /** Confirmed as it opens, the picker shows its preselected industry, and that is the industry the team is created in. */
    @Test
    public void theTeamIsCreatedInTheIndustryThePickerShows() {
        // Built without an intent, so the screen must load its industries without help from the
        // options screen.
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class).setup().get();
        Screens.waitFor(() -> ReflectionHelpers.getField(create, "pickerView") != null);
        ((EditText) create.findViewById(R.id.tv_team_name)).setText("Green Hill Books");
        Screens.tap(create.findViewById(R.id.tv_team_trades));
        ViewGroup bar = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        // The field shows the picker's preselected entry exactly as the picker renders it.
        assertEquals("RetailOnline retail", ((TextView) create.findViewById(R.id.tv_team_trades)).getText().toString());

        Screens.tap(create.findViewById(R.id.next_create));
        assertEquals(CreateResultActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // The value -1 stays if no stored enterprise has this name, so a missing record fails the
        // check below.
        int industry = -1;
        // Scans the backend's stored enterprises by name. If the name appears more than once, the
        // last match wins.
        for (JsonElement team : backend.get().records("enterprises")) {
            if ("Green Hill Books".equals(team.getAsJsonObject().get("name").getAsString())) industry = team.getAsJsonObject().get("industryId").getAsInt();
        }
        // The stored id must be the one that belongs to the preselected entry.
        assertEquals(12, industry);
    }

    /** The app's remote config, fetched as its config service does (nothing in the app's start asks for it yet). */
    private static void fetchConfig() {
        // Looks the service up by name and casts it. Any other type registered under "config"
        // would throw here.
        ConfigService config = (ConfigService) MainApplication.getInstance().getService("config");
        config.refresh();
        // Until the fetch lands, the lookup returns the "" default, so a non-empty joinCorpByIdUrl
        // marks the refresh as done.
        Screens.waitFor(() -> !config.getString("joinCorpByIdUrl", "").isEmpty());
    }

    @Test
    public void joiningByIdOrScannedInviteOpensItsJoinPage() throws Exception {
        // The join page's URL comes from the config, so the config is fetched before the options
        // screen opens.
        fetchConfig();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.add_team).performClick();
        options.findViewById(R.id.next_selet).performClick();
        Activity join = Screens.start(Screens.nextStarted());
        join.findViewById(R.id.team_id).performClick();
        Intent page = Screens.nextStarted();
        assertEquals(Uri.parse("bily://common_web"), page.getData());
        // The URL is the backend's base plus the page path, which shows that the config's value
        // points at this backend.
        assertEquals(backend.get().baseUrl() + "/media/joinCorp.html", page.getStringExtra("url"));

        join.findViewById(R.id.team_code).performClick();
        Intent scan = Screens.nextStarted();
        // Hands the scanner's result straight back as if the scan screen returned it. The scanned
        // text is an invite link that ends in the code T7K2.
        shadowOf(join).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", backend.get().baseUrl() + "/m/invite/T7K2"));
        // The code at the end of the invite link is moved into the join-by-code path:
        // /m/invite/T7K2 becomes /m/corp/join/joinByCode/T7K2.
        assertEquals(backend.get().baseUrl() + "/m/corp/join/joinByCode/T7K2", Screens.nextStarted().getStringExtra("url"));
    }

    /**
     * Switched from the main screen's mine tab: back on the main screen, the tab shows a page built anew for the new
     * enterprise, not the old enterprise's page (whose header alone follows the account).
     */
    @Test
    public void aUserSwitchesToTheirOtherEnterprise() throws Exception {
        // This account belongs to more than one enterprise, and Harbor Logistics is the current
        // one.
        Screens.signIn("13800000003", "harbor77");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        // The mine page loads asynchronously, so the test polls until the page exists and shows
        // the current enterprise's name.
        assertTrue(Screens.waitFor(() -> main.get().findViewById(R.id.content_mine) != null
                && Screens.texts(main.get().findViewById(R.id.content_mine)).contains("Harbor Logistics")));
        // Keeps the fragment instance so that its identity can be compared after the switch.
        Fragment oldPage = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The main screen is paused and stopped as if the change screen now covers it.
        main.pause().stop();

        Activity change = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://changeEnterprise")));
        Screens.waitFor(() -> Screens.find(change.findViewById(R.id.recyclerViewEnterprises), "Sample Trading Co.") != null);
        Screens.tapRow(change.findViewById(R.id.recyclerViewEnterprises), "Sample Trading Co.");
        // Choosing a row starts the main screen again through its deep link.
        Intent back = Screens.nextStarted();
        assertEquals(Uri.parse("bily://main"), back.getData());
        // The account is updated asynchronously; the poll's result is ignored and the assertion
        // below checks the value.
        Screens.waitFor(() -> Screens.account().getCurrentAccount().getUserInfo().enterpriseId == 1);
        assertEquals(1, Screens.account().getCurrentAccount().getUserInfo().enterpriseId);

        main.newIntent(back).restart().resume(); // singleTask: the main screen comes back
        assertTrue(Screens.waitFor(() -> main.get().findViewById(R.id.content_mine) != null
                && Screens.texts(main.get().findViewById(R.id.content_mine)).contains("Sample Trading Co.")));
        assertTrue(main.get().findViewById(R.id.content_mine).isShown());
        // This compares identity, so a reused fragment that has only been refreshed still fails.
        assertNotSame("the mine tab kept the old enterprise's page", oldPage, main.get().getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    @Test
    public void contactUsShowsTheConfiguredPage() throws Exception {
        // A valid config is fetched first, so there is a value for the failed refresh to keep.
        fetchConfig();
        // a refresh answered by a network's sign-in page, not the config, keeps the config fetched before
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A local server on a port the OS picks (port 0) answers every path with 200 and an HTML
        // page in place of JSON.
        portal.createContext("/", ex -> {
            byte[] page = "<html>Sign in to the network</html>".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the UTF-8 byte count, so the body is sent with a fixed
            // length.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        // Points the app's server address at the portal, so the next refresh reaches the portal
        // and not the backend.
        System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            ((ConfigService) MainApplication.getInstance().getService("config")).refresh();
            // Polls the ConfigService log tag until it reports that the response held no JSON
            // object.
            assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("ConfigService").stream()
                    .anyMatch(log -> log.msg.contains("no JSON object"))));
        } finally {
            // This runs in finally, so the app points back at the backend and the portal stops
            // even when the wait fails.
            backend.get().pointAppHere();
            portal.stop(0);
        }
        Activity contact = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://contact")));
        // The contact page loads the URL fetched before the failed refresh, joined to the
        // backend's base.
        assertEquals(backend.get().baseUrl() + "/media/contact.html",
                shadowOf((WebView) contact.findViewById(R.id.webViewContact)).getLastLoadedUrl());
    }
}
