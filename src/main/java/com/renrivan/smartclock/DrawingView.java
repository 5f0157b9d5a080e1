/*
 * Renders a full-screen clock as an Android ImageView, with onDraw choosing between two layouts
 * based on the current Mode. In date-time mode, the time is drawn as seven-segment digits built
 * from Path polygons on a 100-unit grid and scaled to the view, with the formatted date drawn as
 * ordinary text beneath it. In message mode, text lines are scaled to fit, a shrinking timeout bar
 * shows progress between two Calendar instants, and the time appears as text in the top-left
 * corner. Callers change the mode, messages, formats and foreground color through setters, while
 * the width and height cached by onSizeChanged drive all layout maths. The foreground and
 * foregroundMessage paints have their text size rewritten while drawing, so the order of draw
 * steps matters.
 */
package com.renrivan.smartclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DrawingView extends ImageView {
    /**
     * Fraction of the view width that the segment time, the date and the widest message line are
     * scaled to fill; on a 1000 px wide view each targets 750 px.
     */
    private static final float WIDTH_PERCENT = 0.75f;
    /**
     * Fraction of the view width given to the corner time in message mode, for example 200 px on a
     * 1000 px view.
     */
    private static final float PERCENT_TIME_CORNER = 0.2f;
    /**
     * Inset, in grid units, that pulls each segment's pointed ends back so neighbouring segments
     * leave a visible gap.
     */
    private static final int SEGMENT_MARGIN = 2;
    /**
     * Read only by getTextBounds, where the digit cell is two of these tall, matching segment rows
     * at grid y 0, 100 and 200.
     */
    private static final int DIGIT_HEIGHT = 100;
    /**
     * Grid unit for a segment's length and for the step between bar rows; it also equals the
     * measuring paints' text size of 100, which the text-size formulas divide by.
     */
    private static final int DIGIT_WIDTH = 100;
    /**
     * Segments extend this far on each side of their centre line, so bars are 20 units thick and a
     * cell reaches 10 units beyond the 0..100 by 0..200 grid.
     */
    private static final int SEGMENT_THICKNESS = 10;
    /**
     * Fills the date-time background and, since its text size stays 100, also acts as the fixed
     * ruler for measuring the date, the corner-time example and message widths.
     */
    private Paint background = new Paint();
    private Paint foreground = new Paint();
    /**
     * Fills the message background and measures the widest message at size 100.
     */
    private Paint backgroundMessage = new Paint();
    private Paint foregroundMessage = new Paint();
    private Paint timeoutPaint = new Paint();
    /**
     * Sample measured to size the corner time, so that size does not follow the changing digits;
     * setFormats replaces it.
     */
    private String timeExample = "00:00:00";
    /**
     * Feeds both the segment display and the corner text; in the segment display only digits, ':',
     * 'A', 'P' and 'M' produce segments.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE yyyy/MM/dd 'W'ww");
    /**
     * Lines for message mode; starts empty, and displayMessage needs at least one entry.
     */
    private String[] messages = new String[]{};
    /**
     * Start and end of the timeout bar's span, replaced together by setMessage.
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();

    private Mode mode;

    /**
     * Cached view size used by every layout calculation; holds 100 by 100 until onSizeChanged
     * reports the real size.
     */
    private int width = DIGIT_WIDTH;

    private int height = DIGIT_HEIGHT;

    /**
     * Gives every text paint size 100 and a monospace face, the reference size the layout formulas
     * scale from, takes colors from resources, and starts in DATETIME mode.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface mono = Typeface.MONOSPACE;

        background.setColor(getResources().getColor(R.color.backgroundColor));
        background.setTextSize(100);
        background.setTypeface(mono);

        foreground.setColor(getResources().getColor(R.color.foregroundColor));
        foreground.setTextSize(100);
        // Centre alignment makes drawText's x the middle of the string, which the date placement
        // relies on.
        foreground.setTextAlign(Paint.Align.CENTER);
        foreground.setTypeface(mono);

        backgroundMessage.setColor(getResources().getColor(R.color.backgroundMessageColor));
        backgroundMessage.setTextSize(100);
        backgroundMessage.setTypeface(mono);

        foregroundMessage.setColor(getResources().getColor(R.color.foregroundMessageColor));
        foregroundMessage.setTextSize(100);
        // Centre alignment lets message lines and the corner time be placed by their midpoint.
        foregroundMessage.setTextAlign(Paint.Align.CENTER);
        foregroundMessage.setTypeface(mono);

        timeoutPaint.setColor(getResources().getColor(R.color.timeoutColor));
        timeoutPaint.setStrokeWidth(
                getResources().getDimension(R.dimen.timeoutWidth));
        // Stroke style so drawLine paints the timeout bar with the width taken from resources.
        timeoutPaint.setStyle(Paint.Style.STROKE);

        mode = Mode.DATETIME;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Draw code reads these cached fields instead of querying the view size.
        height = h;
        width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // MESSAGE selects the message layout; DATETIME, or any other value, falls to the date-time
        // layout.
        switch (mode) {
            case MESSAGE:
                displayMessage(canvas);
                break;
            default:
                displayDateTime(canvas);
                break;
        }
    }

    /**
     * Sizes the segment time and the date text both to 75% of the width, shrinks them together
     * when their stacked height exceeds the view, and centres the block.
     */
    private void displayDateTime(Canvas canvas) {
        Date now = Calendar.getInstance().getTime();
        String time = sdfTime.format(now);
        final String date = sdfDate.format(now);

        // Only formats whose output begins with an AM/PM marker reach this branch; the default
        // HH:mm:ss never does. The marker is cut off, and a leading hour zero becomes a space,
        // which drawDigit draws as nothing while drawDigits still advances a full cell.
        boolean am = time.startsWith("AM");
        boolean pm = time.startsWith("PM");
        if (am || pm) {
            time = time.substring(2).trim();
            if (time.startsWith("0")) {
                time = " " + time.substring(1);
            }
        }

        canvas.drawRect(new Rect(0, 0, width, height), background);

        //Calculate the scale factor used to center the text
        Rect bounds = new Rect();
        // Bounds come from the segment grid, not a font: for "00:00:00" the span is 6 digits × 120
        // + 2 colons × 70 + 7 gaps × 10 = 930 units wide and 220 tall.
        getTextBounds(time, bounds);
        float rawWidthTime = (bounds.right - bounds.left);
        float rawHeightTime = (bounds.bottom - bounds.top);
        float beginWidthTime = width * WIDTH_PERCENT;
        // Grid-to-pixel ratio: on a 1000 px view 750 / 930 ≈ 0.806, making the digits about 177 px
        // tall.
        float scaleTime = beginWidthTime / rawWidthTime;

        //Calculate the date position
        Rect boundsDate = new Rect();
        background.getTextBounds(date, 0, date.length(), boundsDate);
        float rawWidthDate = (boundsDate.right - boundsDate.left);
        // Text width grows linearly with size, so 100 × target width / width at size 100 gives the
        // size at which the date spans the same 750 px as the time.
        float beginTextSizeDate = DIGIT_WIDTH * beginWidthTime / rawWidthDate;
        // The date's height measured at size 100, rescaled to the new size.
        float rawHeightDate = (boundsDate.bottom - boundsDate.top) * beginTextSizeDate / DIGIT_WIDTH;
        foreground.setTextSize(beginTextSizeDate);
        // Remeasures at the new size, so boundsDate now holds the drawn date bounds used for
        // gapHeight.
        foreground.getTextBounds(date, 0, date.length(), boundsDate);

        // Stacked height is the date plus the time with 20% spacing: a 177 px time gives 213 px,
        // plus a 40 px date is 253 px, so on a 200 px tall view both scales are multiplied by 200
        // / 253 ≈ 0.79.
        float gapHeight = (boundsDate.bottom - boundsDate.top) + rawHeightTime * scaleTime * 1.2f;
        if (gapHeight > height) {
            scaleTime *= height / gapHeight;
            beginTextSizeDate *= height / gapHeight;
            foreground.setTextSize(beginTextSizeDate);
            rawHeightDate *= height / gapHeight;
        }

        //Draw the time with foreground color
        drawDigits(canvas, (width - rawWidthTime * scaleTime) / 2,
                (height - rawHeightTime * scaleTime * 1.2f - rawHeightDate) / 2,
                scaleTime, foreground, time);

        //Draw the AM/PM marker in small digits at the same origin
        if (am || pm) {
            // The marker uses a quarter of the time's scale at the same top-left origin, so it
            // lands over the first digit slot, which a blanked leading zero leaves empty.
            String ampm = am ? "AM" : "PM";
            drawDigits(canvas, (width - rawWidthTime * scaleTime) / 2,
                    (height - rawHeightTime * scaleTime * 1.2f - rawHeightDate) / 2,
                    scaleTime / 4, foreground, ampm);
        }

        //Draw the date
        float positionYDate = height / 2 + rawHeightTime * scaleTime * 0.6f;
        // Baseline sits 0.6 of the time's scaled height below the view centre; with centre
        // alignment, x = width / 2 centres the date horizontally.
        canvas.drawText(date, width / 2, positionYDate, foreground);
    }


    /**
     * Draws the message lines stacked and centred, sized so the widest fills 75% of the width,
     * then the timeout bar and finally the corner time on top.
     */
    private void displayMessage(Canvas c) {

        //Draw background
        c.drawRect(new Rect(0, 0, width, height), backgroundMessage);

        //get the longer message
        int indexLongerMessage = getIdxLongerMessage(c);
        //Scale to fit the width
        Rect bounds = new Rect();
        backgroundMessage.getTextBounds(messages[indexLongerMessage], 0,
                messages[indexLongerMessage].length(), bounds);
        float rawWidth = (bounds.right - bounds.left);
        float beginTextSize = DIGIT_WIDTH * (width * WIDTH_PERCENT) / rawWidth;
        // Line height at the new size, the unit for line spacing.
        float rawHeight = (bounds.bottom - bounds.top) * beginTextSize / DIGIT_WIDTH;

        foregroundMessage.setTextSize(beginTextSize);
        for (int i = 0; i < messages.length; i++) {
            float x = width / 2;
            // Lines sit 1.2 line heights apart in a vertically centred block: with 3 lines of
            // height 50 the baselines fall 35 px above, 25 px below and 85 px below the middle,
            // the extra half line dropping each glyph into its slot.
            float y = height / 2 - (messages.length - 1) * rawHeight * 1.2f / 2 + i * rawHeight * 1.2f
                    + rawHeight / 2;
            c.drawText(messages[i], x, y, foregroundMessage);
        }

        //Draw time out
        long timeoutTotalInMS = end.getTimeInMillis() - start.getTimeInMillis();
        // A zero or negative span draws no bar.
        if (timeoutTotalInMS > 0) {

            long timeoutPartialInMS = (Calendar.getInstance().getTimeInMillis() -
                    start.getTimeInMillis());
            // Elapsed fraction, clamped to 0..1 so the bar neither grows before start nor inverts
            // after end.
            float progress = timeoutPartialInMS / (float) timeoutTotalInMS;
            if (progress < 0) progress = 0;
            if (progress > 1) progress = 1;

            // The line shrinks equally from both ends toward the centre: at progress 0.5 on a 1000
            // px view it runs from 250 to 750 px, and at 1 it collapses to the point 500.
            float beginPointEndX = width * progress / 2;
            float y = 0.9f * height;
            float endPointBeginX = width * (1 - progress / 2);
            c.drawLine(beginPointEndX, y, endPointBeginX, y, timeoutPaint);
        }

        // Drawn last because it overwrites foregroundMessage's text size, which the next message
        // draw sets again before using it.
        displayTimeCornerLeft(c);

    }

    /**
     * Displays the time at the left.
     *
     * @param c Canvas where the time is drawn
     */
    private void displayTimeCornerLeft(Canvas c) {

        //Get time now
        Date now = Calendar.getInstance().getTime();
        String time = sdfTime.format(now);

        //Resize the digit to fit the corner
        Rect bounds = new Rect();
        // Sizing from timeExample rather than the live time keeps the corner text at a steady size
        // while digits change.
        background.getTextBounds(timeExample, 0, timeExample.length(), bounds);
        float rawWidth = (bounds.right - bounds.left);
        float beginTextSize = DIGIT_WIDTH * (width * PERCENT_TIME_CORNER) / rawWidth;
        foregroundMessage.setTextSize(beginTextSize);
        // The example's height at the new size, reused as both the left and top margin.
        float offset = (bounds.bottom - bounds.top) * beginTextSize / DIGIT_WIDTH;

        // With centre alignment, x is half the text width plus offset, so the text's left edge
        // lands offset pixels from the view edge.
        float x = (bounds.right - bounds.left) * beginTextSize / DIGIT_WIDTH / 2 + offset;
        // A baseline at twice the offset puts the glyph tops roughly one offset below the top
        // edge.
        float y = offset + offset; //the text is based in the bottom
        c.drawText(time, x, y, foregroundMessage);
    }

    public void setMode(Mode m) {
        this.mode = m;
    }

    /**
     * Only stores the references; nothing is redrawn here, and the next message-mode draw reads
     * them.
     */
    public void setMessage(String[] messages, Calendar start, Calendar end) {
        this.messages = messages;
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the index of the widest line measured with background at size 100; strict comparison
     * keeps the first of equally wide lines, and 0 comes back when the array is empty or all
     * widths are zero, so displayMessage reads messages[0], which throws
     * ArrayIndexOutOfBoundsException on an empty array.
     */
    private int getIdxLongerMessage(Canvas c) {
        int indexLongerMessage = 0;
        float lastWidth = 0;
        for (int i = 0; i < messages.length; i++) {
            float currWidth;
            Rect bounds = new Rect();
            background.getTextBounds(messages[i], 0, messages[i].length(), bounds);
            currWidth = (bounds.right - bounds.left);
            if (lastWidth < currWidth) {
                indexLongerMessage = i;
                lastWidth = currWidth;
            }
        }
        return indexLongerMessage;
    }

    /**
     * example sizes the corner time while fmtTime produces what is drawn, so a sample with the
     * same layout as fmtTime's output keeps them consistent; both formatters use the default
     * locale.
     */
    public void setFormats(String example, String fmtTime, String fmtDate) {
        timeExample = example;
        sdfTime = new SimpleDateFormat(fmtTime);
        sdfDate = new SimpleDateFormat(fmtDate);
    }

    /**
     * Draws characters left to right from (left, top), scaling grid units by ratio and advancing
     * by cell width plus a 10-unit gap: 130 units per digit, 80 per colon.
     */
    private void drawDigits(Canvas canvas, float left, float top, float ratio, Paint foreColor,
                            String text) {
        float startX = left;
        for (int i = 0; i < text.length(); i++) {
            drawDigit(canvas, startX, top, ratio, foreColor, text.charAt(i));
            startX += (getDigitWidth(text.charAt(i)) + SEGMENT_THICKNESS) * ratio;
        }

    }

    /**
     * The parameters named width and height carry the cell's left and top position. Vertical
     * segments are addressed as (row, column): (0,0) upper-left, (0,1) upper-right, (1,0)
     * lower-left, (1,1) lower-right. Horizontal bars 0, 1 and 2 are top, middle and bottom, and
     * characters without a case draw nothing.
     */
    private void drawDigit(Canvas canvas, float width, float height, float ratio, Paint foreColor,
                           char digit) {
        switch (digit) {
            case '0':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '1':
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                break;

            case '2':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                break;

            case '3':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '4':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '5':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '6':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '7':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                break;

            case '8':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            case '9':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 2);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;

            // Two dots, centred at grid y 50 and 150.
            case ':':
                drawPoint(canvas, width, height, ratio, foreColor, 0);
                drawPoint(canvas, width, height, ratio, foreColor, 1);
                break;
            case 'P':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                break;
            // Top bar plus all four verticals.
            case 'M':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;
            case 'A':
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 0);
                drawSegmentsHorizontal(canvas, width, height, ratio, foreColor, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 0, 1);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 0);
                drawSegmentsVerical(canvas, width, height, ratio, foreColor, 1, 1);
                break;
        }
    }

    /**
     * Cell width in grid units: 70 for a colon and 120 for every other character, which is the
     * 100-unit span plus 10 units of overhang on each side.
     */
    private int getDigitWidth(char digit) {
        if (digit == ':') {
            return 60 + SEGMENT_THICKNESS;
        }
        return DIGIT_WIDTH + SEGMENT_THICKNESS + SEGMENT_THICKNESS;
    }

    /**
     * Six-point hexagon centred on grid y = segment × 100, pointed at x 2 and 98, with flat edges
     * from x 12 to 88 lying 10 units above and below.
     */
    private void drawSegmentsHorizontal(Canvas canvas, float startX, float startY, float ratio, Paint foreColor,
                                        int segment) {
        Path path = new Path();
        path.reset();
        path.moveTo(startX + SEGMENT_MARGIN * ratio, startY + segment * DIGIT_WIDTH * ratio);
        path.lineTo(startX + (DIGIT_WIDTH / 10 + SEGMENT_MARGIN) * ratio,
                startY + (segment * DIGIT_WIDTH - SEGMENT_THICKNESS) * ratio);
        path.lineTo(startX + (DIGIT_WIDTH - SEGMENT_MARGIN - SEGMENT_THICKNESS) * ratio,
                startY + (segment * DIGIT_WIDTH - SEGMENT_THICKNESS) * ratio);


        path.lineTo(startX + (DIGIT_WIDTH - SEGMENT_MARGIN) * ratio,
                startY + (segment * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (DIGIT_WIDTH - SEGMENT_MARGIN - SEGMENT_THICKNESS) * ratio,
                startY + (segment * DIGIT_WIDTH + SEGMENT_THICKNESS) * ratio);

        path.lineTo(startX + (DIGIT_WIDTH / 10 + SEGMENT_MARGIN) * ratio,
                startY + (segment * DIGIT_WIDTH + SEGMENT_THICKNESS) * ratio);

        path.lineTo(startX + SEGMENT_MARGIN * ratio, startY + (segment * DIGIT_WIDTH) * ratio);
        canvas.drawPath(path, foreColor);
    }

    /**
     * A 20 × 20 unit square from x 15 to 35, centred at grid y = segment × 100 + 50, inside the
     * 70-unit colon cell.
     */
    private void drawPoint(Canvas canvas, float startX, float startY, float ratio, Paint foreColor,
                           int segment) {
        Path path = new Path();
        path.reset();
        path.moveTo(startX + 15 * ratio,
                startY + (segment * DIGIT_WIDTH + DIGIT_WIDTH / 2 - SEGMENT_THICKNESS) * ratio);
        path.lineTo(startX + 35 * ratio,
                startY + (segment * DIGIT_WIDTH + DIGIT_WIDTH / 2 - SEGMENT_THICKNESS) * ratio);

        path.lineTo(startX + 35 * ratio,
                startY + (segment * DIGIT_WIDTH + DIGIT_WIDTH / 2 + SEGMENT_THICKNESS) * ratio);

        path.lineTo(startX + 15 * ratio,
                startY + (segment * DIGIT_WIDTH + DIGIT_WIDTH / 2 + SEGMENT_THICKNESS) * ratio);

        path.lineTo(startX + 15 * ratio,
                startY + (segment * DIGIT_WIDTH + DIGIT_WIDTH / 2 - SEGMENT_THICKNESS) * ratio);
        canvas.drawPath(path, foreColor);
    }

    /**
     * Hexagon on the line x = horizontal × 100, running from grid y 2 to 98 within row vertical
     * (offset 0 or 100), pointed at both ends and reaching 10 units either side of that line.
     */
    private void drawSegmentsVerical(Canvas canvas, float startX, float startY, float ratio, Paint foreColor,
                                     int vertical, int horizontal) {
        Path path = new Path();
        path.reset();
        path.moveTo(startX + (horizontal * DIGIT_WIDTH) * ratio,
                startY + (SEGMENT_MARGIN + vertical * DIGIT_WIDTH) * ratio);
        path.lineTo(startX + (SEGMENT_THICKNESS + horizontal * DIGIT_WIDTH) * ratio,
                startY + (SEGMENT_THICKNESS + SEGMENT_MARGIN + vertical * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (SEGMENT_THICKNESS + horizontal * DIGIT_WIDTH) * ratio,
                startY + (DIGIT_WIDTH - SEGMENT_MARGIN - SEGMENT_THICKNESS + vertical * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (horizontal * DIGIT_WIDTH) * ratio,
                startY + (DIGIT_WIDTH - SEGMENT_MARGIN + vertical * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (horizontal * DIGIT_WIDTH - SEGMENT_THICKNESS) * ratio,
                startY + (DIGIT_WIDTH - SEGMENT_MARGIN - SEGMENT_THICKNESS + vertical * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (horizontal * DIGIT_WIDTH - SEGMENT_THICKNESS) * ratio,
                startY + (SEGMENT_THICKNESS + SEGMENT_MARGIN + vertical * DIGIT_WIDTH) * ratio);

        path.lineTo(startX + (horizontal * DIGIT_WIDTH) * ratio,
                startY + (SEGMENT_MARGIN + vertical * DIGIT_WIDTH) * ratio);
        canvas.drawPath(path, foreColor);
    }

    /**
     * Computes the theoretical bounds of the text drawn with segments, including the
     * spacing between digits.
     *
     * @param text string we want to print
     * @param b    desired bounds of the text
     */
    private void getTextBounds(String text, Rect b) {
        // Bounds start 10 units left of and above the grid origin to cover segment overhang; for
        // "12:00", right = -10 + 4 × 120 + 70 + 4 × 10 = 580.
        b.top = -SEGMENT_THICKNESS;
        b.left = -SEGMENT_THICKNESS;
        b.bottom = 2 * DIGIT_HEIGHT + SEGMENT_THICKNESS;
        b.right = b.left;
        for (int i = 0; i < text.length(); i++) {
            b.right += getDigitWidth(text.charAt(i));
            if (i > 0) b.right += SEGMENT_THICKNESS;
        }
    }

    /**
     * Changes only the date-time paint, leaving message colors as set from resources;
     * Color.parseColor throws IllegalArgumentException on strings it cannot parse, such as a name
     * it does not know.
     */
    public void setColorForeground(String colorForeground) {
        foreground.setColor(Color.parseColor(colorForeground));
    }


    /**
     * DATETIME is the mode set by the constructor.
     */
    public enum Mode {DATETIME, MESSAGE}
}
