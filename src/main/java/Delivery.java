public final class Delivery {

	public int[] coords;
	public int power;
	public int distance;
	public int delay;
	public int elapsed;
	public int limit;
	public int count;
	public boolean active;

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

	public Delivery(int x, int y, int dist, int pow, int count, int del) {
		coords = new int[2];
		this.delay = 0;
		this.elapsed = 0;
		this.limit = Integer.MAX_VALUE;
		this.count = 0;
		this.active = false;
		coords[0] = x;
		coords[1] = y;
		distance = dist;
		power = pow;
		this.delay = del;
		this.count = 0;
	}

	public final int getSpeed() {
		// This is integer math: power 90 gives 90*10000/3600 = 250, and any fraction is truncated.
		return power * 1000 * 10 / 3600;
	}

}
