package com.studio.beluga.plume;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts one headless application for all tests: a GL20 mock that compiles every shader, a
 * 1280x720 window, preferences under target/, and an input whose keys, mouse and processor the
 * tests set.
 */
public final class Headless {
    /** The keys held down */
    public static final Set<Integer> keys = new HashSet<>();
    /** Whether the left mouse button is held, and where the mouse is (window pixels, y down) */
    public static boolean mouseDown;
    public static int mouseX, mouseY;
    private static InputProcessor processor;

    private Headless() {}

    public static synchronized void start() {
        if (Gdx.app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences are External files, under the home directory: point them into target/.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
                .relativize(Paths.get("target", "test-prefs").toAbsolutePath()).toString();
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1))
                .when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1))
                .when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1280; }
            @Override public int getHeight() { return 720; }
            @Override public int getBackBufferWidth() { return 1280; }
            @Override public int getBackBufferHeight() { return 720; }
        };
        Gdx.input = new MockInput() {
            @Override public boolean isKeyPressed(int key) { return keys.contains(key); }
            @Override public boolean isButtonPressed(int button) { return button == 0 && mouseDown; }
            @Override public int getX() { return mouseX; }
            @Override public int getY() { return mouseY; }
            @Override public void setInputProcessor(InputProcessor p) { processor = p; }
            @Override public InputProcessor getInputProcessor() { return processor; }
        };
        Gdx.app.getPreferences("plumeSettings").clear();
    }

    /** Clicks the left mouse button at a window position, y measured from the top */
    public static void click(float x, float y) {
        processor.mouseMoved((int) x, (int) y);
        processor.touchDown((int) x, (int) y, 0, 0);
        processor.touchUp((int) x, (int) y, 0, 0);
    }

    /** Replaces a private field of the given object */
    public static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field of the given object, for checks the game does not expose */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> c = owner.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(owner);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
