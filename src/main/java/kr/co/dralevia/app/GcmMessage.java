/*
 * The activity has no layout of its own. It only hosts an AlertDialog built from its intent, and
 * the dialog's button ends it.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows a waiting message, the extras "title" and "msg", in a dialog. OK closes it.
 */
public class GcmMessage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(intent.getStringExtra("title"));
        builder.setMessage(intent.getStringExtra("msg"));
        // The dialog is not cancelable, so Back or a tap outside cannot dismiss it and leave the
        // empty activity open; only the button ends it.
        builder.setCancelable(false);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }
}
