/**
 * The enemies: the table of their kinds, and those of the battle under way.
 */
public final class BattleSystem {
	// 7 bytes a kind, unsigned: hp, attack, defense, exp, money, dropped item, drop chance (%).
	private static byte[] enemyTable;
	public static int count;
	public static final int[] kind = new int[6];
	public static final int[] hp = new int[6];

	public static void loadData(final byte[] data) {
		BattleSystem.enemyTable = data;
	}

	/** One to six enemies, each of a kind from first to last. */
	public static void init(final int first, final int last) {
		BattleSystem.count = GameView.randomRange(1, 6);
		for (int i = 0; i < 6; ++i) {
			BattleSystem.kind[i] = GameView.randomRange(first, last);
			BattleSystem.hp[i] = (i < BattleSystem.count) ? BattleSystem.stat(i, 0) : 0;
		}
	}

	public static int stat(final int enemy, final int offset) {
		return BattleSystem.enemyTable[BattleSystem.kind[enemy] * 7 + offset] & 255;
	}

	/** At least 1: the attack less half the defense, plus a roll of up to a quarter attack. */
	public static int damage(final int attack, final int defense) {
		return Math.max(1, attack - defense / 2 + GameView.randomRange(0, attack / 4));
	}
}
