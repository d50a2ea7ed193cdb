/*
 * Animates a float from start to stop over period: each update adds dt/period to a progress
 * fraction, then sets the value at that point of an eased curve, pinning it to stop and setting
 * the stop flag once progress reaches 1.
 */
package com.ea.wallpaper.nfsmw2;

public class InterpolateTask {
	float startValue = 0.0f;
	float stopValue = 0.0f;
	float value = 0.0f;
	float period = 0.0f;
	float curTime = 0.0f;
	boolean bNeedStop = false;
	public InterpolateTask(float start, float stop, float time)
	{
		startValue = start;
		stopValue = stop;
		value = startValue;
		period = time;
		bNeedStop = false;
	}
	
	public float getValue()
	{
		return value;
	}
	
	public boolean needStop()
	{
		return bNeedStop;
	}
	
	public void update(float dt)
	{
		if(!bNeedStop)
		{
			curTime += (dt / period);
			if(curTime >= 1.0f)
			{
				value = interpolate(startValue, stopValue, 1.0f);
				bNeedStop = true;
			}
			else
			{
				value = interpolate(startValue, stopValue, curTime);
			}
		}
	}
	private float interpolate(float from, float to, float t)
	{
		// Simplifies to 3t²−2t³: t = 0.25 gives 0.15625 of the way, t = 0.5 gives exactly half.
		return (t + 1*t*t*(1-t) + -1*t*(1-t)*(1-t)) * (to - from) +  from;
	}
}
