/** One of the three brothers, or the boss: position, health and the motion GameCanvas steps each frame. */
public final class Actor{
	public int x;
	public int y;
	public int health;
	public int maxHp;
	/** 0 run, 1 jump, 2 bounce, 3 hit, 4 fall, 5 back on the ground */
	public int state;
	public int phase;
	public int timer;
	/** 3, 2 and 1 rest at x 45, 25 and 5 */
	public int level;
	public int pendingLevel;
	public int row;
	public boolean flashing;
	public int hitTimer;
	public int yOffset;
	public String speech;
	public int speechTimer;
	public int lowHealthTimer;
	public boolean invulnerable;
	public int depth;
	public int type;
	public int lastTimer;
	public int shotX;
	public int shotY;
}
