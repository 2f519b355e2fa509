/*
 * Shows the registration notes screen. onCreate inflates the layout, wires the agree button to
 * AgreeClickListener and the terms text to OpenTncListener, clears the checkbox and sets up a
 * toolbar with an up arrow. Both the up arrow and the back key go to GuideActivity and finish this
 * screen rather than popping the back stack.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarator.token.R;
import com.brarator.token.guide.GuideActivity;

public class RegistrationNotesActivity extends BaseTokenActivity {
    /**
     * Assigned in initViews, so it is null until onCreate has run.
     */
    CheckBox checkBox;
    private View.OnClickListener buttonClickListener = new AgreeClickListener(this);

    private void initViews() {
        View btn = findViewById(R.id.button);
        btn.setOnClickListener(this.buttonClickListener);

        TextView textView = (TextView) findViewById(R.id.textView42);
        // The heading word is appended so accessibility services announce this text as a level-one
        // heading.
        textView.setContentDescription(
                getString(R.string.activity_registration_note) + getString(R.string.heading_level_1));

        this.checkBox = (CheckBox) findViewById(R.id.checkBox);
        this.checkBox.setChecked(false);

        final View tncTextView = findViewById(R.id.textView44);
        tncTextView.setOnClickListener(new OpenTncListener(this));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The empty title keeps the toolbar from showing the app label once it becomes the support
        // action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setupToolbar, because their findViewById
        // calls return null otherwise.
        setContentView(R.layout.activity_registration_notes);
        initViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, which is routed to the same back
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
