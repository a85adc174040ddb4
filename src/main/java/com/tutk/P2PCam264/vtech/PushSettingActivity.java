/*
 * Lets the user turn push notifications on or off and opens AccountInfoSettingActivity from the
 * account row. The switch starts from the "settings" boolean in the private "Push Setting"
 * preferences, which defaults to false. On Back, a changed value is saved and returned as
 * RESULT_OK with a "settings" extra. An unchanged value returns RESULT_CANCELED.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.account.AccountInfoSettingActivity;

public class PushSettingActivity extends Activity
{
	private Switch pushSwitch;
	private SharedPreferences prefs;
	private RelativeLayout accountLayout;
	/**
	 * This is the value loaded at start. Back compares it with the switch to decide whether
	 * anything changed.
	 */
	private boolean savedSetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.titlebar);
        ((TextView)findViewById(R.id.bar_text)).setText(getText(R.string.txt_Noti_settings));
        
        setContentView(R.layout.push_setting);
        
        pushSwitch = (Switch)findViewById(R.id.swPush);
        accountLayout = (RelativeLayout)findViewById(R.id.layoutAcc);

        prefs = this.getSharedPreferences("Push Setting", MODE_PRIVATE);
        savedSetting = prefs.getBoolean("settings", false);

        
        pushSwitch.setChecked(savedSetting);
        
        accountLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				  Intent intent = new Intent(PushSettingActivity.this, AccountInfoSettingActivity.class);
		          startActivity(intent);
		          PushSettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		switch(keyCode)
		{    
		case KeyEvent.KEYCODE_BACK:
			
			if(savedSetting != pushSwitch.isChecked())
			{
                // commit() writes synchronously, so the stored value is updated before the result
                // is set and the screen finishes.
                prefs.edit().putBoolean("settings", pushSwitch.isChecked()).commit();

                Intent intent = new Intent();
                intent.putExtra("settings", pushSwitch.isChecked());
                setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else
			{
				// The caller can tell from RESULT_CANCELED that nothing changed, so no extra is
				// sent.
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		
			break;

		default:
			break;
		}
		// Every key, Back included, also goes through the default handling.
		return super.onKeyDown(keyCode,event);
	}
}
