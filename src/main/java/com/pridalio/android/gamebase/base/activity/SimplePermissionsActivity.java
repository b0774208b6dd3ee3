/*
 * Runs one runtime-permission request for a caller that started it for a result, then closes
 * itself.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through activity that asks for the permissions in its "permissions" extra and answers its
 * caller through onActivityResult: the result intent holds "permissions" and "grantResults" as
 * onRequestPermissionsResult gave them.
 */
public class SimplePermissionsActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_GRANT_RESULTS = "grantResults";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked once; a re-created activity waits for the answer of the first request.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            // A missing permissions extra becomes an empty array, and a missing request code
            // becomes 0. The code only reaches onRequestPermissionsResult and is not copied into
            // the result.
            requestPermissions(permissions != null ? permissions : new String[0],
                    getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PERMISSIONS, permissions);
        data.putExtra(EXTRA_GRANT_RESULTS, grantResults);
        // RESULT_OK is set whatever the user chose, so the caller must read grantResults, which
        // lines up index by index with permissions.
        setResult(RESULT_OK, data);
        finish();
    }
}
