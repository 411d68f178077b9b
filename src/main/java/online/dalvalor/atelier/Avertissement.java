/*
 * Shows a warning screen whose text is the pb_fin string followed, on a new line, by the optional
 * "message" extra. The close button is handled by ActionClickListener with code 1.
 */
package online.dalvalor.atelier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ActionClickListener;

public class Avertissement extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.avertissement);

        Intent intent = this.getIntent();
        String message = intent.getStringExtra("message");

        // Without a "message" extra the layout's own text is left unchanged; an empty message
        // shows the pb_fin text alone.
        if (message!=null) {

            Context ctx = this.getApplicationContext();
            String intro = ctx.getString(R.string.pb_fin);
            String finalMessage = null;

            if (message.length() > 0) {

                finalMessage = intro + "\n" + message;
            }
            else finalMessage = intro;
            TextView txtView = this.findViewById(R.id.message_avertissement);
            txtView.setText(finalMessage);
        }
        Button btn = findViewById(R.id.id_bt_fermer);
        ActionClickListener closeListener = new ActionClickListener(1, this);
        btn.setOnClickListener(closeListener);
    }
}
