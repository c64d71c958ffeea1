/*
 * Draws the layers of a bubble onto a Canvas by passing each call to one of ten drawer objects
 * that share one Paint and one ViewState. The caller sets translation and scale once with
 * setOffsets, and every later draw call passes those stored values along. If setOffsets has not
 * run, the drawers receive zeros. Each draw method takes the Canvas and, except drawBody, a
 * RenderConfig. The order in which the caller invokes them decides which layer ends up on top.
 */
package app.bubble;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import render.RenderConfig;
import state.ViewState;

import drawer.ArrowDrawer;
import drawer.BodyDrawer;
import drawer.BorderDrawer;
import drawer.DecorDrawer;
import drawer.GlowDrawer;
import drawer.HighlightDrawer;
import drawer.OutlineDrawer;
import drawer.ShadowDrawer;
import drawer.StrokeDrawer;
import drawer.TailDrawer;

public class BubbleRenderer {

    private TailDrawer tailDrawer;
    private ShadowDrawer shadowDrawer;
    private GlowDrawer glowDrawer;
    private ArrowDrawer arrowDrawer;
    private BodyDrawer bodyDrawer;
    private StrokeDrawer strokeDrawer;
    private BorderDrawer borderDrawer;
    private HighlightDrawer highlightDrawer;
    private OutlineDrawer outlineDrawer;
    private DecorDrawer decorDrawer;

    /**
     * All three stay 0 until setOffsets runs. Scale is an int, so a fractional scale cannot be
     * stored.
     */
    private int offsetX = 0, offsetY = 0, scale = 0;


    public BubbleRenderer(@NonNull ViewState viewState) {
        // This one fill-style, anti-aliased Paint goes to every drawer. Any setting one drawer
        // changes on it is still in effect when the next drawer uses it.
        Paint drawPaint = new Paint();
        drawPaint.setStyle(Paint.Style.FILL);
        drawPaint.setAntiAlias(true);
        bodyDrawer = new BodyDrawer(drawPaint, viewState);
        tailDrawer = new TailDrawer(drawPaint, viewState);

        shadowDrawer = new ShadowDrawer(drawPaint, viewState);
        borderDrawer = new BorderDrawer(drawPaint, viewState);
        glowDrawer = new GlowDrawer(drawPaint, viewState);

        highlightDrawer = new HighlightDrawer(drawPaint, viewState);
        arrowDrawer = new ArrowDrawer(drawPaint, viewState);

        outlineDrawer = new OutlineDrawer(drawPaint, viewState);
        decorDrawer = new DecorDrawer(drawPaint, viewState);
        strokeDrawer = new StrokeDrawer(drawPaint, viewState);
    }

    /**
     * Passes checkFinish together with the stored offsets and scale. In the argument order,
     * checkFinish sits between offsetX and offsetY.
     */
    public void drawBody(@NonNull final Canvas canvas, boolean checkFinish) {
        if (tailDrawer != null) {
            bodyDrawer.draw(canvas, offsetX, checkFinish, offsetY, scale);
        }
    }

    public void drawTail(@NonNull final Canvas canvas, @NonNull RenderConfig renderConfig) {
        if (tailDrawer != null) {
            tailDrawer.draw(canvas, renderConfig, offsetX, offsetY, scale);
        }
    }

    /**
     * Delegates to the outline drawer, which gets only offsetY and scale and no offsetX.
     */
    public void drawShadow(@NonNull Canvas canvas, @NonNull RenderConfig config) {
        if (outlineDrawer != null) {
            outlineDrawer.draw(canvas, config, offsetY, scale);
        }
    }

    public void drawBorder(@NonNull Canvas canvas, @NonNull RenderConfig config) {
        if (highlightDrawer != null) {
            highlightDrawer.draw(canvas, config, offsetX, offsetY, scale);
        }
    }

    public void drawGlow(@NonNull final Canvas canvas, @NonNull final RenderConfig config) {
        if (shadowDrawer != null) {
            shadowDrawer.draw(canvas, config, offsetX, offsetY, scale);
        }
    }

    public void drawHighlight(@NonNull final Canvas canvas, @NonNull final RenderConfig config) {
        if (strokeDrawer != null) {
            strokeDrawer.draw(canvas, config, offsetX, offsetY, scale);
        }
    }

    /**
     * Delegates to the glow drawer, which gets only offsetY and scale.
     */
    public void drawArrow(@NonNull Canvas canvas, @NonNull RenderConfig config) {
        if (glowDrawer != null) {
            glowDrawer.draw(canvas, config, offsetY, scale);
        }
    }

    public void drawOutline(@NonNull Canvas canvas, @NonNull RenderConfig config) {

        if (decorDrawer != null) {
            decorDrawer.draw(canvas, config, offsetX, offsetY, scale);
        }
    }

    /**
     * Delegates to the arrow drawer, which gets only offsetY and scale.
     */
    public void drawDecor(@NonNull Canvas canvas, @NonNull RenderConfig config) {

        if (arrowDrawer != null) {
            arrowDrawer.draw(canvas, config, offsetY, scale);
        }
    }

    /**
     * Delegates to the border drawer, which gets only offsetY and scale.
     */
    public void drawStroke(@NonNull Canvas canvas, @NonNull RenderConfig config) {

        if (borderDrawer != null) {
            borderDrawer.draw(canvas, config, offsetY, scale);
        }
    }

    /**
     * Only stores the values for later draw calls. Nothing is redrawn here, so the caller must
     * draw again to see the change.
     */
    public void setOffsets(int offsetX, int offsetY, int scale) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }
}
