/**
 * Static table of 11 skills held in parallel arrays indexed by skill id. initTable allocates the
 * arrays and fills ids 0..10 through addSkill, and describe turns one id's type, power and cost
 * into display text. The type picks the effect text. Power is printed only for ATTACK_STR,
 * ATTACK_STR_MU and DEFENSE_MU.
 */
public class SkillTable 
{
	//技能类别
	public static final byte ATTACK_STR = 0;
	public static final byte ATTACK_MU = 1;
	public static final byte ATTACK_STR_MU = 2;
	public static final byte DEFENSE_STR = 3;
	public static final byte DEFENSE_MU = 4;
	public static final byte BOOST_STR = 5;
	public static final byte BOOST_MU = 6;
	public static final byte ATTACK_ALL = 7;
	public static final byte DEFENSE_ALL = 8;	
	public static byte[] skillTypes;
	public static String[] skillNames;	
	public static short[] skillPowers;	
	public static short[] costs;
	private SkillTable() {}
	
	/**
	 * Must run before describe or any read of the arrays. Running it again rebuilds the same fixed
	 * data.
	 */
	public static void initTable()
	{
		skillTypes = new byte[11];
		skillNames = new String[11];		
		skillPowers = new short[11];		
		costs = new short[11];		
		addSkill(0, ATTACK_STR, "风云剑法", (short)100, (short)25);
		addSkill(1, ATTACK_MU, "六阳指", (short)0, (short)50);
		addSkill(2, BOOST_STR, "风影步法", (short)0, (short)30);
		addSkill(3, DEFENSE_STR, "气纳百川", (short)0, (short)50);
		addSkill(4, BOOST_MU, "真元护体", (short)0, (short)40);
		addSkill(5, DEFENSE_MU, "乾坤剑法", (short)40, (short)80);
		addSkill(6, DEFENSE_ALL, "大伽叶气罩", (short)0, (short)100);
		addSkill(7, ATTACK_ALL, "风云剑气", (short)0, (short)100);		
		addSkill(8, DEFENSE_MU, "三合刀法", (short)20, (short)60);
		addSkill(9, ATTACK_STR_MU, "九毒剑", (short)30, (short)50);
		addSkill(10, ATTACK_STR, "天魔剑法", (short)150, (short)100);
	}
	
	/**
	 * The arrays hold exactly 11 slots, so an id of 11 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void addSkill(int id,byte type,String name,short power,short cost)
	{
		skillTypes[id] = type;
		skillNames[id] = name;
		skillPowers[id] = power;
		costs[id] = cost;		
	}
	
	//描述技能属性
	public static String describe(int id)
	{
		// The inner-power cost is appended after every type's text. For id 0 this gives attack
		// power 100, then cost 25. An unknown type yields only the cost part.
		StringBuffer b = new StringBuffer();
		byte type = skillTypes[id];
		if(type == ATTACK_STR)
		{
			b.append("攻击力:");
			b.append(skillPowers[id]);
		}
		else if(type == ATTACK_MU)
		{
			b.append("可将敌人定身,持续2回合");
		}
		else if(type == ATTACK_STR_MU)
		{
			b.append("攻击力:");
			b.append(skillPowers[id]);
			b.append(",可使敌人中毒");
		}
		else if(type == DEFENSE_STR)
		{
			b.append("恢复体力20%");
		}
		else if(type == DEFENSE_MU)
		{
			b.append("攻击力:");
			b.append(skillPowers[id]);
			b.append(",可使敌人虚弱");
		}
		else if(type == BOOST_STR)
		{
			b.append("三回合内防御力加倍");
		}
		else if(type == BOOST_MU)
		{
			b.append("以内力抵挡伤害,再次使用取消");
		}
		else if(type == ATTACK_ALL)
		{
			b.append("使用全部内力致命一击");
		}
		else if(type == DEFENSE_ALL)
		{
			b.append("三回合内免受伤害.");
		}
		b.append(",需要内力");
		b.append(costs[id]);
		return b.toString();
	}
}
