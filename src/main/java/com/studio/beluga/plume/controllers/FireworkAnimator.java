/*
 * Spawns a burst of particles at one start point, each with a random texture, heading and size,
 * then moves them outward and shrinks them on every update until their scale reaches zero.
 * initParticles must run before draw or update, since both walk the array it creates, and calling
 * it again replaces the whole burst.
 */
package com.studio.beluga.plume.controllers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.studio.beluga.plume.GameCanvas;

import java.util.ArrayList;
import java.util.Random;

public class FireworkAnimator {
    private Random randomGenerator;

    private class Particle {
        TextureRegion texture;
        float angle;
        Vector2 pos;
        float scale;

        public Particle() {
            // nextFloat is below 1, so the index stays inside the list; an empty list makes get
            // throw.
            int textureIndex = (int) (randomGenerator.nextFloat() * textures.size());
            texture = new TextureRegion(textures.get(textureIndex));
            // Truncated to a whole value from 0 to 359; draw passes it as the rotation.
            angle = (int)(randomGenerator.nextFloat()*360);
            pos = startPos.cpy();
            scale = randomGenerator.nextFloat()*(maxSize-minSize)+minSize;
        }

        public void update() {
            if (scale > 0) {
                pos.add( (float)(Math.cos(angle)*outwardSpeed), (float)(Math.sin(angle)*outwardSpeed));
                // Clamped at zero so the particle stops moving and draw skips it.
                scale = Math.max(0, scale - shrinkSpeed);
            }
        }
    }

    Vector2 startPos;
    Vector2 drawScale;
    ArrayList<Texture> textures;
    private Particle[] particles;
    float outwardSpeed;
    float shrinkSpeed;
    int minNum, maxNum;
    float minSize, maxSize;

    public FireworkAnimator(ArrayList<Texture> textures, Vector2 startPos, Vector2 drawScale, int minNum, int maxNum,
            float minSize, float maxSize, float outwardSpeed, float shrinkSpeed) {
        randomGenerator = new Random();
        this.textures = textures;
        this.startPos = startPos;
        this.drawScale = drawScale;
        this.outwardSpeed = outwardSpeed;
        this.shrinkSpeed = shrinkSpeed;
        this.minNum = minNum;
        this.maxNum = maxNum;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public void initParticles() {
        // Gives a count from minNum to maxNum inclusive: with 3 and 5, nextFloat*3+3 lies in [3,6)
        // and truncates to 3, 4 or 5.
        int numParticles = (int)(randomGenerator.nextFloat() * (maxNum - minNum + 1) + minNum);
        particles = new Particle[numParticles];
        for(int i = 0; i < numParticles; i++){
            particles[i] = new Particle();
        }
    }

    public void draw(GameCanvas canvas) {
        for(Particle particle : particles){
            // Drawn around the region's centre, with position scaled from world units by
            // drawScale.
            if (particle.scale > 0)
                canvas.draw(particle.texture, Color.WHITE, particle.texture.getRegionWidth()/2.0f, particle.texture.getRegionHeight()/2.0f, particle.pos.x*drawScale.x, particle.pos.y*drawScale.y,
                    particle.angle, particle.scale, particle.scale);
        }
    }

    public void update() {
        for (Particle p: particles ) {
            p.update();
        }
    }

}
