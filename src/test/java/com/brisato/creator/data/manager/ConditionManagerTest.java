/*
 * Loads a project whose first scene has two conditions and whose project level has one, then asks
 * ConditionManager which targets a hotspot click fires. The conditions come from the project held
 * by the HotPotDataManager singleton, so that project is set before ConditionManager.getInstance
 * is used. clickTrigger(sceneId, hotspotId) returns a map from target id to animation id for the
 * scene's conditions, and isTriggerTargetId(hotspotId, conditionObjectId) returns the target of a
 * project-wide condition or -1.
 */
package com.brisato.creator.data.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.SparseIntArray;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.utils.CreatorHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConditionManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // isNeedCompress is static and the test turns it off, so it is restored here.
        CreatorHelper.isNeedCompress = true;
        // no project loaded: the load flags back to their defaults
        HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).setDataStream(new ByteArrayInputStream(new byte[0]));
    }

    @Test
    public void conditionsOfTheLoadedProjectFireAsTheDataSays() throws Exception {
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false);
        // Condition 1, of type 0, needs hotspots 10 and 11 for target 99; condition 2, of type 1,
        // needs hotspot 12 for target 98 and names animation 4.
        project.getScenesBuilder(0)
                .addMConditions(HotPotData.Condition.newBuilder().setId(1).setType(0).setTargetId(99)
                        .addHotspotId(10).addHotspotId(11))
                .addMConditions(HotPotData.Condition.newBuilder().setId(2).setType(1).setTargetId(98)
                        .setAnimationId(4).addHotspotId(12));
        // Project-wide condition 3 ties hotspot 10 and condition object 7 to target 97.
        project.addConditions(HotPotData.Condition.newBuilder().setId(3).setType(0).setTargetId(97)
                .addHotspotId(10).addConditionObject(HotPotData.ConditionObject.newBuilder().setId(7)));
        File dir = tmp.newFolder("tour");
        Files.write(new File(dir, "tour.npj").toPath(), project.build().toByteArray());
        NptData nptData = new NptData();
        nptData.setDataSourcePath(dir.getAbsolutePath());
        // Turned off so that the manager loads the folder given as the data source.
        CreatorHelper.isNeedCompress = false;
        HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).setNptData(nptData);
        ConditionManager conditions = ConditionManager.getInstance();

        // AND: both hotspots are needed, and it starts over after it fired
        assertEquals(0, conditions.clickTrigger(1, 10).size());
        // Hotspot 11 completes condition 1, which maps target 99 to animation 0 because the
        // condition sets none.
        SparseIntArray fired = conditions.clickTrigger(1, 11);
        assertEquals(1, fired.size());
        assertEquals(0, fired.get(99, -1));
        // Clicking 11 alone again fires nothing, because the condition's progress was cleared when
        // it fired.
        assertEquals(0, conditions.clickTrigger(1, 11).size());
        // OR with an animation: one hotspot is enough
        assertEquals(4, conditions.clickTrigger(1, 12).get(98));
        // nothing of another scene
        assertEquals(0, conditions.clickTrigger(2, 10).size());
        // project-wide: the hotspot triggered with condition object 7
        assertEquals(-1, conditions.isTriggerTargetId(10, 8));
        // Hotspot and condition object must both match: object 8 gave -1, object 7 gives 97.
        assertEquals(97, conditions.isTriggerTargetId(10, 7));
    }
}
