/*
 * Models one character on a tile map: its pixel position, facing, sprite frames and battle stats.
 * Each tick, update moves it by speed in its facing and keeps it inside the map. It then pushes it
 * back off any overlapping object, uses getTilesUnder and snapToTile to set it against blocking
 * tiles, and lets checkWarp act on the tile code ahead. Codes read from map.flags are used this
 * way: 1 blocks, 11–70 change the map, 71–79 are chests and 80 can start a fight. The stat methods
 * (equip, items, level, skills, attack) change the same fields that save and load write and read
 * in a fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {

	/**
	 * Pixel coordinates of the body footprint's top-left corner. Tiles are 22 pixels square, and
	 * render draws the image (height - bodyHeight) pixels above posY.
	 */
	public int posX, posY;
	/**
	 * 0 moves up (posY falls), 1 down, 2 left and 3 right, as update applies them.
	 */
	public byte direction;
	public int speed = 4;

	public boolean active;
	
	public TileBatch sprite;
	public int spriteId;
	/**
	 * kind 1 draws one cell of the shared npc.png sheet chosen by spriteId, and kind 8 draws
	 * frames from an eight-frame strip. bodyHeight is the footprint used for collisions and tile
	 * checks.
	 */
	public int width, height, bodyHeight = 10, frame, kind = 1;
	
	public String name;
	public int level, exp, nextExp, hp, maxHp, mp, maxMp, attack, defense;
	
	/**
	 * Indexes into ItemTable, where -1 means nothing is equipped in that slot.
	 */
	public int weaponIndex = -1, armorIndex = -1;
	public boolean poisoned, weakened, magicShield;
	/**
	 * defenseBoostTurns and blockTurns count the incoming attacks they still affect. Skill type 1
	 * sets statusEffect to 2.
	 */
	public byte statusEffect, defenseBoostTurns, blockTurns;
	
	/**
	 * The first skillCount entries of skills are SkillTable indexes. addSkill and load create the
	 * array with 11 slots.
	 */
	public int[] skills;
	public int skillCount, lastDamage;
	
	/**
	 * For kind 8 each frame is a quarter of a quarter of the strip, so a 128-pixel-wide strip
	 * gives 16-pixel frames. Any kind other than 1 or 8 leaves sprite unset.
	 */
	public void loadImage(Image sprite, int kind) {
		this.kind = kind;
		this.height = sprite.getHeight();
		if(this.kind == 1) {
			this.width = sprite.getWidth();
			this.sprite = new TileBatch(sprite, 1);
			this.sprite.add(0, 0, width, height, 0);
		} else if(this.kind == 8) {
			this.width = sprite.getWidth() / 8;
			this.sprite = new TileBatch(sprite, 8);
			this.sprite.addRow(width, height, 8);
		}
	}
	
	/**
	 * Used with kind 1, where render cuts a fixed 16x32 cell numbered spriteId from npc.png.
	 */
	public void setSpriteId(int id) {
		spriteId = id;
		width = 16;
		height = 32;
	}
	
	public void setTilePosition(TileMap map, int x, int y) {
		// The clamp allows x equal to map.columns (and y equal to map.rows), one tile past the
		// last index.
		if(x>map.columns)
			x = map.columns;
		if(y>map.rows)
			y = map.rows;
		posX = x * 22;
		posY = y * 22;
	}
	
	public void setDirection(byte d) {
		this.direction = d;
		// A kind-1 actor has a single image, so its frame stays as it is.
		if (kind == 1)
			return;
		if(d == 0) {
			frame = 2;
		} else if(d == 1) {
			frame = 0;
		} else if(d == 2) {
			frame = 7;
		} else if(d == 3) {
			frame = 4;
		}
	}
	
	public void render(Graphics g, TileMap map) {
		// Skips drawing when the sprite is off screen. The vertical window is widened by the part
		// of the sprite drawn above the body.
		if(posX<map.cameraX+GameView.viewWidth&&posX>map.cameraX-width) {
			if(posY<map.cameraY+GameView.viewHeight+(height-bodyHeight)&&posY>map.cameraY-bodyHeight) {
			} else return;
		} else return;
		if(kind == 1) {// 图片切片
			// npc.png is loaded on first use and then shared by all kind-1 actors.
			if(GameScreen.faceImage == null)
				GameScreen.faceImage = GameView.loadImage("/npc.png");
			GameView.drawImageFrame(g, GameScreen.faceImage, spriteId,
					posX - map.cameraX + GameView.mapOffsetX,
					posY - map.cameraY - (height-bodyHeight) + GameView.mapOffsetY, width, height);
		} else {// 位图
			sprite.draw(
					g,
					frame,
					posX - map.cameraX + GameView.mapOffsetX,
					posY - map.cameraY - (height-bodyHeight) + GameView.mapOffsetY);
		}
	}
	
	public void update(TileMap map) {
		if (!active)
			return;

		// The walk frame toggles every tick. The pairs 2/3, 0/1, 6/7 and 4/5 match
		// the frames set in setDirection.
		switch (direction) {
		case 0:
			if (kind == 8) {
				frame = frame == 2 ? 3 : 2;
			}
			posY -= speed;
			if (posY < 0)
				posY = 0;
			break;
		case 1:
			if (kind == 8) {
				frame = frame == 0 ? 1 : 0;
			}
			posY += speed;
			// Keeps the whole body inside the map: with 20 rows the limit is 20*22 - 10 = 430.
			if (posY > map.rows*22-bodyHeight)
				posY = map.rows*22-bodyHeight;
			break;
		case 2:
			if (kind == 8) {
				frame = frame == 6 ? 7 : 6;
			}
			posX -= speed;
			if (posX < 0)
				posX = 0;
			break;
		case 3:
			if (kind == 8) {
				frame = frame == 4 ? 5 : 4;
			}
			posX += speed;
			if (posX > map.columns*22-width)
				posX = map.columns*22-width;
			break;
		default:
		}
		Actor[] tmp;
		// Works on a copy so the shared map.objects is unchanged. This actor's slot is replaced by
		// the player, so it tests against the player instead of against itself.
		if(map.objects!=null&&map.objects.length>0) {
		tmp = new Actor[map.objects.length];
		System.arraycopy(map.objects, 0, tmp, 0, map.objects.length);
		for(int i=0;i<tmp.length;i++) {
			if(tmp[i] == this) {
				tmp[i] = GameScreen.player;
			}
		}
		// The returned target is not used here; only the push-back matters.
		findCollision(tmp);
		}
		
		// Snapping runs before checkWarp so the warp reads the tiles at the final position.
		snapToTile(map);
		checkWarp(map);
	}
	
	public Actor findCollision(Actor[] targets) {
		Actor target = null;
		// cx and cy are the body centre. range shrinks the overlap by 2 pixels, so two 16-wide
		// bodies collide only when their centres are under 16 - 2 = 14 pixels apart.
		int cx = posX+(width>>1), cy = posY+(bodyHeight>>1), ox, oy, range = 2, i;
		boolean collided = false;
		for (i = 0; i < targets.length; i++) {
			ox = targets[i].posX+(targets[i].width>>1);
			oy = targets[i].posY+(targets[i].bodyHeight>>1);
			// Targets with a zero bodyHeight never collide.
			if (targets[i].bodyHeight > 0
					&& Math.abs(cx - ox) < ((width + targets[i].width) >> 1) - range
					&& Math.abs(cy - oy) < ((bodyHeight + targets[i].bodyHeight) >> 1) - range) {
				collided = true;
				target = targets[i];
				break;
			}
		}
		// Undoes this tick's step, and only for the first target hit.
		if (collided) {
			if (direction == 0)
				posY += speed;
			else if (direction == 1)
				posY -= speed;
			else if (direction == 2)
				posX += speed;
			else
				posX -= speed;
		}
		return target;
	}
	
	/**
	 * Returns the flags of the tiles along the leading edge: the top row for 0, bottom row for 1,
	 * left column for 2 and right column for 3. posX 30 with width 16 covers columns 1 and 2, so
	 * two entries come back. Any other direction returns null.
	 */
	public byte[] getTilesUnder(TileMap map) {
		int i, x, y, gCount = 0, yCount = 0;
		byte[] g = null;
		switch (direction) {
		case 0:
			y = (byte) (posY / 22);
			gCount = (byte) ((posX + width - 1) / 22) - (byte) (posX / 22) + 1;
			g = new byte[gCount];
			for (i = 0; i < g.length; i++)// 根据人物的走向确定多少个格子在角色正前方
				g[i] = map.flags[(byte) (posX / 22) + i][y];
			break;
		case 1:
			y = (byte) ((posY + bodyHeight - 1) / 22);
			gCount = (byte) ((posX + width - 1) / 22) - (byte) (posX / 22) + 1;
			g = new byte[gCount];
			for (i = 0; i < g.length; i++)// 根据人物的走向确定多少个格子在角色正前方
				g[i] = map.flags[(byte) (posX / 22) + i][y];
			break;
		case 2:
			x = (byte) (posX / 22);
			yCount = (byte) ((posY + bodyHeight - 1) / 22) - (byte) (posY / 22) + 1;
			g = new byte[yCount];
			for (i = 0; i < g.length; i++)
				g[i] = map.flags[x][(byte) (posY / 22) + i];
			break;
		case 3:
			x = (byte) ((posX + width - 1) / 22);
			yCount = (byte) ((posY + bodyHeight - 1) / 22) - (byte) (posY / 22) + 1;
			g = new byte[yCount];
			for (i = 0; i < g.length; i++)
				g[i] = map.flags[x][(byte) (posY / 22) + i];
			break;
		}
		return g;
	}
	
	/**
	 * Any flag of 1 on the leading edge sets the actor flush against that tile. Moving up from
	 * posY 40 gives (40/22+1)*22 = 44. Moving down from posY 50 with bodyHeight 10 gives
	 * (59/22)*22 - 10 = 34.
	 */
	public void snapToTile(TileMap map) {
		byte[] g = getTilesUnder(map);
		int gCount = g.length, c = 0, i, offset = 0;
		boolean isObstacle = false;
		for(i=0;i<gCount;i++) {// 统计障碍数
			if(g[i] == 1)
				c++;
		}
		for(i=0;i<gCount;i++) {// 是否有障碍
			if(g[i] == 1) {
				isObstacle = true;
				break;
			}
		}
		if(isObstacle) {
			switch (direction) {
			case 0:
				posY = (posY / 22+1) * 22;
				break;
			case 1:
				posY = ((posY + bodyHeight - 1) / 22) * 22 - bodyHeight;
				break;
			case 2:
				posX = (posX / 22+1) * 22;
				break;
			case 3:
				posX = ((posX + width - 1) / 22) * 22 - width;
				break;
			}
		}
		// With exactly one blocked tile, a small overlap is slid sideways round the corner: up to
		// 5 pixels horizontally or 7 vertically. From posX 40 with the first tile blocked and the
		// last free, the offset is 22 - 18 = 4, so posX becomes 44. In the other branch, posX 30
		// with width 16 gives 46 % 22 = 2, so posX becomes 28.
		if(c==1) {// 有墙角障碍
			if(direction == 0 || direction == 1) {
				if(g[0] != 0 && g[0] <= 10) {
					if(g[gCount-1] == 0 || g[gCount-1]>10) {
						offset = 22 - posX%22;
						if(offset<=5)
							posX += offset;
					}
				} else {
					offset = (posX + width) % 22;
					if(offset<=5)
						posX -= offset;
				}
			} else if(direction == 2 || direction == 3) {
				if(g[0] != 0 && g[0] <= 10) {
					if(g[gCount-1] == 0 || g[gCount-1]>10) {
						offset = 22 - posY%22;
						if(offset<=7)
							posY += offset;
					}
				} else {
					offset = (posY + bodyHeight) % 22;
					if(offset<=7)
						posY -= offset;
				}
			}
		}
	}

	public void pickUpItem(TileMap map) {
		// Only the last edge entry is examined. Chest codes 71–79 map to slots 0–8 of
		// GameScreen.flags, and a slot set to 1 marks a chest already opened after it pays out.
		if(GameView.isPressed(32)) {
			byte[] g = getTilesUnder(map);
			byte g0 = -1;
			for (int i = 0; i < g.length; i++) {
				g0 = g[i];
			}
			if(g0>=71&&g0<=79) {
				int index = g0 - 71;
				if(GameScreen.flags[index] == 1) {
					GameScreen.showMessage("这是一个空箱子");
					return;
				}
				String tips = null;
				switch(index) {
				case 0:
					tips = "得到龙泉剑";
					GameScreen.addItem(1, 1);
					break;
				case 1:
					tips = "得到练功服";
					GameScreen.addItem(7, 1);
					break;
				case 2:
					tips = "得到100两银子";
					GameScreen.money += 100;
					break;
				case 3:
					tips = "得到200两银子";
					GameScreen.money += 200;
					break;
				case 4:
					tips = "得到200两银子";
					GameScreen.money += 200;
					break;
				case 5:
					tips = "得到3个鱼腥草";
					GameScreen.addItem(17, 3);
					break;
				case 6:
					tips = "得到乾坤剑法秘笈,学会乾坤剑法";
					// Goes into this actor's own list, whose entries getSkillNames resolves through
					// SkillTable.
					addSkill(5);
					break;
				case 7:
					tips = "得到天魔剑法秘笈,学会天魔剑法";
					addSkill(10);
					break;
				case 8:
					tips = "得到天蚕衣";
					GameScreen.addItem(10, 1);
					break;
				}
				GameScreen.showMessage(tips);
				GameScreen.flags[index] = 1;
			}
		}
	}
	
	/**
	 * 处理地图切换和野外的战斗触发
	 */
	public void checkWarp(TileMap map) {
		byte[] g = getTilesUnder(map);
		byte g0 = -1;
		for (int i = 0; i < g.length; i++) {
			g0 = g[i];
		}
		// Codes 11–70 select map g0 - 10, so code 15 loads map 5 through the loadmap script and
		// sets gameState 2.
		if(g0!=-1) {
			if(g0>=11&&g0<=70) {
				GameScreen.mapState = (byte)(g0-10);
				ScriptRunner.load("/loadmap.s");
				GameScreen.gameState = 2;
			} else if(g0==80) {
				// Any tile other than 80 re-arms encounters. A failed roll disarms them, so
				// standing on code-80 tiles after a miss rolls no more until the actor steps off.
				if (GameScreen.encountersArmed) {
					Random rm = new Random();
					// nextInt() may be negative, so the remainder is made positive before the
					// roll: about one step in ten starts a fight.
					if (Math.abs(rm.nextInt() % 100) < 10) {
						String battleMap = null;
						// The battle backdrop and enemy level come from the current map's header,
						// with level 1 for maps not listed. The enemy sprite is 2 or 4 at even
						// odds.
						byte mapState = GameScreen.currentMap.header;
						if ((mapState >= 2 && mapState <= 5) || mapState == 10
								|| mapState == 11|| mapState == 13|| mapState == 19|| mapState == 20) {
							battleMap = "caodi.map";
						} else if (mapState == 12|| mapState == 15 || mapState == 17 ||mapState == 18) {
							battleMap = "xuedi.map";
						} else {
							battleMap = "midao.map";
						}
						int enemySprite = 2;
						if (Math.abs(rm.nextInt() % 2) == 1) {
							enemySprite = 4;
						}
						int enemyLevel = 1;
						switch (mapState) {
						case 2:
							enemyLevel = 3;
							break;
						case 3:
							enemyLevel = 5;
							break;
						case 4:
							enemyLevel = 2;
							break;
						case 5:
							enemyLevel = 2;
							break;
						case 11:
							enemyLevel = 8;
							break;
						case 12:
							enemyLevel = 10;
							break;
						case 13:
							enemyLevel = 15;
							break;
						case 15:
							enemyLevel = 10;
							break;
						case 17:
							enemyLevel = 15;
							break;
						case 20:
							enemyLevel = 5;
							break;
						case 23:
							enemyLevel = 20;
							break;
						case 24:
							enemyLevel = 25;
							break;
						}
						GameScreen.startFight(enemyLevel,enemySprite, battleMap, -1, false);
					} else {
						GameScreen.encountersArmed = false;
					}
				}
			} else {
				GameScreen.encountersArmed = true;
			}
		}
	}
	
	/**
	 * 玩家存读
	 * 
	 * @param dos
	 */
	public void save(DataOutputStream dos) {
		// The write order must match load exactly. magicShield, statusEffect and the turn counters
		// are not stored, and any exception during the write is dropped without notice.
		try {
			dos.writeInt(posX);
			dos.writeInt(posY);
			dos.writeByte(direction);
			dos.writeInt(level);
			dos.writeInt(exp);
			dos.writeInt(nextExp);
			dos.writeInt(hp);
			dos.writeInt(maxHp);
			dos.writeInt(mp);
			dos.writeInt(maxMp);
			dos.writeInt(attack);
			dos.writeInt(defense);
			dos.writeInt(weaponIndex);
			dos.writeInt(armorIndex);
			dos.writeBoolean(poisoned);
			dos.writeBoolean(weakened);
			dos.writeInt(skillCount);
			for (int i = 0; i < skillCount; i++) {
				dos.writeInt(skills[i]);
			}
		} catch (Exception ex) {
		}
	}

	public void load(DataInputStream dis) {
		try {
			posX = dis.readInt();
			posY = dis.readInt();
			// setDirection also sets the starting frame for the facing that was read.
			setDirection(dis.readByte());// 用于初始化贴图方向
			level = dis.readInt();
			exp = dis.readInt();
			nextExp = dis.readInt();
			hp = dis.readInt();
			maxHp = dis.readInt();
			mp = dis.readInt();
			maxMp = dis.readInt();
			attack = dis.readInt();
			defense = dis.readInt();
			weaponIndex = dis.readInt();
			armorIndex = dis.readInt();
			poisoned = dis.readBoolean();
			weakened = dis.readBoolean();
			skillCount = dis.readInt();
			// Room for 11 entries, so a saved skillCount above 11 fails the load.
			skills = new int[11];
			for (int i = 0; i < skillCount; i++) {
				skills[i] = dis.readInt();
			}
		} catch (Exception ex) {
			// A short or damaged record fails GameScreen.loadGame, which then keeps no save.
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * 装备物品。
	 * 
	 * @param index
	 *            物品索引。
	 * @return 如果装备成功则返回<code>true</code>。
	 */
	public boolean equipItem(int index) {
		// kind 1 is a weapon and kind 2 is armour. The old item's bonus is removed before the new
		// one is added: attack 20 with a +5 sword then a +8 sword goes 15, then 23. Equipping the
		// item already worn returns false, and other kinds return true with no change.
		if (index == -1)
			return false;
		byte kind = ItemTable.kinds[index];
		if (kind == 1) {
			if (weaponIndex == index)
				return false;
			unequip((byte) 0);
			weaponIndex = index;
			attack += ItemTable.attacks[weaponIndex];
		} else if (kind == 2) {
			if (armorIndex == index)
				return false;
			unequip((byte) 1);
			armorIndex = index;
			defense += ItemTable.defences[armorIndex];
		}
		return true;
	}

	/**
	 * 如果装备的物品属于指定类型则卸下它。
	 * 
	 * @param kind
	 *            要卸下的种类（0 武器，1 护甲）。
	 */
	public void unequip(byte kind) {
		if (kind == 0) {
			if (weaponIndex != -1) {
				attack -= ItemTable.attacks[weaponIndex];
				weaponIndex = -1;
			}
		} else if (kind == 1) {
			if (armorIndex != -1) {
				defense -= ItemTable.defences[armorIndex];
				armorIndex = -1;
			}
		}
	}

	/**
	 * 使用道具。
	 * 
	 * @return 解除的状态（1 为中毒，2 为虚弱），没有则为0。
	 */
	public byte useItem(int index) {
		// index is an inventory slot, and GameScreen.itemIds turns it into an item id. Gains are
		// capped at the maxima, and since an item has one effect code, at most one status is
		// cleared.
		byte effect = 0;
		int item = GameScreen.itemIds[index];
		hp += ItemTable.hpBoosts[item];
		if (hp > maxHp)
			hp = maxHp;
		mp += ItemTable.mpBoosts[item];
		if (mp > maxMp)
			mp = maxMp;
		if (ItemTable.effects[item] == 1 && poisoned) {
			poisoned = false;
			effect = 1;
		}
		if (ItemTable.effects[item] == 2 && weakened) {
			weakened = false;
			effect = 2;
		}
		GameScreen.removeItem(index);
		return effect;
	}

	/**
	 * 如果经验值满了就升级。
	 * 
	 * @return 如果升级成功则返回<code>true</code>。
	 */
	public boolean levelUp() {
		// Raises at most one level per call, and the threshold grows by 150 each time.
		if (exp >= nextExp) {
			maxHp += 30;
			hp = maxHp;
			maxMp += 20;
			mp = maxMp;
			attack += 8;
			defense += 10;
			nextExp += 150;
			++level;
			return true;
		}
		return false;
	}

	/**
	 * 学会一个武功。
	 * 
	 * @param index
	 *            武功索引。
	 */
	public void addSkill(int index) {
		// The array is created only when the list is empty, so the list holds at most 11 skills.
		// Duplicates are not checked.
		if (skillCount == 0)
			skills = new int[11];
		skills[skillCount] = index;
		++skillCount;
	}

	/**
	 * 返回所有已学武功的名字
	 * 
	 * @return 所有武功的名字
	 */
	public String[] getSkillNames() {
		if (skillCount > 0) {
			String[] names = new String[skillCount];
			for (int i = 0; i < skillCount; ++i)
				names[i] = SkillTable.skillNames[skills[i]];
			return names;
		}
		return null;
	}
	
	public boolean useSkill(int index) {
		// Fails only when mp is short. Type 7 drains all mp, 5 and 8 last three attacks, and 3
		// heals 20% of maxHp (maxHp 150 gives +30) capped at the maximum. Type 6 toggles the
		// shield.
		short amount = SkillTable.costs[index];
		if (amount > mp)
			return false;
		byte skill = SkillTable.skillTypes[index];
		if (skill == 7)
			mp = 0;
		else
			mp -= amount;
		if (skill == 5)
			defenseBoostTurns = 3;
		else if (skill == 8)
			blockTurns = 3;
		else if (skill == 3) {
			hp += maxHp * 20 / 100;
			hp = hp > maxHp ? maxHp : hp;
		} else if (skill == 6)
			magicShield = !magicShield;
		return true;// 技能已经使用
	}
	
	public boolean attack(Actor attacker, int skillIndex) {
		// Called on the defender with the attacker as argument, and returns true once hp is zero
		// or below. An active defence boost doubles defense and uses up one turn. Self-targeted
		// types 3, 8 and 6 deal nothing and return false.
		int ea = attacker.attack, ed = defense;
		if (defenseBoostTurns > 0) {
			ed = defense * 2;
			--defenseBoostTurns;
		}
		if (skillIndex == -1) {
			lastDamage = ea - ed;
		} else {
			byte skill = SkillTable.skillTypes[skillIndex];
			if (skill == 0) {
				lastDamage = ea + SkillTable.skillPowers[skillIndex] - ed;
			} else if (skill == 2) {
				lastDamage = ea + SkillTable.skillPowers[skillIndex] - ed;
				if (armorIndex == -1
						|| ItemTable.effects[armorIndex] != 3)
					poisoned = true;
			} else if (skill == 1) {
				lastDamage = 0;
				statusEffect = 2;
			} else if (skill == 7) {
				lastDamage = ea + attacker.maxMp - ed;
			} else if (skill == 3 
					|| skill == 8
					|| skill == 6) {
				lastDamage = 0;
				return false;
			} else if (skill == 4) {
				lastDamage = ea + SkillTable.skillPowers[skillIndex] - ed;
				weakened = true;
			}
		}
		Random rm = new Random();
		// A random 0–5 is added, so attack 30 against defense 25 deals 5 to 10. A hit at or below
		// zero becomes just the random 0–5.
		if(lastDamage<=0)
			lastDamage = Math.abs(rm.nextInt()%6);
		else
			lastDamage += Math.abs(rm.nextInt()%6);
		// Blocking happens before the weakened doubling and the poison, so a blocked hit still
		// takes the poison damage.
		if (blockTurns > 0) {
			lastDamage = 0;
			--blockTurns;
		}
		if (weakened) {
			lastDamage *= 2;
		}
		if (poisoned) {
			// Poison adds 1% of maxHp, at least 1, so maxHp 250 adds 2.
			int poison = maxHp / 100;
			if (poison == 0) {
				poison = 1;
			}
			lastDamage += poison;
		}
		// While the shield is on and mp is positive, the whole hit comes off mp, which can drop
		// below zero.
		if (magicShield && mp > 0) {
			mp -= lastDamage;
		} else {
			hp -= lastDamage;
		}
		return hp <= 0;
	}

}
