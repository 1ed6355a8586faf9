package com.ximalaya.ting.android.kidknowledge.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.login.password.AccountActivity;
import com.ximalaya.kidknowledge.pages.login.password.PasswordActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Through the routes and login check MainApplication registers: a bily:// link resolves to its screen with the
 * link's query as String extras; a route that needs an account goes to bily://login while nobody is signed in (also
 * when started from the Application) and to its screen once someone is; links of other schemes pass untouched.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterFacadeTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkResolvesToItsScreenWithQueryExtras() {
        Intent intent = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://password?type=2&mobile=13800000000")));

        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals("13800000000", intent.getStringExtra("mobile"));
    }

    @Test
    public void accountRouteGoesToLoginUntilSomeoneSignsIn() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://account"));
        assertEquals(Uri.parse("bily://login"), RouterFacade.resolveIntent(app, link).getData());
        // Started from the Application (a push click, a task toast), the login screen keeps the caller's new-task flag.
        app.startActivity(new Intent(link).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(Uri.parse("bily://login"), shadowOf(app).getNextStartedActivity().getData());

        Screens.signIn("13800000002", "secret42");

        Intent intent = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://account")));
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void otherSchemesPassUntouched() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/screen"));

        assertSame(web, RouterFacade.resolveIntent(app, web));
        assertNull(web.getComponent());
    }
}
