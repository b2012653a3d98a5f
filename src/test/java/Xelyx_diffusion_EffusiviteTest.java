/*
 * Tests that launch the Processing sketch in a real window, wait until it has drawn two frames,
 * then stop its loop so each test advances it one frame at a time with redraw. Mouse input is
 * simulated by posting MouseEvents, which the sketch handles as it draws the frames that follow.
 * Simulation-only tests call the three step methods directly on the test thread. The checks cover
 * slider values and derived wall sizes, the start button, temperature profiles, stored energy and
 * pixel colours.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs the real sketch in a window (under Xvfb on a machine without a display) and drives it by mouse events.
class Xelyx_diffusion_EffusiviteTest {

	Xelyx_diffusion_Effusivite s;

	@BeforeEach
	void demarrer() throws Exception {
		s = new Xelyx_diffusion_Effusivite();
		PApplet.runSketch(new String[] {"Xelyx_diffusion_Effusivite"}, s);
		// Allows 20 seconds for frameCount to reach 2 before failing.
		long fin = System.currentTimeMillis() + 20000;
		while (s.frameCount < 2) {
			assertTrue(System.currentTimeMillis() < fin, "the sketch did not start");
			Thread.sleep(20);
		}
		// Stopping the loop lets the test decide when each frame runs; image() then draws one
		// frame.
		s.noLoop();
		image();
	}

	@AfterEach
	void arreter() {
		s.dispose();
	}

	// One frame of draw() on the sketch's own thread.
	void image() throws Exception {
		// Requests one frame and waits until frameCount changes, then pauses 20 ms before the test
		// reads the state.
		int n = s.frameCount;
		s.redraw();
		while (s.frameCount == n) Thread.sleep(5);
		Thread.sleep(20);
	}

	void souris(int action, float x, float y) {
		// Coordinates are truncated to int, and the event uses modifiers 0, the left button and a
		// click count of 1.
		s.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, (int) x, (int) y, PApplet.LEFT, 1));
	}

	/**
	 * Presses on the knob at t.xpos, t.y, drags horizontally to x, draws twelve frames while held
	 * there, then releases.
	 */
	void glisser(Xelyx_diffusion_Effusivite.Tirette t, float x) throws Exception {
		souris(MouseEvent.PRESS, t.xpos, t.y);
		image();
		souris(MouseEvent.DRAG, x, t.y);
		for (int i = 0; i < 12; i++) image();
		souris(MouseEvent.RELEASE, x, t.y);
		image();
	}

	void cliquer(int x, int y) throws Exception {
		souris(MouseEvent.PRESS, x, y);
		image();
		souris(MouseEvent.RELEASE, x, y);
		image();
	}

	// The simulation part of draw(), without its drawing.
	void pas(int n) {
		for (int i = 0; i < n; i++) {
			s.modifierTemps();
			s.flambee();
			s.recalculertout();
		}
	}

	/**
	 * Matches if the pixel, or the one above or below it, is within 130 of the colour, summed over
	 * the three channels; (200,30,20) against red gives 55+30+20 = 105, a match.
	 */
	boolean teinte(int x, int y, int r, int g, int b) {
		for (int dy = -1; dy <= 1; dy++) {
			int c = s.get(x, y + dy);
			if (Math.abs(s.red(c) - r) + Math.abs(s.green(c) - g) + Math.abs(s.blue(c) - b) < 130) return true;
		}
		return false;
	}

	@Test
	void demarrageEnModeParametrage() {
		assertEquals(900, s.width);
		assertEquals(680, s.height);
		assertEquals(0f, s.secondes);
		assertEquals(51, s.largeMur_pas);
		assertEquals(510, s.largeMur_pix);
		assertEquals(57, s.largeur_pas);
		assertEquals(85f, s.kWhTirette.getValeur());
		assertEquals(110f, s.epaisGra.getValeur());
		assertEquals(3.0f, s.conductiGranit.getValeur(), 1e-4);
		// Cells 0 to 51 start at 17 degrees, and cell 56 at 20.
		for (int i = 0; i < 51; i++) assertEquals(17f, s.TableTemperatures[i]);
		assertEquals(17f, s.TableTemperatures[51]);
		assertEquals(20f, s.TableTemperatures[56], 1e-4);
		assertTrue(teinte(35, 180, 255, 0, 0), "red profile at 17 degrees");
		assertTrue(teinte(720, 580, 155, 150, 255), "start button");
	}

	@Test
	void reglageDuMur() throws Exception {
		glisser(s.epaisGra, 800);
		assertEquals(200f, s.epaisGra.getValeur(), "held at its maximum");
		// The asserts imply 5 mm per step and 10 pixels per step: 200 mm is 40 steps, and 345 mm
		// is 69 steps or 690 pixels.
		assertEquals(40, s.lgra_pas);
		assertEquals(345, s.largeMur_mm);
		assertEquals(69, s.largeMur_pas);
		assertEquals(690, s.largeMur_pix);

		glisser(s.epaisB40, 70);
		assertEquals(135f, s.epaisB40.getValeur(), "rounded to 5 mm");
		assertEquals(27, s.lB40_pas);

		glisser(s.conductiGranit, 560);
		float lambda = s.conductiGranit.getValeur();
		// The value must be a multiple of 0.01.
		assertEquals(lambda, Math.round(lambda / 0.01f) * 0.01f, 1e-5);
		assertTrue(lambda > 1.9f && lambda < 2.1f, "" + lambda);
		// Hgranit must equal h*h/k divided by λ/1820000 for the new λ.
		assertEquals(s.h * s.h / s.k / (lambda / 1820000f), s.Hgranit, 1e-3);
		glisser(s.capacitHabillage, 470);
		assertEquals(2300f, s.capacitHabillage.getValeur());
		assertEquals(s.h * s.h / s.k / (1.15f / 2300000f), s.Hmortier, 1e-3);

		glisser(s.tempSurface, 780);
		assertEquals(15f, s.tempSur);
		// The room-side cell, at index largeMur_pas, takes the surface temperature.
		assertEquals(15f, s.TableTemperatures[s.largeMur_pas]);
		glisser(s.CoefEchange, 860);
		assertEquals(50f, s.valCoefEchange);
		glisser(s.kWhTirette, 700);
		assertEquals(40f, s.kWhTir);
	}

	@Test
	void boutonStart() throws Exception {
		cliquer(690, 610);
		assertEquals(0f, s.secondes, "beside the button");
		cliquer(780, 610);
		assertTrue(s.secondes > 0, "on the button");
	}

	@Test
	void simulation() throws Exception {
		cliquer(780, 610);
		// Each step adds 5 s, so the step count brings secondes to 1 + 720*5 = 3601; if clicking
		// left secondes at 6, then 719 steps are run.
		pas(720 - (int) ((s.secondes - 1) / 5));
		assertEquals(3601f, s.secondes);
		assertEquals(1, s.heure);
		assertEquals(0, s.mn);
		pas(12);
		assertEquals(1, s.mn);
		// Twelve more steps reach 3661 s, where the outside cell is 17 + 20*sin(3661/86400*6.28).
		assertEquals(17 + 20 * PApplet.sin(3661f / 86400 * 6.28f), s.TableTemperatures[0], 1e-4);
		float[] t = s.TableTemperatures;
		for (int i = 1; i < 24; i++) assertTrue(t[i] < t[i - 1], "the outside warmth goes into the brick, cell " + i);
		for (int i = 30; i < 52; i++) assertTrue(t[i] > t[i - 1], "the room air warms the granit, cell " + i);
		assertTrue(t[28] > 17 && t[51] < 20);
		float[] avant = t.clone();
		float H = s.Hbrique;
		image();
		assertEquals(3666f, s.secondes);
		// The explicit update is new t5 = t4/H + t5*(1 - 2/H) + t6/H.
		assertEquals(avant[6] / H + avant[5] * (1 - 2 / H) + avant[4] / H, t[5], 1e-5, "one explicit step a frame");
	}

	@Test
	void murTresDiffusif() throws Exception {
		glisser(s.conductiGranit, 700);
		glisser(s.capacitGranit, 400);
		// k is the time step in seconds.
		assertEquals(3f, s.k, "whole seconds that keep H at 2 or more for 3.2 W/m/K and 1000 kJ/m3/K");
		assertEquals(s.h * s.h / 3 / 8e-7f, s.Hbrique, 1e-4);
		cliquer(780, 610);
		pas(2400);
		// After 2400 steps, every cell must stay between -3 and 37.
		for (int i = 0; i <= s.largeMur_pas; i++) assertTrue(s.TableTemperatures[i] > -3 && s.TableTemperatures[i] < 37, "cell " + i + ": " + s.TableTemperatures[i]);
	}

	@Test
	void energieStockeePuisRestituee() throws Exception {
		cliquer(780, 610);
		float stocke = 0;
		// Keeps kWh from the last step before 7200 s, which is the stored energy.
		while (s.secondes < 7200) {
			assertTrue(s.heure < 2);
			stocke = s.kWh;
			pas(1);
		}
		assertEquals(2, s.heure);
		assertTrue(stocke > 3 && stocke < 3.5, "" + stocke);
		assertEquals(-stocke, s.kWh, 0.15f);
	}

	@Test
	void objectifKwhAtteint() throws Exception {
		cliquer(780, 610);
		// A target this low is passed at once, so secondes jumps to 7200.
		s.kWhTir = 1;
		while (s.secondes < 7200) pas(1);
		assertEquals(7200f, s.secondes, "jumps to the release once the target is passed");
		pas(1);
		assertEquals(2, s.heure);
		assertEquals(0f, s.kWh, 0.5f, "counted from the profile at the jump");
	}

	@Test
	void graphiqueHoraire() throws Exception {
		cliquer(780, 610);
		float exterieur = 0, interieur = 0;
		while (s.heure < 1) {
			exterieur = s.TableTemperatures[0];
			interieur = s.TableTemperatures[s.largeMur_pas];
			pas(1);
		}
		// Hour slot 1 of tempFeu holds the outer cell, and that of tempExterne holds the room-side
		// cell.
		assertEquals(exterieur, s.tempFeu[1]);
		assertEquals(interieur, s.tempExterne[1]);
		assertTrue(s.tempFeu[1] > 21 && s.tempExterne[1] > 17);
		while (s.heure < 2) pas(1);
		image();
		int x = s.marge + 20;
		// At marge+20 the line sits 20/24 of the way from the hour-0 value to the hour-1 value,
		// drawn at 3 pixels per degree upward from y 640.
		float bleu = 640 - 3 * (s.tempFeu[0] + (s.tempFeu[1] - s.tempFeu[0]) * 20 / 24);
		float vert = 640 - 3 * (s.tempExterne[0] + (s.tempExterne[1] - s.tempExterne[0]) * 20 / 24);
		assertTrue(teinte(x, Math.round(bleu), 0, 0, 255), "outer surface line");
		assertTrue(teinte(x, Math.round(vert), 100, 255, 0), "room-side surface line");
	}
}
