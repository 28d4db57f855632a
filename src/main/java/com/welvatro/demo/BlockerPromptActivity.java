/*
 * Hosts an activity whose real behaviour lives in an object loaded at run time through the
 * ClassLoader helper and cast to ActivityInterface. Menu, key, intent, configuration, saved-state
 * and destroy callbacks are forwarded to that object once it is loaded, and fall back to the
 * Activity defaults otherwise. Lifecycle callbacks set a target level in mState (1 created, 2
 * started, 3 resumed). changeLibState then moves mLibState one level at a time, calling the
 * matching create, start or resume, or pause, stop or destroy, on the loaded object, so it
 * receives them in order. Back presses, activity results and fragment attaches are swallowed.
 */
package com.welvatro.demo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.welvatro.util.Log;

public class BlockerPromptActivity extends Activity
{
   private final static String LOG_ID = "BlockerPromptActivity";
   /**
    * Null until loadImpl succeeds, and stays null while loading throws; every forwarding method
    * then falls back to the Activity behaviour or does nothing.
    */
   ActivityInterface _impl;   

   /**
    * Level the host lifecycle asks for: 0 none, 1 created, 2 started, 3 resumed.
    */
   int mState;
   /**
    * Level the loaded object has actually been driven to; changeLibState moves it toward mState
    * one step per call to the object.
    */
   int mLibState;
   
   public BlockerPromptActivity()
   {
      mState = 0;
      mLibState = 0;      
   }
//--------------------------------------------------------------------------
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Log.i(LOG_ID, mState + " -- onCreate");
      // Only this path passes the saved Bundle, so _impl.onCreate sees it only when the object
      // loads here; if loading first succeeds from a later callback, onCreate gets null.
      changeLibState(1, savedInstanceState);
   }
//--------------------------------------------------------------------------
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      if( _impl == null ) return super.onCreateOptionsMenu(menu);
      return _impl.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {      
      if( _impl == null ) return super.onOptionsItemSelected(item);
      return _impl.onOptionsItemSelected(item);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {      
      if( _impl == null )return super.onKeyDown(keyCode, event);
      return _impl.onKeyDown(keyCode, event);
   }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if( _impl != null ) _impl.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
      if( _impl != null ) _impl.onConfigurationChanged(newConfig) ;
	}
//--------------------------------------------------------------------------
   @Override
   protected void onPause()
   {
      super.onPause();
      Log.i(LOG_ID, "onPause");
      // Target 2 from onPause lowers a resumed object to started, calling only its onPause.
      changeLibState(2);
   }
//--------------------------------------------------------------------------
   @Override
   protected void onResume()
   {
      super.onResume();
      Log.i(LOG_ID, "onResume");
      changeLibState(3);
   }
//--------------------------------------------------------------------------
   @Override
   protected void onStart()
   {     
      super.onStart();
      Log.i(LOG_ID, "onStart");
      // The same target 2 from onStart raises a created object to started.
      changeLibState(2);      
   }
//--------------------------------------------------------------------------   
   @Override
   protected void onStop()
   {      
      super.onStop();
      Log.i(LOG_ID, "onStop");
      // Target 1 from a started object calls only its onStop.
      changeLibState(1);
   }
//--------------------------------------------------------------------------   
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);     
      if(_impl != null) _impl.onSaveInstanceState(outState);      
   }
//--------------------------------------------------------------------------   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      if(_impl != null) _impl.onRestoreInstanceState(savedInstanceState);   
    }
//--------------------------------------------------------------------------   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Destruction is forwarded directly rather than through changeLibState, so mLibState stays
      // at 1 and the level-1 step in changeLibState never runs for this activity.
      if(_impl != null) _impl.onDestroy();      
   }
//--------------------------------------------------------------------------	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { }
//--------------------------------------------------------------------------
	@Override public void onBackPressed() { }
//--------------------------------------------------------------------------
	@Override public void onAttachFragment(Fragment fragment) { }
//--------------------------------------------------------------------------
   private void loadImpl()
   {
      // Loads at most once per instance; a failed attempt leaves _impl null and is retried on the
      // next changeLibState call.
      if(_impl==null)
      {
         try
         {
            final String CLASS_NAME = "com.welvatro.demo.lib.activities.BlockerPromptActivityImpl";
            Class<?> demoActivity = com.welvatro.util.ClassLoader.getDynamicClass(this, null, CLASS_NAME);
            _impl = (ActivityInterface) demoActivity.newInstance();
            _impl.bindActivity( this );
            // A new object has received no lifecycle calls, so its level starts at 0 and the next
            // walk replays create, start and resume up to mState.
            mLibState = 0;
         }
         catch(Exception e)
         {
            Log.e(LOG_ID, "Couldn't load implementing class: ", e);
         }
      }
   }
//--------------------------------------------------------------------------
   private void changeLibState(int newState)
   {
      changeLibState(newState, null);
   }
//--------------------------------------------------------------------------
   private void changeLibState(int newState, Bundle savedInstanceState)
   {
      // The target is recorded even when loading fails, so a later successful load catches up to
      // the latest level.
      mState = newState;
      
      loadImpl();
      if( _impl == null ) return;
      
      Log.i(LOG_ID, "libState " + mLibState + " --> " + mState);

      // Example: with the object at level 1, a target of 3 runs case 1 (onStart) then case 2
      // (onResume) and ends at 3; a later target of 1 runs case 3 (onPause) then case 2 (onStop)
      // and ends at 1.
      while( mState > mLibState )
      {
         switch(mLibState)
         {
         case 0: _impl.onCreate( savedInstanceState ); break;
         case 1: _impl.onStart(); break;
         case 2: _impl.onResume(); break;
         }
         
         mLibState++;
      }
      
      while( mState < mLibState )
      {
         // Going down, case k leaves level k: 3 pauses, 2 stops, 1 destroys.
         switch(mLibState)
         {
         case 1: _impl.onDestroy(); break;
         case 2: _impl.onStop(); break;         
         case 3: _impl.onPause(); break;
         }
         
         mLibState--;
      }
      
      Log.i(LOG_ID, "libState = " + mLibState);      
   }
}
