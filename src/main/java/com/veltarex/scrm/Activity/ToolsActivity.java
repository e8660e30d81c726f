/*
 * The tools tab offers two entries, and each hands off to the VIN or plate recognition screen
 * through that screen's own static starter.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.minovel.plate.PlateActivity;
import com.minovel.vin.VinActivity;
import com.veltarex.scrm.R;

/**
 * 主页第二个标签“工具”：车架号识别和车牌识别。
 */
public class ToolsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        // Both clicks only start another screen; this activity keeps no state of its own.
        findViewById(R.id.tools_vin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VinActivity.startActivity(ToolsActivity.this);
            }
        });
        findViewById(R.id.tools_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlateActivity.startActivity(ToolsActivity.this);
            }
        });
    }
}
