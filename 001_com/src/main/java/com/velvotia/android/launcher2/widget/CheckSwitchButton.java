/*
 * Replaces CheckBox drawing and touch handling with a bitmap switch: a closed track, an open track
 * faded in by the knob's position, and a knob drawn at knobX. A drag moves the knob within
 * minKnobX..maxKnobX and picks the pending state by the midpoint. A short tap, or releasing a
 * drag, starts a stepped animation toward the target end. When the animation reaches an end,
 * setChecked runs 10 ms later; it fixes the knob, sets the open-track alpha and notifies two
 * optional listeners.
 */
package com.velvotia.android.launcher2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alphagolauncher.launcher.R;

@SuppressLint("ClickableViewAccessibility")
public class CheckSwitchButton extends CheckBox {
	// 速度
	private final float baseSpeedDp = 200;
	// 透明度
	private final int maxAlpha = 255;
	/**
	 * The class's own checked flag, used by isChecked, toggle and setChecked in place of the
	 * CheckBox state.
	 */
	private boolean checked = false;
	private boolean animating;
	
	private Bitmap openBitmap,closedBitmap,knobBitmap;
	private Paint openPaint,closedPaint,knobPaint;
	private int trackWidth,trackHeight;
	private float maxKnobX;
    private float minKnobX;
    private float knobX;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private CompoundButton.OnCheckedChangeListener widgetCheckedListener;
	private boolean notifying;
	private ClickTask clickTask;
    private float touchStartKnobX;
    /**
     * Longest press that still counts as a tap: the pressed-state duration plus the tap timeout
     * from ViewConfiguration.
     */
    private int clickTimeout;
    private int touchSlop;
    
    private float lastTouchX;
    private float lastTouchY;
    private boolean pendingState;
    private float animStep;
    private float animPosition;
    private float animVelocity;
    private ViewParent parentView;
    private Runnable clickRunnable;
	public CheckSwitchButton(Context context) {
		this(context, null);
    }
	
	public CheckSwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		knobPaint = new Paint();
		knobPaint.setColor(Color.WHITE);

		openPaint = new Paint();
		openPaint.setAlpha(0);

		closedPaint = new Paint();
		closedPaint.setAlpha(maxAlpha);
		
		Resources resources = context.getResources();
		clickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
		openBitmap = BitmapFactory.decodeResource(resources, R.drawable.
				launcher_switch_bottom_opened);
		closedBitmap = BitmapFactory.decodeResource(resources, R.drawable.
				launcher_switch_bottom_closed);
		knobBitmap = BitmapFactory.decodeResource(resources, R.drawable.
				launcher_switch_button);
		
		trackWidth = openBitmap.getWidth();
		trackHeight = openBitmap.getHeight();
		
		minKnobX = 0;
		// The knob travels from the track's left edge to where its right edge meets the track's
		// right edge; a 100 px track with a 40 px knob gives 0 to 60.
		maxKnobX = trackWidth - knobBitmap.getWidth();
		
		knobX = checked ? maxKnobX : minKnobX;
		
		final float density = getResources().getDisplayMetrics().density;
		// Converts 200 dp per second to pixels per second, rounded; at density 2 this is 400.
		animVelocity = (int) (baseSpeedDp * density + 0.5f);
		invalidate();
	}
	
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
    
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		this.setChecked(!checked);
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
            this.checked = checked;
            
            knobX = checked ? maxKnobX : minKnobX;
            
            // Alpha rises linearly with the knob position. Since minKnobX is 0, knobX divided by
            // the range is the fraction travelled; for example, 30 of 60 gives 127.
            int alpha = (int) (Math.abs(knobX) / (maxKnobX-minKnobX) * 255);
            openPaint.setAlpha(alpha);
            invalidate();
            
			// The notifying flag stops recursion: a listener that calls setChecked again changes
			// the state but triggers no nested notifications.
			if (!notifying) {
				notifying = true;
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(this, this.checked);
				}
				if (widgetCheckedListener != null) {
					widgetCheckedListener.onCheckedChanged(this, this.checked);
				}
				notifying = false;
			}
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedListener = listener;
	}
	
	void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
		this.widgetCheckedListener = listener;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // Distances are measured from the ACTION_DOWN point, since lastTouchX and lastTouchY are
        // set only on down.
        final float dx = Math.abs(x - lastTouchX);
        final float dy = Math.abs(y - lastTouchY);
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            	
                disallowParentIntercept();
                lastTouchX = x;
                lastTouchY = y;
                // A drag starts from the resting position of the current state, not from wherever
                // an animation left the knob.
                touchStartKnobX = checked ? maxKnobX : minKnobX;
                break;
            case MotionEvent.ACTION_MOVE:
            	final float eventTime = event.getEventTime() - event.getDownTime();
                // The knob follows the finger's offset from the down point and is then clamped to
                // the track.
                float newX = touchStartKnobX + event.getX() - lastTouchX;
                knobX = newX;
                if (knobX <= minKnobX) {
                	knobX = minKnobX;
                }
                if (knobX >= maxKnobX) {
                	knobX = maxKnobX;
                }
                
                // Past the midpoint of the travel means on; with a 0 to 60 range the knob must
                // pass 30.
                pendingState = knobX > (maxKnobX - minKnobX)/2;
                
                int alpha = (int) (Math.abs(knobX) / (maxKnobX-minKnobX) * 255);
                openPaint.setAlpha(alpha);
                break;
            case MotionEvent.ACTION_UP:
                final float time = event.getEventTime() - event.getDownTime();
                // A tap moves less than touchSlop on both axes and lasts less than clickTimeout.
                // Anything else counts as a drag and animates to the state chosen while dragging.
                if (dy < touchSlop && dx < touchSlop && time < clickTimeout) {
                    if (clickTask == null) {
                    	clickTask = new ClickTask();
                    }
                    // post returns false when the runnable cannot be queued; the click then runs
                    // at once.
                    if (!post(clickTask)) {
                        performClick();
                    }
                } else {
                	startAnimation(pendingState);
                }
                
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture animates back toward the current state.
                startAnimation(checked);
                break;
        }
        invalidate();
        // Consumes the gesture only while enabled; a disabled switch returns false.
        return isEnabled();
    }

    @Override
	public boolean performClick() {
    	// A click animates to the opposite state; the checked state changes only when the
    	// animation reaches an end. clickRunnable, if set, runs 200 ms later however the animation
    	// finishes.
    	startAnimation(!checked);
    	if (clickRunnable != null) {
    		postDelayed(clickRunnable, 200);
    	}
        return true;
    }
    
    private void disallowParentIntercept() {
        // Keep the parent from intercepting touch events such as
        // scrolling while the switch is dragged
        parentView = getParent();
        if (parentView != null) {
        	parentView.requestDisallowInterceptTouchEvent(true);
        }
    }

	@Override
    protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(closedBitmap, 0, 0, closedPaint);
		canvas.drawBitmap(openBitmap, 0, 0, openPaint);

		canvas.drawBitmap(knobBitmap, knobX, 0, knobPaint);
		canvas.restore();
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the track bitmap, and the measure specs are ignored.
		setMeasuredDimension(trackWidth, trackHeight);
	}
    
    private void startAnimation(boolean turnOn) {
    	pendingState = turnOn;
    	animating = true;
    	// The sign of the step picks the direction. The position starts where the knob currently
    	// is, so a half-dragged knob continues from there.
    	animStep = turnOn ? animVelocity : -animVelocity;
    	animPosition = knobX;
        // The first step runs at once on the caller's thread; later steps are handed to
        // FrameScheduler.
        new AnimationTask().run();
    }

    private void stopAnimation() {
        animating = false;
    }
    
    private void stepAnimation() {
    	// Advances by velocity times a 16 ms frame; at 400 px/s that is 6.4 px per step, about 10
    	// steps across a 60 px track.
    	animPosition += (animStep * 16) / 1000.0f;
        // Reaching or passing an end clamps the position to it, stops further steps and commits
        // that state through setCheckedDelayed.
        if (animPosition >= maxKnobX) {
            stopAnimation();
            animPosition = maxKnobX;
            setCheckedDelayed(true);
        }else if(animPosition <= minKnobX){
        	stopAnimation();
        	animPosition = minKnobX;
        	setCheckedDelayed(false);
        }
        
        int alpha = (int) (Math.abs(animPosition) / (maxKnobX-minKnobX) * 255);
        openPaint.setAlpha(alpha);
    	setKnobPosition(animPosition);
    }
    
    private void setKnobPosition(float position) {
    	knobX = position;
    	invalidate();
    }
    
    private final class AnimationTask implements Runnable {
        @Override
        public void run() {
            // Stops rescheduling once stepAnimation clears animating.
            if (animating) {
            	stepAnimation();
                FrameScheduler.schedule(this);
            }
        }
    }
    
    private final class ClickTask implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }
    
    private void setCheckedDelayed(final boolean checked) {
    	// Posting moves the state change and its listener calls out of the animation step, 10 ms
    	// later.
    	postDelayed(new Runnable() {
			@Override
			public void run() {
				setChecked(checked);
			}
		}, 10);
    }
    
    public void setClickRunnable(Runnable runable) {
    	this.clickRunnable = runable;
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Removes a pending clickRunnable posted by performClick, so it does not run after the
    	// view leaves the window.
    	removeCallbacks(clickRunnable);
    }
}
