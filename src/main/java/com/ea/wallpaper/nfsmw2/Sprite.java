/*
 * Draws a textured rectangle with OpenGL ES 1.x and can scroll its texture sideways each frame.
 * initTex uploads a bitmap resource as a new GL texture and rebuilds the texture-coordinate
 * buffer. initBuffers must run before setRect or render: it allocates the vertex buffer and sets
 * bInit, and without bInit render draws nothing. render advances the scroll, picks blending from
 * typeBlend and draws the four corners as a triangle strip. clear deletes the texture only if it
 * was loaded through initTex.
 */
package com.ea.wallpaper.nfsmw2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {
	  protected boolean bInit = false;
	  protected float x = 0.0f, y = 0.0f;
	  protected float w = 0.0f, h = 0.0f;
	  protected int texID = -1;
	  protected int texResID = -1;
	  protected float u0=0.0f, v0=0.0f;
	  protected float du=0.0f, dv=0.0f;
	  protected int typeBlend=0;
	  
	  public float texAspect=1.0f;
	  
	  protected FloatBuffer vertexBuffer = null; // buffer holding the vertices
	  protected FloatBuffer texcoordBuffer = null;
	  
	  protected  boolean bAnimateU = false;
	  protected boolean bAnimateV = false;
	  protected float dU = 0;
	  protected float dV = 0;
	  protected float baseDU = 1;
	  public boolean bVisible = true;
		
	  /**
	   * Four xyz corners; initBuffers and setRect overwrite them so the strip runs top-left,
	   * bottom-left, top-right, bottom-right.
	   */
	  protected float vertices[] = {
		        -1.0f, 1.0f, 0.0f, // 0, Top Left
		        1.0f, 1.0f, 0.0f, // 1, Top Right
		        1.0f, -1.0f, 0.0f, // 2, Bottom Right
		        -1.0f, -1.0f, 0.0f // 3, Bottom Left
		  };
		  
		  
		  /**
		   * One uv pair per corner: u at indices 0 and 2 is the left edge, u at indices 4 and 6 is
		   * the right edge.
		   */
		  protected float texcoords[] = {
		        0.0f, 0.01f, 
		        0.0f, 0.99f, 
		        1.0f, 0.01f,
		        1.0f, 0.99f,
		  };
		
	  Sprite(){
		
	  }
	  
	  /**
	   * Builds a sprite with no texture of its own, with texID left at -1 until setTexture
	   * supplies one. texResID also stays -1, so clear never deletes a texture borrowed this way.
	   */
	  Sprite(int type, float basedu){
		baseDU = basedu;
		typeBlend = type;
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(texcoords.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	      
	    texcoordBuffer = byteBuf.asFloatBuffer();
	    texcoordBuffer.put(texcoords);
	    texcoordBuffer.position(0);
	  }
	  
	  Sprite(GL10 gl, Resources resources, int resourceId, int type, float basedu){
		  initTex(gl, resources, resourceId, type, basedu);
	  }
	    
	  public int getTexture(){
		  return texID;	    
	  }
	  
	  public void setTexture(int tex){
		  texID = tex;  
	  }
	  
	  public void setTextureAnimation(boolean bU, float incU, boolean bV, float incV){
		  bAnimateU = bU;
		  dU = incU;
		  bAnimateV = bV;
		  dV = incV;
	  }
	    
	  float getWidth(){
	    return w;
	  }
	  
	  float getHeight(){
	    return h;
	  }
	  
	  float getX(){
	    return x;
	  }
	  
	  float getY(){
	    return y;
	  }
	  
	  /**
	   * Needs vertexBuffer from an earlier initBuffers call and rewrites it in place rather than
	   * allocating a new one.
	   */
	  void setRect( float _x, float _y, float _w, float _h){
		  x = _x;
		  y = _y;
		  w = _w;
		  h = _h;
		  vertices[0] = x; vertices[1] = y;
		  vertices[3] = x; vertices[4] = y-h;
		  vertices[6] = x+w; vertices[7] = y;
		  vertices[9] = x+w; vertices[10] = y-h;
		  
		  vertexBuffer.position(0);
	      vertexBuffer.put(vertices);
	      vertexBuffer.position(0);
		  
	    
	  }
	  
	  void SetBlend( int _type ){
		typeBlend = _type;  
	  }
	  
	  void initTex(GL10 gl, Resources resources, int resourceId, int type, float basedu){
		  
		baseDU = basedu;
		typeBlend = type;
		texResID = resourceId;
		  
	    //Load the texture for the square
	    InputStream is = resources.openRawResource(resourceId);
	    Bitmap bitmap = BitmapFactory.decodeStream(is);
	    try {
	    	is.close();
	    } catch (IOException e) {
	    	// the bitmap is already decoded
	    }

	    // Fills the name array with one freshly generated GL texture name, which becomes texID.
	    int[] textures = new int[1];
	     
	    gl.glGenTextures(textures.length, textures, 0);
	    texID = textures[0];
	   
	   
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);   
	    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPEAT);
	   
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	    		GL10.GL_TEXTURE_MIN_FILTER, 
	           GL10.GL_NEAREST);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
	    		GL10.GL_TEXTURE_MAG_FILTER, 
	           GL10.GL_LINEAR);
	    
	    // Copies the pixels into the texture bound just above, so the bitmap can be recycled once
	    // its size has been read.
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    
	   // Height over width; a 512-wide, 256-tall image gives 0.5.
	   texAspect = (float)bitmap.getHeight()/(float)bitmap.getWidth();
	    bitmap.recycle();
	    
	    // Sets u from 0 to baseDU across the quad; with baseDU 2 the image appears twice, relying
	    // on GL's default repeat wrap.
	    texcoords[0] = 0.0f; texcoords[2] = 0; 
	    texcoords[4] = baseDU; texcoords[6] = baseDU;
	    
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(texcoords.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	      
	    texcoordBuffer = byteBuf.asFloatBuffer();
	    texcoordBuffer.put(texcoords);
	    texcoordBuffer.position(0);
	  }
	  
	  void initBuffers(float _x, float _y, float _w, float _h ){
			    
	    x=_x; y=_y;
	    w=_w; h=_h;
	    
	    vertices[0] = x; vertices[1] = y;
	    vertices[3] = x; vertices[4] = y-h;
	    vertices[6] = x+w; vertices[7] = y;
	    vertices[9] = x+w; vertices[10] = y-h;
	    
	    
	   
	    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	      
	    vertexBuffer = byteBuffer.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    vertexBuffer.position(0);
	    
	    bInit  = true;
	  }
	  

	  
	  void clear(GL10 gl){
		  // Skips sprites that were never initialised or whose texture came from setTexture.
		  if ( !bInit || texResID == -1 ) return;
		  int[] textures = new int[1];
		     
		  textures[0] = texID;
		  gl.glDeleteTextures(textures.length, textures, 0);
	  }
	  
	  void render(GL10 gl){
	    
		if ( !bInit ) return;
		  
		if ( bAnimateU || bAnimateV ){ 
				
			// Shifts both edges by dU each frame, even when only bAnimateV is set.
			texcoords[0] += dU; texcoords[2] += dU; 
		    texcoords[4] += dU; texcoords[6] += dU;
		    // Pulls all four values back by baseDU once the left edge reaches it, so the numbers
		    // stay bounded. For example, with baseDU 1 and dU 0.01, after about 100 frames u runs
		    // 1 to 2 and drops back to 0 to 1.
		    if ( texcoords[0] >= baseDU ){ 
		    	texcoords[0] -= baseDU; texcoords[2] -= baseDU; 
		    	texcoords[4] -= baseDU; texcoords[6] -= baseDU;
		    }
		    
		    // The changed array must be copied into the direct buffer, because GL reads the buffer
		    // and not the array.
		    texcoordBuffer.position(0);
		    texcoordBuffer.put(texcoords);
		    texcoordBuffer.position(0);
		}
		
		if ( bVisible ){
		
	    	// Type 0 draws opaque. Type 1 adds the source to the destination scaled by one minus
	    	// source alpha. Type 2 adds both fully.
	    	if ( typeBlend>0 )
	    		gl.glEnable(GL10.GL_BLEND);
	    	if (  typeBlend==1 )
	    		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    	if (  typeBlend==2 )
	    		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);	    		
	    
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
	    
	    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    
	    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    
	    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
	    
	    	// The 12 floats make 4 vertices, which form two triangles.
	    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length/3);
	    
	    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    	
	    	// Turns blending off again so later draws start from opaque.
	    	if ( typeBlend >0 )
	    		gl.glDisable(GL10.GL_BLEND);
		}
	   
	  }
	}
