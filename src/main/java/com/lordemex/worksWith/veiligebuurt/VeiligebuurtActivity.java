package com.lordemex.worksWith.veiligebuurt;

import android.os.Bundle;
import android.widget.TextView;

import com.lordemex.PinLockActivity;
import com.phonegap.lordemex.R;

/**
 * Info screen for the Veiligebuurt partner, opened from the works-with menu: its title and its
 * description.
 */
public class VeiligebuurtActivity extends PinLockActivity
{

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiligebuurt);
        setupViews();
    }

    private void setupViews(){
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.veiligebuurt_title);
        }
        infoText = findViewById(R.id.veiligebuurt_text);
        infoText.setText(R.string.veiligebuurt_subtitle);
    }

    @Override
    public String getActivityName()
    {
        return getClass().getSimpleName();
    }
}
