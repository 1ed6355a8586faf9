package com.ximalaya.ting.android.kidknowledge.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.kidknowledge.router.impl.LoginChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A bily:// link resolves to the screen its route names, with the link's query as String extras; a link that asks
 * for login ({@code _login=true}) goes to bily://login while logged out and to its screen once logged in; links of
 * other schemes pass untouched. The route is registered as MainApplication registers its runtime routes (the route
 * screens are not in the build yet, so it names a plain activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterFacadeTest {

    public static class Screen extends Activity {
    }

    private boolean loggedIn;
    private Application app;

    @Before
    public void registerRoutes() {
        app = RuntimeEnvironment.getApplication();
        RouterFacade.registerRoute("screen", false, Screen.class, null);
        RouterFacade.registerInterceptor(new LoginChecker() {
            @Override
            public boolean isLoggedIn() {
                return loggedIn;
            }

            @Override
            public Intent getLoginIntent() {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("bily://login"));
            }
        });
    }

    @Test
    public void linkResolvesToItsScreenWithQueryExtras() {
        Intent intent = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://screen?type=2&mobile=13800000000")));

        assertEquals(Screen.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals("13800000000", intent.getStringExtra("mobile"));
    }

    @Test
    public void loginOnlyLinkGoesToLoginWhileLoggedOut() {
        Intent intent = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://screen?_login=true")));

        assertEquals(Uri.parse("bily://login"), intent.getData());
        assertNull(intent.getStringExtra("_login"));
    }

    @Test
    public void loginOnlyLinkOpensItsScreenWhenLoggedIn() {
        loggedIn = true;
        Intent intent = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://screen?_login=true")));

        assertEquals(Screen.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("_login"));
    }

    @Test
    public void otherSchemesPassUntouched() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/screen"));

        assertSame(web, RouterFacade.resolveIntent(app, web));
        assertNull(web.getComponent());
    }
}
