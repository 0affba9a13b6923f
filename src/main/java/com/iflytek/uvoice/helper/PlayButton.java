package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayerStates;
import com.uvoice.chinesepeiyin.R;

/**
 * A round play button of a list row with three looks: idle (the play-status icon), loading (the
 * pause image with a turning arc) and playing (the pause image with an arc of the progress made,
 * which follows the player while it plays).
 * Its content description names the look for screen readers.
 */
public class PlayButton extends View {

	private static final int IDLE = 0;
	private static final int LOADING = 1;
	private static final int PLAYING = 2;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private Drawable pauseBg;
	private Drawable statusIcon;
	private int state = IDLE;
	/**
	 * Percent played, 0..100.
	 */
	private int progress;
	/**
	 * The start angle of the loading arc, in degrees.
	 */
	private int spin;

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		arcPaint.setColor(0xff5aa0f0);
		setContentDescription(context.getString(R.string.play_button_idle));
	}

	/** The image under the arc while loading or playing. */
	public void setPauseBgImg(int resId) {
		pauseBg = getContext().getDrawable(resId);
		invalidate();
	}

	/** Shows the idle look with this icon. */
	public void setPlayStatusIcon(int resId) {
		statusIcon = getContext().getDrawable(resId);
		setState(IDLE, R.string.play_button_idle);
	}

	public void showLoading() {
		setState(LOADING, R.string.play_button_loading);
	}

	/** Shows the playing look; progress is the percent played (0..100). */
	public void showPlaying(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		setState(PLAYING, R.string.play_button_playing);
	}

	private void setState(int state, int descriptionId) {
		this.state = state;
		setContentDescription(getContext().getString(descriptionId));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable image = state == IDLE ? statusIcon : pauseBg;
		if (image != null) {
			image.setBounds(0, 0, getWidth(), getHeight());
			image.draw(canvas);
		}
		// The arc is inset by half its stroke, so the stroke is not clipped at the view's edge.
		float inset = arcPaint.getStrokeWidth() / 2;
		arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		if (state == LOADING) {
			canvas.drawArc(arcBounds, spin, 90, false, arcPaint);
			// 30° every 50 ms: a full turn takes 12 frames, 600 ms.
			spin = (spin + 30) % 360;
			// The redraw is scheduled again only while loading, so another state ends the spin at
			// its next draw.
			postInvalidateDelayed(50);
		} else if (state == PLAYING) {
			// The arc starts at the top (-90°) at 3.6° per percent, so 25% draws 90°.
			canvas.drawArc(arcBounds, -90, progress * 3.6f, false, arcPaint);
			PlayerService service = PlayerServiceHelper.getService();
			// Polls every 200 ms only while the player plays; otherwise the arc stays at the last
			// progress. A new value shows on the next draw.
			if (service != null && service.getPlayState() == PlayerStates.PlayState.PLAYING) {
				progress = service.getPlayProgress();
				postInvalidateDelayed(200);
			}
		}
	}
}
