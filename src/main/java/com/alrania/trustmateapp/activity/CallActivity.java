package com.alrania.trustmateapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrania.trustmateapp.R;

public class CallActivity extends AppCompatActivity {

    private AlertDialog messageDialog;

    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
        messageDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .create();
        messageDialog.show();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, not just the first, so each return to the foreground shows
        // the dialog again until OK ends the activity; onPause dismisses the one shown.
        showMessageDialog("This feature is cooming soon.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                }
            }
        });



        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        messageDialog.dismiss();
    }
}
