/*
 * A custom Android view for a scratch-off card: a foreground picture on an off-screen layer covers
 * a background picture, and finger drags erase that layer with a brush bitmap so the background
 * shows through. initScratchOff loads both pictures, the brush and three scratch sounds, then
 * resets the particles. The first onDraw builds the layer at the measured size. Touch moves reach
 * scratchImageOff, which stamps the brush along the drag, picks a sound by drag speed and spawns
 * particles. Each onDraw paints background, layer and particles, then steps the particle physics,
 * which invalidates again while any particle is active and so keeps the animation running.
 */
package com.lanvovel.scratchoff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.audio.sound.SoundManager;

public class ScratchOffView extends View implements Constants {

	private Bitmap bgImage;
	private Bitmap fgImage;
	/**
	 * Backing bitmap of mFrontLayer, sized to the view; it holds the foreground that the brush
	 * erases and is drawn over bgImage every frame.
	 */
	private Bitmap mBmpBuffer;
	private Bitmap brushImage;

	private CGPoint touchStart = new CGPoint();
	private CGPoint touchEnd = new CGPoint();
	/**
	 * Advances only when a drag of at least 20 px is handled, so several short moves add up until
	 * together they pass that threshold.
	 */
	private CGPoint lastScratchPoint = new CGPoint();

	private Particle[] particles = new Particle[520];
	private int brushWidth;
	private int brushHeight;

	/**
	 * Radians with y pointing up, because the screen delta's atan2 is negated; newly spawned
	 * particles are also aimed from it.
	 */
	private float dragAngle;
	private float gravityAngle;
	private float angleWhenLastSoundWasPlayed;

	/**
	 * Event time in milliseconds of the touch-down or of the last sound played; the drag speed
	 * used to pick a sound is measured from here.
	 */
	private long lastScratchSoundPlayed;
	private Random rand = new Random();
	private Canvas mFrontLayer;
	Paint mPainter = new Paint();
	Paint mScratchPainter = new Paint();
	private boolean playedFirstScratchSoundAfterTouch;

	private Typeface	m_fontStyle;

	private final int		kSe_Slow		= 0;
	private final int		kSe_Medium		= 1;
	private final int		kSe_Fast		= 2;

	private Context mContext;
	private Sound[] mEffect			= new Sound[3];
	private SoundManager		mSoundManager	= new SoundManager();

	/**
	 * Fit of the 320x480 artwork to the view width, plus centering offsets; set once, when the
	 * front layer is built.
	 */
	private float mScale = 1.0f;
	private float mOffsetX = 0.0f;
	private float mOffsetY = 0.0f;

	public ScratchOffView(Context context) {
		super(context);
		init();
		mContext = context;
	}

	public ScratchOffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mContext = context;
	}

	/**
	 * Defaults until onMeasure runs; both the layer size and the particle bounds use these.
	 */
	private int mWidth = 320;
	private int mHeight = 480;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	private void init() {

		m_fontStyle = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mPainter.setTypeface(m_fontStyle);
		mPainter.setARGB(0, 0, 0, 0);
		mPainter.setStyle(Paint.Style.FILL);
		mScratchPainter.setColor(0xFFFFFFFF);
		// DST_IN multiplies the layer's alpha by the brush's alpha inside the stamped rectangle,
		// so the brush's transparent pixels clear the foreground there.
		mScratchPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		for (int i = 0; i < kMaxParticles; i++)
			particles[i] = new Particle();
	}

	////////////////////////////////
	// File Management
	Bitmap imageFromMainBundleFile(String aFileName) {
		Bitmap image = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false; // Use without being scaled.

			// The name must be a decimal resource id; anything else makes Integer.valueOf throw,
			// which the catch turns into a null result.
			Integer nImageId = Integer.valueOf(aFileName);
			image = BitmapFactory.decodeResource(mContext.getResources(),
					nImageId.intValue(), opts);
		} catch (Exception e) {
		}
		return image;
	}

	////////////////////////////////
	// Public Methods

	public void initScratchOff(String imageNameA, String imageNameB) {
		System.out.println("initScratchOffCards =" + imageNameA + "," + imageNameB);
		cleanUp();

		// Initialize the "last audio" time
		lastScratchSoundPlayed = 0;

		// Set up background and foreground
		bgImage = imageFromMainBundleFile(imageNameA);

		// If we weren't successful, fall back to the "missing" image
		if (bgImage == null)
			bgImage = imageFromMainBundleFile("missing.png");

		fgImage = imageFromMainBundleFile(imageNameB);

		// If we weren't successful, fall back to the "missing" image
		if (fgImage == null)
			fgImage = imageFromMainBundleFile("missing.png");

		// Set up brush
		brushImage = imageFromMainBundleFile(String.valueOf(R.raw.brush_2));
		// The brush size is read here because scratchImageOff centers every stamp on the finger by
		// these values.
		brushWidth = brushImage.getWidth();
		brushHeight = brushImage.getHeight();
		loadSounds();

		// Reset the particles
		initParticles();
	}

	////////////////////////////////
	// Audio Management
	void loadSounds() {
		SoundFactory.setAssetBasePath("ogg/");

		try {
			mEffect[kSe_Slow] = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "scratch_slow.ogg");
			mEffect[kSe_Medium] = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "scratch_medium.ogg");
			mEffect[kSe_Fast] = SoundFactory.createSoundFromAsset(mSoundManager, mContext, "scratch_fast.ogg");
		} catch (Exception e) {
		}
	}

	////////////////////////////////
	// Particles

	void initParticles() {
		gravityAngle = 0;

		for (int i = 0; i < kMaxParticles; i++) {
			particles[i].active = false;
			particles[i].age = 0;
			particles[i].affectedByGravity = true;
		}
	}

	void addParticle(float x, float y) {
		// find a particle
		int particleIndex = -1;

		for (int i = 0; i < kMaxParticles; i++)
			if (particles[i].active == false) {
				particleIndex = i;
				break;
			}

		if (particleIndex == -1) {
			// When every slot is active, a random slot is reused; nextInt() % kMaxParticles keeps
			// the sign of nextInt, so a negative index makes the method return without adding.
			particleIndex = rand.nextInt() % kMaxParticles;
		}

		if ((particleIndex < 0) || (particleIndex > kMaxParticles))
			return;

		particles[particleIndex].active = true;
		// Starting ages fall between about -0.3 and 0.3 s, so the gravity phase, which ends at age
		// 0.5, lasts from roughly 12 to 48 frames.
		particles[particleIndex].age = (rand.nextInt() % 300) / 1000.0f;
		particles[particleIndex].affectedByGravity = true;
		particles[particleIndex].x = x;
		particles[particleIndex].y = y;
		float speed = 8.0f + 8.0f
				* ((rand.nextInt() % 1000) / 1000.0f);
		// With the random factor between -1 and 1, the launch angle falls between dragAngle minus
		// twice the constant and dragAngle itself.
		double angle = dragAngle - 0.78539816 + 0.78539816
				* ((rand.nextInt() % 1000) / 1000.0f);
		particles[particleIndex].xVel = (float) (speed * Math.cos(angle));
		particles[particleIndex].yVel = (float) (-speed * Math.sin(angle));
		setNeedsDisplay();
	}

	void putAllParticlesInAir() {
		for (int i = 0; i < kMaxParticles; i++)
			if (particles[i].active) {
				particles[i].affectedByGravity = true;
				particles[i].age = 0;
				float speed = 25.0f
						+ (rand.nextInt() % 1000) / 1000.0f
						* 25.0f;
				// nextInt() % 5000 lies between -4999 and 4999, so this angle stays within about
				// ±0.16 radians of the x axis.
				double angle = ((rand.nextInt() % 5000)) / 31415.9265;
				particles[i].xVel = (float) (speed * Math.cos(angle));
				particles[i].yVel = (float) (-speed * Math.sin(angle));
			}
	}

	CGRect CGRectMake(float d1, float d2, float d3, float d4) {
		return new CGRect(d1, d2, d3, d4);
	}

	void updateParticles() {
		// Fixed time step for now: one frame at 60 frames per second
		float elapsedTime = 1.0f / 60.0f;
		int nParticlesList = 0;

		// Set up our XY based on gravity
		float xAcceleration = (float) (Math.cos(gravityAngle) * 50.0 * elapsedTime);
		float yAcceleration = (float) (-Math.sin(gravityAngle) * 50.0 * elapsedTime);
		// 1 - 10/60 ≈ 0.83, so after the gravity phase each velocity shrinks by about a sixth
		// every frame.
		float radialFrictionMultiplier = 1.0f - (10.0f * elapsedTime);

		if (radialFrictionMultiplier < 0.0f)
			radialFrictionMultiplier = 0.0f;

		// Update each particle
		for (int i = 0; i < kMaxParticles; i++) {
			if (particles[i].active) {
				nParticlesList++;
				particles[i].age += elapsedTime;

				// Once we get done with the throw, stop allowing
				// gravity to affect the particle
				if (particles[i].age > 0.5) {
					particles[i].affectedByGravity = false;
					particles[i].xVel *= radialFrictionMultiplier;
					particles[i].yVel *= radialFrictionMultiplier;
				} else if (particles[i].affectedByGravity) {
					particles[i].xVel += xAcceleration;
					particles[i].yVel += yAcceleration;
				}

				particles[i].x += particles[i].xVel;
				particles[i].y += particles[i].yVel;

				// Remove any particles that have moved off screen
				if ((particles[i].x < 0) || (particles[i].x > mWidth)
						|| (particles[i].y > mHeight)
						|| (particles[i].y < 0))
					particles[i].active = false;
			}
		}

		// If we have stuff, we need display
		if (nParticlesList > 0)
			setNeedsDisplay();
	}

	////////////////////////////////
	// Drawing views

	private void setNeedsDisplay() {
		invalidate();
	}

	void releaseSounds() {
		mSoundManager.releaseAll();
	}

	void drawRect(Canvas canvas) {
		if (canvas != null) {
			mPainter.setARGB(255, 0, 0, 0);
			mPainter.setStyle(Paint.Style.FILL);
			if (mFrontLayer == null) {
				System.out.println("Creating front layer");

				// Example: a 640x1000 view gives mScale 2, mOffsetX 0 and mOffsetY (1000 - 960) /
				// 2 = 20.
				mScale = mWidth / 320.0f;
				mOffsetX = (mWidth - mScale * 320.0f)  / 2;
				mOffsetY = (mHeight - mScale * 480.0f)  / 2;

		        mBmpBuffer = Bitmap.createBitmap(
		        		mWidth, 
		        		mHeight, 
		        		Bitmap.Config.ARGB_8888);
				mFrontLayer = new Canvas(mBmpBuffer);

				// The foreground is drawn into the layer only here, when the layer is created;
				// from then on only brush stamps change the layer.
				Rect rtSrc = new Rect(0, 0, 320, 480);
				Rect rtDst = new Rect((int)mOffsetX, (int)mOffsetY, (int)(mOffsetX + mScale * 320.0f),  (int)(mOffsetY + mScale * 480.0f));
				mFrontLayer.drawBitmap(fgImage, rtSrc, rtDst, mPainter);
			}
			
			// Fills the whole view in opaque black first, so the margins outside the scaled
			// artwork are black.
			canvas.drawRect(0, 0, mWidth, mHeight, mPainter);
							
			Rect rtSrc = new Rect(0, 0, 320, 480);
			Rect rtDst = new Rect((int)mOffsetX, (int)mOffsetY, (int)(mOffsetX + mScale * 320.0f),  (int)(mOffsetY + mScale * 480.0f));
			canvas.drawBitmap(bgImage, rtSrc, rtDst, mPainter);
			canvas.drawBitmap(mBmpBuffer, 0, 0, mPainter);
			
			drawParticles(canvas);
		}
	}

	void drawParticles(Canvas canvas) {
		mPainter.setARGB(255, 0, 0, 0);
		for (int i = 0; i < kMaxParticles; i++) {
			if (particles[i].active) {
				canvas.drawRect(particles[i].x, particles[i].y,
						particles[i].x + PARTICLE_SIZE, particles[i].y
								+ PARTICLE_SIZE, mPainter);
			}
		}
	}

	////////////////////////////////
	// Touches

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchesBegan(me);
			break;
		case MotionEvent.ACTION_MOVE:
			touchesMoved(me);
			break;
		case MotionEvent.ACTION_UP:
			touchesEnded(me);
			break;
		}
		// Returning true claims the gesture, so the view keeps getting the MOVE and UP events
		// after DOWN.
		return true;
	}

	void touchesBegan(MotionEvent me) {
		CGPoint touchPoint = new CGPoint();
		touchPoint.x = me.getX();
		touchPoint.y = me.getY();

		lastScratchPoint = touchPoint;

		// Set "last scrach sound played"
		lastScratchSoundPlayed = me.getEventTime();

		playedFirstScratchSoundAfterTouch = false;
		touchStart.set(touchPoint.x, touchPoint.y);
	}

	void touchesMoved(MotionEvent me) {
		CGPoint touchPoint = new CGPoint();
		touchPoint.set(me.getX(), me.getY());

		scratchImageOff(touchPoint, me.getEventTime());
	}

	void touchesEnded(MotionEvent me) {
		touchEnd.set(me.getX(), me.getY());
		touchStart.x = touchEnd.x = 0;
	}

	void scratchImageOff(CGPoint where, long timeStamp) {

		// See how far the drag went since the last scratch
		float currentDragX = where.x;
		float currentDragY = where.y;
		float dragX = currentDragX - lastScratchPoint.x;
		float dragY = currentDragY - lastScratchPoint.y;

		// Distance formula
		float dragDistance = (float) Math.sqrt(dragX * dragX + dragY * dragY);

		// Very small drag, 'eh, don't draw
		if (dragDistance < 20.0f)
			return;

		// Save the "lastScratchPoint"
		lastScratchPoint = where;

		// Calculate the angle of the drag
		dragAngle = (float) -Math.atan2(dragY, dragX);

		// Figure out the speed of the drag, and play sounds
		// as appropriate
		double timeSinceLastScratchSound = timeStamp - lastScratchSoundPlayed;
		// A zero or negative interval cannot give a speed, so the fast sound plays straight away.
		if (timeSinceLastScratchSound <= 0) {
			mEffect[kSe_Fast].play();
			lastScratchSoundPlayed = timeStamp;

		} else {
			boolean shouldPlaySound = false;

			// Always play the first time
			if (!playedFirstScratchSoundAfterTouch) {
				playedFirstScratchSoundAfterTouch = true;
				shouldPlaySound = true;
			}
			// First, do the angle test
			else if (Math.abs(dragAngle - angleWhenLastSoundWasPlayed) > 1.5707964f) {
				shouldPlaySound = true;
			}

			if (shouldPlaySound) {
				angleWhenLastSoundWasPlayed = dragAngle;
				
				// Save the scratch sound played
				lastScratchSoundPlayed = timeStamp;

				// DraggingSpeed
				// Event times are in milliseconds
				float draggingSpeedInPointsPerSecond = (float) (dragDistance * 1000.0 / timeSinceLastScratchSound);

				// Depending on how fast we're dragging, play a sound
				if (draggingSpeedInPointsPerSecond < 100.0f) {
					mEffect[kSe_Slow].play();
				} else if (draggingSpeedInPointsPerSecond < 250.0f) {
					mEffect[kSe_Medium].play();
				} else {
					mEffect[kSe_Fast].play();
				}
			}
		}

		// The jitter comes from nextInt() % 21, which lies between -20 and 20 before the 10 px
		// shift.
		float particleX = currentDragX + (rand.nextInt() % 21)
				- 10.0f;
		float particleY = currentDragY + (rand.nextInt() % 21)
				- 10.0f;
		addParticle(particleX, particleY);

		// Draw a line from lastScratchPoint to current, if it's over a certain
		// distance; otherwise, draw a "dot"
		CGRect brushRect = CGRectMake(-(brushWidth / 2), -(brushHeight / 2),
				brushWidth, brushHeight);

		// Draw a circle of "alpha" at the current drag point
		Rect src = new Rect(0, 0, brushImage.getWidth(), brushImage.getHeight());
		Rect dst = new Rect((int) (brushRect.x + currentDragX),
				(int) (brushRect.y + currentDragY),
				(int) (brushRect.x + currentDragX + brushRect.w),
				(int) (brushRect.y + currentDragY + brushRect.h));

		// The layer exists only after the first draw, so a move before that stamps nothing here.
		if (mFrontLayer != null)
			mFrontLayer.drawBitmap(brushImage, src, dst, mScratchPainter);

		// Move the brush rect to the current drag point
		brushRect.x += currentDragX;
		brushRect.y += currentDragY;

		// Draw a fill of "alpha", stepping back towards the last scratch point
		while (dragDistance > 30.0f) {
			// Remove interpolations from dragLength
			dragDistance -= 20.0f;

			// Move drag
			currentDragX -= Math.cos(dragAngle) * 20.0;
			currentDragY += Math.sin(dragAngle) * 20.0;

			dst.left = (int) (currentDragX) - (brushWidth / 2);
			dst.right = (int) (currentDragX) + (brushWidth / 2);
			dst.top = (int) (currentDragY) - (brushHeight / 2);
			dst.bottom = (int) (currentDragY) + (brushHeight / 2);
			// Draw a circle at the current drag point
			mFrontLayer.drawBitmap(brushImage, src, dst, mScratchPainter);

			particleX = currentDragX
					+ (rand.nextInt() % 21)
					- 10.0f;
			particleY = currentDragY
					+ (rand.nextInt() % 21)
					- 10.0f;
			addParticle(particleX, particleY);
		}
		setNeedsDisplay();
	}

	void deviceShaken() {
		putAllParticlesInAir();
		setNeedsDisplay();
	}

	void setAcceleration(UIAcceleration acceleration) {
		gravityAngle = (float) Math.atan2(acceleration.y, acceleration.x);
	}

	////////////////////////////////
	// Memory Management

	void cleanUp() {
	}

	public void dealloc() {
		cleanUp();
		releaseSounds();
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		try {
			drawRect(canvas);
			// Updating after drawing calls invalidate while particles are active, so onDraw runs
			// again and the particles keep moving.
			updateParticles();
		} catch (Exception e) {
		}
	}
	
	public Bitmap getProcessingImage() {
		
		// The bitmap is built from the drawing cache, so the snapshot holds the composed view:
		// background, scratched layer and particles.
		setDrawingCacheEnabled(true);
		Bitmap bmp = Bitmap.createBitmap(getDrawingCache());
		setDrawingCacheEnabled(false);

		return bmp;
	}
}
