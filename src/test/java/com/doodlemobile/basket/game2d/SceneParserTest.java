/*
 * Turns scene XML into layers with SceneParser, then drives a Scene with onTime and onRender. A
 * killed actor is dropped on the next tick, while a live one is updated with the tick's time and
 * drawn with the scene's camera. Two more cases check that a Scene without layers does not take a
 * touch and that a repeating background with no image finishes rendering.
 */
package com.doodlemobile.basket.game2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Xml;
import android.view.MotionEvent;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.resource.TestResourceLoader;
import com.doodlemobile.basket.util.TouchEvent;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class SceneParserTest {

    /**
     * Records the summed update time, the draw count and the camera it was last drawn with.
     */
    static class Probe extends Actor {
        long updated;
        int draws;
        Camera2 camera;

        Probe(ResourceLoader loader) {
            super(loader);
        }

        @Override
        public void update(long dt) {
            updated += dt;
        }

        @Override
        public void draw(RenderQueue queue, Camera2 camera) {
            draws++;
            this.camera = camera;
        }
    }

    @Test
    public void sceneXmlBecomesLayersThatUpdateAndDraw() throws Exception {
        ResourceLoader loader = new TestResourceLoader();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(
                "<Map><TileLayer id=\"5\"/><DynamicLayer id=\"6\" camera_factory=\"0.5\"/></Map>"));
        // The second argument is null here; RuleParserTest passes a unit registry in that place.
        LayerManager manager = new SceneParser(loader, null).parse(parser);

        Layer[] layers = manager.getLayers();
        assertEquals(2, layers.length);
        assertTrue(layers[0] instanceof TileLayer);
        ActorLayer actors = (ActorLayer) manager.findLayerById(6);
        // camera_factory 0.5 on the DynamicLayer becomes cameraFactorX of the ActorLayer it
        // produces.
        assertEquals(0.5f, actors.cameraFactorX, 0);

        Scene scene = new Scene(loader);
        scene.setLayers(layers);
        Camera2 camera = new Camera2(loader);
        scene.setCamera(camera);
        Probe live = new Probe(loader), dead = new Probe(loader);
        actors.addChild(live);
        actors.addChild(dead);
        // Killed before the first tick: after onTime(16) only the live probe remains, and it has
        // been updated with the full 16 ms.
        dead.kill();
        scene.onTime(16);
        assertEquals(1, actors.getChildCount());
        assertEquals(16, live.updated);

        RenderQueue queue = new RenderQueue();
        // onRender hands each live actor the queue and the scene's camera; swap and render then
        // run what was queued, and the removed probe is never drawn.
        scene.onRender(queue);
        queue.swap();
        queue.render(null, new MatrixStack());
        assertEquals(1, live.draws);
        assertSame(camera, live.camera);
        assertEquals(0, dead.draws);
    }

    @Test
    public void aTouchBeforeTheLayersAreSetIsNotTaken() {
        TouchEvent event = new TouchEvent();
        event.set(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A Scene whose layers were never set returns false for a touch at (100, 100).
        assertFalse(new Scene(new TestResourceLoader()).onTouch(event));
    }

    @Test
    public void aRepeatedBackgroundWithoutAnImageDrawsWithoutHanging() throws Exception {
        ResourceLoader loader = new TestResourceLoader();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<Map><BackgroundLayer repeat=\"true\"/></Map>"));
        final Scene scene = new Scene(loader);
        scene.setLayers(new SceneParser(loader, null).parse(parser).getLayers());
        // One tick runs before rendering, as in the first test.
        scene.onTime(0);
        Thread render = new Thread(() -> scene.onRender(new RenderQueue()));
        // A daemon thread with a 5-second join: if onRender never returns, the assertion fails,
        // and the thread does not keep the JVM running.
        render.setDaemon(true);
        render.start();
        render.join(5000);
        assertFalse(render.isAlive());
    }
}
