/*
 * Holds the party, its money and inventory, the one-screen map and the state of a battle, and asks
 * GameView for screen changes by setting view.nextState. On the map, the leader moves in 4-pixel
 * steps between 16-pixel tiles: handleHeldKeys starts a step or meets whoever stands in the way,
 * and update finishes it and checks the tile reached. In battle, each standing member picks a
 * command and then its skill, item and target through mode and choice. Once the last member has
 * chosen, commit plays the round. updateBattle then ends the fight with a win or a defeat. save
 * and load write and read record 1 field by field in the same order, and load expects a save to
 * exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The party's belongings, the map and the battle. The map is one screen of 11 x 13 tiles of 16
 * pixels, read from the 'w' pack: '#' wall, '.' ground, ',' grass with encounters, '@' the start,
 * 'S' the shop keeper, 'V' the seller, '1' and '2' the companions, 'G' the goal.
 */
public final class World {
	/**
	 * Drawn for every wall tile.
	 */
	public Image borderImage;
	public Image iconImage;
	public ResourcePack portraitPack;
	public ResourcePack battlePack;
	/**
	 * Its frame 0 is the battle background, loaded by drawTransition and drawn first by
	 * paintBattle.
	 */
	public ResourcePack battleScenePack;
	public int money;
	public final Actor[] party = new Actor[3];
	/**
	 * Bit i is set while member i is in the party; newGame sets only bit 0, and meeting a
	 * companion on the map adds bit 1 or 2.
	 */
	public int partyMask;
	/**
	 * Each slot holds an item id, with 0 for an empty slot.
	 */
	public final int[] inventory = new int[16];
	public final Reward[] rewards = new Reward[6];
	// the leader, in pixels, and the direction of the step under way
	int x;
	int y;
	private int dx;
	private int dy;
	private final GameView view;
	/**
	 * Each map row takes 12 bytes, of which tile() and paint use the first 11 columns.
	 */
	private final byte[] map;
	// the battle: whose choice it is, and what is being chosen (0 command, 1 enemy, 2 skill,
	// 3 item, 4 party member) with the choice itself; then each member's command and picks
	private int member;
	private int mode;
	private int choice;
	/**
	 * Per member: command 0 attacks, 1 uses a skill, 2 uses an item; argument is the skill index
	 * or inventory slot; target is an enemy or party index.
	 */
	private final int[] command = new int[3];
	private final int[] argument = new int[3];
	private final int[] target = new int[3];

	public World(final GameView view) {
		this.view = view;
		this.map = new ResourcePack('w', 0, 0).nextData();
		// Six rewards, one for each enemy slot.
		for (int i = 0; i < 6; ++i) {
			this.rewards[i] = new Reward();
		}
	}

	public void newGame() {
		for (int i = 0; i < 3; ++i) {
			// Members start from the level-1 rows of Actor's role table, so Actor.loadData must
			// have run first.
			this.party[i] = new Actor(this, i);
		}
		this.partyMask = 1;
		this.money = 100;
		final int[] items = {1, 4, 7, 8, 8, 9, 11};
		for (int i = 0; i < this.inventory.length; ++i) {
			this.inventory[i] = (i < items.length) ? items[i] : 0;
		}
		// The map must hold an '@'; without one, the scan runs off the array and throws.
		int start = 0;
		while (this.map[start] != '@') {
			++start;
		}
		// With '@' at byte 27, the column is 27 % 12 = 3 and the row is 2, so x = 48 and y = 32.
		this.x = start % 12 * 16;
		this.y = start / 12 * 16;
	}

	public void save(final SaveStore store) {
		// Record layout: a flag byte, x and y as shorts, money as an int, the mask byte, 16
		// inventory bytes, then 14 ints per member, 194 bytes in all.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		try {
			// 第一个字节不为0表示有存档；位置取刚离开或正要走上的格子
			out.writeByte(1);
			// Example: stepping right from 48, x = 52 saves 48; stepping left from 64, x = 60 also
			// saves 48.
			out.writeShort(this.x - this.x % 16);
			out.writeShort(this.y - this.y % 16);
			out.writeInt(this.money);
			out.writeByte(this.partyMask);
			for (int i = 0; i < this.inventory.length; ++i) {
				out.writeByte(this.inventory[i]);
			}
			for (int i = 0; i < 3; ++i) {
				final Actor a = this.party[i];
				final int[] values = {a.hp, a.maxHp, a.mp, a.maxMp, a.level, a.exp, a.attack,
						a.defense, a.magic, a.speed, a.spirit, a.equipment[0], a.equipment[1],
						a.equipment[2]};
				for (int j = 0; j < values.length; ++j) {
					out.writeInt(values[j]);
				}
			}
		} catch (final IOException e) {
			throw new RuntimeException(e.toString());
		}
		store.write(1, bytes.toByteArray());
	}

	public void load(final SaveStore store) {
		// store.read returns null when no record 1 exists, and the stream then fails, so a save
		// must be known to exist before this is called.
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.read(1)));
		try {
			in.readByte();
			this.x = in.readShort();
			this.y = in.readShort();
			this.money = in.readInt();
			this.partyMask = in.readByte();
			for (int i = 0; i < this.inventory.length; ++i) {
				this.inventory[i] = in.readByte();
			}
			for (int i = 0; i < 3; ++i) {
				// The constructor's table stats are all overwritten. The saved attack and the
				// other stats already include the equipment bonuses, so the equipment ids are
				// restored without adding them again.
				final Actor a = this.party[i] = new Actor(this, i);
				a.hp = in.readInt();
				a.maxHp = in.readInt();
				a.mp = in.readInt();
				a.maxMp = in.readInt();
				a.level = in.readInt();
				a.exp = in.readInt();
				a.attack = in.readInt();
				a.defense = in.readInt();
				a.magic = in.readInt();
				a.speed = in.readInt();
				a.spirit = in.readInt();
				for (int j = 0; j < 3; ++j) {
					a.equipment[j] = in.readInt();
				}
			}
		} catch (final IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Puts the item in the first empty slot; returns the slot, or -1 when all are full. */
	public int addItem(final int id) {
		for (int i = 0; i < this.inventory.length; ++i) {
			if (this.inventory[i] == 0) {
				this.inventory[i] = id;
				return i;
			}
		}
		return -1;
	}

	private int tile(final int col, final int row) {
		// The tile at column col, row row is byte row * 12 + col.
		final int t = this.map[row * 12 + col];
		// a companion who has joined leaves the map
		if ((t == '1' || t == '2') && (this.partyMask & 1 << t - '0') != 0) {
			return '.';
		}
		return t;
	}

	private static int held(final int heldKeys, final int arrow, final int digit) {
		// 1 when either key's bit is set in heldKeys, using the same bit layout as
		// GameCanvas.keyPressed.
		return ((heldKeys & (1 << (arrow & 31) | 1 << (digit & 31))) != 0) ? 1 : 0;
	}

	public void handleKey(final int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			this.view.nextState = 20;
		}
	}

	/** Starts a step to the next tile when a direction is held and the leader stands on a tile. */
	public void handleHeldKeys(final int heldKeys) {
		// Only a leader standing on a tile, with no state change queued (nextState below 0), may
		// start a step.
		if (this.x % 16 != 0 || this.y % 16 != 0 || this.view.nextState >= 0) {
			return;
		}
		// Holding both opposite keys gives 0. Any horizontal move wins over a vertical one, so
		// steps are never diagonal.
		this.dx = World.held(heldKeys, -4, Canvas.KEY_NUM6)
				- World.held(heldKeys, -3, Canvas.KEY_NUM4);
		this.dy = (this.dx != 0) ? 0
				: (World.held(heldKeys, -2, Canvas.KEY_NUM8)
						- World.held(heldKeys, -1, Canvas.KEY_NUM2));
		if (this.dx == 0 && this.dy == 0) {
			return;
		}
		// Walls, the shop keeper, the seller and the companions stop the leader where he stands;
		// only other tiles start a step.
		switch (this.tile(this.x / 16 + this.dx, this.y / 16 + this.dy)) {
		case '#' : {
			break;
		}
		case 'S' : {
			this.view.openShop(10);
			break;
		}
		case 'V' : {
			this.view.nextState = 37;
			break;
		}
		case '1' : {
			// The leader stays put; from now on tile() shows this square as ground.
			this.partyMask |= 2;
			break;
		}
		case '2' : {
			this.partyMask |= 4;
			break;
		}
		default : {
			// The first 4-pixel step. update adds three more, so 48 goes to 52, then 56, 60 and
			// 64.
			this.x += this.dx * 4;
			this.y += this.dy * 4;
			break;
		}
		}
	}

	/** Carries the step on; on arriving, the goal ends the story and grass may hide a battle. */
	public void update() {
		// Only a step under way is carried on; a leader standing on a tile waits for
		// handleHeldKeys.
		if (this.x % 16 == 0 && this.y % 16 == 0) {
			return;
		}
		this.x += this.dx * 4;
		this.y += this.dy * 4;
		if (this.x % 16 == 0 && this.y % 16 == 0) {
			final int t = this.tile(this.x / 16, this.y / 16);
			if (t == 'G') {
				this.view.nextState = 39;
			} else if (t == ',' && GameView.randomRange(1, 8) == 1) {
				this.view.nextState = 17;
			}
		}
	}

	public void paint(final Graphics g) {
		for (int row = 0; row < 13; ++row) {
			for (int col = 0; col < 11; ++col) {
				final int t = this.tile(col, row);
				if (t == '#') {
					g.drawImage(this.borderImage, col * 16, row * 16, 20);
				} else {
					g.setColor((t == ',') ? 3381555 : 13421704);
					g.fillRect(col * 16, row * 16, 16, 16);
					// iconImage holds 16 x 16 icons: the leader, then those of "GSV12"
					final int icon = "GSV12".indexOf(t) + 1;
					if (icon > 0) {
						GameView.drawImageClipped(g, this.iconImage, col * 16, row * 16,
								icon * 16, 0, 16, 16);
					}
				}
			}
		}
		// The leader is drawn last, at his pixel position, so in mid-step he sits between two
		// tiles.
		GameView.drawImageClipped(g, this.iconImage, this.x, this.y, 0, 0, 16, 16);
		GameCanvas.drawLeftSoftKey(g, "菜单", 0);
	}

	public void drawTransition() {
		final Graphics g = this.view.host.graphics;
		g.setColor(16777215);
		for (int row = 0; row < 13; row += 2) {
			// Each frame widens the bands by 22 pixels, even rows from the left and odd rows from
			// the right; at 8 frames, 8 * 22 = 176 covers the width.
			g.fillRect(0, row * 16, this.view.frame * 22, 16);
			g.fillRect(176 - this.view.frame * 22, row * 16 + 16, this.view.frame * 22, 16);
		}
		// After the eighth frame the battle is set up, and the first standing member gets the
		// command menu.
		if (++this.view.frame == 8) {
			this.view.enterBattle();
			this.battleScenePack.loadFrame(0);
			this.mode = 0;
			this.choice = 0;
			this.member = this.nextMember(-1);
			this.view.nextState = 23;
		}
	}

	public void drawFinale() {
		final Graphics g = this.view.host.graphics;
		final String[] lines = {"妖魔已除", "江湖重归太平", "全剧终"};
		g.setColor(16777215);
		for (int i = 0; i < lines.length; ++i) {
			// Anchor 17 is TOP|HCENTER, about x 88. The lines rise 3 pixels a frame from the
			// bottom edge; by frame 90 the first is at 208 - 270 = -62.
			g.drawString(lines[i], 88, 208 - this.view.frame * 3 + i * 20, 17);
		}
		if (++this.view.frame == 90) {
			this.view.nextState = 0;
		}
	}

	public static void drawBox(final Graphics g, final int x, final int y, final int w,
			final int h, final int outer, final int edge, final int fill) {
		// Three nested rectangles: a 1-pixel outer border, a 1-pixel edge, then the fill. w and h
		// need to be at least 4.
		g.setColor(outer);
		g.fillRect(x, y, w, h);
		g.setColor(edge);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(fill);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
	}

	private boolean standing(final int i) {
		return (this.partyMask & 1 << i) != 0 && this.party[i].hp > 0;
	}

	/** The next member after i who stands, or -1. */
	private int nextMember(int i) {
		// The pre-increment makes nextMember(-1) begin at member 0.
		while (++i < 3) {
			if (this.standing(i)) {
				return i;
			}
		}
		return -1;
	}

	/** The first enemy left standing, or -1. */
	private static int firstEnemy() {
		for (int e = 0; e < BattleSystem.count; ++e) {
			if (BattleSystem.hp[e] > 0) {
				return e;
			}
		}
		return -1;
	}

	public void handleBattleKey(final int keyCode) {
		switch (keyCode) {
		case -1 :
		case Canvas.KEY_NUM2 :
		case -3 :
		case Canvas.KEY_NUM4 : {
			this.move(-1);
			break;
		}
		case -2 :
		case Canvas.KEY_NUM8 :
		case -4 :
		case Canvas.KEY_NUM6 : {
			this.move(1);
			break;
		}
		case -6 :
		case -5 :
		case Canvas.KEY_NUM5 : {
			this.confirm();
			break;
		}
		case -7 : {
			// Cancelling a pick goes back to the command menu with this member's chosen command
			// highlighted; in the command menu it does nothing.
			if (this.mode != 0) {
				this.view.backSound.play();
				this.mode = 0;
				this.choice = this.command[this.member];
			}
			break;
		}
		}
	}

	private void move(final int step) {
		final Actor actor = this.party[this.member];
		switch (this.mode) {
		case 0 : {
			this.choice = World.wrap(this.choice, 3, step);
			break;
		}
		case 1 : {
			// Skips fallen enemies; this needs at least one enemy standing, which holds while the
			// battle lasts.
			do {
				this.choice = World.wrap(this.choice, BattleSystem.count, step);
			} while (BattleSystem.hp[this.choice] <= 0);
			break;
		}
		case 2 : {
			this.choice = (step > 0)
					? Actor.nextSkill(this.choice, actor.roleIndex, actor.level, true)
					: Actor.previousSkill(this.choice, actor.roleIndex, actor.level, true);
			break;
		}
		case 3 : {
			// Category 3 with mask 0 accepts any usable item in the inventory.
			this.choice = (step > 0)
					? Actor.nextItem(this.choice, this.inventory, 3, 0, true)
					: Actor.previousItem(this.choice, this.inventory, 3, 0, true);
			break;
		}
		case 4 : {
			// Skips members not in the party, but keeps fallen ones, so a revive can be aimed at
			// them.
			do {
				this.choice = World.wrap(this.choice, 3, step);
			} while ((this.partyMask & 1 << this.choice) == 0);
			break;
		}
		}
	}

	private static int wrap(final int value, final int count, final int step) {
		return (step > 0) ? GameView.wrapIncrement(value, count, true)
				: GameView.wrapDecrement(value, count, true);
	}

	private void confirm() {
		final Actor actor = this.party[this.member];
		switch (this.mode) {
		case 0 : {
			this.command[this.member] = this.choice;
			if (this.choice == 0) {
				this.mode = 1;
				this.choice = World.firstEnemy();
				break;
			}
			// With no skill known or no usable item, a sound plays and the member stays in the
			// command menu.
			final int first = (this.choice == 1)
					? Actor.nextSkill(-1, actor.roleIndex, actor.level, false)
					: Actor.nextItem(-1, this.inventory, 3, 0, false);
			if (first < 0) {
				this.view.backSound.play();
			} else {
				// Command 1 opens mode 2 (skills), and command 2 opens mode 3 (items).
				this.mode = this.choice + 1;
				this.choice = first;
			}
			break;
		}
		case 2 : {
			final int id = this.choice;
			// mp is only checked here; act takes the cost when the round is played.
			if (actor.mp < Actor.skillTable[id * 7 + 3]) {
				// 法力不够
				this.view.backSound.play();
				break;
			}
			this.argument[this.member] = id;
			// A skill whose targets byte is 2 or -2 hits all, so no target is asked for and 0 is
			// stored.
			if (Math.abs(Actor.skillTable[id * 7 + 5]) == 2) {
				this.commit(0);
			} else {
				// martial arts and spells aim at an enemy, healing and reviving at the party
				this.mode = (Actor.skillTable[id * 7] < 2) ? 1 : 4;
				this.choice = (this.mode == 1) ? World.firstEnemy() : this.member;
			}
			break;
		}
		case 3 : {
			// The slot, not the item id, is stored. act reads the slot again in the round, so a
			// slot already emptied by another member finds item 0 and does nothing.
			this.argument[this.member] = this.choice;
			this.mode = 4;
			this.choice = this.member;
			break;
		}
		default : {
			// Modes 1 and 4: choice is an enemy index or a party index.
			this.commit(this.choice);
			break;
		}
		}
	}

	/** Takes the member's target; once every standing member has chosen, the round is fought. */
	private void commit(final int chosen) {
		this.target[this.member] = chosen;
		this.mode = 0;
		this.choice = 0;
		// When no standing member is left to choose, nextMember gives -1 and the round is played.
		this.member = this.nextMember(this.member);
		if (this.member < 0) {
			// those who chose act, even when one of them revives another on the way
			int chose = 0;
			for (int i = 0; i < 3; ++i) {
				chose |= this.standing(i) ? 1 << i : 0;
			}
			for (int i = 0; i < 3; ++i) {
				if ((chose & 1 << i) != 0) {
					this.act(i);
				}
			}
			// Each standing enemy strikes a random standing member. The nextMember check makes
			// sure the retry loop can find one.
			for (int e = 0; e < BattleSystem.count; ++e) {
				if (BattleSystem.hp[e] > 0 && this.nextMember(-1) >= 0) {
					int m;
					do {
						m = GameView.randomRange(0, 2);
					} while (!this.standing(m));
					final Actor a = this.party[m];
					a.hp = Math.max(0,
							a.hp - BattleSystem.damage(BattleSystem.stat(e, 1), a.defense));
				}
			}
			// Back to the first standing member, or -1 when all have fallen, which updateBattle
			// takes as defeat.
			this.member = this.nextMember(-1);
		}
	}

	private void act(final int i) {
		final Actor a = this.party[i];
		final int chosen = this.target[i];
		final int id = this.argument[i];
		switch (this.command[i]) {
		case 0 : {
			this.hit(chosen, a.attack);
			break;
		}
		case 1 : {
			final int kind = Actor.skillTable[id * 7];
			final int power = Actor.skillTable[id * 7 + 4];
			final boolean all = Math.abs(Actor.skillTable[id * 7 + 5]) == 2;
			// The cost is paid even when the targets have fallen meanwhile.
			a.mp -= Actor.skillTable[id * 7 + 3];
			// t runs over the six enemy slots; party effects only use t below 3 and members in the
			// party.
			for (int t = 0; t < 6; ++t) {
				if (!all && t != chosen) {
					continue;
				}
				if (kind < 2) {
					// A single target falls back in hit; a hit-all skill skips fallen enemies.
					if (!all || BattleSystem.hp[t] > 0) {
						// Kind 0 adds power to attack; kind 1 adds it to magic.
						this.hit(t, ((kind == 0) ? a.attack : a.magic) + power);
					}
				} else if (t < 3 && (this.partyMask & 1 << t) != 0
						&& (this.party[t].hp > 0) == (kind == 2)) {
					// healing acts on the living, reviving on the fallen
					this.party[t].hp = Math.min(this.party[t].maxHp, this.party[t].hp + power);
				}
			}
			break;
		}
		case 2 : {
			final Actor t = this.party[chosen];
			final int item = this.inventory[id];
			// 复活道具只能用于倒下的角色，其他道具只能用于活着的角色
			if (item != 0 && (Actor.itemTable[item * 11 + 7] >= 0) == (t.hp > 0)) {
				// applyItem adds the item's hp and mp to the member and empties the slot.
				t.applyItem(id, 3);
			}
			break;
		}
		}
	}

	/** Strikes the enemy, or the first one standing when it has already fallen. */
	private void hit(final int enemy, final int attack) {
		// Strikes nobody when no enemy is left.
		final int e = (BattleSystem.hp[enemy] > 0) ? enemy : World.firstEnemy();
		if (e >= 0) {
			// Each hit removes at least 1 hp, and hp stops at 0.
			BattleSystem.hp[e] = Math.max(0,
					BattleSystem.hp[e] - BattleSystem.damage(attack, BattleSystem.stat(e, 2)));
		}
	}

	public void updateBattle() {
		for (int i = 0; i < 3; ++i) {
			if (this.standing(i)) {
				// Standing members cycle animFrame 0, 1, 2, 3, 0; & 3 wraps it.
				this.party[i].animFrame = this.party[i].animFrame + 1 & 3;
			}
		}
		// Win is checked first, so the last enemy falling always counts as a win.
		if (World.firstEnemy() < 0) {
			this.win();
		} else if (this.member < 0) {
			this.view.nextState = 19;
		}
	}

	/** Fills the rewards and gives them: experience to each member standing, money and drops. */
	private void win() {
		final Reward total = this.rewards[0];
		total.exp = 0;
		total.money = 0;
		for (int e = 0; e < 6; ++e) {
			// All six drop entries are cleared, but only the first count enemies add to the
			// totals.
			this.rewards[e].itemId = 0;
			if (e < BattleSystem.count) {
				total.exp += BattleSystem.stat(e, 3);
				total.money += BattleSystem.stat(e, 4);
				final int item = BattleSystem.stat(e, 5);
				// A drop chance of 0 never drops and 100 always does. A drop is kept only when a
				// slot is free; otherwise itemId stays 0.
				if (GameView.randomRange(1, 100) <= BattleSystem.stat(e, 6)
						&& this.addItem(item) >= 0) {
					this.rewards[e].itemId = item;
				}
			}
		}
		this.money += total.money;
		for (int i = 0; i < 3; ++i) {
			// Each standing member gets the whole total, not a share; fallen or absent members
			// gain no levels.
			total.levelUps[i] = this.standing(i) ? this.party[i].addExp(total.exp) : 0;
		}
		this.view.nextState = 36;
	}

	public void paintBattle(final Graphics g) {
		g.drawImage(this.battleScenePack.frameImage, 0, 0, 20);
		for (int e = 0; e < BattleSystem.count; ++e) {
			if (BattleSystem.hp[e] > 0) {
				// Enemies sit in two columns 40 pixels apart; enemy 3 is at 48, 48.
				final int ex = 8 + e % 2 * 40;
				final int ey = 8 + e / 2 * 40;
				this.battlePack.loadFrame(BattleSystem.kind[e]);
				g.drawImage(this.battlePack.frameImage, ex, ey, 20);
				g.setColor(16711680);
				// The bar is 32 pixels at full hp; 15 of 30 gives 16. The kind's hp must not be 0.
				g.fillRect(ex, ey + 34, BattleSystem.hp[e] * 32 / BattleSystem.stat(e, 0), 3);
			}
		}
		for (int i = 0; i < 3; ++i) {
			this.drawPartyMember(g, i);
		}
		// The command box fills the bottom 72 pixels, from y 136 to 208.
		World.drawBox(g, 0, 136, 176, 72, 16746513, 13404160, 16764006);
		if (this.member < 0) {
			return;
		}
		final Actor actor = this.party[this.member];
		g.setColor(65280);
		if (this.mode == 1) {
			// The cursor sits 2 pixels outside the enemy's grid position.
			g.drawRect(6 + this.choice % 2 * 40, 6 + this.choice / 2 * 40, 35, 35);
		} else if (this.mode == 4) {
			// Party cursors surround the figures that drawPartyMember draws at x 132.
			g.drawRect(130, 6 + this.choice * 40, 35, 35);
		}
		if (this.mode == 2) {
			this.view.drawSkillList(g, 4, 140, actor, 4, this.choice, 0, 11167283);
			this.view.drawSkillInfo(g, this.choice, 100, 172, 140);
		} else if (this.mode == 3) {
			this.view.drawItemList(g, 4, 140, 3, 0, 4, this.choice, 0, 11167283);
			GameView.drawItemStats(g, this.inventory[this.choice], 100, 140, 140, false);
		} else {
			for (int i = 0; i < 3; ++i) {
				if ((this.partyMask & 1 << i) != 0) {
					g.setColor((i == this.member) ? 11167283 : 0);
					g.drawString(this.view.characterNames.get(i), 4, 140 + i * 18, 20);
					// Anchor 24 is TOP|RIGHT; this shows hp/mp.
					g.drawString(this.party[i].hp + "/" + this.party[i].mp, 120, 140 + i * 18, 24);
				}
			}
			for (int j = 0; j < 3; ++j) {
				g.setColor((this.mode == 0 && j == this.choice) ? 65280 : 0);
				// Two characters per command: j = 1 takes characters 2 and 3.
				g.drawSubstring("攻击招数物品", j * 2, 2, 172, 140 + j * 18, 24);
			}
		}
	}

	/** Draws member i's battle figure: 'c' frames 4i to 4i+3, one for each animFrame. */
	public void drawPartyMember(final Graphics g, final int i) {
		if ((this.partyMask & 1 << i) == 0) {
			return;
		}
		// Member 1 at animFrame 2 uses frame 6.
		this.battlePack.loadFrame(i * 4 + this.party[i].animFrame);
		g.drawImage(this.battlePack.frameImage, 132, 8 + i * 40, 20);
	}
}
