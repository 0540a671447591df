/*
 * Checks three glObjects behaviours under the AppHost harness: a line's normal buffer size,
 * glTextWrapped heights for awkward text, and that a scene's update thread ends once the scene is
 * replaced or destroyed.
 */
package com.teldevex.glObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldevex.touchAlarmLite.TAActivity;

import org.junit.Test;

public class GlObjectsTest extends AppHost {

	@Test
	public void lineOfManyVerticesHasANormalForEach() {
		float[] vertices = new float[8 * 3];
		// Eight vertices of three floats give 24, so the normal buffer must also hold 24 floats,
		// one xyz normal per vertex.
		assertEquals(vertices.length, new glLine(vertices).m_normalBuffer.capacity());
	}

	@Test
	public void wrappedTextTakesEmptyTextLongWordsAndAngleBrackets() {
		launch(TAActivity.class, null);
		assertEquals(0f, new glTextWrapped("", 0.35f, 3f).getTextPlaneDimensions()[1], 0f);
		// Broken into lines of the characters that fit, none lost
		float oneLine = new glTextWrapped("Super", 0.35f, 1f).getTextPlaneDimensions()[1];
		// Dividing by one line's height counts lines; a word far wider than width 1 must break
		// over several.
		float lines = new glTextWrapped("Supercalifragilisticexpialidocious", 0.35f, 1f).getTextPlaneDimensions()[1] / oneLine;
		assertTrue("" + lines, lines > 1.5f && lines < 8f);
		// Plain text, not a colour tag
		assertTrue(new glTextWrapped("Is 1 < 2 for green and blue > 0?", 0.35f, 5f).getTextPlaneDimensions()[1] > 0);
	}

	@Test
	public void destroyedOrReplacedSceneStopsItsUpdateThread() throws InterruptedException {
		launch(TAActivity.class, null);
		Thread updater = scene().m_sceneThread;
		glScene first = scene();
		// A new surface builds a new scene
		surface();
		assertTrue(scene() != first);
		stops(first, updater);

		updater = scene().m_sceneThread;
		assertTrue(updater.isAlive());
		scene().destory();
		stops(scene(), updater);
	}

	static void stops(glScene scene, Thread updater) throws InterruptedException {
		// Up to 20 rounds of a forceUpdate and a 100 ms join, about two seconds in all, before the
		// thread must have ended.
		for (int i = 0; i < 20 && updater.isAlive(); i++) {
			scene.forceUpdate();
			updater.join(100);
		}
		assertFalse(updater.isAlive());
	}
}
