/*
 * Builds the company management screen and puts a known address in its URL view. It taps the view
 * and checks that the clipboard's first item holds that text. It then taps the back image and
 * checks that the activity is finishing.
 */
package com.ximalaya.kidknowledge.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The company management screen copies the console address it shows when it is tapped; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyManagementActivityTest {

    @Test
    public void tapCopiesTheShownAddressAndBackCloses() {
        ActivityController<CompanyManagementActivity> controller = Robolectric.buildActivity(CompanyManagementActivity.class).setup();
        CompanyManagementActivity activity = controller.get();
        TextView url = activity.findViewById(R.id.textViewUrl);
        // Set directly, so the copied text is exactly what the view shows at the tap, not what the
        // screen loaded.
        url.setText("http://127.0.0.1/console/corp/42");

        url.performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/console/corp/42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.imageViewBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
