/*
 * Runs an animated OpenGL ES 1.x live-wallpaper scene. init loads textures into sprites once, and
 * resizeSurface lays them out in normalized coordinates for the current aspect ratio. render
 * clears the screen, draws every sprite, then advances the scroll animation by the elapsed
 * seconds. The shared currentTime timestamp is reset by resume, and fling starts an attack that
 * render reads each frame to speed everything up. resizeSurface dereferences the sprites and
 * pCars, so init must run before it.
 */
package com.ea.wallpaper.nfsmw2;

import android.content.res.Resources;

import javax.microedition.khronos.opengles.GL10;

public class NFSMW2Wallpaper
{

	/**
	 * Guards init against running twice, and keeps render and destroy from touching sprites before
	 * init has created them.
	 */
	private boolean 		bInit= false;
	
	private Resources		resources = null;	
	private float width = 0.0f;
	private float height = 0.0f;
	
	/**
	 * Wall-clock milliseconds of the previous frame; render turns the difference into seconds for
	 * movement.
	 */
	private long			currentTime = 0;
	
	/**
	 * Must equal 5 single sprites + 9 grits + 3 lines + the logo = 18; any other value makes the
	 * fill loop in init overflow or leave nulls that render would dereference.
	 */
	private static final int SPRITE_COUNT = 18;
	private Sprite			sprBG = null;
	private Sprite			sprLogo = null;
	private Sprite			sprCityFast = null;
	private Sprite			sprCitySlow = null;
	private Sprite			sprCarReer = null;
	private Sprite			sprCarFront = null;
	private static final int LINE_SPRITE_COUNT = 3;
	private Sprite[]		sprLines = null;
	private static final int GRIT_SPRITE_COUNT = 9;
	private Sprite[]		sprGrits = null;
	
	/**
	 * Base Y of each line's spawn band; a respawned line gets a Y in [base, base + 0.2).
	 */
	private float startLineY0 = -0.45f;
	private float startLineY1 = 0.0f;
	private float startLineY2 = 0.45f;
	private float startGritY = -0.25f;
	/**
	 * Largest grit width in the first chunk (grits 0–2), filled by resizeSurface; the second and
	 * third chunks are offset by 1.3 times this value.
	 */
	private float gritChunk0Width = 0.0f;
	private float gritChunk1Width = 0.0f;
	
	private Cars	pCars = null;
	
	
	private Sprite[] sprites = null;
	
	/**
	 * Lengths in normalized units, where the screen spans -1..1 on each axis.
	 */
	private static final float LINE_W_RANGE = 2.5f;
	private static final float LINE_CREATE_RANGE_W = 1.5f;
	private static final float LINE_CREATE_RANGE_H = 0.2f;
	
	/**
	 * Units per second, negative so sprites move leftward; at -9 a line crosses the 2-unit screen
	 * in about 0.22 s.
	 */
	private static final float LINE_X_VELOCITY = -9.0f;
	private static final float GRIT_X_VELOCITY = -6.75f;
	
	/**
	 * Per line, whether its next respawn uses the long size (true) or the short suffix size
	 * (false); render sets it through calcLineThickness.
	 */
	private boolean lineThick[] = new boolean[]{true, false, false};
	
	
	public NFSMW2Wallpaper() {
	}

	public void init(GL10 gl, Resources r, float screenWidth, float screenHeight )
	{
		if( bInit )
			return;
		width = screenWidth;
		height = screenHeight;
		
		gl.glEnable(GL10.GL_TEXTURE_2D);

		resources = r;
		
		pCars = new Cars();
		
		currentTime = System.currentTimeMillis();
		
		// --[ Sprites Creation ]---------------------------------------------------
		{
			sprBG = new Sprite( gl, r, R.drawable.bg, 0, 1.0f );
			
			int logoRID = R.drawable.logo;
			// The small logo is chosen when either surface dimension is below 700 pixels.
			if( width < 700 || height < 700 )
				logoRID = R.drawable.logo_small;
			sprLogo		= new Sprite( gl, r, logoRID, 1, 0.99f );
			sprCitySlow = new Sprite( gl, r, R.drawable.building_slow_1, 1, 1.0f );
			sprCityFast = new Sprite( gl, r, R.drawable.building_fast_1, 1, 1.0f );
			
			sprCarReer	= new Sprite( gl, r, R.drawable.car_rear, 1, 1.0f );
			sprCarFront	= new Sprite( gl, r, R.drawable.car_front, 1, 1.0f );
			
			sprGrits = new Sprite[GRIT_SPRITE_COUNT];
			sprGrits[0] = new Sprite( gl, r, R.drawable.motion_grit_1, 1, 1.0f );
			sprGrits[1] = new Sprite( gl, r, R.drawable.motion_grit_2, 1, 1.0f );
			sprGrits[2] = new Sprite( gl, r, R.drawable.motion_grit_3, 1, 1.0f );		

			// the remaining grits reuse the textures of the first three
			for( int i=3;i<GRIT_SPRITE_COUNT;i++ )
				sprGrits[i] = new Sprite( 1, 1.0f );
			// Grits 3–8 share the first three textures in the order 0,2,1,2,0,1. Copying texAspect
			// makes resizeSurface size each copy like its source.
			sprGrits[3].setTexture( sprGrits[0].getTexture() );
			sprGrits[3].texAspect = sprGrits[0].texAspect;
			sprGrits[4].setTexture( sprGrits[2].getTexture() );
			sprGrits[4].texAspect = sprGrits[2].texAspect;
			sprGrits[5].setTexture( sprGrits[1].getTexture() );
			sprGrits[5].texAspect = sprGrits[1].texAspect;
			sprGrits[6].setTexture( sprGrits[2].getTexture() );
			sprGrits[6].texAspect = sprGrits[2].texAspect;
			sprGrits[7].setTexture( sprGrits[0].getTexture() );
			sprGrits[7].texAspect = sprGrits[0].texAspect;
			sprGrits[8].setTexture( sprGrits[1].getTexture() );
			sprGrits[8].texAspect = sprGrits[1].texAspect;
			
			sprLines = new Sprite[LINE_SPRITE_COUNT];
			sprLines[0] = new Sprite( gl, r, R.drawable.line, 1, 1.0f );
			for( int i=1;i<LINE_SPRITE_COUNT;i++ )
			{
				sprLines[i] = new Sprite( 1, 1.0f );
				sprLines[i].setTexture( sprLines[0].getTexture() );
				sprLines[i].texAspect = sprLines[0].texAspect;
			}
		}
		
		
		// --[ Array Sprites ]------------------------------------------------------
		sprites = new Sprite[SPRITE_COUNT];
		
		// Array order is draw order: background first, logo last, so the logo ends up on top.
		int spr = 0;
		sprites[spr++] = sprBG;
		sprites[spr++] = sprCitySlow;
		sprites[spr++] = sprCityFast;
		sprites[spr++] = sprCarReer;
		sprites[spr++] = sprCarFront;
		
		for(int i=0;i<GRIT_SPRITE_COUNT;i++ )
			sprites[spr++] = sprGrits[i];
		for(int i=0;i<LINE_SPRITE_COUNT;i++)
			sprites[spr++] = sprLines[i];
			
		sprites[spr++] = sprLogo;
		
		
		// --[ Sprite Animation Mode ]----------------------------------------------
		{
			// Initial scroll rates; render overwrites them every frame depending on the attack
			// state.
			sprCitySlow.setTextureAnimation( true, 0.0005f, false, 0 );
			sprCityFast.setTextureAnimation( true, 0.001f, false, 0 );
		}

		
		bInit = true;
	}
	public void destroy(GL10 gl)
	{
		// bInit is not cleared here, so a later init call still returns early.
		if( !bInit )
			return;
				
		for( int i=0;i<sprites.length;i++ )
			sprites[i].clear(gl);
	}

	public void resume()
	{		
		// Without this, the first frame after a pause would see the whole paused interval as
		// elapsed time and jump the sprites far ahead.
		currentTime = System.currentTimeMillis();
	}
	
	public void pause() {
	}
	
	public void render(GL10 gl) {
		if( !bInit )
			return;		

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClearDepthf(1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		
		// Sprites are drawn before this frame's update, so new positions appear on the next frame.
		for( int i=0;i<sprites.length;i++ )
			sprites[i].render(gl);


		long newTime = System.currentTimeMillis();
		float aspect = width / height;
		// Elapsed seconds since the last frame, e.g. 16 ms gives 0.016.
		float sec = (float)(newTime - currentTime) * 0.001f;
		
		{
			pCars.update(sec);
			
			boolean isAttack = pCars.IsAttack();
			
			sprCitySlow.setTextureAnimation( true, isAttack?0.003f:0.0005f , false, 0 );
			sprCityFast.setTextureAnimation( true, isAttack?0.006f:0.001f , false, 0 );
			
			// During an attack, lines move at -14 instead of -9 and grits at -11.75 instead of
			// -6.75.
			float speedPlus = isAttack?5.0f:0.0f; 
			
			// When the first grit's right edge passes -1.2, all nine grits jump back to start X
			// values. These are 1.0, 1.0 + 1.3·chunk0 and 1.0 + 1.3·(chunk0 + chunk1), keeping the
			// three chunks spaced apart. No movement is applied on that frame.
			if( sprGrits[0].getX() + sprGrits[0].getWidth() < -1.2f )
			{
				for( int i=0;i<3;i++ )
				{
					sprGrits[i].setRect( 1, sprGrits[i].getY(), sprGrits[i].getWidth(), sprGrits[i].getHeight() );
				}
				

				for( int i=3;i<6;i++ )
				{
					sprGrits[i].setRect( 1.0f + gritChunk0Width * 1.3f,
							sprGrits[i].getY(), sprGrits[i].getWidth(), sprGrits[i].getHeight() );
				}
				

				for( int i=6;i<9;i++ )
				{
					sprGrits[i].setRect( 1.0f + gritChunk0Width * 1.3f + gritChunk1Width * 1.3f,
							sprGrits[i].getY(), sprGrits[i].getWidth(), sprGrits[i].getHeight() );
				}
			}
			else
			{
				for( int i=0;i<GRIT_SPRITE_COUNT;i++ )
				{
					sprGrits[i].setRect( sprGrits[i].getX() + sec * (GRIT_X_VELOCITY-speedPlus), sprGrits[i].getY(), 
							sprGrits[i].getWidth(), sprGrits[i].getHeight() );
				}
			}
			
			float lineSuffixWidth,lineSuffixHeight;
			float lineAdditionalHeight=0.3f,lineWidth,lineHeight;
			
			// Portrait divides widths by aspect so they keep their on-screen proportion. For
			// example, with aspect 0.5, lineWidth = 2.5/0.5·0.75 = 3.75, while landscape uses
			// 1.875. The suffix width becomes 0.75·2.25 = 1.6875 in landscape.
			if( width < height )
			{
				lineSuffixWidth = 0.75f / aspect;
				lineSuffixHeight = lineSuffixWidth * lineAdditionalHeight * sprLines[1].texAspect * aspect;
				lineSuffixWidth *= 1.5f*1.5f;
				
				lineWidth = LINE_W_RANGE/aspect * 0.75f;
				lineHeight = lineWidth*sprLines[0].texAspect * aspect;
			}
			else
			{
				lineSuffixWidth = 1.5f*0.5f;
				lineSuffixHeight = lineSuffixWidth * lineAdditionalHeight * sprLines[1].texAspect * aspect;
				lineSuffixWidth *= 1.5f*1.5f;
				
				lineWidth = LINE_W_RANGE*0.75f;
				lineHeight = lineWidth*sprLines[0].texAspect * aspect;
			}
			
			// A line whose right edge has passed -1 is respawned at X in [1, 2.5), just off the
			// right side. Its size depends on the new thickness flag, and it is shown with a 50%
			// chance.
			if( sprLines[0].getX() + sprLines[0].getWidth() < -1.0f)
			{
				int w = 0;
				calcLineThickness(w);
				float lineY = startLineY0 + (float)Math.random() * LINE_CREATE_RANGE_H;
				float lineX = 1 + (float)Math.random() * LINE_CREATE_RANGE_W;
				sprLines[0].setRect( lineX, lineY, lineThick[w]?lineWidth:lineSuffixWidth, lineThick[w]?lineHeight:lineSuffixHeight );
				sprLines[0].bVisible = Math.random() > 0.5f;
			}
			if( sprLines[1].getX() + sprLines[1].getWidth() < -1.0f)
			{
				int w = 1;
				calcLineThickness(w);			
				float lineY = startLineY1 + (float)Math.random() * LINE_CREATE_RANGE_H;
				float lineX = 1 + (float)Math.random() * LINE_CREATE_RANGE_W;				
				sprLines[1].setRect( lineX, lineY, lineThick[w]?lineWidth:lineSuffixWidth, lineThick[w]?lineHeight:lineSuffixHeight );
				sprLines[1].bVisible = Math.random() > 0.5f;
			}
			if( sprLines[2].getX() + sprLines[2].getWidth() < -1.0f)
			{
				int w = 2;
				calcLineThickness(w);				
				float lineY = startLineY2 + (float)Math.random() * LINE_CREATE_RANGE_H;
				float lineX = 1 + (float)Math.random() * LINE_CREATE_RANGE_W;				
				sprLines[2].setRect( lineX, lineY, lineThick[w]?lineWidth:lineSuffixWidth, lineThick[w]?lineHeight:lineSuffixHeight );
				sprLines[2].bVisible = Math.random() > 0.5f;
			}			
			
			// Every line, including one just respawned, moves by sec times its velocity.
			for( int i=0;i<LINE_SPRITE_COUNT;i++ )
				sprLines[i].setRect( sprLines[i].getX() + sec * (LINE_X_VELOCITY-speedPlus), sprLines[i].getY(), 
						sprLines[i].getWidth(), sprLines[i].getHeight() );

			// Only X follows the car model; Y and size keep what resizeSurface set.
			sprCarReer.setRect( pCars.getReerX(), sprCarReer.getY(), sprCarReer.getWidth(), sprCarReer.getHeight() );
			sprCarFront.setRect( pCars.getFrontX(), sprCarFront.getY(), sprCarFront.getWidth(), sprCarFront.getHeight() );
		}

		// Stored last so the next frame measures from this frame's timestamp.
		currentTime = newTime;
	}
	
	public void resizeSurface(GL10 gl, float screenWidth, float screenHeight) {
		this.width = screenWidth;
		this.height = screenHeight;
		
		// Identity projection and modelview leave coordinates in -1..1 on both axes. Sizes are
		// therefore scaled by aspect to look right on non-square screens.
		gl.glViewport(0, 0, (int)width, (int)height);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		float aspect = width / height;
		

		float spriteH=2.0f,spriteW=spriteH/sprBG.texAspect*aspect;
		// The background spans the full height of 2, and X centers it horizontally; for example,
		// spriteW 3 gives x = -1.5.
		float spriteY=1.0f,spriteX=-1.0f + 0.5f*(2.0f-spriteW);
		
		
		sprBG.initBuffers( spriteX, spriteY,spriteW,spriteH );
		
		
		// The logo is anchored near the top-right corner: 0.8 wide in landscape, 0.8/aspect wide
		// in portrait.
		spriteW=0.8f;
		spriteX=spriteY=1.0f;
		if( width < height ) {
			spriteW = 0.8f/aspect;
			spriteH = sprLogo.texAspect*spriteW*aspect;
			
			spriteX = spriteX - spriteW*1.085f;
			spriteY = spriteY - spriteH*0.9f;
		} else {
			spriteH = sprLogo.texAspect*spriteW*aspect;
			
			spriteX = spriteX - spriteW*1.075f;
			spriteY = spriteY - spriteH*0.5f;
		}
		sprLogo.initBuffers( spriteX, spriteY, spriteW, spriteH );
		
		

		// The city layers are full width in landscape. In portrait they are 2/aspect wide and
		// centered, and Y minus height lands at -0.145 instead of -0.165.
		if( width < height ) {
			spriteW = 2.0f/aspect;
			spriteH = sprCitySlow.texAspect*spriteW*aspect;
			
			spriteX = -1.0f + 0.5f*(2.0f-spriteW);
			spriteY = -0.145f+spriteH;
		} else {
			spriteW = 2.0f;
			spriteH = sprCitySlow.texAspect*spriteW*aspect;
			
			spriteX = -1.0f;
			spriteY = -0.165f+spriteH;			
		}
		sprCitySlow.initBuffers( spriteX, spriteY,spriteW,spriteH );
		

		
		if( width < height )
		{
			spriteW = 2.0f/aspect;
			spriteH = sprCityFast.texAspect*spriteW*aspect;
			
			spriteX = -1.0f + 0.5f*(2.0f-spriteW);
			spriteY = -0.145f+spriteH;
		}
		else {
			spriteW = 2.0f;
			spriteH = sprCityFast.texAspect*spriteW*aspect;
			
			spriteX = -1.0f;
			spriteY = -0.165f+spriteH;
		}
		sprCityFast.initBuffers( spriteX, spriteY,spriteW,spriteH);

		// pCars.init must run before its getters supply the car rectangles below.
		pCars.init( width, height, sprCarFront.texAspect, sprCarReer.texAspect );
		sprCarReer.initBuffers( pCars.getReerX(), pCars.getReerY(), pCars.getReerWidth(), pCars.getReerHeight() );
		sprCarFront.initBuffers( pCars.getFrontX(), pCars.getFrontY(), pCars.getFrontWidth(), pCars.getFrontHeight() );
		
		// Each chunk stacks its three grits vertically from startGritY by adding heights into dh.
		// The third chunk uses width 0.4 instead of 0.5.
		float dh = 0.0f;
		for( int i=0;i<3;i++ )
		{
			if( width < height )
			{
				spriteW = 0.5f/aspect;
				spriteX = 0.0f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteY = startGritY + dh;
			}
			else 
			{
				spriteW = 0.5f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteX = 1.0f;
				spriteY = startGritY + dh;
			}
			sprGrits[i].initBuffers( spriteX, spriteY,spriteW,spriteH);
			dh += spriteH ;
			// This only grows through Math.max and is never reset, so a resize keeps the largest
			// width seen so far.
			gritChunk0Width = Math.max( spriteW, gritChunk0Width );
		}
		dh = 0.0f;
		for( int i=3;i<6;i++ )
		{
			if( width < height )
			{
				spriteW = 0.5f/aspect;
				spriteX = 0.0f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteY = startGritY + dh;
			}
			else 
			{
				spriteW = 0.5f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteX = 1.0f;
				spriteY = startGritY + dh;
			}
			// The second chunk is offset right by 1.3 times the first chunk's widest grit.
			sprGrits[i].initBuffers( gritChunk0Width*1.3f + spriteX, spriteY,spriteW,spriteH);
			dh += spriteH ;
			gritChunk1Width = Math.max( spriteW, gritChunk1Width );
		}
		dh = 0.0f;
		for( int i=6;i<9;i++ )
		{
			if( width < height )
			{
				spriteW = 0.4f/aspect;
				spriteX = 0.0f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteY = startGritY + dh;
			}
			else 
			{
				spriteW = 0.4f;
				spriteH = 0.8f*spriteW*sprGrits[i].texAspect*aspect;
				spriteX = 1.0f;
				spriteY = startGritY + dh;
			}
			sprGrits[i].initBuffers( gritChunk0Width*1.3f+ spriteX + gritChunk1Width*1.3f, spriteY,spriteW,spriteH);
			dh += spriteH ;
		}
	
		
		
        	{   
        		float suffixLineW,suffixLineH;
    			float additionalLineH=0.3f,lineW,lineH;
    			
    			if( width < height )
    			{
        				suffixLineW = 0.75f / aspect;
        				suffixLineH = suffixLineW * additionalLineH * sprLines[1].texAspect * aspect;
        				suffixLineW *= 1.75f;
        				
        				lineW = LINE_W_RANGE/aspect * 0.75f;
        				lineH = lineW*sprLines[0].texAspect * aspect;
    			}
        			else
        			{    
        				suffixLineW = 1.5f*0.5f;
        				suffixLineH = suffixLineW * additionalLineH * sprLines[1].texAspect * aspect;
        				suffixLineW *= 1.75f;
        				
        				lineW = LINE_W_RANGE*0.75f;
        				lineH = lineW*sprLines[0].texAspect * aspect;
        			}
        			
        				spriteY = startLineY0 + (float)Math.random()*LINE_CREATE_RANGE_H;
            			spriteX = 1+(float)Math.random()*LINE_CREATE_RANGE_W;
            	sprLines[0].initBuffers( spriteX, spriteY,lineW,lineH);
        				spriteY = startLineY1 + (float)Math.random()*LINE_CREATE_RANGE_H;
            			spriteX = 1+(float)Math.random()*LINE_CREATE_RANGE_W;
            	sprLines[1].initBuffers( spriteX, spriteY,lineW,lineH);
        				spriteY = startLineY2 + (float)Math.random()*LINE_CREATE_RANGE_H;
            			spriteX = 1+(float)Math.random()*LINE_CREATE_RANGE_W;
            	sprLines[2].initBuffers( spriteX, spriteY,suffixLineW,suffixLineH);
        	}
	}

	// randomly makes line w thick, but only if no other line is thick already
	private void calcLineThickness(int w) {
		// Clearing its own flag first means only the other lines can block it. Since the array
		// starts with one true flag, at most one line is ever thick.
		lineThick[w] = false;
		boolean bSuffix = (float)Math.random()>0.5f;
		if( bSuffix ) {
			for( int i=0;i<LINE_SPRITE_COUNT && bSuffix;i++ ) {
				if( i == w )
					continue;
				else if( lineThick[i] == true ) {
					bSuffix = false;
					break;
				}
			}
		}
		lineThick[w] = bSuffix;
	}
	
	public void fling() {
		// Starts an attack in the car model; render sees it through IsAttack and raises the scroll
		// and sprite speeds.
		pCars.doAttack();
	}
}
