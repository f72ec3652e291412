package br.com.mellanor.passenger.taximachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restart target of the splash: opens SplashActivity again in a fresh task and closes itself.
 */
public class ChooseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so the splash
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
