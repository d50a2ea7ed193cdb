/*
 * Runs the wallpaper's OpenGL ES drawing on its own thread as a state machine that is polled, not
 * woken. The engine's callbacks store the holder and size and set mState while holding
 * threadSyncObject. Each pass of the render loop reads mState, does one step and then sleeps. A
 * step can build the EGL surface, load the scene, draw a frame or tear down, and it moves on with
 * advanceState. Every EGL call and renderer call in the loop runs inside a block synchronized on
 * threadSyncObject, so fling and the callbacks never see them half changed. start() must come
 * before any callback, and a surface destroy ends the thread for good.
 */
package com.ea.wallpaper.nfsmw2;

import android.content.res.Resources;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLViewport extends Thread {
    /**
     * The one monitor for mState, the EGL objects, the renderer and the wait in
     * onSurfaceDestroyed.
     */
    private final GLThreadSyncObj threadSyncObject = new GLThreadSyncObj();
    /**
     * Set to this in start; it is only compared and cleared inside GLThreadSyncObj.
     */
    private GLViewport mEglOwner;    
    private GL10 mGL = null;
    private EGL10 mEgl = null;
    private EGLDisplay mEglDisplay = null;	
    private EGLConfig mEglConfig = null;
    private EGLContext mEglContext = null;
    private EGLSurface mEglSurface = null;	
    private SurfaceHolder mHolder = null;
	/**
	 * Set by onSurfaceCreated and by the SURFACE_CHANGED step, and cleared by stopEGL whenever it
	 * tears down a surface.
	 */
	private boolean mHasSurface = false;		
	private boolean mDone = false;
	/**
	 * Surface size from onSurfaceChanged. It stays 0 until then, which keeps WAIT_SURFACE waiting.
	 */
	private float mWidth = 0, mHeight = 0;
	private NFSMW2Wallpaper renderer = null;
    private Resources mResources = null;
	
    /**
     * PAUSED, RESUMED, SURFACE_CHANGED and DONE come from callbacks; the render thread sets the
     * rest itself.
     */
    private static final int STATE_WAIT_SURFACE = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_RESUMED = 2;
    private static final int STATE_RENDER = 3;
    private static final int STATE_DONE = 4;
    private static final int STATE_SURFACE_CHANGED = 5;
    private static final int STATE_CLEAR_SURFACE = 6;
    private static final int STATE_LOAD_SCENE = 7;
    
	/**
	 * Starts idle, so the loop does nothing until a callback sets a state; the default branch
	 * covers IDLE.
	 */
	private int mState = STATE_IDLE;
	private static final int STATE_IDLE = -1;
	
    private class GLThreadSyncObj {
    	
		/**
		 * Reached from run's finally however update ends. It wakes onSurfaceDestroyed, which waits
		 * on this monitor for mDone.
		 */
		public synchronized void threadExiting(GLViewport thread) {
			thread.mDone = true;
			if (mEglOwner == thread) {
				mEglOwner = null;
			}
			notifyAll();
		}
		/**
		 * Called at the end of every stopEGL, whether or not a surface was torn down.
		 */
		public synchronized void releaseGLViewport(GLViewport thread) {
			if (mEglOwner == thread) {
				mEglOwner = null;
			}
			notifyAll();
		}
    }
        
    public GLViewport(Resources resources)
    {
        mResources = resources;
    }

    @Override
    public void run() {
    	
        try {
            // update returns only after the DONE step or through an exception; an
            // InterruptedException from its sleep ends the thread quietly.
            update();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } finally {
            threadSyncObject.threadExiting(this);
        }
    }
    
    @Override
    public void start()
    {
    	super.start();

    	// The display is initialized on the calling thread after the loop has started. The loop
    	// stays idle until a callback sets a state.
    	initEGL();
        mEglOwner = this;
        synchronized (threadSyncObject) {
            threadSyncObject.notifyAll();
        }
    }
    
    /**
     * Overwrites whatever state is pending. Callbacks use it, and so does the render thread once,
     * after a clear.
     */
    private void setState(int state)
    {
        synchronized (threadSyncObject) {
            mState = state;
        }
    }
    
    /**
     * The render thread's own step. It leaves a state that a callback set meanwhile for the next
     * pass, so no event is lost.
     */
    private void advanceState(int from, int to)
    {
        synchronized (threadSyncObject) {
            if (mState == from) {
                mState = to;
            }
        }
    }
    
	/**
	 * Never waits: each pass handles the current state once, then sleeps timeDelay ms outside the
	 * lock.
	 */
	private void update() throws InterruptedException {
        try {
        	running: while (true) {
        		// 10 ms by default. Steps that just drew or loaded drop it to 1 ms, so that, for
        		// example, the first RENDER frame follows a LOAD_SCENE almost at once.
        		long timeDelay = 10;
        		switch(mState) 
        		{
        		case STATE_WAIT_SURFACE:
        			// Goes ahead only once there is a holder and onSurfaceChanged has given a size
        			// above 0; otherwise it polls again next pass.
        			if ( (mHasSurface || mHolder != null) 
        					&& mWidth > 0 
        					&& mHeight > 0 )
        			{
        				synchronized (threadSyncObject) {
        						Log.d("nfsmw2", "render update STATE_WAIT_SURFACE create 0  " + this);
        						try {
        							// Does nothing if an EGL surface already exists.
        							createSurface(mHolder);
        							synchronized (threadSyncObject) {
        								if(null != mGL && null != mEgl) {
        									// The first frame is cleared and shown, so the surface
        									// is black while the scene loads on the next pass.
        									mGL.glClearColor(0, 0, 0, 1.0f);   //clear the background color to black.
        									mGL.glClearDepthf(1.0f);
        									mGL.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        									mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        									timeDelay = 1;
        								}
									}
        							// advanceState leaves any state a callback set during
        							// creation, such as PAUSED, for the next pass.
        							advanceState(STATE_WAIT_SURFACE, STATE_LOAD_SCENE);
        							} catch(RuntimeException x) {
        								// Any failure tears down all of EGL and starts a fresh
        								// display. The state stays WAIT_SURFACE, so creation is
        								// tried again on the next pass.
        								stopEGL();
        								destroyEGL();
        								initEGL();
        							}
        						Log.d("nfsmw2", "render update STATE_WAIT_SURFACE create 1  " + this);
        					}
        			}
        			break;
        		case STATE_RESUMED:
        			// The surface is rebuilt in WAIT_SURFACE, since a pause dropped it.
        			advanceState(STATE_RESUMED, STATE_WAIT_SURFACE);
        			break;
        		case STATE_PAUSED:
        			synchronized (threadSyncObject) {
        				// Drops the surface and the renderer but keeps the context and display.
        				// IDLE then does no work until a resume comes.
        				stopEGL();
        				advanceState(STATE_PAUSED, STATE_IDLE);
        			}
        			break;
        		case STATE_RENDER:
        			synchronized (threadSyncObject) {
	        			if(null != mGL && null != mEgl) {
        					// One frame per pass, so frames come about every 10 ms plus the time
        					// to draw.
        					renderer.render(mGL);
	        				mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	        			}
	        		}
	        		break;
        		case STATE_DONE:
        			synchronized (threadSyncObject) {
        				Log.d("nfsmw2", "render update STATE_DONE " + this);
        				// Full teardown before the loop exits. The finally block repeats stopEGL
        				// and destroyEGL, which then find nothing to free.
        				stopEGL();
        				destroyEGL();
        				mHolder = null;	
        				// Lets onSurfaceDestroyed stop waiting once run's finally calls notifyAll.
        				mDone = true;
        				break running;
        			}
        		case STATE_SURFACE_CHANGED:
        			Log.d("nfsmw2", "render update STATE_SURFACE_CHANGED " + this);
        			synchronized (threadSyncObject) {
        				// stopEGL clears mHasSurface, so it is set again here to let WAIT_SURFACE
        				// rebuild the surface at the new size.
        				stopEGL();
        				mHasSurface = true;			
        				advanceState(STATE_SURFACE_CHANGED, STATE_WAIT_SURFACE);
        			}
        			break;
        		case STATE_CLEAR_SURFACE:
        			synchronized (threadSyncObject) {
        				if(null != mGL && null != mEgl) {
        					mGL.glClearColor(0, 0, 0, 1.0f);   //clear the background color to black.
        					mGL.glClearDepthf(1.0f);
        					mGL.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        					mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
        					timeDelay = 1;
        				}
        			}
				// Unlike advanceState, this replaces any state a callback set meanwhile.
				setState(STATE_LOAD_SCENE);
				break;
        		case STATE_LOAD_SCENE:
				// A fresh renderer is made on every load. One still left, when a show came while
				// the surface lived, is destroyed first.
				synchronized (threadSyncObject) {
					if (renderer != null) {
						renderer.destroy(mGL);
					}
					renderer = new NFSMW2Wallpaper();
					// The size is the one from the latest onSurfaceChanged, read under the lock.
					renderer.init(mGL, mResources, mWidth,mHeight);
					renderer.resizeSurface(mGL, mWidth, mHeight);				
					timeDelay = 1;
					advanceState(STATE_LOAD_SCENE, STATE_RENDER);
				}
				break;
        		default:
        			break;
        		}  
				// The sleep runs outside the lock, so callbacks can take the monitor between
				// passes.
				Thread.sleep(timeDelay);				
        	}
        } finally {
            // Runs on every exit path, including break running and an interrupt.
            synchronized (threadSyncObject) {
                stopEGL();
                destroyEGL();
            }
        }
    }
    
	private void resumeT()
	{
		synchronized (threadSyncObject) {
			Log.d("nfsmw2", "render resumeT " + this);
			{
				// The render loop polls rather than waits, so this notifyAll only reaches a thread
				// waiting on the monitor.
				setState(STATE_RESUMED);
				threadSyncObject.notifyAll();
			}
		}
	}
	
	private void pauseT()
	{
		synchronized (threadSyncObject) {
			Log.d("nfsmw2", "render pauseT " + this);
			{
				setState(STATE_PAUSED);
				threadSyncObject.notifyAll();
			}
		}
	}    
    /**
     * Fetches EGL and the default display and initializes it; eglInitialize writes the major and
     * minor version into version.
     */
    private void initEGL() {
    	mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        mEgl.eglInitialize(mEglDisplay, version);    	
    }
    
	/**
	 * Blocks the caller until the render thread has run its DONE step and exited. wait releases
	 * the monitor, so the loop can take it and tear down.
	 */
	public void onSurfaceDestroyed(SurfaceHolder holder) {
        synchronized (threadSyncObject) {
    		Log.d("nfsmw2", "render onSurfaceDestroyed " + this);
        	setState(STATE_DONE);
        	threadSyncObject.notifyAll();
        	
            while (isAlive() && !mDone) {
                try {
                    threadSyncObject.wait();
                } catch (InterruptedException e) {
                    // Puts the interrupt flag back and keeps waiting for the thread to finish.
                    Thread.currentThread().interrupt();
                }
            }
            Log.d("nfsmw2", "render onSurfaceDestroyed end " + this);
        }   		
   		
	}

	/**
	 * Only records the holder; the state does not change, so work begins with the state set by
	 * onSurfaceChanged or a resume.
	 */
	public void onSurfaceCreated(SurfaceHolder holder) {
        synchronized (threadSyncObject) {
        	Log.d("nfsmw2", "render onSurfaceCreated " + this);
    		mHolder = holder;
    		mHasSurface = true;		    		
        	threadSyncObject.notifyAll();
        }   		
    		
	}	
	public void onSurfaceChanged(SurfaceHolder holder, int w, int h) {
        synchronized (threadSyncObject) {
        	Log.d("nfsmw2", "render onSurfaceChanged " + w + " " + h + "    " + this);
    		mHolder = holder;
    		mWidth = w;
    		mHeight = h;
        	// Replaces any pending state, RENDER included, so the next pass rebuilds the surface
        	// at the new size.
        	setState(STATE_SURFACE_CHANGED);
        	threadSyncObject.notifyAll();
        }    		
	}
	/**
	 * Hidden maps to PAUSED and shown maps to RESUMED.
	 */
	public void onVisibilityChanged(boolean visible)
	{
		if(!visible)
			pauseT();
		else
			resumeT();		
	}
	
	
	/**
	 * Acts only when a surface exists. It destroys the renderer while the context is still
	 * current, so the renderer's GL calls still apply. Then it unbinds and destroys the surface,
	 * keeping the context and display.
	 */
	private void stopEGL()
	{
        /*
         * Clean-up everything...
         */
        if (mEglSurface != null) {
            if (renderer != null) {
            	renderer.destroy(mGL);
            }
            renderer=null;
            mGL = null;
			mHasSurface = false;			
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
        }
        threadSyncObject.releaseGLViewport(this);
		
	}
	/**
	 * Acts only when both a context and mEgl exist. It terminates the display and nulls mEgl, so
	 * initEGL must run before the next createSurface.
	 */
	private void destroyEGL() {
        if (mEglContext != null) {
            if (mEgl != null) {
            	if(mEglContext != EGL10.EGL_NO_CONTEXT)
            	{
            	    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            	}
            	mEgl.eglTerminate(mEglDisplay);            	
                mEgl = null;
                mEglDisplay = null;
                mEglContext = null;
            }
		}
    		
	}	
    private void createSurface(SurfaceHolder holder) {
    	if (mEglSurface == null) {
    		Log.d("render nfsmw2", "createSurface " + this);
    		boolean bSuccess = false;
    	// successedIndex is -1 until some row has worked, so on the first call each row is
    	// searched.
    	if(-1 == successedIndex)   //配置没有找到
    	{
    		// Tries configData rows in order, richest first. The first row that yields a current
    		// surface is remembered in successedIndex. A row that no config matches moves on to the
    		// next one.
    		for(int i=0; i<3; ++i)
    		{
    			try {
           	    	// An IllegalArgumentException means no config fits this row, so the next row
           	    	// is tried.
           	    	mEglConfig = chooseConfig(mEgl, mEglDisplay, configData[i][0], configData[i][1], configData[i][2], configData[i][3], configData[i][4],configData[i][5]);
    			} catch(IllegalArgumentException x) {
    				continue;
    			}
            	    
	            /*
	             * Create an OpenGL ES context.
	             */
	            if(mEglContext!=null)
	            {
	            	// Destroys the previous context, for example the one kept across a pause,
	            	// before making a new one.
	            	if(mEglContext!=EGL10.EGL_NO_CONTEXT)
	            	{
	            	    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
	            	}
	            }
             
	            mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
	                    EGL10.EGL_NO_CONTEXT, null);
	           
	            // A context failure leaves the whole method, so no further rows are tried.
	            if (mEglContext == null || mEglContext==EGL10.EGL_NO_CONTEXT) {
	                throw new RuntimeException("Can't create egl context...");
	            }
	            
	            /*
	             * Create an EGL surface we can render into.
	             */
	            mGL = (GL10) mEglContext.getGL();
	            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig,
	                    holder, null);
	            
	            if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
	            	Log.d("nfsmw2", "render eglCreateWindowSurface failed " + this);
	            	mEgl.eglDestroyContext(mEglDisplay, mEglContext);
	            	// When the window surface fails, the context is destroyed and the next row is
	            	// tried.
	            	continue;
	            }
	          
	            if(mEgl.eglMakeCurrent(mEglDisplay, mEglSurface,
	                    mEglSurface, mEglContext)) {
	            	// Remembered for later calls. If row 0 finds no config but row 1 becomes
	            	// current, later calls use 8,8,8,0,16,0 directly.
	            	successedIndex = i;
	            	bSuccess = true;
	            	break;
	            }
	            else {
	            	Log.d("nfsmw2", "render eglMakeCurrent failed " + this);
	            	mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
	            	mEgl.eglDestroyContext(mEglDisplay, mEglContext);
	            }
    		}
    	}       
    	else  //根据上次取得的配置直接创建
    	{
           	    // There is no fallback here: an IllegalArgumentException goes up to update's
           	    // RuntimeException handler.
           	    mEglConfig = chooseConfig(mEgl, mEglDisplay, configData[successedIndex][0], configData[successedIndex][1], configData[successedIndex][2], configData[successedIndex][3], configData[successedIndex][4],configData[successedIndex][5]);
           	    
           	    /*
           	     * Create an OpenGL ES context.
           	     */
              if(mEglContext!=null)
              {
              	if(mEglContext!=EGL10.EGL_NO_CONTEXT)
              	{
              	    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
              	}
              }
                   
              mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig,
                      EGL10.EGL_NO_CONTEXT, null);
                  
              if (mEglContext == null || mEglContext==EGL10.EGL_NO_CONTEXT) {
                  throw new RuntimeException("Can't create egl context...");
              }
                   
       	    /*
       	     * Create an EGL surface we can render into.
       	     */
       		mGL = (GL10) mEglContext.getGL();
       		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig,
       	                holder, null);
                  
       		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
       				Log.d("nfsmw2", "render eglCreateWindowSurface failed " + this);
       	        	mEgl.eglDestroyContext(mEglDisplay, mEglContext);
       	        	bSuccess = false;
       		}
       		else if(mEgl.eglMakeCurrent(mEglDisplay, mEglSurface,
                      mEglSurface, mEglContext)) {
       				bSuccess = true;
       		}
       		else {
       			Log.d("nfsmw2", " render eglMakeCurrent failed " + this);
       			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
       	        mEgl.eglDestroyContext(mEglDisplay, mEglContext);
       	        bSuccess = false;
       		}
    	}
          
    	// Also reached when all three rows were skipped.
    	if (!bSuccess) {
    		throw new RuntimeException("createSurface failed");
    	}
    	}
    }
    
    
    
    /**
     * Each row is red, green, blue, alpha, depth and stencil, in chooseConfig's parameter order,
     * tried from the top down.
     */
    int[][] configData = {
    		{8, 8, 8, 8, 16, 0},
    		{8, 8, 8, 0, 16, 0},
    		{5, 6, 5, 0, 16, 0},
    };
    /**
     * Assigned only in the search loop, and never reset afterwards.
     */
    private int successedIndex = -1;
    /**
     * Asks EGL for configs with at least the given sizes and returns the one
     * whose color sizes are closest to the requested ones.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
    		int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,int stencilSize) {
    	 
    	Log.d("nfsmw2", "render choose config start" +					
			 			" d = " + depthSize +
			 			" s = " + stencilSize +
			 			" r = " + redSize +
			 			" g = " + greenSize +
			 			" b = " + blueSize +
			 			" a = " + alphaSize + " " +
			 			this
			 	   );
        final int[] num_config = new int[1];
        // Get number of matching configurations. 
        int[] mConfigSpec = new int[] {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE,stencilSize,
                EGL10.EGL_NONE
        };
        
        // The first call passes no array and only counts matches; the second fills an array of
        // exactly that size.
        egl.eglChooseConfig(display, mConfigSpec, null, 0,
                num_config);
        
        int numConfigs = num_config[0];
        
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        
        // Allocate then read info for configs fully supported.  
        final EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs,
                num_config);
                
        // Now return the "best" one.
        final EGLConfig config = chooseConfig(egl, display, configs, redSize, greenSize,
                blueSize, alphaSize, depthSize, stencilSize);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }    
        
		// The chosen config's sizes are read back only for the log.
		int d = findConfigAttrib(egl, display, config,
				EGL10.EGL_DEPTH_SIZE, 0);
		int s = findConfigAttrib(egl, display, config,
				EGL10.EGL_STENCIL_SIZE, 0);

		int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
		int g = findConfigAttrib(egl, display, config,
				EGL10.EGL_GREEN_SIZE, 0);
		int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
		int a = findConfigAttrib(egl, display, config,
				EGL10.EGL_ALPHA_SIZE, 0);
		
		Log.d("nfsmw2", "render choosed config" +					
			 			" d = " + d +
			 			" s = " + s +
			 			" r = " + r +
			 			" g = " + g +
			 			" b = " + b +
			 			" a = " + a + " " +
			 			this
			 	   );
        
        
        return config;
    }

    /**
     * Among configs whose depth and stencil meet the request, returns the one with the smallest
     * summed RGBA difference. Asking for 5,6,5,0, a 8,8,8,0 config scores 3+2+3+0 = 8 and a
     * 5,6,5,0 config scores 0, so the second one wins. It returns null if no config passes the
     * depth and stencil check.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    	EGLConfig closestConfig = null;
    	// Any real distance is below 1000, so the first config that passes is always taken.
    	// Because the test is strictly less, a tie keeps the earlier config.
    	int closestDistance = 1000;

    	for(EGLConfig config : configs) {
    		int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
    		int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

    		if(d >= depthSize && s >= stencilSize) {
    			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
    			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
    			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
    			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

    			int distance = Math.abs(r - redSize) + Math.abs(g - greenSize) + Math.abs(b - blueSize) + Math.abs(a - alphaSize);
    			if(distance < closestDistance) {
    				closestDistance = distance;
    				closestConfig = config;
    			}
    		}
    	}

    	return closestConfig;
    }

    /**
     * Returns defaultValue when the query fails. Callers pass 0, so a failed depth query fails any
     * depth requirement above 0.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
    		EGLConfig config, int attribute, int defaultValue) {

    	final int[] mValue = new int[1];
    	if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
    		return mValue[0];
    	}
    	return defaultValue;
    }

    
    /**
     * The velocities are ignored. The call is passed on only while a renderer exists, that is,
     * between a scene load and a teardown.
     */
    public void fling(float velX, float velY)
    {
        synchronized(threadSyncObject) {
        	if (renderer != null)
         		renderer.fling();
        }    	
    }
    public void stopfling()
    {
    	
    }	
}
