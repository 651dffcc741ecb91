/*
 * Shows the stat_legend layout as a ThemeDialog dialog with no title bar, as wide as the screen,
 * and its close button dismisses it.
 */
package it.zaldetro.bbscout.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import it.zaldetro.bbscout.R;

/**
 * BBScout
 * it.zaldetro.bbscout.ui / StatLegendDialog.java
 * Dialog con la legenda: ogni icona disegnata sul campo accanto al nome della sua statistica.
 */
public class StatLegendDialog extends Dialog {
    Button close;

    public StatLegendDialog(Activity a) {
        super(a, R.style.ThemeDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws an
        // exception when a feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stat_legend);
        // The window is set to full width, and its height is only as tall as the legend needs.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        close = findViewById(R.id.btn_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
