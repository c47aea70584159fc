/*
 * Plain activity, not derived from BaseActivity, that shows the maintenance layout without a title
 * bar; its close button just finishes it.
 */
package com.sellalin.playboytvchat.error;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

public class MaintenanceView  extends Activity{
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // No menu items are inflated; the method only reports true.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since the platform requires window features to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.maintenace_view);

        Button closeButton = (Button)findViewById(IdIds.close);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }
}
