/*
 * Plays a looping audio file and draws a beat-reactive visualizer in a borderless window with its
 * own painted title strip. Each frame, draw repaints the strip and its three buttons, pulses a
 * central circle on detected beats and plots spirals of circles sized by right-channel samples.
 * The mouse handlers share the buttons, the fullscreen flag and the drag offset: a press records
 * the offset, a drag moves the frame and a release ends the drag.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;

import java.awt.MouseInfo;
import java.awt.Point;

import processing.awt.PSurfaceAWT;
import processing.core.PApplet;

public class Happier extends PApplet
{
	Minim minim;
	AudioPlayer audio;
	BeatDetect beat;

	float eRadius;
	float phase;
	float drift;

	boolean isInFullscreen;
	boolean dragging;
	int dragX, dragY;

	Button hide;
	Button full;
	Button close;

	//used for borderless dragging
	PSurfaceAWT awtSurface;
    PSurfaceAWT.SmoothCanvas smoothCanvas;

	public void setup()
	{
		noStroke();
    	background(0);
    	frameRate(30);

    	//initialize the windows with no decoration (title bar, x, etc.)
		awtSurface = (PSurfaceAWT) surface;
		smoothCanvas = (PSurfaceAWT.SmoothCanvas) awtSurface.getNative();
		// AWT only lets decoration change while the frame is not displayable, so it is released
		// first and addNotify restores it afterwards.
		smoothCanvas.getFrame().removeNotify();
		smoothCanvas.getFrame().setUndecorated(true);
		// Sets the location of the window on the screen
 		smoothCanvas.getFrame().setLocation(100,100);
 		smoothCanvas.getFrame().addNotify();
		surface.setResizable(true);

		// Positions are computed once from the starting width, so the buttons stay put when the
		// window is resized; y of -5 pushes their top edges off-screen.
		hide = new Button(width - 115, -5, 40, 25, color(255, 255, 102), 5);
		full = new Button(width - 80, -5, 40, 25, color(153, 255, 102), 5);
		close = new Button(width - 45, -5, 50, 25, color(200, 0, 0), 5);
    	
    	beat = new BeatDetect();

		ellipseMode(RADIUS);
		eRadius = 20;

		minim = new Minim(this);
		audio = minim.loadFile("HappyHigh.mp3");
		audio.loop();
	}

	public void draw()
	{
		dashboard();

		fill(0, 50);
		noStroke();
		rect(0, 0, width, height);
		translate(width/2, height/2);

		int size = audio.bufferSize();

		beat.detect(audio.mix);
		if(beat.isOnset())
		{
			// On a beat the radius jumps to 100 and then shrinks by 5% per frame; 100·0.95^32 is
			// below 20, so it settles at the floor after about 32 frames, roughly one second at 30
			// fps.
			eRadius = 100;
		}
		fill(204, 102, 0);	
		ellipse(0, 0, eRadius, eRadius);
		eRadius *= 0.95f;
		if(eRadius < 20)
		{
			eRadius = 20;
		}

		for(int i = 0; i < size-1; ++i)
		{
			// angle swings between -10 and 10, and dividing by it stretches or flips each spiral
			// as phase advances.
			float angle = sin(i+phase)*10;

			//overlapping spirals
			float x = sin(radians(i) * (1000/angle));
			float y = cos(radians(i) * (1000/angle));
			float x3 = sin(radians(i) * (600/angle));
			float y3 = cos(radians(i) * (600/angle));

			// Unlike x and y, the scale here sits outside sin, so these points lie on a circle of
			// radius 1250/angle instead of within one unit of the centre.
			float x4 = sin(radians(i)) * (1250/angle);
			float y4 = cos(radians(i)) * (1250/angle);
			float x5 = sin(radians(i)) * (1400/angle);
			float y5 = cos(radians(i)) * (1400/angle);

			fill(color(255, 225, 98), 90);
			circle(x, y, audio.right.get(i)*100);

			fill(color(255, 248, 229), 80);
			circle(x3, y3, audio.right.get(i));

			fill(color(255, 176, 133), 100);
			circle(x4, y4, audio.right.get(i)*20);

			// Runs ceil(i/100) times, e.g. i=250 gives j=250,150,50, so later samples stack more
			// translucent layers.
			for(int j = i; j > 0; j -= 100)
			{
				fill(color(255, 248, 229), 50);
				circle(x5, y5, audio.right.get(i)*10);
			}
		}

		phase += 0.01f;
		drift += 0.05f;
	}

	public void mousePressed()
	{		
		// Where buttons overlap, the one drawn later lies on top and takes the click.
		if(hide.isMouseOver() && !full.isMouseOver())
		{
			smoothCanvas.getFrame().toBack();
		}

		if(full.isMouseOver() && !close.isMouseOver())
		{	
			isInFullscreen = !isInFullscreen;

			if(isInFullscreen == true)
			{	
				smoothCanvas.getFrame().setLocation(1, -18);	
				smoothCanvas.getFrame().setSize(displayWidth, displayHeight);		
			}
			else
			{
				smoothCanvas.getFrame().setLocation(100, 100);
 				smoothCanvas.getFrame().setSize(1080, 1080);
			}
		}

		if(close.isMouseOver())
		{
			exitActual();
		}

		// Buttons lie inside this strip, so a press on a button also starts a drag.
		if(mouseY < 20) //title bar height
		{
			dragging = true;
			dragX = mouseX; //current location
			dragY = mouseY;
		}
	}

	public void mouseDragged()
	{
		if(dragging)
		{	
			Point mouse = MouseInfo.getPointerInfo().getLocation();
			// dragX and dragY are window-relative, so subtracting them keeps the grabbed point
			// under the screen pointer.
			smoothCanvas.getFrame().setLocation(mouse.x - dragX, mouse.y - dragY);
		}
	}

	public void mouseReleased()
	{
		dragging = false;
	}

	public void dashboard()
	{
		background(0);
		fill(0);
		rect(0, 0, width, 20);
		hide.display();
		full.display();
		close.display();
	}

	class Button
	{
		int xpos, ypos;
		int sizeX, sizeY;
		int buttonColor;
		int borderRadius;
		Button(int x, int y, int sx, int sy, int c, int br)
		{
			xpos = x;
			ypos = y;
			sizeX = sx;
			sizeY = sy;
			buttonColor = c;
			borderRadius = br;
		}

		public void display()
		{
			fill(buttonColor);
			rect(xpos, ypos, sizeX, sizeY, borderRadius);
		}

		public boolean isMouseOver()
		{
			// Strict comparisons exclude the button's edge pixels.
			if(mouseX > xpos && mouseX < xpos+sizeX && mouseY > ypos && mouseY < ypos+sizeY)
			{
				return true;
			}
			return false;
		}
	}

	public void settings()
	{
    	size(800, 600);
    	smooth(8);
	}

	static public void main(String[] passedArgs)
	{
    String[] appletArgs = new String[] { "Happier" };
		if (passedArgs != null)
		{
			// Extra arguments follow the sketch name.
			PApplet.main(concat(appletArgs, passedArgs));
		}

		else
		{
			PApplet.main(appletArgs);
		}
	}
}
