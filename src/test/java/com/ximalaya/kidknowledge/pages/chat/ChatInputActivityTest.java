/*
 * Tests that ChatInputActivity keeps its result intent current while the user types, with no
 * submit tap. The text is cut to 200 characters, and the chat_commit radio button sets the
 * chat-type flag.
 */
package com.ximalaya.kidknowledge.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ximalaya.kidknowledge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat input screen hands back what was typed (at most 200 characters) and whether it is a chat message. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputActivityTest {

    @Test
    public void typedTextComesBackAsTheResultCutAt200Characters() {
        ChatInputActivity input = Robolectric.buildActivity(ChatInputActivity.class).setup().get();
        EditText content = input.findViewById(R.id.content_chat);

        content.setText("Is the recording shared later?");
        // The result is already set after setText alone.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        Intent chat = shadowOf(input).getResultIntent();
        assertEquals("Is the recording shared later?", chat.getStringExtra(ChatInputActivity.EXTRA_RESULT));
        assertTrue(chat.getBooleanExtra(ChatInputActivity.EXTRA_CHAT_TYPE, false));

        ((RadioButton) input.findViewById(R.id.chat_commit)).setChecked(false);
        StringBuilder longText = new StringBuilder();
        // This builds 250 characters, 50 over the cap. 'a' + i % 26 cycles through the alphabet,
        // so i = 26 wraps back to 'a'.
        for (int i = 0; i < 250; i++) {
            longText.append((char) ('a' + i % 26));
        }
        content.setText(longText);
        Intent question = shadowOf(input).getResultIntent();
        assertEquals(longText.substring(0, 200), question.getStringExtra(ChatInputActivity.EXTRA_RESULT));
        // The default is true, so this only passes if the flag was written as false after
        // chat_commit was unchecked.
        assertFalse(question.getBooleanExtra(ChatInputActivity.EXTRA_CHAT_TYPE, true));
    }
}
