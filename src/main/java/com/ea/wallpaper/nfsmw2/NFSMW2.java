/*
 * A live wallpaper service whose engines each start their own GLViewport render thread and pass it
 * surface, visibility and fling events. Touch events go to a GestureDetector that calls back into
 * the engine. Of its callbacks, only onFling does anything: it passes the velocities on to the
 * viewport. Surface callbacks go to the viewport before the base class is told.
 */
package com.ea.wallpaper.nfsmw2;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class NFSMW2 extends WallpaperService {

    @Override
	public void onCreate() {
		super.onCreate();
		Log.d("nfsmw2", "onCreateAPP v1.0.25 " + this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("nfsmw2", "onDestroyAPP " + this);
    }

	@Override
    public Engine onCreateEngine() {
        // Each engine gets its own GLViewport thread.
        return (new NFSMW2Engine());
    }

    class NFSMW2Engine extends Engine implements GestureDetector.OnGestureListener {        	

        private GestureDetector gestureScanner = null;
        private GLViewport viewPort = null;
        
		@Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);	      	           	
            // The engine itself is the detector's listener, and onTouchEvent feeds it every event.
            gestureScanner = new GestureDetector(this);            
            setTouchEventsEnabled(true); 
            viewPort = new GLViewport(getResources());
            // Started here, so the surface and visibility callbacks that follow find the thread
            // running.
            viewPort.start();
              	
        }		
        
        
		@Override
    	public void onDestroy()
    	{
    		super.onDestroy();
    		  Log.d("nfsmw2", "onDestroy " + this);
    		
    	}        
    	@Override 
        public void onVisibilityChanged(boolean visible)
        {
            viewPort.onVisibilityChanged(visible);
    		super.onVisibilityChanged(visible);
        }
	    
        @Override    
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	System.gc();
        	// The new size reaches the render thread, which rebuilds the surface and scene on its
        	// own thread; this call does not wait for that.
        	viewPort.onSurfaceChanged(holder, width, height);
            super.onSurfaceChanged(holder, format, width, height);
        }
        @Override 
        public void onSurfaceCreated(SurfaceHolder holder) {
        	System.gc();
        	viewPort.onSurfaceCreated(holder);
            super.onSurfaceCreated(holder);
        }
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	// Blocks until the render thread has released EGL and exited, so this happens before
        	// the base class handles the destroy.
        	viewPort.onSurfaceDestroyed(holder);
        	System.gc();
            super.onSurfaceDestroyed(holder);
        }   
 
	    @Override
	    public boolean onDown(MotionEvent event)
	    {
	    	return false;
	    }
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2,
	            float velocityX, float velocityY)
	    {
	        // The result is always false whatever the viewport does.
	        viewPort.fling(velocityX,velocityY);
	    	return false;
	    }
	    @Override    public void onLongPress(MotionEvent e) {
	    }
	    @Override    public boolean onScroll(MotionEvent e1, MotionEvent e2,
	            float distanceX, float distanceY) {
	        return false;
	    }
	    @Override    public void onShowPress(MotionEvent e) {
	    }
	    @Override    public boolean onSingleTapUp(MotionEvent e) {
	        return false;
	    }
	    
	    	@Override
		    public void onTouchEvent(MotionEvent event) {
	    		// Every event reaches the detector, which decides whether a fling happened and
	    		// calls onFling.
	    		gestureScanner.onTouchEvent(event);
	    	    super.onTouchEvent(event);
	    	}        

	    
    }

}
