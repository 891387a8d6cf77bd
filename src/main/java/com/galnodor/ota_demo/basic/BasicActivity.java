/*
 * Base activity that stores itself as context for subclasses and registers itself with the shared
 * ActivityManager in onCreate. Subclasses must call super.onCreate for both to happen.
 */
package com.galnodor.ota_demo.basic;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galnodor.ota_demo.PhyOTA;

public class BasicActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        PhyOTA.getActivityManager().addActivity(this);
    }
}
