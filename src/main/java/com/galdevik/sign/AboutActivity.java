/*
 * Shows an about screen whose only control, a back button, closes the activity. Each lifecycle
 * callback runs the base class first and then calls the matching Kiwi method. Activity results and
 * dialog creation go to Kiwi first, and the base class handles them only when Kiwi does not.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.amazon.android.Kiwi;

public class AboutActivity extends BaseActivity
{
    ImageButton backButton;
    @Override
    public int getMenuId()
    {
        return 0;
    }

    @Override
    public int getLayoutXML()
    {
        return R.layout.about_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Kiwi sees the result first. The base class handles it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle icicle)
    {
        // The screen is set up in full, including the back button listener, before Kiwi.onCreate
        // is called.
        this.onCreateAboutActivity(icicle);
        Kiwi.onCreate(this, false);
    }

    protected void onCreateAboutActivity(final Bundle icicle)
    {
        // Cleared before super.onCreate so the base class setup runs with it already false.
        mHasTitle = false;

        super.onCreate(icicle);

        // The back button only finishes this activity, which returns to whatever started it.
        backButton = (ImageButton)findViewById(R.id.about_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AboutActivity.this.finish();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(final int id)
    {
        // A dialog from Kiwi for this id takes priority. A null means Kiwi has none, so the base
        // class builds it.
        final Dialog dialog = Kiwi.onCreateDialog(this, id);

        return (dialog != null) ? dialog : super.onCreateDialog(id);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Kiwi.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Kiwi.onResume(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Kiwi.onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Kiwi.onStop(this);
    }
}
