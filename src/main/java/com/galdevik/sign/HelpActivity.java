/*
 * Shows an untitled help screen with a back button that finishes it. It also has a
 * demonstration-video line whose link opens on tap, and a support line whose email address is
 * turned into a link. Kiwi calls follow each lifecycle step.
 */
package com.galdevik.sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.android.Kiwi;

public class HelpActivity extends BaseActivity {
	
	ImageButton backButton;
	TextView textViewDemoLink;
	TextView textViewContact;
	
	
	@Override
	public int getLayoutXML() {
		return R.layout.help_activity;
	}
	
	@Override
	public int getMenuId() {
		return 0;
	}


	
	// AmazonKiwi Callbacks
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void onCreate(Bundle savedInstanceState) {
		onCreateHelpActivity(savedInstanceState);
		Kiwi.onCreate(this, false);
	}
	public Dialog onCreateDialog(int id) {
		Dialog retval = null;
		retval = Kiwi.onCreateDialog(this, id);
		if (retval == null) {
			retval = super.onCreateDialog(id);	
		}
		return retval;
	}
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
	
	
	
	
    protected void onCreateHelpActivity(Bundle savedInstanceState)
    {
    	// Assigned before super.onCreate, so any use of mHasTitle inside the base onCreate already
    	// sees false.
    	mHasTitle = false;
        super.onCreate(savedInstanceState);
        
        
        backButton = (ImageButton) findViewById(R.id.help_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	finish();  
            }  
        });
        
        textViewDemoLink = (TextView)findViewById(R.id.help_demo_link);
        // LinkMovementMethod makes the link spans respond to taps; without it, the link built from
        // the HTML below would show but could not be opened.
        textViewDemoLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the anchor tag into a link span around the first sentence and keeps
        // the rest as plain text.
        textViewDemoLink.setText(Html.fromHtml("<a href='http://demo-video.example/watch'>Watch a demonstration video</a> to quickly and easily see how Sign is used."));
        
        textViewContact = (TextView)findViewById(R.id.help_contact);
        textViewContact.setMovementMethod(LinkMovementMethod.getInstance());
        textViewContact.setText("If you are experiencing problems, please do not hesitate to email us at help@support.example");
        // Linkify scans the text already set above, so it must run after setText, and it turns
        // only email addresses into links.
        Linkify.addLinks(textViewContact, Linkify.EMAIL_ADDRESSES);
    }
	
}//END HelpActivity
