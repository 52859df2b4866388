/*
 * Pairs a name with an Obstacle. getObstacleType forwards to that obstacle, so calling it with a
 * null obstacle throws a NullPointerException.
 */
package com.studio.beluga.plume.util;

import com.studio.beluga.plume.models.Obstacle;

public class UserData {
    private String name;
    private Obstacle obstacle;

    public UserData(String name, Obstacle obstacle) {
        this.name = name;
        this.obstacle = obstacle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Obstacle getObstacle() {
        return this.obstacle;
    }

    public Obstacle.ObstacleType getObstacleType() {
        return obstacle.getObstacleType();
    }

}
