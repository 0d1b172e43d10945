/*
 * Shared boolean aliases, small mutable point, rectangle, acceleration and particle value types,
 * and particle size and pool limits for implementing classes.
 */
package com.lanvovel.scratchoff;

public interface Constants {
	static final boolean YES= true, NO= false;
	
	static class CGPoint {
		float x,y;
		public void set(float _x, float _y) {
			x= _x; y= _y;
		}
	};
	static class CGRect {
		float x,y,w,h;
		public CGRect(float _x, float _y, float _w, float _h) {
			x= _x; y= _y; w= _w; h= _h;
		}
	};
	static class UIAcceleration {
		float x,y;
	};
	
	
	
	//====================== Particle Related definitions ====================================
		
	static class Particle {
		float x, y;
		float age;
		float xVel, yVel;
		boolean affectedByGravity;
		boolean active;
	};
	

	static final int PARTICLE_SIZE= 2;
	static final int kMaxParticles= 500;
	
}
