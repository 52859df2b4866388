/*
 * Animates a layered night-sky backdrop: a static background image, twinkling stars, and six
 * scenery layers (moon, clouds, castle) that drift sideways. createStars fills the stars from a
 * generator seeded with the level number, update advances drift and twinkle once per call, and
 * draw paints background, then stars, then scenery on top. createStars appends to the existing
 * stars, so calling it again without resetAnimations keeps the old stars too.
 */
package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.studio.beluga.plume.GameCanvas;
import com.studio.beluga.plume.util.PooledList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BackgroundAnimator {

    public enum BackgroundTexture {BACKGROUND, MOON, CLOUD1, CLOUD2, CLOUD3, CLOUD4, CASTLE, STAR}
    private HashMap<BackgroundTexture, Texture> textures;

    private TextureRegion background;

    protected enum BackgroundAnimationType{SETTING, STARS}

    /**
     * SETTING layers use speed as horizontal drift per update; STARS use it as the growth rate of
     * their twinkle phase in transparencyCache.
     */
    protected class BackgroundAnimation {

        protected TextureRegion texture;

        protected float speed;

        protected float x;
        protected float y;

        protected float transparencyCache;
        protected BackgroundAnimationType type;
        protected float angle;
        protected float scale;
        public BackgroundAnimation(TextureRegion texture, float dx, float dy, float speed, BackgroundAnimationType type) {
            this.texture = texture;
            this.speed = speed;
            this.y = dy;
            this.x = dx;
            this.type = type;
            transparencyCache = 0;
            // Stars get a random rotation and size
            if (this.type == BackgroundAnimationType.STARS) {
                // Uses the generator built in createStars, so stars can only be built after it
                // runs; angle is a whole degree 0 to 359, scale lies in [0.1, 1).
                this.angle = (int)(randomGenerator.nextFloat()*360);
                this.scale = randomGenerator.nextFloat()*(maxSizeStar - minSizeStar) + minSizeStar;
            }
        }
    }

    private ArrayList<BackgroundAnimation> backgrounds;
    private PooledList<BackgroundAnimation> stars;

    private int backgroundAnimationIndex;
    private int CLOUD_LOOP_TIME = 1200;

    private Random randomGenerator;
    private int levelSeed;
    float maxSizeStar = 1;
    float minSizeStar = 0.1f;
    float maxNumStars = 200;
    float minNumStars = 100;
    float skyWidthHalf = 700;
    float skyHeightHalf = 400;
    float maxSpeedStar = 0.07f;
    float minSpeedStar = 0.01f;

    public BackgroundAnimator(HashMap<BackgroundTexture, Texture> textures) {

        this.backgrounds = new ArrayList<>();
        this.stars = new PooledList<>();

        this.textures = textures;

        this.background = new TextureRegion(textures.get(BackgroundTexture.BACKGROUND));

        backgroundAnimationIndex = 0;

        // Arguments are texture, x, y offset, speed, type; list order is drawing order, so later
        // layers are painted over earlier ones.
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.MOON)), 0, -150, 0f, BackgroundAnimationType.SETTING));
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.CLOUD4)), 0, -50, 0.1f, BackgroundAnimationType.SETTING));
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.CLOUD3)), 0, 150, -0.1f, BackgroundAnimationType.SETTING));
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.CLOUD2)), 0, 250, 0.1f, BackgroundAnimationType.SETTING));
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.CASTLE)), 0, 0, 0, BackgroundAnimationType.SETTING));
        backgrounds.add(new BackgroundAnimation(new TextureRegion(textures.get(BackgroundTexture.CLOUD1)), 0, 270, -0.12f, BackgroundAnimationType.SETTING));
    }

    public void createStars(int currentLevel) {
        levelSeed = currentLevel;
        // Seeded by level so each level has the same star layout
        randomGenerator = new Random(levelSeed);
        TextureRegion starRegion = new TextureRegion(textures.get(BackgroundTexture.STAR));
        // nextFloat is in [0,1), giving 100 to 199 stars; e.g. 0.5 gives 0.5*100+100 = 150.
        int numStars = (int)((randomGenerator.nextFloat()*(maxNumStars - minNumStars)) + minNumStars);
        for(int i = 0; i < numStars; i++) {
            // Magnitudes in [0,700) and [0,400) get a random sign, spreading stars around the
            // canvas centre.
            int dx = (int) (randomGenerator.nextFloat()*skyWidthHalf);
            int dy = (int) (randomGenerator.nextFloat()*skyHeightHalf);
            dx = randomGenerator.nextInt(2) == 0? dx : dx*-1;
            dy = randomGenerator.nextInt(2) == 0? dy : dy*-1;
            float speed = (randomGenerator.nextFloat()*(maxSpeedStar-minSpeedStar)) + minSpeedStar;
            stars.add(new BackgroundAnimation(starRegion, dx, dy, speed, BackgroundAnimationType.STARS));
        }
    }

    public void update() {
        backgroundAnimationIndex++;
        for (BackgroundAnimation b : backgrounds) {
            // An offset that would reach the region width snaps back to 0; with width 1000 and
            // speed 0.1, x climbs until x + 0.1 >= 1000, then restarts.
            b.x = b.x + b.speed < b.texture.getRegionWidth() ? b.x + b.speed : 0;
            // Reverse drift direction every CLOUD_LOOP_TIME frames
            if (backgroundAnimationIndex % CLOUD_LOOP_TIME == 0) {
                b.speed = b.speed * -1;
            }
        }

        for (BackgroundAnimation b : stars) {
            // The phase only grows; a star at speed 0.07 finishes a fade cycle in about 2π/0.07 ≈
            // 90 updates, one at 0.01 in about 628.
            b.transparencyCache = b.transparencyCache + b.speed;
        }
    }

    public void resetAnimations() {
        for (BackgroundAnimation b : backgrounds) {
            b.x = 0;
        }

        stars.clear();

    }

    public void draw(GameCanvas canvas) {
        canvas.draw(background, Color.WHITE, background.getRegionWidth() / 2.0f, background.getRegionHeight() / 2.0f, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, 0f, 1.0f, 1.0f);

        for (BackgroundAnimation b : stars) {
            // Maps the sine of the phase from [-1,1] to an alpha in [0,1]; phase 0 gives 0.5.
            float alpha = (float)(0.5*Math.sin(b.transparencyCache) + 0.5);
            canvas.draw(b.texture, new Color(255, 255, 255, alpha), b.texture.getRegionWidth() / 2.0f, b.texture.getRegionHeight() / 2.0f, canvas.getWidth() / 2.0f + b.x, canvas.getHeight() / 2.0f + b.y, b.angle, b.scale, b.scale);
        }

        for (BackgroundAnimation b : backgrounds) {
            // Scenery is anchored at the canvas centre, with x and y folded into the origin
            // arguments rather than the position.
            canvas.draw(b.texture, Color.WHITE, b.texture.getRegionWidth() / 2.0f + b.x, b.texture.getRegionHeight() / 2.0f + b.y, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, 0f, 1.0f, 1.0f);
        }

    }
}
