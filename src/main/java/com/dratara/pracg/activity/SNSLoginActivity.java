/*
 * Shows the activity_snslogin layout and nothing else; it binds no views and adds no behaviour.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratara.pracg.R;

public class SNSLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snslogin);
    }
}
