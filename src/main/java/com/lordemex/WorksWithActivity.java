/*
 * Hosts the works-with partner list in a single-fragment activity under a toolbar with an up
 * button, and acts as the list fragment's callback. When a partner item is chosen,
 * onPartnerSelected maps its type to the matching partner activity and starts it.
 */
package com.lordemex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lordemex.worksWith.WorksWithFragment;
import com.lordemex.worksWith.WorksWithItem;
import com.phonegap.lordemex.R;

public class WorksWithActivity extends SingleFragmentActivity implements WorksWithFragment.Callbacks {
    private Toolbar mToolbar;

    @Override
    protected Fragment createInitialFragment() {
        return WorksWithFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);
        // mToolbar must be filled before setSupportActionBar, which makes it the action bar
        // configured below.
        initView();
        setSupportActionBar(mToolbar);

        // The action bar is configured only when one is set, so a null result skips the up button
        // and title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_works_with);
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    }

    @Override
    public void onPartnerSelected(WorksWithItem.WorksWithItemType worksWithItemType) {
        // The type must be non-null, because switching on a null enum throws; a type with no case
        // here starts nothing.
        switch (worksWithItemType) {
            case PHILIPS:
                startActivity(PhilipsHueActivity.newIntent(this));
                break;
            case ENECO_TOON:
                startActivity(EnecoToonActivity.newIntent(this));
                break;
            case VEILIGEBUURT:
                startActivity(VeiligebuurtActivity.newIntent(this));
                break;
            case OLISTO:
                startActivity(OlistoActivity.newIntent(this));
                break;
            case CONRAD:
                startActivity(ConradActivity.newIntent(this));
                break;
        }
    }
}
