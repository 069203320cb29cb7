import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;

// Drives the real sketch with a Robot at screen coordinates; needs a display and a sound device (see README).
public class HappierTest
{
	Robot robot;
	Happier sketch;
	Frame other;
	Process child;

	@Before
	public void makeRobot() throws Exception
	{
		robot = new Robot();
	}

	// Starts again when setup fails: in a JVM that has run sketches before, Processing's handler of the
	// window's first resize can re-add the frame's peer between setup's removeNotify and setUndecorated.
	Frame start() throws Exception
	{
		for(int tries = 1; ; ++tries)
		{
			sketch = new Happier();
			PApplet.runSketch(new String[] { "Happier" }, sketch);
			if(within(() -> sketch.frameCount > 5))
			{
				return sketch.smoothCanvas.getFrame();
			}
			assertTrue("the sketch did not start", tries < 3);
			sketch.dispose();
			sketch.smoothCanvas.getFrame().dispose();
		}
	}

	@After
	public void stop()
	{
		if(sketch != null)
		{
			sketch.dispose();
			sketch.smoothCanvas.getFrame().dispose();
		}
		if(other != null)
		{
			other.dispose();
		}
		if(child != null)
		{
			child.destroyForcibly();
		}
	}

	static boolean within(BooleanSupplier done) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean())
		{
			if(System.currentTimeMillis() > deadline)
			{
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		assertTrue("timed out", within(done));
	}

	void click(int x, int y)
	{
		drag(x, y, 0, 0);
	}

	void drag(int x, int y, int dx, int dy)
	{
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(x + dx, y + dy);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	// Opens a blue 300x300 window at x, y, for telling which window lies on top.
	void showBlue(int x, int y) throws InterruptedException
	{
		other = new Frame();
		other.setUndecorated(true);
		other.setBackground(Color.BLUE);
		other.setBounds(x, y, 300, 300);
		other.setVisible(true);
		waitFor(() -> robot.getPixelColor(x + 100, y + 150).equals(Color.BLUE));
	}

	@Test
	public void startsUndecoratedAndLoopsTheSong() throws Exception
	{
		Frame frame = start();
		assertTrue(frame.isUndecorated() && frame.isResizable());
		assertEquals(new Rectangle(100, 100, 800, 600), frame.getBounds());
		waitFor(() -> sketch.audio.position() > 5500);
		waitFor(() -> sketch.audio.position() < 1000);
	}

	@Test
	public void beatCirclePulsesAndSpiralsShow() throws Exception
	{
		Frame frame = start();
		for(int pulse = 0; pulse < 2; ++pulse)
		{
			waitFor(() -> sketch.eRadius == 95);
			waitFor(() -> sketch.eRadius == 20);
		}
		BufferedImage shot = robot.createScreenCapture(frame.getBounds());
		int lit = 0;
		for(int y = 20; y < 600; ++y)
		{
			for(int x = 0; x < 800; ++x)
			{
				if(Math.hypot(x - 400, y - 300) > 150 && (shot.getRGB(x, y) & 0xffffff) != 0)
				{
					++lit;
				}
			}
		}
		assertTrue(lit > 100);
	}

	@Test
	public void yellowButtonSendsTheWindowBack() throws Exception
	{
		showBlue(700, 500);
		start();
		waitFor(() -> !robot.getPixelColor(800, 650).equals(Color.BLUE));
		click(100 + sketch.hide.xpos + 20, 110);
		waitFor(() -> robot.getPixelColor(800, 650).equals(Color.BLUE));
	}

	@Test
	public void greenButtonTogglesFullSize() throws Exception
	{
		showBlue(950, 700);
		Frame frame = start();
		// Where the yellow button lies under the green one, the click only toggles: the window stays in front.
		click(100 + sketch.full.xpos + 2, 110);
		waitFor(() -> frame.getBounds().equals(new Rectangle(1, -18, sketch.displayWidth, sketch.displayHeight)));
		waitFor(() -> !robot.getPixelColor(1050, 850).equals(Color.BLUE));
		click(1 + sketch.full.xpos + 20, 0);
		waitFor(() -> frame.getBounds().equals(new Rectangle(100, 100, 1080, 1080)));
	}

	@Test
	public void draggingTheBarMovesTheWindow() throws Exception
	{
		Frame frame = start();
		drag(400, 110, 50, 30);
		waitFor(() -> frame.getLocation().equals(new Point(150, 130)));
		drag(450, 150, 50, 30);
		waitFor(() -> sketch.mouseX == 350 && sketch.mouseY == 50 && !sketch.mousePressed);
		assertEquals(new Point(150, 130), frame.getLocation());
	}

	@Test
	public void redButtonExits() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Happier").inheritIO().start();
		// A click in the first moments of the new window can be lost, so it clicks until the process ends.
		waitFor(() ->
		{
			if(robot.getPixelColor(875, 110).getRed() > 100)
			{
				click(875, 110);
			}
			return !child.isAlive();
		});
		assertEquals(0, child.exitValue());
	}
}
