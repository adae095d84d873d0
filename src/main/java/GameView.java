/*
 * Runs the game's screen state machine on a 176x208 MIDP canvas. It draws the title, menus,
 * status, item, equipment, skill, shop and reward screens, and hands the play and battle states to
 * World. A screen asks for a change by setting nextState, and applyPendingState later commits it,
 * records prevState and resets the counters frame, panelX and cursor as each state needs. Each
 * screen reads keyCode while it paints, so input handling and drawing happen in the same pass.
 * Item, skill and shop data come from Actor's byte tables, read through fixed row widths.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {
	/**
	 * Canvas that supplies the help text and paging fields, the soft-key drawing and exit.
	 */
	public GameCanvas host;

	/**
	 * Number of the active screen, which both paint and applyPendingState switch on; it is -1
	 * until the first state is applied.
	 */
	public int state;
	/**
	 * A value of -1 means no change is pending; any value of 0 or more is taken by the next
	 * applyPendingState call.
	 */
	public int nextState;
	public World world;
	private static Random random;
	/**
	 * Key code that the active screen's handler reads during paint.
	 */
	public int keyCode;
	/**
	 * Each menu text holds five 4-character entries, with entry j at chars 4j..4j+3; char 15 is
	 * the sound on/off mark that drawMenu rewrites.
	 */
	private StringBuffer mainMenuText;
	private StringBuffer continueMenuText;
	private StringBuffer charMenuText;
	public int prevState;
	/**
	 * When bit j is set, menu entry j is drawn enabled; 255 enables all five entries.
	 */
	private int enabledMask;
	public SaveStore saveStore;
	public Sound cursorSound;
	public Sound backSound;
	public TextTable characterNames;
	public TextTable itemNames;
	public TextTable skillNames;
	/**
	 * Reused by each screen: a blink counter on the title, a first-paint flag in menus, the
	 * category 0..4 on item screens, the slot 0..2 on the equip screen, the skill index on the
	 * skill screen and a message countdown in the shop.
	 */
	public int frame;
	public Image rightIcon;
	/**
	 * Ten two-char category labels stored twice; only the first ten chars are ever indexed,
	 * because the tab index is taken mod 5.
	 */
	private String categoryLabels;
	/**
	 * Inventory slot highlighted on the item and equip screens; it is negative when the category
	 * has no items.
	 */
	public int selectedIndex;
	/**
	 * Holds the highlighted menu row, the party member 0..2 or the shop item id, depending on the
	 * screen.
	 */
	private int cursor;
	public Image leftIcon;
	/**
	 * In menus this is the panel's right edge, 21 while collapsed and 155 once open; on the item,
	 * equip and shop screens it holds a mode number instead.
	 */
	public int panelX;
	/**
	 * Five two-char labels for item table bytes 2..6, in that order.
	 */
	private String statLabels = "攻击防御法术内力速度";
	/**
	 * Two-char skill type labels, indexed by skill table byte 0.
	 */
	private String skillLabels = "武术法术治愈复生";
	/**
	 * Number of shop entries, set by openShop and passed to Actor's shop iteration.
	 */
	private int itemCount;

	/**
	 * Starts with state, nextState and prevState at -1, so no screen runs until a state is queued;
	 * it also seeds the shared static Random from the clock.
	 */
	public GameView(GameCanvas host) {
		this.categoryLabels = "武器防具饰品道具其他武器防具饰品道具其他";
		this.mainMenuText = new StringBuffer(
				"旧的回忆新的传说游戏帮助音效 开退出游戏");
		this.continueMenuText = new StringBuffer(
				"继续游戏整理队伍记录游戏音效 开退出游戏");
		this.charMenuText = new StringBuffer("人物状态人物招数整理物品更换装备继续游戏");
		this.nextState = -1;
		this.prevState = -1;
		this.host = host;
		this.state = -1;
		GameView.random = new Random(System.currentTimeMillis());
		GameView.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Picks a value from begin to end inclusive by taking a nonnegative random int modulo the
	 * span. For example, begin 3 and end 5 give num % 3 + 3, which is 3, 4 or 5. It needs end >=
	 * begin.
	 */
	public static int randomRange(int begin, int end) {
		int num = Math.abs(GameView.random.nextInt());
		return num % (end - begin + 1) + begin;
	}

	public static int randomInt() {
		return Math.abs(GameView.random.nextInt());
	}

	/**
	 * Builds the save store and World, then reads the 'r' pack strictly in sequence: two icons,
	 * two World images, Actor and BattleSystem data, two sounds, the help text, then the item,
	 * character and skill names. Each nextImage or nextData call returns the next entry, so
	 * reordering these calls would mismatch every later resource. This must run before paint uses
	 * any of these fields.
	 */
	public final void load() {
		this.saveStore = new SaveStore();
		this.world = new World(this);

		// 载入主界面图片
		final ResourcePack mainPack = new ResourcePack('r', 0, 0);
		this.rightIcon = mainPack.nextImage();
		this.leftIcon = mainPack.nextImage();
		this.world.borderImage = mainPack.nextImage();
		this.world.iconImage = mainPack.nextImage();

		Actor.loadData(mainPack.nextData());
		BattleSystem.loadData(mainPack.nextData());
		this.cursorSound = new Sound(mainPack);
		this.backSound = new Sound(mainPack);

		// 文本每13行为一页
		this.host.textTable = new TextTable(mainPack.nextData());
		this.host.textCount = this.host.textTable.count;
		// Ceiling division: 27 lines give 27/13 = 2 pages, plus one for the remainder of 1, so 3
		// pages; 26 lines stay at 2 pages.
		this.host.pageCount = this.host.textTable.count / 13;
		if (this.host.textCount % 13 != 0) {
			this.host.pageCount++;
		}

		// 初始化名字
		this.itemNames = new TextTable(mainPack.nextData());
		this.characterNames = new TextTable(mainPack.nextData());
		this.skillNames = new TextTable(mainPack.nextData());

		// 释放mainIcon
		mainPack.close();

		// 标题界面
		this.world.portraitPack = new ResourcePack('u', 81, 24);
		this.world.portraitPack.close();
	}

	/**
	 * Sets up World's battle packs, then initializes BattleSystem with fixed arguments.
	 */
	public final void enterBattle() {
		(this.world.battlePack = new ResourcePack('c', 92, 25)).close();
		(this.world.battleScenePack = new ResourcePack('m', 0, 0)).close();
		BattleSystem.init(12, 14);
	}

	/**
	 * Draws the width x height region of image that starts at (srcX, srcY) at screen position (x,
	 * y). It clips to the target rectangle, shifts the image origin back by the source offset,
	 * then restores the full 176x208 clip. For example, a 16x16 region at srcX 32 drawn at x 10
	 * puts the image at -22, so only columns 32..47 show. Anchor 20 is TOP|LEFT.
	 */
	public static void drawImageClipped(final Graphics graphics, final Image image,
			final int x, final int y, final int srcX, final int srcY, final int width,
			final int height) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Steps forward by one; past the end it wraps to 0 or stays at count-1. For example, value 4
	 * with count 5 gives 0 with wrap and 4 without.
	 */
	public static int wrapIncrement(int value, final int count, final boolean wrap) {
		if (++value >= count) {
			value = (wrap ? 0 : (count - 1));
		}
		return value;
	}

	/**
	 * Mirror of wrapIncrement: going below 0 wraps to count-1 or stays at 0.
	 */
	public static int wrapDecrement(int value, final int count, final boolean wrap) {
		if (--value < 0) {
			value = (wrap ? (count - 1) : 0);
		}
		return value;
	}

	/**
	 * Commits at most one queued state per call and returns at once when nextState is negative.
	 * Every change resets frame and panelX to 0 and stops all sounds, then runs the new state's
	 * setup; the states with bare returns need only that reset.
	 */
	public final void applyPendingState() {
		if (this.nextState < 0) {
			return;
		}
		this.prevState = this.state;
		this.state = this.nextState;
		this.nextState = -1;
		this.frame = 0;
		this.panelX = 0;
		Sound.stopAll();
		switch (this.state) {
		case 0 :
			this.cursorSound.play();
			return;

		case 17 :
			return;

		case 19 :
			return;

		case 4 :
			this.host.page = 0;
			return;

		case 5 :
			return;

		case 2 :
			return;

		case 1 :
			this.cursor = 0;
			// Starting at 21 keeps the panel collapsed; drawMenu widens it to 155 on its first
			// paint.
			this.panelX = 21;
			this.enabledMask = 255;
			// 没有存档时禁用第一项，光标移到第二项
			if (this.saveStore.readRecord(268500992) == 0) {
				this.enabledMask--;
				this.cursor = 1;
				return;
			}
			break;

		case 20 :
			this.cursor = 0;
			this.panelX = 21;
			this.enabledMask = 255;
			return;

		case 24 :
			this.cursor = 0;
			this.panelX = 21;
			this.enabledMask = 255;
			return;

		case 32 :
			this.cursor = 0;
			return;

		case 33 :
			this.cursor = 0;
			// The skill screen opens on member 0, with frame holding that member's first skill
			// index, or a negative value that drawSkillList shows as the none message.
			this.frame = Actor.nextSkill(-1, this.cursor,
					this.world.party[this.cursor].level, false);
			break;

		case 34 :
			this.frame = 3;
			// Item screens open on category 3, the only category whose entries can be used from
			// the list.
			this.selectedIndex = Actor.nextItem(-1, this.world.inventory, 3, 0, false);
			return;

		case 37 :
			this.frame = 3;
			this.selectedIndex = Actor.nextItem(-1, this.world.inventory, 3, 0, false);
			return;

		case 35 :
			this.cursor = 0;
			return;

		case 25 :
			// Highlights the first shop entry within the itemCount given to openShop.
			this.cursor = Actor.nextShopItem(-1, this.itemCount, false);
			return;

		case 16 :
			return;

		case 18 :
			return;

		case 21 :
			return;
		}
	}

	public final void fillScreen(final Graphics graphics, final int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 176, 208);
	}

	/**
	 * Dispatches on state. States 16 and 23 pass the key (and, for 16, the held keys) to World,
	 * update it, then paint it; the other states call a draw method that also reads keyCode.
	 * States 18, 2 and 5 draw nothing here.
	 */
	public final void paint(final Graphics g) {
		g.setFont(GameCanvas.font);
		switch (this.state) {
		case 39 : {
			this.fillScreen(g, 0);
			this.world.drawFinale();
			break;
		}
		case 16 : {
			this.world.handleKey(this.keyCode);
			this.world.handleHeldKeys(this.host.heldKeys);
			this.world.update();
			this.world.paint(g);
			break;
		}
		case 18 : {
			break;
		}
		case 38 : {
			this.drawSaveComplete(g);
			break;
		}
		case 19 : {
			this.drawGameOver(g);
			break;
		}
		case 4 : {
			this.host.drawHelp(g);
			break;
		}
		case 33 : {
			this.drawSkills(g);
			break;
		}
		case 1 : {
			this.drawMenu(g, this.mainMenuText, this.enabledMask);
			break;
		}
		case 25 : {
			this.drawShop(g);
			break;
		}
		case 2 : {
			break;
		}
		case 34 : {
			this.drawItemUse(g, false);
			break;
		}
		case 37 : {
			this.drawItemUse(g, true);
			break;
		}
		case 23 : {
			this.world.handleBattleKey(this.keyCode);
			this.world.updateBattle();
			this.world.paintBattle(g);
			break;
		}
		case 24 : {
			this.drawMenu(g, this.charMenuText, this.enabledMask);
			break;
		}
		case 0 : {
			// Any key code other than 268435455 queues the main menu.
			if (this.keyCode != 268435455) {
				this.nextState = 1;
			}
			this.fillScreen(g, 15658751);
			this.world.portraitPack.loadFrame(0);
			g.drawImage(this.world.portraitPack.frameImage, 0, 0, 20);
			// frame counts 0..7 because it is masked with 7, so the prompt shows for four paints
			// and hides for four, which makes it blink.
			if (this.frame < 4) {
				// The text is drawn in black at four one-pixel offsets, then in white at the
				// centre, which gives it an outline.
				g.setColor(0);
				g.drawString("按任意键开始", 87, 140, 17);
				g.drawString("按任意键开始", 89, 140, 17);
				g.drawString("按任意键开始", 88, 141, 17);
				g.drawString("按任意键开始", 88, 139, 17);
				g.setColor(16777215);
				g.drawString("按任意键开始", 88, 140, 17);
			}
			this.frame++;
			this.frame &= 7;
			g.setColor(0);
			g.drawString("星河游戏", 89, 195, 33);
			g.drawString("wap.studio.example", 89, 208, 33);
			g.setColor(16777215);
			g.drawString("星河游戏", 88, 194, 33);
			g.drawString("wap.studio.example", 88, 207, 33);
			break;
		}
		case 32 : {
			this.drawCharacterDetail(g);
			break;
		}
		case 35 : {
			this.drawEquip(g);
			break;
		}
		case 20 : {
			this.drawMenu(g, this.continueMenuText, this.enabledMask);
			break;
		}
		case 5 : {
			break;
		}
		case 36 : {
			this.drawReward(g);
			break;
		}
		case 17 : {
			this.fillScreen(g, 0);
			this.world.drawTransition();
			break;
		}
		}
	}

	/**
	 * Shared by the title menu (state 1), the in-game menu (20) and the character menu (24), each
	 * with five entries and a cursor that wraps. On the first paint after entering, frame is 0, so
	 * keys are skipped, the panel opens and the entries are not yet drawn; they appear from the
	 * next paint on.
	 */
	private void drawMenu(final Graphics g, final StringBuffer textBuf, final int enabledMask) {
		if (this.frame > 0) {
			switch (this.keyCode) {
			case -1 :
			case Canvas.KEY_NUM2 : {
				this.cursor = wrapDecrement(this.cursor, 5, true);
				break;
			}
			case -2 :
			case Canvas.KEY_NUM8 : {
				this.cursor = wrapIncrement(this.cursor, 5, true);
				break;
			}
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 : {
				switch (this.state) {
				case 20 : {
					switch (this.cursor) {
					case 0 : {
						this.nextState = 16;
						break;
					}
					case 1 : {
						this.nextState = 24;
						break;
					}
					case 2 : {
						this.world.save(this.saveStore);
						this.nextState = 38;
						break;
					}
					case 3 : {
						// Toggles volume between 0 and 255; the on/off label is refreshed from
						// Sound.volume at draw time.
						Sound.volume = ((Sound.volume == 0) ? 255 : 0);
						break;
					}
					case 4 : {
						this.nextState = 1;
						break;
					}
					}
					break;
				}
				case 1 : {
					switch (this.cursor) {
					case 0 : {
						// Loads only when bit 0 of the mask is set, which happens only if a save
						// record existed when the menu opened.
						if ((enabledMask & 1) != 0) {
							this.world.load(this.saveStore);
							this.nextState = 16;
						}
						break;
					}
					case 1 : {
						this.world.newGame();
						this.nextState = 16;
						break;
					}
					case 2 : {
						this.nextState = 4;
						break;
					}
					case 3 : {
						Sound.volume = ((Sound.volume == 0) ? 255 : 0);
						break;
					}
					case 4 : {
						this.host.exit();
						break;
					}
					}
					break;
				}
				case 24 : {
					switch (this.cursor) {
					case 0 :
					case 1 :
					case 2 :
					case 3 : {
						// Entries 0..3 map to states 32..35: status, skills, items and equipment.
						this.nextState = 32 + this.cursor;
						break;
					}
					case 4 : {
						this.nextState = 16;
						break;
					}
					}
					break;
				}
				}
				break;
			}
			case -7 : {
				// Back leaves the in-game menus for state 16; the title menu ignores it.
				if (this.state != 1) {
					this.nextState = 16;
				}
				break;
			}
			}
		} else {
			this.panelX = 155;
			this.frame = 1;
		}
		if (this.state == 1) {
			this.fillScreen(g, 15658751);
			this.world.portraitPack.loadFrame(0);
			g.drawImage(this.world.portraitPack.frameImage, 0, 0, 20);
		} else {
			this.fillScreen(g, 0);
			g.setColor(7829367);
			g.drawString("银两:", 44, 16, 17);
			g.drawString(this.world.money + "两", 88, 16, 20);
		}
		g.setColor(11167283);
		// The panel spans from x 21 to panelX, so 155 - 21 = 134 px wide. The border rect is 77 px
		// tall and the fill 73 px, which leaves a 2-px band at top and bottom.
		g.fillRect(21, 96, this.panelX - 21, 77);
		g.setColor(16764006);
		g.fillRect(21, 98, this.panelX - 21, 73);
		g.drawImage(this.leftIcon, 11, 91, 20);
		g.drawImage(this.rightIcon, this.panelX, 91, 20);
		if (this.frame > 0) {
			int i = 100;
			if (this.state != 24) {
				// The character menu has no sound entry, so only the other two menus get char 15
				// rewritten to the on or off mark.
				textBuf.setCharAt(15, (Sound.volume != 0) ? '开' : '关');
			}
			final String s = textBuf.toString();
			for (int j = 0; j < 5; ++j) {
				// 1 << j tests entry j: disabled entries are drawn grey, and the green of the
				// cursor row overrides either colour.
				g.setColor(((enabledMask & 1 << j) == 0) ? 11184810 : 0);
				if (this.cursor == j) {
					g.setColor(65280);
				}
				g.drawSubstring(s, j * 4, 4, 88, i, 17);
				i += 14;
			}
		}
	}

	/**
	 * Either confirm or back returns to play.
	 */
	private void drawSaveComplete(final Graphics g) {
		switch (this.keyCode) {
		case -7 :
		case -6 :
		case -5 :
		case Canvas.KEY_NUM5 :
			this.nextState = 16;
			break;
		}
		World.drawBox(g, 44, 5, 88, 16, 16746513, 13404160, 16764006);
		g.setColor(0);
		g.drawString("记录完毕", 88, 6, 17);
	}

	/**
	 * Confirm or back returns to the title menu. Each member's animFrame is reset before drawing
	 * so all three show the same pose; they are drawn in the order 1, 0, 2.
	 */
	private void drawGameOver(final Graphics g) {
		switch (this.keyCode) {
		case -7 :
		case -6 :
		case -5 :
		case Canvas.KEY_NUM5 :
			this.nextState = 1;
			break;
		}
		this.fillScreen(g, 0);
		this.world.party[0].animFrame = 0;
		this.world.party[1].animFrame = 0;
		this.world.party[2].animFrame = 0;
		this.world.drawPartyMember(g, 1);
		this.world.drawPartyMember(g, 0);
		this.world.drawPartyMember(g, 2);
		World.drawBox(g, 44, 5, 88, 16, 16746513, 13404160, 16764006);
		g.setColor(0);
		g.drawString("游戏结束", 88, 6, 17);
	}

	/**
	 * cursor picks member 0..2 and wraps with left/right; -7 returns to the character menu without
	 * drawing in this pass. The portrait is frame 32 + cursor*20, so member 2 uses frame 72. A
	 * member whose partyMask bit is clear shows only the not-in-party notice.
	 */
	private void drawCharacterDetail(final Graphics g) {
		switch (this.keyCode) {
		case -3 :
		case Canvas.KEY_NUM4 :
			this.cursor = wrapDecrement(this.cursor, 3, true);
			break;
		case -4 :
		case Canvas.KEY_NUM6 :
			this.cursor = wrapIncrement(this.cursor, 3, true);
			break;
		case -7 :
			this.nextState = 24;
			return;
		}
		this.fillScreen(g, 16764006);
		this.world.portraitPack.loadFrame(32 + this.cursor * 20);
		g.drawImage(this.world.portraitPack.frameImage, 22, 30, 33);
		g.setColor(65535);
		g.drawChar('<', 0, 16, 20);
		g.drawChar('>', 44, 16, 24);
		if ((this.world.partyMask & 1 << this.cursor) == 0) {
			g.setColor(0);
			g.drawString("不在队伍中", 88, 104, 17);
		} else {
			g.setColor(11167283);
			g.drawString(this.characterNames.get(this.cursor), 45, 0, 20);
			g.drawString("体力", 45, 14, 20);
			g.drawString("内力", 45, 28, 20);
			g.setColor(0);
			g.drawString(new StringBuffer().append(this.world.party[this.cursor].hp)
					.append("/").append(this.world.party[this.cursor].maxHp).toString(),
					174, 14, 24);
			g.drawString(new StringBuffer().append(this.world.party[this.cursor].mp)
					.append("/").append(this.world.party[this.cursor].maxMp).toString(),
					174, 28, 24);
			g.setColor(11167283);
			g.drawString("等级", 0, 45, 20);
			g.drawString("攻击", 0, 59, 20);
			g.drawString("法术", 0, 73, 20);
			g.drawString("速度", 0, 87, 20);
			g.drawString("经验", 88, 45, 20);
			g.drawString("防御", 88, 59, 20);
			g.drawString("精神", 88, 73, 20);
			g.setColor(0);
			g.drawString(String.valueOf(this.world.party[this.cursor].level), 84, 45, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].attack), 84, 59, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].magic), 84, 73, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].speed), 84, 87, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].exp), 172, 45, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].defense), 172, 59, 24);
			g.drawString(String.valueOf(this.world.party[this.cursor].spirit), 172, 73, 24);
		}
		GameCanvas.drawRightSoftKey(g, "返回", 0);
	}

	/**
	 * Draws price and recovery rows for usable items from 11-byte itemTable rows: byte 7 is HP,
	 * byte 8 is MP and byte 9 is the price. Each row sits 14 px below the one before.
	 */
	public static void drawItemStats(final Graphics g, final int id,
			final int titleX, final int descX, final int baseY, boolean showPrice) {
		// 体力恢复量，负值表示可复活
		final byte hpValue = Actor.itemTable[id * 11 + 7];
		int y = 0;
		// 价格
		if (showPrice) {
			int price;
			// A negative price byte is scaled by -10, so -5 gives 50; the shown price is half of
			// that, 25, which matches what selling adds in drawItemUse.
			if ((price = Actor.itemTable[id * 11 + 9]) < 0) {
				price *= -10;
			}
			final int halfPrice = price >> 1;
			g.setColor(0);
			g.drawString("价格", titleX, baseY + 0, 20);
			g.setColor(65280);
			g.drawString(String.valueOf(halfPrice), descX, baseY + 0, 20);
			++y;
		}
		// A negative HP byte marks a revive item; it adds a revive row, and the HP row still shows
		// the magnitude, so -3 displays +30.
		if (hpValue < 0) {
			g.setColor(65280);
			g.drawString("恢复生命", titleX, baseY + 14 * y, 20);
			++y;
		}
		if (hpValue != 0) {
			g.setColor(0);
			g.drawString("体力", titleX, baseY + 14 * y, 20);
			g.setColor(65280);
			g.drawString(new StringBuffer().append("+")
					.append(Math.abs(hpValue * 10)).toString(), descX, baseY + 14 * y,
					20);
			++y;
		}
		final byte mpValue;
		if ((mpValue = Actor.itemTable[id * 11 + 8]) != 0) {
			g.setColor(0);
			g.drawString("法力", titleX, baseY + 14 * y, 20);
			g.setColor(65280);
			g.drawString(new StringBuffer().append("+")
					.append(Math.abs(mpValue * 10)).toString(), descX, baseY + 14 * y,
					20);
		}
	}

	/**
	 * Lists the nonzero stat bytes 2..6, labelled from statLabels at (stat-2)*2. Positive values
	 * are green with a plus sign; negative values are red and keep their minus sign from
	 * String.valueOf. For example, byte 4 holding -2 uses the label at chars 4..5 and shows "-2".
	 */
	private void drawEquipmentStats(final Graphics g, final int id, final int titleX,
			final int descX, final int baseY, boolean showPrice) {
		int row = 0;
		if (showPrice) {
			int price;
			if ((price = Actor.itemTable[id * 11 + 9]) < 0) {
				price *= -10;
			}
			final int halfPrice = price >> 1;
			g.setColor(0);
			g.drawString("价格", titleX, baseY + 0, 20);
			g.setColor(65280);
			g.drawString(String.valueOf(halfPrice), descX, baseY + 0, 20);
			++row;
		}
		for (int stat = 2; stat <= 6; ++stat) {
			final byte value;
			if ((value = Actor.itemTable[id * 11 + stat]) != 0) {
				g.setColor(11167283);
				g.drawSubstring(this.statLabels, (stat - 2) * 2, 2, titleX,
						baseY + 14 * row, 20);
				if (value > 0) {
					g.setColor(65280);
					g.drawString(new StringBuffer().append("+").append(value).toString(),
							descX, baseY + 14 * row, 20);
				} else {
					g.setColor(16711680);
					g.drawString(String.valueOf(value), descX, baseY + 14 * row, 20);
				}
				++row;
			}
		}
	}

	/**
	 * Draws up to maxRows inventory names starting at slot start, the first in firstColor and the
	 * rest in textColor. Stepping with Actor.nextItem stops when it returns the same slot, a
	 * negative slot or start again, so a wrapping walk does not list an item twice. A negative
	 * start prints the no-items notice in red.
	 */
	public final void drawItemList(final Graphics graphics, final int x, int y,
			final int category, final int mask, final int maxRows, final int start,
			final int textColor, final int firstColor) {
		if (start < 0) {
			graphics.setColor(16711680);
			graphics.drawString("无此类物品", x, y, 20);
			return;
		}
		graphics.setColor(firstColor);
		int current = start;
		for (int i = 0; i < maxRows; ++i) {
			graphics.drawString(this.itemNames.get(this.world.inventory[current]), x, y,
					20);
			graphics.setColor(textColor);
			final int next = Actor.nextItem(current, this.world.inventory, category, mask, true);
			if (next == current) {
				break;
			}
			if (next < 0) {
				break;
			}
			if (next == start) {
				break;
			}
			// The row advances only when the next item's flag byte 1 contains every bit of mask.
			if ((Actor.itemTable[this.world.inventory[next] * 11 + 1] & mask) == mask) {
				current = next;
				y += 14;
			}
		}
	}

	/**
	 * panelX 0 means list mode and 1 means picking a target member; frame is the category 0..4;
	 * sellMode is true for state 37.
	 */
	private void drawItemUse(final Graphics g, final boolean sellMode) {
		// panelX 0代表选择物品，1代表选择人物（用于使用）
		if (this.panelX == 0) {
			switch (this.keyCode) {
			case -2 :
			case Canvas.KEY_NUM8 : {
				this.selectedIndex = Actor.nextItem(this.selectedIndex, this.world.inventory,
						this.frame, 0, true);
				break;
			}
			case -1 :
			case Canvas.KEY_NUM2 : {
				this.selectedIndex = Actor.previousItem(this.selectedIndex, this.world.inventory,
						this.frame, 0, true);
				break;
			}
			case -4 :
			case Canvas.KEY_NUM6 : {
				// Changing category restarts the selection at that category's first item, or at a
				// negative value when the category is empty.
				this.frame = wrapIncrement(this.frame, 5, true);
				this.selectedIndex = Actor.nextItem(-1, this.world.inventory, this.frame, 0,
						false);
				break;
			}
			case -3 :
			case Canvas.KEY_NUM4 : {
				this.frame = wrapDecrement(this.frame, 5, true);
				this.selectedIndex = Actor.nextItem(-1, this.world.inventory, this.frame, 0,
						false);
				break;
			}
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 : {
				if (!sellMode) {
					// Only category 3 items can be used, and only when one is selected.
					if (this.frame == 3 && this.selectedIndex >= 0) {
						this.panelX = 1;
						this.cursor = 0;
					}
					break;
				} else if (this.frame == 4 || this.selectedIndex < 0) {
					break;
				} else {
					int price;
					if ((price = Actor.itemTable[this.world.inventory[this.selectedIndex] * 11
							+ 9]) < 0) {
						price *= -10;
					}
					// The seller gets half the price, the slot is emptied by writing 0, and the
					// selection moves to the category's first remaining item.
					this.world.money += price >> 1;
					this.world.inventory[this.selectedIndex] = 0;
					this.selectedIndex = Actor
							.nextItem(-1, this.world.inventory, this.frame, 0, false);
					break;
				}
			}
			case -7 :
				if (sellMode) {
					this.nextState = 16;
					return;
				}
				this.nextState = 24;
				return;
			}
		} else {
			switch (this.keyCode) {
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 : {
				// Members who are not in the party cannot be targets.
				if ((this.world.partyMask & 1 << this.cursor) == 0) {
					return;
				}
				// 复活道具只能用于倒下的角色，其他道具只能用于活着的角色
				if (Actor.itemTable[this.world.inventory[this.selectedIndex] * 11 + 7] >= 0) {
					if (this.world.party[this.cursor].hp <= 0) {
						return;
					}
				} else if (this.world.party[this.cursor].hp > 0) {
					return;
				}
				// After use, the selection restarts at the category's first item and the screen
				// returns to list mode.
				this.world.party[this.cursor].applyItem(this.selectedIndex, 3);
				this.selectedIndex = Actor.nextItem(-1, this.world.inventory, this.frame, 0,
						false);
				this.panelX = 0;
				break;
			}
			case -1 :
			case Canvas.KEY_NUM2 : {
				this.cursor = wrapDecrement(this.cursor, 3, true);
				break;
			}
			case -2 :
			case Canvas.KEY_NUM8 : {
				this.cursor = wrapIncrement(this.cursor, 3, true);
				break;
			}
			case -7 : {
				this.panelX = 0;
				return;
			}
			}
		}
		this.fillScreen(g, 16764006);
		if (this.panelX == 0) {
			g.setColor(11167283);
			for (int i = 0; i < 5; ++i) {
				// The tabs rotate so the current category sits leftmost: with frame 3, the labels
				// at indexes 3, 4, 0, 1, 2 appear 44 px apart, and only the first uses the
				// highlight colour.
				g.drawSubstring(this.categoryLabels, (this.frame + i) % 5 * 2, 2,
						0 + i * 44, 0, 20);
				g.setColor(0);
			}
			g.drawLine(0, 15, 176, 15);
			this.drawItemList(g, 0, 18, this.frame, 0, 7, this.selectedIndex, 0,
					11167283);
			if (this.selectedIndex >= 0) {
				// Categories 0..2 show equipment stats, category 3 shows recovery stats, and
				// category 4 only clears the left soft key.
				switch (this.frame) {
				case 0 :
				case 1 :
				case 2 : {
					this.drawEquipmentStats(g,
							this.world.inventory[this.selectedIndex], 70, 98, 18, sellMode);
					GameCanvas.drawLeftSoftKey(g, sellMode ? "卖出" : "", 0);
					break;
				}
				case 3 : {
					drawItemStats(g, this.world.inventory[this.selectedIndex], 70,
							98, 18, sellMode);
					GameCanvas.drawLeftSoftKey(g, sellMode ? "卖出" : "使用", 0);
					break;
				}
				case 4 : {
					GameCanvas.drawLeftSoftKey(g, "", 0);
					break;
				}
				}
			}
			GameCanvas.drawRightSoftKey(g, "返回", 0);
		} else {
			g.setColor(0);
			g.drawString("使用:", 0, 0, 20);
			g.setColor(11167283);
			g.drawString(this.itemNames.get(this.world.inventory[this.selectedIndex]),
					42, 0, 20);
			int i = 18;
			// Three member rows are drawn 29 px apart starting at y 18; the highlighted row gets a
			// 28-px band.
			for (int j = 0; j < 3; ++j) {
				if (j == this.cursor) {
					g.setColor(8978312);
					g.fillRect(2, i, 172, 28);
				}
				g.setColor(11167283);
				g.drawString(this.characterNames.get(j), 22, i + 0, 17);
				if ((this.world.partyMask & 1 << j) == 0) {
					g.setColor(0);
					g.drawString("不在队伍中", 45, i + 14, 20);
				} else {
					g.drawString("体力", 45, i + 0, 20);
					g.drawString("法力", 45, i + 14, 20);
					g.setColor(0);
					g.drawString(new StringBuffer()
							.append(this.world.party[j].hp).append("/")
							.append(this.world.party[j].maxHp).toString(), 174, i + 0, 24);
					g.drawString(new StringBuffer()
							.append(this.world.party[j].mp).append("/")
							.append(this.world.party[j].maxMp).toString(), 174,
							i + 14, 24);
				}
				i += 29;
			}
			GameCanvas.drawLeftSoftKey(g, "使用", 0);
			GameCanvas.drawRightSoftKey(g, "取消", 0);
		}
	}

	/**
	 * Has two modes, chosen by panelX. Mode 0 picks the slot (frame 0..2, up/down) and the member
	 * (cursor, left/right). Mode 1 browses inventory items of category frame whose flag byte
	 * contains the member's bit 1 << cursor. Confirm in mode 1 passes the slot index as the
	 * category to applyItem.
	 */
	private void drawEquip(final Graphics g) {
		if (this.panelX == 0) {
			switch (this.keyCode) {
			case -2 :
			case Canvas.KEY_NUM8 : {
				this.frame = wrapIncrement(this.frame, 3, true);
				break;
			}
			case -1 :
			case Canvas.KEY_NUM2 : {
				this.frame = wrapDecrement(this.frame, 3, true);
				break;
			}
			case -3 :
			case Canvas.KEY_NUM4 : {
				this.cursor = wrapDecrement(this.cursor, 3, true);
				break;
			}
			case -4 :
			case Canvas.KEY_NUM6 : {
				this.cursor = wrapIncrement(this.cursor, 3, true);
				break;
			}
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 : {
				// Only party members can open the item list.
				if ((this.world.partyMask & 1 << this.cursor) != 0) {
					this.panelX = 1;
					this.selectedIndex = Actor.nextItem(-1, this.world.inventory,
							this.frame, 1 << this.cursor, false);
				}
				break;
			}
			case -7 : {
				this.nextState = 24;
				return;
			}
			}
		} else {
			switch (this.keyCode) {
			case -2 :
			case Canvas.KEY_NUM8 : {
				this.selectedIndex = Actor.nextItem(this.selectedIndex, this.world.inventory,
						this.frame, 1 << this.cursor, true);
				break;
			}
			case -1 :
			case Canvas.KEY_NUM2 : {
				this.selectedIndex = Actor.previousItem(this.selectedIndex, this.world.inventory,
						this.frame, 1 << this.cursor, true);
				break;
			}
			case -6 :
			case -5 :
			case Canvas.KEY_NUM5 : {
				if (this.selectedIndex >= 0) {
					this.world.party[this.cursor].applyItem(this.selectedIndex,
							this.frame);
					this.panelX = 0;
				}
				break;
			}
			case -7 : {
				this.panelX = 0;
				return;
			}
			}
		}
		this.fillScreen(g, 16764006);
		this.world.portraitPack.loadFrame(32 + this.cursor * 20);
		g.drawImage(this.world.portraitPack.frameImage, 22, 30, 33);
		g.setColor(65535);
		g.drawChar('<', 0, 16, 20);
		g.drawChar('>', 44, 16, 24);
		if ((this.world.partyMask & 1 << this.cursor) == 0) {
			g.setColor(0);
			g.drawString("不在队伍中", 88, 104, 17);
		} else {
			if (this.panelX == 0) {
				for (int i = 0; i < 3; ++i) {
					g.setColor((i == this.frame) ? 11167283 : 0);
					g.drawString(this.itemNames.get(this.world.party[this.cursor].equipment[i]),
							56, 0 + 14 * i, 20);
				}
			} else {
				this.drawItemList(g, 56, 0, this.frame, 1 << this.cursor, 8,
						this.selectedIndex, 0, 11167283);
			}
			// Shows stats for the equipped item in mode 0 or the highlighted inventory item in
			// mode 1; the value stays -1 when nothing is highlighted, and no stats are drawn.
			int itemId = -1;
			if (this.panelX == 0) {
				itemId = this.world.party[this.cursor].equipment[this.frame];
			} else if (this.selectedIndex >= 0) {
				itemId = this.world.inventory[this.selectedIndex];
			}
			if (itemId >= 0) {
				this.drawEquipmentStats(g, itemId, 0, 28, 45, false);
			}
		}
		if (this.panelX == 0) {
			GameCanvas.drawLeftSoftKey(g, "更换", 0);
			GameCanvas.drawRightSoftKey(g, "返回", 0);
		} else {
			GameCanvas.drawLeftSoftKey(g, "确认", 0);
			GameCanvas.drawRightSoftKey(g, "取消", 0);
		}
	}

	/**
	 * Follows the same stepping and stop rules as drawItemList, but uses Actor.nextSkill with the
	 * actor's roleIndex and level.
	 */
	public final void drawSkillList(final Graphics graphics, final int x, int y,
			final Actor actor, final int maxRows, final int start, final int textColor,
			final int firstColor) {
		if (start < 0) {
			graphics.setColor(16711680);
			graphics.drawString("没有法术和特技", x, y, 20);
			return;
		}
		graphics.setColor(firstColor);
		final int level = actor.level;
		final byte roleIndex = actor.roleIndex;
		int current = start;
		for (int i = 0; i < maxRows; ++i) {
			graphics.drawString(this.skillNames.get(current), x, y, 20);
			graphics.setColor(textColor);
			final int previous = current;
			if ((current = Actor.nextSkill(current, roleIndex, level, true)) == previous) {
				break;
			}
			if (current < 0) {
				break;
			}
			if (current == start) {
				break;
			}
			y += 14;
		}
	}

	/**
	 * skillTable rows are 7 bytes: byte 0 picks the type label, the magnitude of byte 5 picks a
	 * mark from " 单全" (0 is blank), byte 3 is the cost and byte 4 the power. Rows are 14 px apart,
	 * with values right-aligned at descX.
	 */
	public final void drawSkillInfo(final Graphics g, final int id, final int titleX,
			final int descX, int baseY) {
		g.setColor(0);
		g.drawSubstring(this.skillLabels, Actor.skillTable[id * 7 + 0] * 2, 2,
				titleX, baseY, 20);
		g.setColor(11167283);
		g.drawChar(" 单全".charAt(Math.abs(Actor.skillTable[id * 7 + 5])), descX, baseY,
				24);
		baseY += 14;
		g.setColor(0);
		g.drawString("消耗", titleX, baseY, 20);
		g.setColor(11167283);
		g.drawString(String.valueOf(Actor.skillTable[id * 7 + 3]), descX, baseY, 24);
		baseY += 14;
		g.setColor(0);
		g.drawString("威力", titleX, baseY, 20);
		g.setColor(11167283);
		g.drawString(String.valueOf(Actor.skillTable[id * 7 + 4]), descX, baseY, 24);
	}

	/**
	 * frame holds the highlighted skill index, and switching member with left/right resets it to
	 * that member's first skill. The cursor is passed as the role argument to nextSkill and
	 * previousSkill.
	 */
	private void drawSkills(final Graphics g) {
		switch (this.keyCode) {
		case -2 :
		case Canvas.KEY_NUM8 : {
			this.frame = Actor.nextSkill(this.frame, this.cursor,
					this.world.party[this.cursor].level, true);
			break;
		}
		case -1 :
		case Canvas.KEY_NUM2 : {
			this.frame = Actor.previousSkill(this.frame, this.cursor,
					this.world.party[this.cursor].level, true);
			break;
		}
		case -4 :
		case Canvas.KEY_NUM6 : {
			this.cursor = wrapIncrement(this.cursor, 3, true);
			this.frame = Actor.nextSkill(-1, this.cursor,
					this.world.party[this.cursor].level, false);
			break;
		}
		case -3 :
		case Canvas.KEY_NUM4 : {
			this.cursor = wrapDecrement(this.cursor, 3, true);
			this.frame = Actor.nextSkill(-1, this.cursor,
					this.world.party[this.cursor].level, false);
			break;
		}
		case -7 : {
			this.nextState = 24;
			return;
		}
		}
		this.fillScreen(g, 16764006);
		this.world.portraitPack.loadFrame(32 + this.cursor * 20);
		g.drawImage(this.world.portraitPack.frameImage, 22, 30, 33);
		g.setColor(65535);
		g.drawChar('<', 0, 16, 20);
		g.drawChar('>', 44, 16, 24);
		if ((this.world.partyMask & 1 << this.cursor) == 0) {
			g.setColor(0);
			g.drawString("不在队伍中", 88, 104, 17);
		} else {
			this.drawSkillList(g, 56, 0, this.world.party[this.cursor], 8,
					this.frame, 0, 11167283);
			if (this.frame >= 0) {
				this.drawSkillInfo(g, this.frame, 0, 54, 45);
			}
		}
		GameCanvas.drawRightSoftKey(g, "返回", 0);
	}

	/**
	 * Stores the entry count and queues state 25; the cursor is set when applyPendingState applies
	 * that state.
	 */
	public final void openShop(final int itemCount) {
		this.itemCount = itemCount;
		this.nextState = 25;
	}

	/**
	 * While panelX is above 0, a message shows for frame paints and keys are ignored: 2 means
	 * bought, 3 short of money and 4 inventory full. Buying charges the full price (only selling
	 * halves it) and sets frame to 10, so the message lasts ten paints.
	 */
	private void drawShop(final Graphics g) {
		if (this.panelX > 0) {
			--this.frame;
			if (this.frame <= 0) {
				this.panelX = 0;
			}
			World.drawBox(g, 44, 104, 88, 16, 16746513, 13404160, 16764006);
			g.setColor(0);
			switch (this.panelX) {
			case 2 : {
				g.drawString("还来点儿啥", 88, 105, 17);
				break;
			}
			case 3 : {
				g.drawString("钱不够", 88, 105, 17);
				break;
			}
			case 4 : {
				g.drawString("拿不下了", 88, 105, 17);
				break;
			}
			}
			return;
		}
		switch (this.keyCode) {
		case -1 :
		case Canvas.KEY_NUM2 : {
			this.cursor = Actor.previousShopItem(this.cursor, this.itemCount, true);
			break;
		}
		case -2 :
		case Canvas.KEY_NUM8 : {
			this.cursor = Actor.nextShopItem(this.cursor, this.itemCount, true);
			break;
		}
		case -6 :
		case -5 :
		case Canvas.KEY_NUM5 : {
			int price;
			if ((price = Actor.itemTable[this.cursor * 11 + 9]) < 0) {
				price *= -10;
			}
			if (this.world.money >= price) {
				// A negative addItem result means no room; money is deducted only when the item
				// was added.
				if (this.world.addItem(this.cursor) < 0) {
					this.panelX = 4;
				} else {
					this.world.money -= price;
					this.panelX = 2;
				}
			} else {
				this.panelX = 3;
			}
			this.frame = 10;
			break;
		}
		case -7 :
			this.nextState = 16;
			return;
		}
		this.fillScreen(g, 16764006);
		g.setColor(0);
		g.drawString("拥有银两:", 0, 0, 20);
		g.drawLine(0, 15, 176, 15);
		g.setColor(11167283);
		g.drawString(String.valueOf(this.world.money), 174, 0, 24);
		int baseY = 18;
		// The list starts at the highlighted entry, so it is always the top row and drawn in the
		// highlight colour; the cursor value is the item id used for itemTable and for names.
		if (this.cursor >= 0) {
			final int start = this.cursor;
			int current = start;
			for (int i = 0; i < 7; ++i) {
				g.drawString(this.itemNames.get(current), 0, baseY, 20);
				int price;
				if ((price = Actor.itemTable[current * 11 + 9]) < 0) {
					price *= -10;
				}
				g.drawString(String.valueOf(price), 174, baseY, 24);
				g.setColor(0);
				final int previous = current;
				if ((current = Actor.nextShopItem(current, this.itemCount, true)) == previous) {
					break;
				}
				if (current < 0) {
					break;
				}
				if (current == start) {
					break;
				}
				baseY += 14;
			}
		}
		GameCanvas.drawLeftSoftKey(g, "购买", 0);
		GameCanvas.drawRightSoftKey(g, "离开", 0);
	}

	/**
	 * Any confirm or back key returns to play. rewards[0] carries the exp, the money and each
	 * member's levelUps; each of the six entries has an itemId, where 0 means no item.
	 */
	private void drawReward(final Graphics g) {
		switch (this.keyCode) {
		case -7 :
		case -6 :
		case -5 :
		case Canvas.KEY_NUM5 :
			this.nextState = 16;
			return;
		default :
			break;
		}
		this.fillScreen(g, 16764006);
		g.setColor(0);
		g.drawString("经验:", 4, 10, 20);
		g.drawString("银两:", 92, 10, 20);
		g.setColor(11167283);
		g.drawString(String.valueOf(this.world.rewards[0].exp), 84, 10, 24);
		g.drawString(String.valueOf(this.world.rewards[0].money), 172, 10, 24);
		g.setColor(0);
		int row = 0;
		for (int i = 0; i < 3; ++i) {
			if (this.world.rewards[0].levelUps[i] != 0) {
				g.drawString(this.characterNames.get(i), 84, 31 + 14 * row, 24);
				g.drawString(new StringBuffer().append("升了")
						.append(this.world.rewards[0].levelUps[i]).append("级")
						.toString(), 92, 31 + 14 * row, 20);
				++row;
			}
		}
		// row continues below the level-up lines, so the items header moves down one line for each
		// member who levelled up.
		g.drawString("-= 获得物品 =-", 88, 31 + 14 * row, 17);
		++row;
		int count = 0;
		g.setColor(11167283);
		for (int i = 0; i < 6; ++i) {
			if (this.world.rewards[i].itemId != 0) {
				g.drawString(this.itemNames.get(this.world.rewards[i].itemId), 88,
						31 + 14 * row, 17);
				++row;
				++count;
			}
		}
		if (count == 0) {
			g.drawString("没有获得物品", 88, 31 + 14 * row, 17);
		}
	}
}
