/*
 * Activity that only sets the book audio play layout as its content; it creates no presenter or
 * model.
 */
package com.ximalaya.kidknowledge.pages.book;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.R;

public class Test extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookaudioplay);
    }
}
