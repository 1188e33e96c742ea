/*
 * Hosts map view containers for an Android activity under the plugin name "mapview", and fetches
 * one device location for native code. create builds each container on the UI thread, blocks the
 * caller until it exists, and adds it to a list. Lifecycle pause and resume calls and every touch
 * event are then passed on to each listed container until destroy removes it. All access to that
 * list holds this object's monitor. onCreate must run first, since it supplies the activity used
 * by create and by the location lookups, which report their result through
 * nativeOnRequestCoordDone rather than a return value.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PluginMapView implements IPlugin {
	public static HashMap<Object,Integer> m_callbacks = new HashMap<Object,Integer>();
	
	@Override
	public String getName() {
		return "mapview";
	}
	
	/**
	 * Stays null until onCreate, so create and requestCoord need onCreate to have run first.
	 */
	private Activity m_context = null;
	private Bundle m_bundle = null;
	/**
	 * Every read or change of this list holds this object's monitor, which keeps the loops below
	 * safe from concurrent adds or removes.
	 */
	private ArrayList<NXMapViewContainer> m_containers = new ArrayList<NXMapViewContainer>();
	
	@Override
	public void onCreate(Activity context,Bundle savedInstanceState) {
		m_context = context;
		m_bundle = savedInstanceState;
	}
	@Override
	public void onRestart(Activity context) {}
	@Override
	public void onStop(Activity context) {}
	@Override
	public void onPause(Activity context) {
		// The lock stops create or destroy on another thread from changing the list mid-loop,
		// which would throw ConcurrentModificationException.
		synchronized( this )
		{
			for( NXMapViewContainer container : m_containers )
			{
				container.onPause();
			}
		}
	}
	@Override
	public void onResume(Activity context) {
		synchronized( this )
		{
			for( NXMapViewContainer container : m_containers )
			{
				container.onResume();
			}
		}
	}
	@Override
	public void onActivityResult(Activity context,int requestCode, int resultCode,
			Intent data) {}
	@Override
	public void onWindowFocusChanged(Activity context,boolean hasFocus) {}
	@Override
	public void onConfigurationChanged(Activity context,Configuration newConfig) {}
	@Override
	public void onNewIntent(Activity context,Intent intent) {}
	@Override
	public void onSaveInstanceState(Activity context,Bundle outState) {}
	@Override
	public void onBackPressed(Activity context) {}
	
	public NXMapViewContainer create(final int textureId) {
		NXMapViewContainer container = null;
		
		// Below API 15 no container is built and the caller gets null, the same result as a
		// timeout.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 )
		{
			return container;
		}
	
		// 首先在ui主线程里创建容器
		// 创建完成之后才返回
		Callable<NXMapViewContainer> callable = new Callable<NXMapViewContainer>() {
                @Override
                public NXMapViewContainer call() throws Exception {
                	// Locks the outer object, not the Callable, so this add excludes the
                	// forwarding loops and destroy.
                	synchronized( PluginMapView.this )
            		{
                		NXMapViewContainer container = new NXMapViewContainer(m_context,textureId);
                		m_containers.add( container );
                		return container;
            		}
                }
        };
        
        // The FutureTask lets this thread block on work done on the UI thread; if create is itself
        // called on the UI thread, runOnUiThread runs the task at once, so get returns without
        // waiting.
        FutureTask<NXMapViewContainer> task = new FutureTask<NXMapViewContainer>(callable);
        m_context.runOnUiThread(task);
        try 
        {
        	// Waits at most 2000 ms. On a timeout, or if the constructor throws, the cause is
        	// printed and null is returned; a task not yet started by then is cancelled, so it
        	// builds no container that nobody holds.
        	container = task.get(2000, TimeUnit.MILLISECONDS);
        } 
        catch (Exception wrappedException) 
        {
            task.cancel(false);

            System.out.println("Call has thrown an exception" + wrappedException.getCause());

        }
        
		return container;
	}
	
	public void destroy(final NXMapViewContainer container) {
		// Destroys the container and removes it under the lock, so no later pause, resume or touch
		// event reaches it; a null argument is ignored.
		synchronized( this )
		{
			if( container != null )
			{
				container.destroy();
				m_containers.remove( container );
			}
		}
	}
	
	public void onMotionEvent(final long downTime,final long eventTime,final int action,final int pointerCount, final int[] pointerProperties,
	    	final float[] pointerCoords,final int metaState,final int buttonState,final float xPrecision,final float yPrecision,final int deviceId,
	    	final int edgeFlags,final int source,final int flags) {
		synchronized( this )
		{
			// Every container gets the same event unchanged; no container is singled out.
			for( NXMapViewContainer container : m_containers )
			{
				container.onMotionEvent(downTime, eventTime, action, pointerCount, pointerProperties, pointerCoords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			}
		}
	}
	
	/**
	 * Network fallback with a 3000 ms deadline; each call reports once, either a fix from the
	 * listener or a failure from the timeout, the disabled-provider branch or the catch.
	 */
	private void requestCoarseCoord()
	{
		try {
			final LocationManager lm = ((LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE));
	        final MyLocationChangedListener myListener = new MyLocationChangedListener();
	        String provider = LocationManager.NETWORK_PROVIDER;
	       
	        if( lm.isProviderEnabled(provider) )
	        {
	        	// The update and the timeout both run on the main looper, so they never interleave
	        	// and the runnable sees the flag set by onLocationChanged.
	        	lm.requestSingleUpdate(provider, myListener, Looper.getMainLooper() );
	   		 	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {  
	   		        @Override  
	   		        public void run()
	   		        {
	   		        	// removeUpdates comes before the failure report so a fix arriving later
	   		        	// cannot send a second result.
	   		        	if( !myListener.isLocationChanged() )
	   		        	{
	   		        		lm.removeUpdates(myListener);
	   		        		nativeOnRequestCoordDone(false,COORD_UNKNOWN,0,0,0);
	   		        	}
	   		        }
	   		    }, 3000 );  
	        }
	        else 
	        {
	        	nativeOnRequestCoordDone(false,COORD_UNKNOWN,0,0,0);
	        }
		} catch(Exception exp) {
			exp.printStackTrace();
			nativeOnRequestCoordDone(false,COORD_UNKNOWN,0,0,0);
		}
	}
	
	/**
	 * Tries GPS for 5000 ms first and runs the network lookup only without a fix. A disabled GPS provider goes
	 * straight to the network lookup.
	 */
	public void requestCoord() {
		try {
	   		final LocationManager lm = ((LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE));
	        final MyLocationChangedListener myListener = new MyLocationChangedListener();
	        String provider = LocationManager.GPS_PROVIDER;
	        if( lm.isProviderEnabled(provider) )
	        {
	        	lm.requestSingleUpdate(provider, myListener, Looper.getMainLooper() );
	   		 	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {  
	   		        @Override  
	   		        public void run()
	   		        {
	   		        	// A GPS timeout hands over to the network lookup, so with both enabled and
	   		        	// no fix the failure arrives after about 5000 + 3000 = 8000 ms.
	   		        	if( !myListener.isLocationChanged() )
	   		        	{
	   		        		lm.removeUpdates(myListener);
	   		        		requestCoarseCoord();
	   		        	}
	   		        }
	   		    }, 5000 );  
	        }
	        else 
	        {
	        	requestCoarseCoord();
	        }
   		} catch(Exception exp) {
   			exp.printStackTrace();
   			nativeOnRequestCoordDone(false,COORD_UNKNOWN,0,0,0);
   		}
	}
	

	/**
	 * One listener per request; its flag tells the timeout runnable whether a fix already arrived
	 * and was reported.
	 */
	class MyLocationChangedListener implements LocationListener 
	{
		private boolean m_location_changed = false;
		public boolean isLocationChanged() { return m_location_changed; }
		@Override
	    public void onLocationChanged(Location location) {
	    	m_location_changed = true;
	    	// The type is always WGS84 here; latitude, longitude and altitude go straight from the
	    	// Location.
	    	nativeOnRequestCoordDone(true,COORD_WGS84,location.getLatitude(),location.getLongitude(),location.getAltitude());
	    }
	    @Override
	    public void onProviderDisabled(String provider) {}
	    @Override
	    public void onProviderEnabled(String provider) {}
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {}
	}
	
    // GPS查询接口返回值
    public final static int COORD_UNKNOWN = 0;	// 获取失败
    /**
     * Coordinate system codes for the type argument of nativeOnRequestCoordDone; the code shown
     * only sends UNKNOWN and WGS84.
     */
    public final static int COORD_WGS84 = 1;
    public final static int COORD_GCJ02 = 2;
    public final static int COORD_BD09LL = 3;
    /**
     * Implemented in native code; the location result is delivered through this call, not
     * returned.
     */
    public static native void nativeOnRequestCoordDone(boolean isSuccess,int type,double latitude,double longitude,double altitude);
    public static native void nativeOnRequestSearchDone(boolean isSuccess, int resultid, String resultinfo);
}
