/*
 * Inflates a loading layout, pulses its top image with an endless scale animation, and plays two
 * raw video resources on looping MediaPlayers drawn into two TextureViews. When a TextureView's
 * surface becomes available, it starts a PlayerThread that creates and starts a player off the UI
 * thread, then adds it to the shared players list under that list's lock. releasePlayers and
 * detachViewFromParent stop, release and clear the registered players and bump a generation
 * counter. A thread that finishes after such a release therefore discards its own player instead
 * of registering it.
 */
package com.velvotia.android.launcher2.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alphagolauncher.launcher.R;

import java.util.ArrayList;

/**
 * Shows a pulsing image above two looping videos while loading.
 */
public class LoadingView extends RelativeLayout {
	private Context mContext = null;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_welcome_loading, this, true);
		ImageView imageView = (ImageView) viewGroup.findViewById(R.id.topImage);
		TextureView centerVideo = (TextureView) viewGroup.findViewById(R.id.centerVideo);
		TextureView bottomVideo = (TextureView) viewGroup.findViewById(R.id.bottomVideo);
		// Shrinks from full size to 95% on both axes, pivoting on the image's top-left corner
		// because both pivot values are 0 relative to itself. With a 3000 ms duration and REVERSE
		// repeat, the image eases down and back every 6 seconds, forever.
		Animation animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(3000l);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(ScaleAnimation.REVERSE);
		// Clearing first makes sure only this animation runs on the image.
		imageView.clearAnimation();
		imageView.startAnimation(animation);
		centerVideo.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the TextureView release the SurfaceTexture itself.
				return true;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Each time the surface becomes available, a new Surface wraps the texture and a
				// new thread prepares the center video, so the player is never created on the UI
				// thread.
				new PlayerThread(mContext, new Surface(surface), R.raw.loading_center).start();
			}
		});
		
		bottomVideo.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return true;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// Same setup as the center video, with the bottom video resource.
				new PlayerThread(mContext, new Surface(surface), R.raw.loading_bottom).start();
			}
		});
    }

	protected class PlayerThread extends Thread {
		private int	resourceId;
		private Context context;
		private Surface surface;
		private int generation;
		public PlayerThread(Context context, Surface surface, int resId) {
			this.context = context;
			// Snapshots the generation on the creating thread. If the players are released before
			// run registers its player, the two values differ and the player is released instead
			// of kept.
			generation = mGeneration;
			this.surface = surface;
			resourceId = resId;
		}
		@Override
		public void run() {
			MediaPlayer mp = null;
			try {
				// If create yields null, the next call throws, the catch swallows it and mp stays
				// null, so nothing is released below. A throw after create leaves mp set, and that
				// player is released at the end.
				mp = MediaPlayer.create(context, resourceId);
				mp.setSurface(surface);
				mp.setLooping(true);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.start();
				synchronized (players) {
					if (generation == mGeneration) {
						players.add(mp);
						// Clearing the local hands ownership to the list, so the cleanup below
						// skips a player that is now in use.
						mp = null;
					}
				}
			} catch (Exception e) {
			}
			if (mp != null) {
				try {
					mp.release();
				} catch (Exception e) {
				}
			}
			
		}
	}

	/**
	 * Guarded by its own monitor; PlayerThread adds to it from background threads while the
	 * release paths clear it on the caller's thread.
	 */
	protected ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private int mGeneration = 0;
	
	@Override
	protected void detachViewFromParent(View child) {
		if (players != null) {
			synchronized (players) {
			for (final MediaPlayer mp : players) {
				try {
					mp.stop();
				} catch (Exception e) {
				}

				try {
					mp.release();
				} catch (Exception e) {
				}
			}
			players.clear();
			// Bumping the generation under the same lock that run uses means a PlayerThread
			// created earlier will see a stale generation and release its own player.
			mGeneration++;
			}
			// Players are torn down before the child is detached.
			super.detachViewFromParent(child);
		}
	}
	
	/**
	 * Same teardown as detachViewFromParent but without detaching anything. A repeat call finds an
	 * empty list and only bumps the generation.
	 */
	public void releasePlayers() {
		if (players != null) {
			synchronized (players) {
			for (final MediaPlayer mp : players) {
				try {
					mp.stop();
				} catch (Exception e) {
				}

				try {
					mp.release();
				} catch (Exception e) {
				}
			}
			players.clear();
			mGeneration++;
			}
		}

	}

}
