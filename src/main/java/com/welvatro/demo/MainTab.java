/*
 * Hosts the main activity whose behaviour lives in a dynamically loaded ActivityInterface object,
 * created once in onCreate through the class-loader helper with a lookup key and a default class
 * name. Menu, key, intent, configuration, state, result and fragment callbacks are forwarded to
 * it, and key presses reach the Activity only when the object returns false. Lifecycle callbacks
 * set mState (0 gone, 1 created, 2 started, 3 resumed), and changeLibState walks mLibState to that
 * level step by step; if the object's onDestroy returns true, the process exits. onResume hands
 * off to PermissionValidator when permissions are missing, and can open the settings login screen
 * for a special intent action.
 */
package com.welvatro.demo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.welvatro.demo.settings.SettingsLoginActivity;
import com.welvatro.util.Log;

public class MainTab extends Activity
{
    public static final String LOG_ID = "MainTab";   
	public ActivityInterface _a;
    /**
     * Sticky once any onDestroy from the loaded object returns true; checked at the end of every
     * changeLibState walk.
     */
    private boolean _shouldUnload = false;
    
    /**
     * Intent action that makes onResume open the settings login screen.
     */
    private final String SETTINGS_OPEN_ACTION = "com.smithmicro.viewspot.settings.OPEN";
	
	public int mState = 0;
	public int mLibState = 0;
	
    private void loadImpl()
    {
        // Only onCreate calls this, so if loading fails here every forwarding method sees null for
        // the life of this instance.
        if(_a==null)
        {
            try
            {
                Class<?> demoActivity = com.welvatro.util.ClassLoader.getDynamicClass( this, "demoActivityClass", "com.welvatro.demo.lib.DemoActivity");
                _a = (ActivityInterface) demoActivity.newInstance();
                Log.i(LOG_ID, "LibVersion = " + _a.version());
                _a.bindActivity( this );
            }
            catch(Exception e)
            {
                Log.e(LOG_ID, "Caught exception: ", e);
            }
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{        
        super.onCreate(savedInstanceState);
        mState = 1;
        Log.i(LOG_ID, "(1) -- onCreate");
        loadImpl();
        changeLibState();
	}
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Without a loaded object no menu is shown, unlike BlockerPromptActivity, which falls back
        // to the Activity default.
        if(_a != null) return _a.onCreateOptionsMenu( menu );
        return false;
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {      
        if(_a != null) return _a.onOptionsItemSelected( item );
        return false;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {      
      boolean retVal;
      if(_a!=null) {
          retVal = _a.onKeyDown(keyCode, event);
          // Only a true result consumes the event; false lets the Activity handle it, for example
          // back finishing the screen.
          if(retVal) return retVal;         
      }
      return super.onKeyDown(keyCode, event);
    }
    
    protected void onNewIntent(Intent intent) {        
        Log.i(LOG_ID, "------------------------------------------------------------ onNewIntent");
        if( _a != null ) _a.onNewIntent(intent);        
        super.onNewIntent(intent);
    }
    
     public void onConfigurationChanged(Configuration newConfig) {
        Log.i(LOG_ID, "-------------------------------------- onConfigurationChanged(), orientation = " + newConfig.orientation);
        if( _a != null ) _a.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);     
    }

	@Override
	protected void onPause()
	{        
		Log.i(LOG_ID, "(1) < onPause");
        // Same target as onStart: from resumed this only pauses the object, and from created it
        // only starts it.
        mState = 2;
        changeLibState();
        super.onPause();
        Log.i(LOG_ID, "(1) > onPause");
	}

	@Override
	protected void onStart() 
	{
		Log.i(LOG_ID, "(1) < onStart");
		mState = 2;
		changeLibState();
        super.onStart();
        Log.i(LOG_ID, "(1) > onStart");
	}
    
    @Override
    protected void onStop()
    {
        Log.i(LOG_ID, "(1) < onStop");
        // Unlike onPause and onStart, the super call runs before the object is stepped down.
        super.onStop();
        mState = 1;
        changeLibState();  
        Log.i(LOG_ID, "(1) > onStop");
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(LOG_ID, "---------------- onSaveInstanceState()");
        if(_a != null) _a.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(LOG_ID, "---------------- onRestoreInstanceState()");
        if(_a != null) _a.onRestoreInstanceState(savedInstanceState);   
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	protected void onResume()
	{		
        Log.i(LOG_ID, "(1) < onResume");    

        super.onResume();
        // If any of the three permissions is missing, the permission screen starts in its own task
        // and this activity finishes without advancing the object to resumed.
        if(!PermissionValidator.checkAppPermissions(getApplicationContext())){
            PermissionValidator.startPermissionsCheck(getApplicationContext());
            finish();
        }else{

            mState = 3;
            changeLibState();

            Intent intent = getIntent();

            SharedPreferences vars = getApplicationContext().getSharedPreferences("vars", Context.MODE_PRIVATE);

            // Stored values 1 and 2 skip the settings redirect and store 2; any other value,
            // including a missing key read as 0, allows it. Example: a stored 1 becomes 2 on this
            // resume, and later resumes keep skipping.
            if(vars.getInt("experience_switch_from_settings", 0) != 1 && vars.getInt("experience_switch_from_settings", 0) != 2){

                if (intent != null && SETTINGS_OPEN_ACTION.equals(intent.getAction())) {
                    Log.i(LOG_ID, "(1) < onResume  Launching SettingsLoginActivity");
                    // Resetting the action to MAIN keeps a later resume with the same intent from
                    // opening the settings screen again.
                    intent.setAction(Intent.ACTION_MAIN);
                    setIntent(intent);

                    Intent SettingsIntent = new Intent(this, SettingsLoginActivity.class);
                    startActivity(SettingsIntent);
                }

            }else{
                SharedPreferences.Editor editor = vars.edit();
                editor.putInt("experience_switch_from_settings", 2);
                editor.commit();
            }
        }

        Log.i(LOG_ID, "(1) > onResume");        
	}
	
	@Override
	protected void onDestroy()
	{  	      
        Log.i(LOG_ID, "(1) < onDestroy");  
		// Target 0 steps the object down through every remaining level, ending with its onDestroy.
		mState = 0;
		changeLibState();
		super.onDestroy();
        Log.i(LOG_ID, "(1) > onDestroy");  
	}
		
	public void changeLibState()
	{
      // With no object loaded nothing is called, and mLibState stays where it is.
      if( _a == null ) return;
      
      // Example: onCreate sets 1 and runs case 0, onStart sets 2 and runs case 1, and onResume
      // sets 3 and runs case 2. Going down, onPause runs case 3, onStop runs case 2, and onDestroy
      // runs case 1.
      while( mState > mLibState )
      {
         switch(mLibState)
         {
         case 0: _a.onCreate(null); break;
         case 1: _a.onStart(); break;
         case 2: _a.onResume(); break;
         }
         
         mLibState++;
      }
      
      while( mState < mLibState )
      {
         switch(mLibState)
         {
         // Or-assignment keeps a true once seen, so a later false cannot clear it.
         case 1: _shouldUnload |= _a.onDestroy(); break;         
         case 2: _a.onStop(); break;         
         case 3: _a.onPause(); break;
         }
         
         mLibState--;
      }
        
      // Only case 1 can set the flag, and only onDestroy sets target 0, so this runs only from
      // onDestroy, before its super call and final log.
      if(_shouldUnload)
      {
          Log.i(LOG_ID, "(1) -- changeLibState / onDestroy: UNLOADING FROM LIB AND RESTARTING");
          _a = null;
          System.exit(0);
      }      
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(LOG_ID, "onActivityResult(): " + (data!=null ? data.toString() : "nil"));
        if(_a != null) _a.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.i(LOG_ID, "onAttachFragment(): " + fragment);
        if(_a != null) _a.onAttachFragment(fragment);
    }
}
