/**
 * Holds one player's position, throw speed, pace, facing and animation state. Loading the class
 * makes Renderer preload eight sprite images once, and getPace converts pace with integer
 * arithmetic.
 */
public final class Player {

	public int[] pos;
	public int pace;
	public int throwSpeed;
	public int direction;
	public int frame;
	public int distance;
	public int pose;
	public boolean moving;

	static {
		// preload the sprite images
		Renderer.loadImage("se0");
		Renderer.loadImage("se00");
		Renderer.loadImage("se01");
		Renderer.loadImage("se02");
		Renderer.loadImage("se1");
		Renderer.loadImage("se10");
		Renderer.loadImage("se11");
		Renderer.loadImage("se12");
	}

	public Player(int x, int y, int throwSpeed, int pace, int count, int direction) {
		pos = new int[2];
		this.direction = 0;
		this.frame = 0;
		// Starts at the largest int, so any distance later stored is no greater than it.
		this.distance = Integer.MAX_VALUE;
		this.pose = 0;
		this.moving = false;
		pos[0] = x;
		pos[1] = y;
		this.throwSpeed = throwSpeed;
		this.pace = pace;
		// Overrides the 0 set above, so the argument decides the facing.
		this.direction = direction;
		this.pose = 0;
	}

	public final int getPace() {
		// This is integer math: pace 90 gives 90*10000/3600 = 250, and any fraction is truncated.
		return pace * 1000 * 10 / 3600;
	}

}
