/*
 * Moves two cars, front and reer, back and forth along X, while their sizes and Y positions stay
 * fixed from init. init sizes and places both cars from the screen ratio and the given aspects,
 * then starts a FRONT_ATTACK. Each update(dt) advances up to four InterpolateTask objects that
 * write frontX and reerX, then checks whether the current state has finished. An attack ends when
 * both cars' tasks finish; the cars then drift randomly around where they stopped until the
 * stopIdleTime countdown, or a call to doAttack, launches the next attack. The side attacked is
 * picked by comparing frontX with reerX.
 */
package com.ea.wallpaper.nfsmw2;

public class Cars {
	/**
	 * Only the ratio of these and which one is larger are used, to choose portrait or landscape.
	 */
	float scrWidth 		= 0.0f;
	float scrHeight 	= 0.0f;
	
	float frontX 		= 0.0f;
	float reerX 		= 0.0f;
	float frontY 		= 0.0f;
	float reerY 		= 0.0f;
	float frontWidth 	= 0.0f;
	float reerWidth 	= 0.0f;
	float frontHeight 	= 0.0f;
	float reerHeight 	= 0.0f;
	
	/**
	 * X limits recomputed on each attack; the right limit is 0.95 minus width in portrait and 0.8
	 * minus width in landscape. Idle drift targets are clamped to them.
	 */
	float reerLimLeftX 	= 0.0f;
	float reerLimRightX = 0.0f;
	float frontLimLeftX = 0.0f;
	float frontLimRightX= 0.0f;
	
	float taskTime 		= 0.0f;
	/**
	 * Counts finished attack tasks; the attack ends when this reaches taskTargetCount, which is 2.
	 */
	private int taskCounter 	= 0;
	private int taskTargetCount = 0;
	
	final static int IDLE = 0;
	final static int FRONT_ATTACK = 1;
	final static int REER_ATTACK = 2;
	int state = IDLE;
	
	// front idle
	private int taskCounterFront = 0;
	private int taskTargetCountFront = 0;
	final static int IDLE_MOVE = 3;
	final static int IDLE_STOP = 4;
	/**
	 * IDLE_STOP means the next changeState(IDLE) builds a new drift task for this car; IDLE_MOVE
	 * means one is running.
	 */
	private int stateFront = IDLE_STOP;
	/**
	 * Position the car reached when the last attack finished; idle drift targets lie within 0.2 of
	 * it.
	 */
	private float baseIdleFrontX = 0.0f;
	
	// reer idle
	private int taskCounterReer = 0;
	private int taskTargetCountReer = 0;
	private int stateReer = IDLE_STOP;
	private float baseIdleReerX = 0.0f;
	
	/**
	 * Negative means no countdown is running; entering IDLE sets it to 5 to 7 seconds.
	 */
	private float stopIdleTime = -1.0f;
	
	// attack
	private final static float ATTACK_VEL_RANGE = 0.25f;
	/**
	 * Attack speed is ATTACK_VEL plus or minus half of ATTACK_VEL_RANGE, so 0.475 to 0.725 per
	 * second; the range also sets how far short of a limit an attack target may stop.
	 */
	private final static float ATTACK_VEL = 0.6f;
	
	// idle
	private final static float IDLE_VEL = 0.1f;
	/**
	 * Idle speed falls between 0.1 and 0.2.
	 */
	private final static float IDLE_VEL_RANGE = 0.1f;
	
	
	private InterpolateTask frontMoveTask 		= null;
	private InterpolateTask reerMoveTask 		= null;
	private InterpolateTask frontIdleMoveTask 	= null;
	private InterpolateTask reerIdleMoveTask 	= null;
	
	
	//***********************************************************************
	// Accessors for class fields
	//***********************************************************************
	public float getFrontX(){
		return frontX;
	}
	
	public float getReerX(){
		return reerX;
	}
	
	public float getFrontY(){
		return frontY;
	}
	
	public float getReerY(){
		return reerY;
	}
	
	public float getFrontWidth(){
		return frontWidth;
	}
	
	public float getReerWidth(){
		return reerWidth;
	}

	public float getFrontHeight(){
		return frontHeight;
	}
	
	public float getReerHeight(){
		return reerHeight;
	}
	//***********************************************************************
	
	
	
	/**
	 * Init things like ratios. Here I init cars like it is same width&height cars
	 */
	public void init(float src_width, float src_height, float frontAspect, float reerAspect) {
		scrWidth = src_width;
		scrHeight = src_height;
		
		float scrRatio = scrWidth/scrHeight;
		
		if(scrWidth <  scrHeight) { //portrait
			// In portrait the height stays independent of the ratio: at 1080x1920 the ratio is
			// 0.5625, so width is 2.4 and height is 2.4*aspect*0.5625, which is 1.35*aspect.
			reerWidth = 1.35f / scrRatio;
			reerHeight = reerWidth * reerAspect * scrRatio;
			reerY = -0.395f + reerHeight + 0.15f + (-0.15f);
		} else { //landscape
			reerWidth = 1.35f;
			reerHeight = reerWidth * reerAspect * scrRatio;
			reerY = -0.7f + reerHeight - 0.01f;
		}
		// Puts the reer car's right edge at 0.7.
		reerX = 0.7f - reerWidth;
		
		
		if(scrWidth <  scrHeight) { //portrait
			frontWidth = 1.5749999f / scrRatio;
			frontHeight = frontWidth * frontAspect * scrRatio;
			frontY = -0.395f + frontHeight + (-0.15f);
		} else { //landscape
			frontWidth = 1.5749999f;
			frontHeight = frontWidth * frontAspect * scrRatio;
			frontY = -0.7f + frontHeight + (-0.15f) - 0.01f;
		}
		// Puts the front car's right edge at -0.3, to the left of the reer car.
		frontX = -0.3f - frontWidth;

		changeState(FRONT_ATTACK);
	}
	
	public void resume() {
		
	}
	
	public void pause() {
		
	}
	
	public boolean IsAttack(){
		return ((state == FRONT_ATTACK) || (state == REER_ATTACK));
	}
	

	/**
	 * Change car state and build for that task
	 * @param newState
	 */
	void changeState(int newState){
		// Both attack branches set the same limits; they differ only in which way each car moves.
		taskCounter = 0;
		if (newState == FRONT_ATTACK){
			
			if(scrWidth <  scrHeight) { //portrait
				reerLimRightX = 0.95f - reerWidth;
				frontLimRightX = 0.95f - frontWidth;
			}
			else{
				reerLimRightX = 0.8f - reerWidth;
				frontLimRightX = 0.8f - frontWidth;
			}
			reerLimLeftX = -0.3f - reerWidth;
			frontLimLeftX = -0.3f - frontWidth;

				
			float vel = ATTACK_VEL + ((float)Math.random() - 0.5f)*ATTACK_VEL_RANGE;
			
			// The front car heads right and the reer car heads left, so they pass each other. Each
			// duration is distance over the shared speed. In landscape, frontX is -1.875 and the
			// limit is -0.775, so with vel 0.6 it takes about 1.83 s.
			float moveTargetMaxXFront 	= frontLimRightX - ATTACK_VEL_RANGE*(float)Math.random();
			float moveTargetMinXReer 	= reerLimLeftX + ATTACK_VEL_RANGE*(float)Math.random();
			
			float t2 		= Math.abs(moveTargetMinXReer - reerX)/vel;
			float t1 		= Math.abs(moveTargetMaxXFront - frontX)/vel;	
			
			frontMoveTask = new InterpolateTask(frontX, moveTargetMaxXFront, t1);
			
			reerMoveTask = new InterpolateTask(reerX, moveTargetMinXReer, t2);
			
			taskTargetCount = 2;
		}
		else if (newState == REER_ATTACK){
			if(scrWidth <  scrHeight) { //portrait
				frontLimRightX = 0.95f - frontWidth;
				reerLimRightX = 0.95f - reerWidth;
			}
			else{
				frontLimRightX = 0.8f - frontWidth;
				reerLimRightX = 0.8f - reerWidth;
			}
			frontLimLeftX  = -0.3f - frontWidth;
			reerLimLeftX  = -0.3f - reerWidth;
			
			float vel = ATTACK_VEL + ((float)Math.random() - 0.5f)*ATTACK_VEL_RANGE;
			
			// Mirror of FRONT_ATTACK: the front car heads left and the reer car heads right.
			float moveTargetMinXFront = frontLimLeftX +  ATTACK_VEL_RANGE*(float)Math.random();
			float moveTargetMaxXReer  = reerLimRightX - ATTACK_VEL_RANGE*(float)Math.random();
				
			float t2 = Math.abs(moveTargetMaxXReer - reerX)/vel;
			float t1 = Math.abs(moveTargetMinXFront - frontX)/vel;
			
			frontMoveTask = new InterpolateTask(frontX, moveTargetMinXFront, t1);										
			reerMoveTask = new InterpolateTask(reerX, moveTargetMaxXReer, t2);
			
			taskTargetCount = 2;
		}
		else if (newState == IDLE){
			
			taskTargetCountFront = 1;
			taskTargetCountReer = 1;
				
			// The countdown is set only once per idle phase, so rebuilding a drift does not extend
			// it.
			if(stopIdleTime < 0.0f){
				stopIdleTime = 5.0f + 2.0f*(float)Math.random(); // in seconds	
			}
			
			
			// prepare frontIdleTask
			if(stateFront == IDLE_STOP){
				// The max target lies in [base, base+0.2] and the min in [base-0.2, base], both
				// clamped. A car right of base goes to the min; otherwise it goes to the max.
				// Either way it swings back and forth across base.
				stateFront = IDLE_MOVE;					
				float moveTargetMaxXFront = baseIdleFrontX + 0.2f*(float)Math.random(); 
				float moveTargetMinXFront = baseIdleFrontX - 0.2f*(float)Math.random();
				
				if(moveTargetMaxXFront > frontLimRightX){
					moveTargetMaxXFront = frontLimRightX;
				}					
				if(moveTargetMinXFront < frontLimLeftX){
					moveTargetMinXFront = frontLimLeftX;
				}
				
				float t; 
				float frontVel = IDLE_VEL + (float)Math.random()*IDLE_VEL_RANGE;												
				if(frontX > baseIdleFrontX){
					t = Math.abs(moveTargetMinXFront - frontX)/frontVel;														
				}
				else{
					t = Math.abs(moveTargetMaxXFront - frontX)/frontVel;
					moveTargetMinXFront = moveTargetMaxXFront;
				}											
				frontIdleMoveTask = new InterpolateTask(frontX, moveTargetMinXFront, t);
			}
			
			
			// prepare reerIdleMoveTask
			if(stateReer == IDLE_STOP){
				stateReer = IDLE_MOVE;
				float moveTargetMaxXReer = baseIdleReerX + 0.2f*(float)Math.random(); 
				float moveTargetMinXReer = baseIdleReerX - 0.2f*(float)Math.random();
				
				if(moveTargetMaxXReer > reerLimRightX){
					moveTargetMaxXReer = reerLimRightX;
				}					
				if(moveTargetMinXReer < reerLimLeftX){
					moveTargetMinXReer = reerLimLeftX;
				}
				
				float t; 
				// Same choice as the front car, but the target is settled before the travel time
				// is computed.
				if(!(reerX > baseIdleReerX)){
					moveTargetMinXReer = moveTargetMaxXReer;//back to
				}
				
				float reerVel = IDLE_VEL + (float)Math.random()*IDLE_VEL_RANGE;
				t = Math.abs(moveTargetMinXReer - reerX)/reerVel;											
				reerIdleMoveTask = new InterpolateTask(reerX, moveTargetMinXReer, t);
			}
			
		}
		// State is set after the tasks are built, because the switch in update reads it on the
		// next frame.
		state = newState;	
	}
	

	
	
	/**
	 * Change cars state to attack. Attacked car depends on current car's position
	 */
	public void doAttack(){
		// Clearing every task and resetting both idle flags makes the next IDLE build fresh drifts
		// around new bases.
		stopIdleTime = -1.0f;
		
		stateFront = IDLE_STOP;
		stateReer = IDLE_STOP;
		frontMoveTask = null;
		reerMoveTask = null;
		frontIdleMoveTask = null;
		reerIdleMoveTask = null;
		
		// If the front car is at or right of the reer car, a REER_ATTACK runs; otherwise a
		// FRONT_ATTACK runs.
		changeState(frontX >= reerX ? REER_ATTACK : FRONT_ATTACK);
	}
	
	
	/**
	 * Main update function for attack and idle task
	 * @param dt
	 */
	public void update(float dt) {	
		// Update tasks
		
		if(stopIdleTime > 0.0f){
			stopIdleTime -= dt;
			if(stopIdleTime < 0.0f){
				// need to attack
				stateFront = IDLE_STOP;
				stateReer = IDLE_STOP;
				frontMoveTask = null;
				reerMoveTask = null;
				frontIdleMoveTask = null;
				reerIdleMoveTask = null;
				// Returning skips the task updates this frame, so the new attack starts moving on
				// the next call.
				changeState(frontX >= reerX ? REER_ATTACK : FRONT_ATTACK);	
				return;
			}
		}
		
		if (frontMoveTask != null){
			// The position is taken first; then the task is either dropped and counted, or
			// advanced by dt, so the advance shows on the next frame.
			frontX = frontMoveTask.getValue();
						
			if (frontMoveTask.needStop()){
				taskCounter++;
				frontMoveTask = null;
			}
			else{
				frontMoveTask.update(dt);
			}
		}		
		
		if (reerMoveTask != null){					
			reerX = reerMoveTask.getValue();
			if (reerMoveTask.needStop()){
				taskCounter++;
				reerMoveTask = null;
			}
			else{
				reerMoveTask.update(dt);
			}
		}
		
		if (frontIdleMoveTask != null){		
			frontX = frontIdleMoveTask.getValue();					
			if(frontIdleMoveTask.needStop()){
				taskCounterFront++;
				frontIdleMoveTask = null;
			}
			else{
				frontIdleMoveTask.update(dt);	
			}
		}
		
		if (reerIdleMoveTask != null){									
			reerX = reerIdleMoveTask.getValue();					
			if(reerIdleMoveTask.needStop()){
				taskCounterReer++;
				reerIdleMoveTask = null;
			}
			else{
				reerIdleMoveTask.update(dt);
			}
		}
		
		switch(state){
			case IDLE:{				
				// Each car rebuilds only its own drift, because changeState(IDLE) skips a car
				// whose flag is still IDLE_MOVE.
				if(stateFront == IDLE_MOVE){
					if(taskCounterFront == taskTargetCountFront){
						taskCounterFront = 0;
						stateFront = IDLE_STOP;
						changeState(IDLE);
					}					 
				}				
				if(stateReer == IDLE_MOVE){
					if(taskCounterReer == taskTargetCountReer){
						taskCounterReer = 0;
						stateReer = IDLE_STOP;
						changeState(IDLE);	
					}					
				}
			}
			break;			
			case FRONT_ATTACK:{
				if(taskCounter == taskTargetCount){
					// The positions where the attack stopped become the centres for idle drifting.
					baseIdleFrontX = frontX;
					baseIdleReerX = reerX;

					taskCounter = 0;
					changeState(IDLE);
				}
			}
			break;
			
			case REER_ATTACK:{
				if(taskCounter == taskTargetCount){
					baseIdleFrontX = frontX;
					baseIdleReerX = reerX;

					taskCounter = 0;
					changeState(IDLE);
				}			
			}
			break;
		}
	}
}
