/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, with a corner
 * radius read once from the 8dp dimension resource; every constructor calls init, so path and
 * radius exist before the first draw.
 */
package br.com.mellanor.passenger.taximachine.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.mellanor.passenger.taximachine.R;

public class RoundedCornerImageView extends AppCompatImageView
	{
	private Path path;
	private float radius;

	public RoundedCornerImageView(Context context)
		{
		super(context);
		init();
		}

	public RoundedCornerImageView(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		init();
		}

	public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr)
		{
		super(context, attrs, defStyleAttr);
		init();
		}

	private void init()
		{
		path = new Path();
		radius = getResources().getDimension(R.dimen.dimen_8dp);
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		// The path is rebuilt on each draw from the current size, so a resized view keeps its
		// rounded corners; the clip must be set before super.onDraw or the image would be drawn
		// unclipped.
		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
		}
	}
