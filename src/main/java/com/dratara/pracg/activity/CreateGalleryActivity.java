/*
 * Opens a screen with the activity_create_gallery layout and keeps the object id that start put
 * into the intent.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratara.pracg.R;

public class CreateGalleryActivity extends AppCompatActivity {

    private String object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gallery);
        init();
    }

    private void init() {
        // Read with the same "object" key that start writes; it is null if the activity was
        // started without that extra.
        object = getIntent().getStringExtra("object");

    }

    public static void start(Context context, String objectId) {
        Intent intent = new Intent(context, CreateGalleryActivity.class);
        intent.putExtra("object", objectId);
        context.startActivity(intent);
    }
}
