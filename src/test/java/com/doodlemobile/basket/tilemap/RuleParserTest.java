/*
 * Parses unit rules with RuleParser and a tile map scene with SceneParser. It then checks a unit's
 * skill data, finding a unit near a point, a unit walking along a flow field to the map's exit,
 * and the cooldown timer of an aura on a building. Road seeds the flow field from a single exit
 * cell, so computeDistances measures every cell against that cell.
 */
package com.doodlemobile.basket.tilemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Xml;

import com.brirenix.td.R;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.game2d.ActorLayer;
import com.doodlemobile.basket.game2d.Scene;
import com.doodlemobile.basket.game2d.SceneParser;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.resource.ResourceLoader;
import com.doodlemobile.basket.resource.TestResourceLoader;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RuleParserTest {

    // the road's exit is the cell (3, 1); from there units leave the map heading +x
    static class Road extends FlowField {
        Road(TileMap map) {
            super(map, 1);
        }

        @Override
        protected void seed() {
            head = 0;
            tail = 1;
            // Cells are indexed x + y * columns, so (3, 1) on this 4-column map is 3 + 4 = 7; it
            // enters the queue with distance 0, and head 0 with tail 1 marks it as the only
            // pending entry.
            queue[0] = 3 + map.getColumns();
            distances[queue[0]] = 0;
        }

        @Override
        public int pickStep(int x, int y) {
            // At the exit the step is fixed here rather than taken from the field.
            return x == 3 && y == 1 ? 0 : super.pickStep(x, y);
        }
    }

    static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void unitOfARuleTypeIsFoundInRangeAndWalksTheRoadOfASceneToItsExit() throws Exception {
        ResourceLoader loader = new TestResourceLoader();
        // Unit class 7 has one skill, 9, whose first effect is a damage of 5.
        UnitTypeRegistry rules = new RuleParser(loader, null).parse(parser("<rule><unitclasses>"
                + "<unitclass id=\"7\" hp=\"20\" speed=\"40\" animation=\"" + R.drawable.a_light + "\">"
                + "<skill id=\"9\" range=\"60\"><damage damage=\"5\"/></skill></unitclass>"
                + "</unitclasses></rule>"));
        UnitType type = rules.findUnitType(7);
        assertEquals(5, type.findSkill(9).effects[0].amount);

        // physicslayer names the RtsTileLayer with id 3 as the physics layer; its Data is 4
        // columns by 3 rows with the middle row all 1s, and DynamicLayer 4 becomes a plain
        // ActorLayer.
        PhysicsLayerGroup layers = (PhysicsLayerGroup) new SceneParser(loader, rules).parse(parser(
                "<Map physicslayer=\"3\"><RtsTileLayer id=\"3\" columns=\"4\" rows=\"3\">"
                + "<Data>0,0,0,0,1,1,1,1,0,0,0,0</Data></RtsTileLayer><DynamicLayer id=\"4\"/></Map>"));
        TileMap map = (TileMap) layers.getPhysicsLayer();
        assertEquals(ActorLayer.class, layers.findLayerById(4).getClass());
        Scene scene = new Scene(loader);
        scene.setLayers(layers.getLayers());

        Unit other = type.createUnit(2), unit = type.createUnit(1);
        // Both units stand on cell (0, 1); the search below returns only the one created with 1,
        // then null once no hit is left.
        map.placeUnit(other, 0, 1);
        map.placeUnit(unit, 0, 1);
        scene.onTime(0);
        // The numbers fit 40-pixel cells measured at their centres: cell (0, 1) centres at (20,
        // 60), and tile x 4 at 4 * 40 + 20 = 180.
        NodeQueue hits = map.findUnit(20, 60, 10, 2);
        assertSame(unit, hits.poll());
        assertNull(hits.poll());
        Road road = new Road(map);
        road.computeDistances();
        unit.setTileLayer(road);
        unit.setState(1);
        // Along the middle row, (0, 1) is three cells from the exit at (3, 1).
        assertEquals(3, road.distanceAt(0, 1));
        // Fifty 100 ms ticks give the unit 5000 ms to walk; afterwards it is back in state 0 on
        // tile x 4, one past the last column, and both units are still children of the map.
        for (int i = 0; i < 50; i++) {
            scene.onTime(100);
        }
        assertEquals(0, unit.getState());
        assertEquals(4, unit.getTileX());
        assertEquals(180, unit.getPosX(), 0.01f);
        assertEquals(2, map.getChildCount());

        // Rendering after the walk must complete with a unit outside the map's columns.
        RenderQueue queue = new RenderQueue();
        scene.onRender(queue);
        queue.swap();
        queue.render(null, new MatrixStack());
    }

    @Test
    public void anAuraOfAnIdleUnitWaitsForItsCooldown() throws Exception {
        ResourceLoader loader = new TestResourceLoader();
        UnitTypeRegistry rules = new RuleParser(loader, null).parse(parser("<rule><unitclasses>"
                + "<unitclass id=\"7\" type=\"building\" animation=\"" + R.drawable.a_light + "\">"
                + "<skill id=\"" + R.id.aura + "\" cd=\"1000\" range=\"60\"/></unitclass>"
                + "</unitclasses></rule>"));
        PhysicsLayerGroup layers = (PhysicsLayerGroup) new SceneParser(loader, rules).parse(parser(
                "<Map physicslayer=\"3\"><RtsTileLayer id=\"3\" columns=\"4\" rows=\"3\"/></Map>"));
        Scene scene = new Scene(loader);
        scene.setLayers(layers.getLayers());
        Unit unit = rules.findUnitType(7).createUnit(1);
        ((TileMap) layers.getPhysicsLayer()).placeUnit(unit, 1, 1);
        for (int i = 0; i < 5; i++) {
            scene.onTime(100);
        }
        // With cd 1000 and five 100 ms ticks, the idle building's aura timer is expected at 600.
        assertEquals(600, unit.getWeaponById(R.id.aura).timer);
    }
}
