/* Stand-in for the unserved slider-captcha library: a picture with a square cut out at a random
   place and a slider under it that moves the cut-out piece. Letting go with the piece on its gap
   passes (CaptchaListener.onAccess(time taken in ms)); elsewhere it fails (onFailed(failures so far))
   and the piece goes back, until the failures reach the maximum (onMaxFailed()). The text each
   callback returns is shown under the slider. */
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class Captcha extends LinearLayout {
    private static final int SLIDER_MAX = 1000;
    /** How near the gap, as a share of the track, the piece must be let go. */
    private static final float TOLERANCE = 0.03f;

    public interface CaptchaListener {
        /** A failed try; failCount is the number of failures so far. Returns the text to show. */
        String onFailed(int failCount);

        /** The failures reached the maximum. Returns the text to show. */
        String onMaxFailed();

        /** Passed; time is how long the slide took, in ms. Returns the text to show. */
        String onAccess(long time);
    }

    private final PuzzleView mPuzzleView;
    private final SeekBar mSeekBar;
    private final TextView mMessageView;
    private final Random mRandom = new Random();
    private CaptchaListener mListener;
    private int mMaxFailedCount = 3;
    private int mFailedCount;
    private long mStartTime;

    public Captcha(Context context) {
        this(context, null);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPuzzleView = new PuzzleView(context);
        addView(mPuzzleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SLIDER_MAX);
        LayoutParams seekParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekParams.topMargin = Utils.dp2px(context, 10);
        addView(mSeekBar, seekParams);
        mMessageView = new TextView(context);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPuzzleView.setPiecePosition(progress / (float) SLIDER_MAX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                check(seekBar.getProgress() / (float) SLIDER_MAX, SystemClock.uptimeMillis() - mStartTime);
            }
        });
        newGap();
    }

    /** The picture, as a drawable resource. */
    public void setBitmap(int drawableResource) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResource);
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null) {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        mPuzzleView.setBitmap(bitmap);
        newGap();
    }

    public void setMaxFailedCount(int maxFailedCount) {
        mMaxFailedCount = maxFailedCount;
    }

    /** Puts the piece back at the start under a new gap; true also clears the failures. */
    public void reset(boolean clearFailed) {
        if (clearFailed) {
            mFailedCount = 0;
        }
        mSeekBar.setEnabled(mFailedCount < mMaxFailedCount);
        mSeekBar.setProgress(0);
        mMessageView.setText("");
        newGap();
    }

    /** The slider's track and thumb, as drawable resources. */
    public void setSeekBarStyle(int progressDrawable, int thumbDrawable) {
        mSeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawable));
        mSeekBar.setThumb(ContextCompat.getDrawable(getContext(), thumbDrawable));
    }

    public void setCaptchaListener(CaptchaListener listener) {
        mListener = listener;
    }

    private void newGap() {
        // The gap lies in the right two thirds, so the piece always has to be moved.
        mPuzzleView.setGapPosition(0.3f + mRandom.nextFloat() * 0.65f);
        mPuzzleView.setPiecePosition(0f);
    }

    private void check(float position, long time) {
        String message = null;
        if (Math.abs(position - mPuzzleView.mGapPosition) <= TOLERANCE) {
            mSeekBar.setEnabled(false);
            mPuzzleView.setPiecePosition(mPuzzleView.mGapPosition);
            if (mListener != null) {
                message = mListener.onAccess(time);
            }
        } else {
            mFailedCount++;
            mSeekBar.setProgress(0);
            if (mFailedCount >= mMaxFailedCount) {
                mSeekBar.setEnabled(false);
                if (mListener != null) {
                    message = mListener.onMaxFailed();
                }
            } else if (mListener != null) {
                message = mListener.onFailed(mFailedCount);
            }
        }
        if (message != null) {
            mMessageView.setText(message);
        }
    }

    /** The picture with the gap and the piece. */
    private static class PuzzleView extends View {
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mGapPaint = new Paint();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mSource = new Rect();
        private final RectF mTarget = new RectF();
        private Bitmap mBitmap;
        float mGapPosition;
        private float mPiecePosition;

        PuzzleView(Context context) {
            super(context);
            mGapPaint.setColor(0x99000000);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(0xFFFFFFFF);
            mBorderPaint.setStrokeWidth(Utils.dp2px(context, 1));
        }

        void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            requestLayout();
            invalidate();
        }

        void setGapPosition(float position) {
            mGapPosition = position;
            invalidate();
        }

        void setPiecePosition(float position) {
            mPiecePosition = position;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mBitmap == null || mBitmap.getWidth() == 0 ? 0
                    : (int) ((long) width * mBitmap.getHeight() / mBitmap.getWidth());
            setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float width = getWidth();
            float height = getHeight();
            mTarget.set(0, 0, width, height);
            canvas.drawBitmap(mBitmap, null, mTarget, mBitmapPaint);
            float size = Math.min(width, height) / 4f;
            float top = (height - size) / 2f;
            float gapLeft = mGapPosition * (width - size);
            canvas.drawRect(gapLeft, top, gapLeft + size, top + size, mGapPaint);
            // The piece is the picture under the gap, drawn where the slider has moved it.
            float scaleX = mBitmap.getWidth() / width;
            float scaleY = mBitmap.getHeight() / height;
            mSource.set((int) (gapLeft * scaleX), (int) (top * scaleY), (int) ((gapLeft + size) * scaleX), (int) ((top + size) * scaleY));
            float pieceLeft = mPiecePosition * (width - size);
            mTarget.set(pieceLeft, top, pieceLeft + size, top + size);
            canvas.drawBitmap(mBitmap, mSource, mTarget, mBitmapPaint);
            canvas.drawRect(mTarget, mBorderPaint);
        }
    }
}
