package com.studio.beluga.plume;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.ArrayList;

/**
 * Drawing context of the game. Images and text go through a sprite batch, lines and outlines
 * through a shape renderer, both in window pixels with the origin at the bottom left.
 */
public class GameCanvas {
    /** Radius in pixels of the debug circles */
    private static final float DEBUG_RADIUS = 4;

    /** Draws the images and text */
    private SpriteBatch spriteBatch;
    /** Draws the lines and outlines */
    private ShapeRenderer debugRender;
    /** Maps window pixels to the screen */
    private OrthographicCamera camera;

    /** Reused to draw a whole texture as a region, so drawing makes no garbage */
    private TextureRegion holder = new TextureRegion();
    /** Cache for a shape's vertices */
    private Vector2 vertex = new Vector2();

    public GameCanvas() {
        spriteBatch = new SpriteBatch();
        debugRender = new ShapeRenderer();
        camera = new OrthographicCamera();
        resize();
    }

    /** Releases the batch and the shape renderer */
    public void dispose() {
        spriteBatch.dispose();
        debugRender.dispose();
        spriteBatch = null;
        debugRender = null;
    }

    /** @return the width of the window in pixels */
    public int getWidth() {
        return Gdx.graphics.getWidth();
    }

    /** @return the height of the window in pixels */
    public int getHeight() {
        return Gdx.graphics.getHeight();
    }

    /** Makes the projection follow the window size */
    public void resize() {
        camera.setToOrtho(false, getWidth(), getHeight());
        spriteBatch.setProjectionMatrix(camera.combined);
        debugRender.setProjectionMatrix(camera.combined);
    }

    /** Starts drawing images and text */
    public void begin() {
        spriteBatch.begin();
    }

    /** Ends drawing images and text */
    public void end() {
        spriteBatch.end();
    }

    /**
     * Draws the image stretched over the given rectangle.
     */
    public void draw(Texture image, float x, float y, float width, float height) {
        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(image, x, y, width, height);
    }

    /**
     * Draws the tinted region stretched over the given rectangle.
     */
    public void draw(TextureRegion region, Color tint, float x, float y, float width, float height) {
        spriteBatch.setColor(tint);
        spriteBatch.draw(region, x, y, width, height);
    }

    /**
     * Draws the tinted image with its point (ox, oy) placed at (x, y), turned by angle degrees
     * about that point and scaled by (sx, sy). A negative scale mirrors the image.
     */
    public void draw(Texture image, Color tint, float ox, float oy,
                     float x, float y, float angle, float sx, float sy) {
        holder.setRegion(image);
        draw(holder, tint, ox, oy, x, y, angle, sx, sy);
    }

    /**
     * Draws the tinted region with its point (ox, oy) placed at (x, y), turned by angle degrees
     * about that point and scaled by (sx, sy). A negative scale mirrors the region.
     */
    public void draw(TextureRegion region, Color tint, float ox, float oy,
                     float x, float y, float angle, float sx, float sy) {
        spriteBatch.setColor(tint);
        spriteBatch.draw(region, x - ox, y - oy, ox, oy,
                region.getRegionWidth(), region.getRegionHeight(), sx, sy, angle);
    }

    /** Draws the text with its top left corner at (x, y) */
    public void drawText(String text, BitmapFont font, float x, float y) {
        font.draw(spriteBatch, text, x, y);
    }

    /** Draws the text in the given colour with its top left corner at (x, y) */
    public void drawText(String text, BitmapFont font, float x, float y, Color color) {
        font.setColor(color);
        drawText(text, font, x, y);
    }

    /** Draws a line between two pixel positions, outside of begin and end */
    public void line(Vector2 from, Vector2 to, Color color) {
        debugRender.begin(ShapeRenderer.ShapeType.Line);
        debugRender.setColor(color);
        debugRender.line(from, to);
        debugRender.end();
    }

    /** Starts the debug drawing */
    public void beginDebug() {
        debugRender.begin(ShapeRenderer.ShapeType.Line);
    }

    /** Ends the debug drawing */
    public void endDebug() {
        debugRender.end();
    }

    /**
     * Outlines the shape of a body at (x, y) turned by angle radians, both in world units, scaled
     * to pixels by (sx, sy).
     */
    public void drawPhysics(PolygonShape shape, Color color, float x, float y, float angle, float sx, float sy) {
        debugRender.setColor(color);
        int count = shape.getVertexCount();
        float[] points = new float[2 * count];
        for (int i = 0; i < count; i++) {
            shape.getVertex(i, vertex);
            vertex.rotateRad(angle).add(x, y);
            points[2 * i] = vertex.x * sx;
            points[2 * i + 1] = vertex.y * sy;
        }
        debugRender.polygon(points);
    }

    /** Outlines a selected shape, as drawPhysics does */
    public void drawShape(PolygonShape shape, Color color, float x, float y, float angle, float sx, float sy) {
        drawPhysics(shape, color, x, y, angle, sx, sy);
    }

    /** Draws a small white circle at a pixel position */
    public void drawDebugCircle(float x, float y) {
        drawDebugCircle(x, y, Color.WHITE);
    }

    /** Draws a small circle at a pixel position */
    public void drawDebugCircle(float x, float y, Color color) {
        debugRender.setColor(color);
        debugRender.circle(x, y, DEBUG_RADIUS);
    }

    /** Draws a line between two pixel positions */
    public void drawDebugLine(float x1, float y1, float x2, float y2, Color color) {
        debugRender.setColor(color);
        debugRender.line(x1, y1, x2, y2);
    }

    /** Draws the points, taken in pairs, as segments; world units scaled to pixels */
    public void drawDebugLines(ArrayList<Vector2> points, Vector2 scale) {
        for (int i = 0; i + 1 < points.size(); i += 2) {
            Vector2 a = points.get(i);
            Vector2 b = points.get(i + 1);
            drawDebugLine(a.x * scale.x, a.y * scale.y, b.x * scale.x, b.y * scale.y, Color.WHITE);
        }
    }

    /** Draws a small circle at each point; world units scaled to pixels */
    public void drawDebugPoints(ArrayList<Vector2> points, Vector2 scale) {
        for (Vector2 p : points) {
            drawDebugCircle(p.x * scale.x, p.y * scale.y, Color.YELLOW);
        }
    }
}
