/**
 * One party member, and the item, skill and character tables of the 'r' pack.
 */
public final class Actor {
	// 11 bytes an item: category, flags (bit n: character n may equip), attack, defense, magic,
	// inner power and speed bonuses, hp/10 (negative: revives), mp/10, price (negative: x-10), 0.
	public static byte[] itemTable;
	// 7 bytes a skill: kind, character, level from which it is known, cost, power, targets, 0.
	public static byte[] skillTable;
	// 7 bytes a character at level 1: hp, mp, attack, defense, magic, speed, spirit.
	private static byte[] roleTable;

	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int level;
	public int exp;
	public int attack;
	public int defense;
	public int magic;
	public int speed;
	public int spirit;
	public int animFrame;
	public byte roleIndex;
	public final int[] equipment = new int[3];
	private final World world;

	public Actor(final World world, final int role) {
		this.world = world;
		this.roleIndex = (byte) role;
		this.level = 1;
		this.maxHp = Actor.roleTable[role * 7] & 255;
		this.maxMp = Actor.roleTable[role * 7 + 1] & 255;
		this.attack = Actor.roleTable[role * 7 + 2];
		this.defense = Actor.roleTable[role * 7 + 3];
		this.magic = Actor.roleTable[role * 7 + 4];
		this.speed = Actor.roleTable[role * 7 + 5];
		this.spirit = Actor.roleTable[role * 7 + 6];
		this.hp = this.maxHp;
		this.mp = this.maxMp;
	}

	/** The entry holds the item count and rows, the skill count and rows, then three characters. */
	public static void loadData(final byte[] data) {
		Actor.itemTable = new byte[(data[0] & 255) * 11];
		System.arraycopy(data, 1, Actor.itemTable, 0, Actor.itemTable.length);
		int at = 1 + Actor.itemTable.length;
		Actor.skillTable = new byte[(data[at] & 255) * 7];
		System.arraycopy(data, at + 1, Actor.skillTable, 0, Actor.skillTable.length);
		at += 1 + Actor.skillTable.length;
		Actor.roleTable = new byte[21];
		System.arraycopy(data, at, Actor.roleTable, 0, 21);
	}

	public static int nextItem(final int current, final int[] inventory, final int category,
			final int mask, final boolean wrap) {
		return Actor.find(0, current, 1, inventory.length, wrap, inventory, category, mask);
	}

	public static int previousItem(final int current, final int[] inventory,
			final int category, final int mask, final boolean wrap) {
		return Actor.find(0, current, -1, inventory.length, wrap, inventory, category, mask);
	}

	public static int nextSkill(final int current, final int role, final int level,
			final boolean wrap) {
		return Actor.find(1, current, 1, Actor.skillTable.length / 7, wrap, null, role, level);
	}

	public static int previousSkill(final int current, final int role, final int level,
			final boolean wrap) {
		return Actor.find(1, current, -1, Actor.skillTable.length / 7, wrap, null, role, level);
	}

	/** The shop sells the item ids 1 to itemCount. */
	public static int nextShopItem(final int current, final int itemCount, final boolean wrap) {
		return Actor.find(2, current, 1, itemCount + 1, wrap, null, 0, 0);
	}

	public static int previousShopItem(final int current, final int itemCount,
			final boolean wrap) {
		return Actor.find(2, current, -1, itemCount + 1, wrap, null, 0, 0);
	}

	/**
	 * Steps from current over 0..count-1 to the first index that the table's rule accepts, or -1.
	 * A current of -1 starts from the first (or the last) index.
	 */
	private static int find(final int table, final int current, final int step, final int count,
			final boolean wrap, final int[] inventory, final int a, final int b) {
		int index = (current < 0 && step < 0) ? count : current;
		for (int i = 0; i < count; ++i) {
			index += step;
			if (index < 0 || index >= count) {
				if (!wrap) {
					return -1;
				}
				index = (step > 0) ? 0 : (count - 1);
			}
			if (Actor.accepts(table, index, inventory, a, b)) {
				return index;
			}
		}
		return -1;
	}

	private static boolean accepts(final int table, final int index, final int[] inventory,
			final int a, final int b) {
		switch (table) {
		case 0 : {
			// a slot holding an item of category a whose flag byte holds every bit of b
			final int id = inventory[index];
			return id != 0 && Actor.itemTable[id * 11] == a
					&& (Actor.itemTable[id * 11 + 1] & b) == b;
		}
		case 1 : {
			// a skill of character a known at level b
			return Actor.skillTable[index * 7 + 1] == a && Actor.skillTable[index * 7 + 2] <= b;
		}
		default : {
			return index > 0;
		}
		}
	}

	/**
	 * Category 3 uses the item in inventory slot slot on this member and empties the slot; 0 to 2
	 * swap the slot's item with the equipment of that category.
	 */
	public void applyItem(final int slot, final int category) {
		final int id = this.world.inventory[slot];
		if (category == 3) {
			// a revive value brings a fallen member (hp 0) back with its absolute value
			this.hp = Math.min(this.maxHp, this.hp + Math.abs(Actor.itemTable[id * 11 + 7] * 10));
			this.mp = Math.min(this.maxMp, this.mp + Actor.itemTable[id * 11 + 8] * 10);
			this.world.inventory[slot] = 0;
			return;
		}
		this.addBonuses(this.equipment[category], -1);
		this.world.inventory[slot] = this.equipment[category];
		this.equipment[category] = id;
		this.addBonuses(id, 1);
	}

	private void addBonuses(final int id, final int sign) {
		this.attack += sign * Actor.itemTable[id * 11 + 2];
		this.defense += sign * Actor.itemTable[id * 11 + 3];
		this.magic += sign * Actor.itemTable[id * 11 + 4];
		this.spirit += sign * Actor.itemTable[id * 11 + 5];
		this.speed += sign * Actor.itemTable[id * 11 + 6];
	}

	/** Adds experience; level n needs n*n*10 in all to rise. Returns the levels gained. */
	public int addExp(final int amount) {
		this.exp += amount;
		int gained = 0;
		while (this.exp >= this.level * this.level * 10) {
			++this.level;
			++gained;
			this.maxHp += 10;
			this.maxMp += 5;
			this.attack += 2;
			this.defense += 1;
			this.magic += 2;
			this.speed += 1;
			this.spirit += 1;
		}
		return gained;
	}
}
