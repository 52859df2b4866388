/*
 * Holds the plain data for one level, read from a libGDX JsonValue: platforms with their tiles,
 * cupid, two NPCs, enemies with paths, a goal and a debug string. parseLevel hands each top-level
 * key to a static helper. When the key is present, the helper writes that subtree back to JSON
 * text and lets libGDX Json reflection fill one of the nested data classes. A missing key gives an
 * empty list or null instead. Getters return the stored lists themselves, so callers share and can
 * change them.
 */
package com.studio.beluga.plume.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;

/**
 * We don't know about your internal models. But a design
 * choice for our parser is to make a separate representation
 * of the level that is decoupled from the official modal.
 */
public class Level {
	/** Name of the Level */
	private String name;

	/** Characters Data */
	private ArrayList<PlatformData> platformsData;
	/**
	 * Null when the matching key is absent from the level JSON; hasNPCs checks both NPC fields.
	 */
	private CharacterData npc1Data;
	private CharacterData npc2Data;
	private CharacterData cupidData;
	private ArrayList<EnemyData> enemiesData;
	private ObjectData goalData;

    /** Debug info */
	private String debugInfo;

	/**
	 * Only the two lists start empty; every other field stays null until assigned.
	 */
	public Level() {
		this.enemiesData = new ArrayList<>();
		this.platformsData = new ArrayList<>();
	}

	/**
	 * Keeps the given references as they are. Unlike the no-arg constructor, this leaves the lists
	 * null if null is passed.
	 */
	public Level(String name, ArrayList<PlatformData> platforms,
			CharacterData cupid, CharacterData npc1, CharacterData npc2,
			ArrayList<EnemyData> enemies, ObjectData goal, String debugInfo) {
		this.name = name;
		this.platformsData = platforms;
		this.npc1Data = npc1;
		this.npc2Data = npc2;
		this.cupidData = cupid;
		this.enemiesData = enemies;
		this.goalData = goal;
		this.debugInfo = debugInfo;
	}

	/**
	 * Example: JSON holding only "cupidData" gives empty platform and enemy lists, null NPCs and
	 * goal, and debugInfo "". hasNPCs and hasGoal then both return false.
	 */
	public static Level parseLevel(String name, JsonValue jsonValue) {
		Level l = new Level();
		l.name = name;
		l.platformsData = parsePlatforms(jsonValue);
		l.cupidData = parseCharacter(jsonValue, "cupidData");
		l.npc1Data = parseCharacter(jsonValue, "npc1Data");
		l.npc2Data = parseCharacter(jsonValue, "npc2Data");
		l.enemiesData = parseEnemies(jsonValue);
		l.goalData = parseGoal(jsonValue);
		// Defaults to "" so a parsed level never returns null from getDebugInfo.
		if (jsonValue.get("debugInfo") != null) {
			l.debugInfo = jsonValue.get("debugInfo").asString();
		} else {
			l.debugInfo = "";
		}
		return l;
	}

	/**
	 * Returns an empty list, never null, when "platformsData" is missing.
	 */
	public static ArrayList<PlatformData> parsePlatforms(JsonValue jsonData) {
		Json json = new Json();
		ArrayList<PlatformData> platformsData = new ArrayList<PlatformData>();
		@SuppressWarnings("unchecked")
		ArrayList<JsonValue> platformsJson;
		if (jsonData.get("platformsData") != null) {
			// The array is first read as a raw ArrayList. The loop below handles each element as a
			// JsonValue and parses it again as a typed object.
			platformsJson = json.fromJson(ArrayList.class, jsonData.get(
					"platformsData").toJson(JsonWriter.OutputType.json));
			// Each element becomes one PlatformData, and reflection fills its nested tiles list
			// from the same text.
			for (JsonValue j : platformsJson) {
				platformsData.add(json.fromJson(PlatformData.class, j
						.toJson(JsonWriter.OutputType.json)));
			}
		}
		return platformsData;
	}

	public static ObjectData parseGoal(JsonValue jsonData) {
		// Returns null when absent, which hasGoal relies on.
		if (jsonData.get("goalData") != null) {
			Json json = new Json();
			return json.fromJson(ObjectData.class, jsonData.get("goalData")
					.toJson(JsonWriter.OutputType.json));
		}
		return null;
	}

	/**
	 * dataName selects the key, so cupid and both NPCs share this one shape: x, y and faceRight.
	 */
	public static CharacterData parseCharacter(JsonValue jsonData,
			String dataName) {
		if (jsonData.get(dataName) != null) {
			Json json = new Json();
			return json.fromJson(CharacterData.class, jsonData.get(dataName)
					.toJson(JsonWriter.OutputType.json));
		}
		return null;
	}

	/**
	 * Follows the same two-step parse as parsePlatforms, producing EnemyData elements.
	 */
	public static ArrayList<EnemyData> parseEnemies(JsonValue jsonData) {
		Json json = new Json();
		ArrayList<EnemyData> enemiesData = new ArrayList<EnemyData>();
		@SuppressWarnings("unchecked")
		ArrayList<JsonValue> enemiesJson;
		if (jsonData.get("enemiesData") != null) {
			enemiesJson = json.fromJson(ArrayList.class, jsonData.get(
					"enemiesData").toJson(JsonWriter.OutputType.json));
			for (JsonValue j : enemiesJson) {
				enemiesData.add(json.fromJson(EnemyData.class,
						j.toJson(JsonWriter.OutputType.json)));
			}
		}
		return enemiesData;
	}

	// GETTERS
    public boolean hasNPCs() {
        // True only when both NPCs were loaded; one NPC alone counts as none.
        return npc1Data != null && npc2Data != null;
    }
    public boolean hasGoal() {
        return goalData != null;
    }

	public String getName() {
		return name;
	}

	public ArrayList<PlatformData> getPlatformsData() {
		return platformsData;
	}

	public CharacterData getNpc1Data() {
		return npc1Data;
	}

	public CharacterData getNpc2Data() {
		return npc2Data;
	}

	public CharacterData getCupidData() {
		return cupidData;
	}

	public ObjectData getGoalData() {
		return goalData;
	}

	public ArrayList<EnemyData> getEnemiesData() {
		return enemiesData;
	}

    public String getDebugInfo() {
        return debugInfo;
    }

	// INNER CLASSES USED FOR PARSING
    public static class PlatformTileData {
        /**
         * Fields are package-private with no setters, so Json reflection and the constructor are
         * the only writers.
         */
        float x;
        float y;
        String textureName;

        public PlatformTileData() {
        }

        public PlatformTileData(float x, float y, String textureName) {
            this.x = x;
            this.y = y;
            this.textureName = textureName;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public String getTextureName() {
            return textureName;
        }
    }

    /**
     * The no-arg constructor lets Json reflection create the object before it sets the fields.
     */
    public static class PlatformData {
        float x;
        float y;
        float width;
        float height;
        ArrayList<PlatformTileData> tiles;

        public PlatformData() {
        }
        public PlatformData(float x, float y, float width, float height, ArrayList<PlatformTileData> tiles) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.tiles = tiles;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public ArrayList<PlatformTileData> getTiles() {
            return tiles;
        }
    }

    public static class ObjectData {
        float x;
        float y;

        public ObjectData() {
        }

        public ObjectData(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /**
     * Adds only the facing flag to ObjectData's position.
     */
    public static class CharacterData extends ObjectData{
        boolean faceRight;

        public CharacterData() {
        }

        public CharacterData(float x, float y, boolean faceRight) {
            super(x, y);
            this.faceRight = faceRight;
        }

        public boolean isFaceRight() {
            return faceRight;
        }
    }

    public static class EnemyData extends CharacterData {
        public EnemyData() {
        }
        public EnemyData(float x, float y, boolean faceRight, ArrayList<Vector2> path) {
            super(x, y, faceRight);
            this.path = path;
        }

        /**
         * The instance initializer below gives path an empty list, so an enemy built without path
         * data still has a non-null path. The four-argument constructor runs after the initializer
         * and replaces it with the given list.
         */
        ArrayList<Vector2> path;
        {path = new ArrayList<>();}
        public ArrayList<Vector2> getPath() {
            return path;
        }

        @Override
        public String toString() {
            // Prints the position, facing and path, including fields inherited from the parent
            // classes.
            return "EnemyData{" +
                    "x=" + x +
                    ", y=" + y +
                    ", faceRight=" + faceRight +
                    ", path=" + path +
                    '}';
        }
    }
}
