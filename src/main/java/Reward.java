/**
 * What a won battle gives: World.rewards[0] holds the totals, and each entry one dropped item.
 */
public final class Reward {
	public int exp;
	public int money;
	public final int[] levelUps = new int[3];
	public int itemId;
}
