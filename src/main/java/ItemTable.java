/**
 * 物品属性表
 */
public class ItemTable 
{
	//物品类别
	public static final byte EXPENDABLE = 3;
	/**
	 * Kind codes stored in kinds. describe and classify branch on them, and classify treats any
	 * other value like MISC by offering only the status view.
	 */
	public static final byte WEAPON = 1;
	public static final byte ARMOR = 2;
	public static final byte MISC = 4;
	
	/**
	 * Parallel arrays indexed by item id, so slot id in every array describes the same item.
	 */
	public static byte[] kinds;
	public static String[] names;	
	public static short[] prices;	
	public static short[] attacks;	
	public static short[] defences;	
	public static short[] hpBoosts;	
	public static short[] mpBoosts;	
	public static byte[] effects;
	
	private ItemTable(){}
	
	/**
	 * Must run before addItem, describe or classify. It allocates 20 slots, so ids run 0 to 19,
	 * and calling it again discards every item added so far.
	 */
	public static void initTable()
	{
		kinds = new byte[20];
		names = new String[20];		
		prices = new short[20];		
		attacks = new short[20];		
		defences = new short[20];		
		hpBoosts = new short[20];		
		mpBoosts = new short[20];		
		effects = new byte[20];
	}
	
	/**
	 * Writes one item's attributes into each parallel array at slot id. An id outside 0..19 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void addItem(int id,byte kind,String name,short price,short attack,short defence,short hpBoost,short mpBoost,byte effect)
	{
		kinds[id] = kind;
		names[id] = name;
		prices[id] = price;
		attacks[id] = attack;
		defences[id] = defence;
		hpBoosts[id] = hpBoost;
		mpBoosts[id] = mpBoost;
		effects[id] = effect;
	}
	
	//描述物品属性
	/**
	 * 
	 * @id物品id
	 * @halfSell是否半价出售
	 * @return 物品信息
	 */
	public static String describe(int id,boolean halfSell)
	{
		// Expendables list only positive HP and MP gains plus cure effect 1 or 2, weapons list
		// their attack, and armor lists defence plus the effect 3 note. Every kind except MISC
		// then appends the price, which halfSell halves by integer division, e.g. price 25 shows
		// 12. MISC returns the fixed label and drops the buffer.
		StringBuffer b = new StringBuffer();
		byte type = kinds[id];
		if(type == EXPENDABLE)
		{
			if(hpBoosts[id] > 0)
			{
				b.append("体力加");
				b.append(hpBoosts[id]);
				b.append(";");
			}
			if(mpBoosts[id] > 0)
			{
				b.append("内力加");
				b.append(mpBoosts[id]);
				b.append(";");
			}
			if(effects[id] == 1)
			{
				b.append("可解毒;");
			}
			else if(effects[id] == 2)
			{
				b.append("可解虚弱;");
			}
		}
		else if(type == WEAPON)
		{
			b.append("攻击");
			b.append(attacks[id]);
			b.append(";");
		}
		else if(type == ARMOR)
		{
			b.append("防御");
			b.append(defences[id]);
			if(effects[id] == 3)
			{
				b.append(";穿上百毒不侵;");
			}
			else
			{
				b.append(";");
			}
		}
		if(type != MISC)
		{
			b.append("价格");
			if(halfSell)
			{
				b.append(prices[id] / 2);
			}
			else
			{
				b.append(prices[id]);
			}
		}
		else
		{
			return "特殊物品";
		}
		return b.toString();
	}
	
	/**
	 * Returns the GameScreen.MODE_* that the item menu offers for id: use an expendable, equip a
	 * weapon or armor, unequip the one the actor wears, and only show status for any other kind.
	 */
	public static byte classify(int id, Actor actor) 
	{
		byte kind = kinds[id];
		byte mode;

		if(kind == EXPENDABLE)
			mode = GameScreen.MODE_USE_ITEM;
		else if(kind == WEAPON)
		{
			// Comparing with the actor's equipped index offers unequip only when this same item is
			// the one worn.
			if(actor.weaponIndex == id)
				mode = GameScreen.MODE_UNEQUIP_WEAPON;
			else
				mode = GameScreen.MODE_EQUIP_WEAPON;
		}
		else if(kind == ARMOR)
		{
			if(actor.armorIndex == id)
				mode = GameScreen.MODE_UNEQUIP_ARMOR;
			else
				mode = GameScreen.MODE_EQUIP_ARMOR;
		}
		else
			mode = GameScreen.MODE_SHOW_STATUS;
		return mode;
	}
}
