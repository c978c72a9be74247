/*
 * Shows the license screen in the app theme: the header card takes the dominant color, the title
 * takes the theme text color, the close button takes an accented remove icon, and utils styles the
 * root layout. The close button finishes the activity, which returns to the previous screen.
 */
package com.valletra.xcel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class LicenseActivity extends AppCompatActivity {

    private TextView title;
    private Button close;
    CardView header;
    ConstraintLayout background;
    UTILITIES utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        utils = new UTILITIES();
        title = findViewById(R.id.license_activity_title);
        close = findViewById(R.id.license_activity_close);
        header = findViewById(R.id.license_activity_header);
        background = findViewById(R.id.license_background);

        // Views must be found after setContentView, otherwise findViewById returns null and these
        // calls fail.
        header.setCardBackgroundColor(utils.getDominantColor(this));

        title.setTextColor(utils.getTextColor(this));

        // The themed drawable replaces the button's whole background, not only an icon.
        close.setBackground(utils.themeAccentImage(this, R.drawable.ic_remove));

        utils.setBackground(this, background);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
}
