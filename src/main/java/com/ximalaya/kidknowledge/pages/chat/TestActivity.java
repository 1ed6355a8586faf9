/*
 * Shows a screen with a text field and a button. A click parses the field as a long and opens
 * ChatDetailActivity with it under the "id" extra. Before that, the click builds a join point from
 * the static part prepared at class load and reports it to PluginAgent, together with the EditText
 * and the clicked view.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TestActivity extends AppCompatActivity {
    /**
     * Describes the click callback whose parameters are the EditText and the clicked View.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    static {
        initStaticParts();
    }

    // Join point description for the click lambda, used by the tracing aspect
    private static void initStaticParts() {
        Factory factory = new Factory("TestActivity.java", TestActivity.class);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$onCreate$0", "com.ximalaya.kidknowledge.pages.chat.TestActivity",
                        "android.widget.EditText:android.view.View", "text:v", "", "void"), 25);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Button button = findViewById(R.id.button);
        EditText editText = findViewById(R.id.editText);
        // The lambda captures editText, so each click reads the field's current text.
        button.setOnClickListener(v -> openChatDetail(editText, v));
    }

    private void openChatDetail(EditText editText, View v) {
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, editText, v);
        PluginAgent.aspectOf().onClickLambda(joinPoint);
        long id = AppUtils.stringToLong(editText.getText().toString());
        startActivity(new Intent(this, ChatDetailActivity.class).putExtra("id", id));
    }
}
