/*
 * Draws a percentage line chart whose y axis always runs from 0 to 100, with a grid line every 20.
 * The x axis gives each point an evenly spaced column, labelled from 1. onDraw uses only each
 * point's y value, and the point's array index sets its x position. showGraph stores the points
 * and asks for a redraw. onSizeChanged records the view size and builds the gradient that fills
 * the area under the line. Colours, font size, margins and label spacing come from the GraphView
 * XML attributes in initialize.
 */
package de.ixvimex.straightpoolsheet.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.ixvimex.straightpoolsheet.R;

public class GraphView extends View {

    /**
     * The y value is read as a percentage from 0 to 100. Set only through showGraph; null until
     * then.
     */
    private Point[] graphPoints;

    /**
     * Set in onSizeChanged; both stay 0 until the first layout.
     */
    private int width;
    private int height;

    private int fontSize;
    private int legendXSpace;

    /**
     * Pixel margins between the view edge and the plot area. The left and bottom margins hold the
     * axis labels and captions.
     */
    private int offsetLeft;
    private int offsetRight;
    private int offsetTop;
    private int offsetBottom;

    private int gradientTopColor;
    private int gradientBottomColor;

    private Paint graphPaint;
    private Paint graphFillPaint;
    private Paint scalePaint;
    private Paint fontPaint;
    private Path graphPath;


    public GraphView(Context context) {
        super(context);

        initialize(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    /**
     * Without attrs, the styled attributes are skipped, so the colours, offsets and fontSize keep
     * their Java defaults of 0.
     */
    private void initialize(Context context, AttributeSet attrs) {
        graphPath = new Path();

        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setTypeface(Typeface.DEFAULT);
        fontPaint.setTextAlign(Paint.Align.RIGHT);
        scalePaint = new Paint();

        if (attrs != null) {
            TypedArray customValues = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GraphView, 0, 0);

            try {
                int color = customValues.getColor(R.styleable.GraphView_graphLineColor, ContextCompat.getColor(getContext(), R.color.TableLineColor));
                graphPaint.setColor(color);
                // Stroke width is in pixels, 4 px for the data line.
                graphPaint.setStrokeWidth(4);
                gradientTopColor = customValues.getColor(R.styleable.GraphView_graphGradientTopColor, 0x00000000);
                gradientBottomColor = customValues.getColor(R.styleable.GraphView_graphGradientBottomColor, 0x00ffffff);
                // The fill paint gets the line colour too, but the gradient shader set in
                // onSizeChanged decides the colours the fill is drawn in.
                graphFillPaint.setColor(color);
                scalePaint.setColor(customValues.getColor(R.styleable.GraphView_graphScaleColor, ContextCompat.getColor(getContext(), R.color.TableLineColor)));
                fontSize = customValues.getDimensionPixelSize(R.styleable.GraphView_graphFontSize, 10);

                offsetLeft = customValues.getDimensionPixelSize(R.styleable.GraphView_graphOffsetLeft, 40);
                offsetRight = customValues.getDimensionPixelSize(R.styleable.GraphView_graphOffsetRight, 10);
                offsetTop = customValues.getDimensionPixelSize(R.styleable.GraphView_graphOffsetTop, 10);
                offsetBottom = customValues.getDimensionPixelSize(R.styleable.GraphView_graphOffsetBottom, 40);

                legendXSpace = customValues.getDimensionPixelSize(R.styleable.GraphView_graphLegendXSpacing, 60);
            } finally {
                // The TypedArray is recycled even when a lookup throws.
                customValues.recycle();
            }

            fontPaint.setTextSize(fontSize);
            // Axis numbers and captions are drawn in the scale colour.
            fontPaint.setColor(scalePaint.getColor());
        }
    }

    /**
     * The array is stored by reference, and the chart is redrawn on the next pass.
     */
    public void showGraph(Point[] points)
    {
        graphPoints = points;

        requestLayout();
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        Shader shader;
        // A vertical gradient across the whole view height. The alpha of each colour is replaced
        // by 0x80 (about half opacity) by keeping the low 24 bits. For example, 0xFF00FF00 becomes
        // 0x8000FF00.
        shader = new LinearGradient(0, 0, 0, height, gradientTopColor & 0xffffff | 0x80000000, gradientBottomColor & 0xffffff | 0x80000000, Shader.TileMode.MIRROR);

        graphFillPaint.setShader(shader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Pixels per percent. For example, a height of 540 with offsets of 10 and 40 gives 4.9 px.
        float stepY = (height - offsetTop - offsetBottom) / 100f;

        // draw x axis
        canvas.drawLine(offsetLeft, height - offsetBottom, width - offsetRight, height - offsetBottom, scalePaint);

        // draw y axis
        canvas.drawLine(offsetLeft, offsetTop, offsetLeft, height - offsetBottom, scalePaint);

        // draw y scale lines
        int marksCount = 5;
        float markY = (height - offsetTop - offsetBottom) / (float)marksCount;

        fontPaint.setTextAlign(Paint.Align.RIGHT);

        // i takes the values 0, 20 and so on up to 100, giving six lines for the five intervals of
        // markY; i / 20 selects the interval.
        for (int i = 0; i < 101; i += 20) {
            float y = height - offsetBottom - ((i / 20) * markY);

            // draw y-value
            canvas.drawText(String.valueOf(i), offsetLeft - 3, (fontSize / 2) + y, fontPaint);

            canvas.drawLine(offsetLeft, y, width - offsetRight, y, scalePaint);
        }

        fontPaint.setTextAlign(Paint.Align.LEFT);

        // The unit sign is left-aligned 2 px from the edge, vertically in the middle of the plot.
        canvas.drawText("%", 2, offsetTop + ((height - (offsetBottom + offsetTop)) / 2) + fontSize / 2, fontPaint);

        // With fewer than two points only the axes and y scale are drawn, since stepX divides by
        // length minus 1.
        if (graphPoints == null || graphPoints.length <= 1)
            return;

        // For example, a width of 500 with offsets of 40 and 10 and 6 points gives 90 px between
        // points.
        float stepX = (width - offsetLeft - offsetRight) / (float)(graphPoints.length - 1);

        graphPath.reset();
        // The fill outline starts 1 px above the x axis at the left edge, so the closed area lies
        // along the axis.
        graphPath.moveTo(offsetLeft, height - offsetBottom - 1);

        // draw x-caption
        String caption = getContext().getText(R.string.PlayerStatsGames).toString();
        // The caption is centred under the plot, with its baseline 2 px above the bottom edge.
        canvas.drawText(caption, offsetLeft + ((width - (offsetLeft + offsetRight)) / 2) - fontPaint.measureText(caption) / 2, height - 2, fontPaint);

        // draw x scale lines
        float space = 0;
        for (int i = 0; i < graphPoints.length; i++) {
            float x = offsetLeft + i * stepX;
            float y = offsetTop + (100f - graphPoints[i].y) * stepY;

            graphPath.lineTo(x, y);

            // draw x axis lines and labels with adaptive space for printing on different screen sizes
            if (space == 0 || space > legendXSpace) {
                String legend = String.valueOf(i + 1);

                // draw x-scale line
                canvas.drawLine(x, height - offsetBottom, x, offsetTop, scalePaint);

                // draw x-scale description
                canvas.drawText(legend, x - fontPaint.measureText(legend) / 2, height - offsetBottom + fontPaint.getTextSize(), fontPaint);

                space = 0;
            }

            space += stepX;
        }

        // Closing back along the x axis at the right edge turns the line into the area filled with
        // the gradient.
        graphPath.lineTo(width - offsetRight, height - offsetBottom - 1);
        graphPath.close();

        // The fill is drawn before the data line so the line stays on top of it.
        canvas.drawPath(graphPath, graphFillPaint);

        // Draw data lines - 1 call for each line from point to point
        for (int i = 0; i < graphPoints.length - 1; i++) {
            float x1 = offsetLeft + i * stepX;
            float y1 = offsetTop + (100f - graphPoints[i].y) * stepY;
            float x2 = offsetLeft + (i + 1) * stepX;
            float y2 = offsetTop + (100f - graphPoints[i + 1].y) * stepY;

            canvas.drawLine(x1, y1, x2, y2, graphPaint);
        }
    }
}
