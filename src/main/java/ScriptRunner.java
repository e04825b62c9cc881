/*
 * Interprets event scripts loaded as raw bytes from a resource. run scans for alphabetic keywords,
 * reads their operands with readWord, readNumber and readString, and applies them to GameScreen's
 * static state. Branching works only by skipping forward: a false if jumps to the next '}', else
 * is skipped when the last condition was true, and on/case/break imitate a switch by jumping to
 * ';' or ']'. pos persists between calls, so after a command hands control back to the game, the
 * next run resumes right after it. release moves pos past the end so a pending run stops.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * 简单事件脚本语言
 *
 */
public final class ScriptRunner 
{
	//脚本二进制文件
	//读脚本指针,switch值,if命令的bool值
	private static byte[] script;
	/**
	 * Read cursor into script. All readers share it and it survives between run calls.
	 */
	private static int pos;	
	/**
	 * Result of the most recent if. else tests it, so a later if overwrites what an earlier else
	 * would see.
	 */
	private static boolean condition;
	private static int switchValue;
	/**
	 * Set from outside before run resumes; read by "on mu" to branch on a dialog menu choice.
	 */
	public static int menuChoice;
	private ScriptRunner(){}	
	
	/**
	 * Reads the resource twice: the first pass counts bytes to size the array, and the second
	 * fills it with readFully. If the resource cannot be opened, both exceptions are printed and
	 * script is left as an empty array, so run exits at once.
	 */
	public static void load(String file)
	{		
		pos = 0;
		InputStream raws = file.getClass().getResourceAsStream(file);
		int length = 0;
		try
		{
			while(raws.read() != -1)
			{
				length++;				
			}
			raws.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		script = new byte[length];
		raws = file.getClass().getResourceAsStream(file);
		try
		{
			new DataInputStream(raws).readFully(script);
			raws.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves pos on the next byte equal to c. If there is none, pos ends one past the end and -1
	 * is returned. Callers ignore the return value and rely only on where pos lands.
	 */
	private static int indexOf(char c)
	{
		while(pos < script.length)
		{
			if(script[pos] == c)
				return pos;
			pos++;
		}
		pos++;
		return -1;
	}
	
	//读出一个单词
	private static String readWord()
	{
		// Skips non-letter bytes, then collects ASCII letters plus '$' (36) until any other byte
		// ends the word.
		while((script[pos] < 65 || script[pos] > 90) && 
				(script[pos] < 97 || script[pos] > 122))
		{
			pos++;
		}
		StringBuffer sb = new StringBuffer(8);
		while(pos < script.length && 
			(script[pos] <= 122 && script[pos] >= 97 || 
			script[pos] <= 90 && script[pos] >= 65 ||
			script[pos] == 36))
		{
			sb.append((char)script[pos]);
			pos ++;
		}		
		return sb.toString();
	}
	
	//读脚本里的字符串
	private static String readString()
	{
		// Strings are delimited by double quotes (34). The bytes between them are decoded as
		// UTF-8, and pos ends just past the closing quote.
		while(script[pos] != 34)
		{
			pos++;
		}
		pos++;
		int offset = pos;
		int length = 0;
		while(script[pos] != 34)
		{
			pos ++;
			length ++;
		}
		pos++;
		String temp = null;
		try
		{
			temp = new String(script,offset,length,"UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	//读取脚本里的数字
	private static int readNumber()
	{
		// Skips to the first ASCII digit and sums the digits by place value. For "set story 42"
		// the length is 2, so num = 4*10 + 2*1 = 42. If no digit remains, it returns 0.
		int num = 0;
		while(pos < script.length && (script[pos] > 57 || script[pos] < 48))
		{
			pos++;
		}
		int length = 0;
		int offset = pos;
		while(pos < script.length && script[pos] >= 48 && script[pos] <= 57)
		{
			length ++;
			pos++;
		}
		for(int i = 0; i < length; i++)
		{
			int n = 1;
			for(int j = 0; j < length - i - 1; j++)
			{
				n *= 10;
			}
			num += (script[offset + i] - 48) * n;
		}
		return num;
	}	
	
	public static void run()
	{
		//状态，命令
		int state = 0;
		String op = null;
		StringBuffer sb = null;
		boolean holdGame = false;
		boolean changeState = false;		
		int length = script.length;
		while(pos < length)
		{
			if(state == 0)
			{
				if(script[pos] >= 65 && script[pos] <= 90 ||
					script[pos] >= 97 && script[pos] <= 122)
				{
					state = 1;
				}
				else
				{
					pos ++;
				}
			}
			else if(state == 1)
			{
				op = readWord();
				state = 2;
			}
			else if(state == 2)
			{
				if(op.equals("set"))
				{
					String target = readWord();
					if(target.equals("story"))
					{
						GameScreen.storyProgress = readNumber();
					}
					else if(target.equals("flag"))
					{
						GameScreen.currentChapter = (byte)readNumber();
					}
				}
				
				else if(op.equals("if"))
				{
					String target = readWord();					
					// The operator is the run of '<', '=' and '>' bytes (60..62) after the target,
					// so "<>" is read as one two-character operator.
					while(script[pos] > 62 || script[pos] < 60)
					{
						pos++;
					}
					sb = new StringBuffer(8);
					while(pos < script.length && script[pos] <= 62 && script[pos] >= 60)
					{
						sb.append((char)script[pos]);
						pos ++;
					}
					String argument = sb.toString();
					int value = readNumber();					
					// Only story supports every operator; way and flag are compared only with "=".
					// An unmatched target/operator pair leaves condition as the previous if set
					// it.
					if(argument.equals(">"))
					{
						if(target.equals("story"))
						{
							condition = (GameScreen.storyProgress > value);
						}
					}
					else if(argument.equals("<"))
					{
						if(target.equals("story"))
						{
							condition = (GameScreen.storyProgress < value);
						}
					}
					else if(argument.equals("="))
					{
						if(target.equals("story"))
						{
							condition = (GameScreen.storyProgress == value);
						}
						else if(target.equals("way"))
						{
							condition = (GameScreen.mapState == value);
						}
						else if(target.equals("flag"))
						{
							condition = (GameScreen.currentChapter == (byte)value);
						}
					}
					else if(argument.equals("<>"))
					{
						if(target.equals("story"))
						{
							condition = (GameScreen.storyProgress != value);
						}						 
					}
					//不满足条件则跳到下一个'}'处
					if(!condition)
					{
						// The skipped block ends at the first '}', so a brace-delimited block
						// nested inside it would end the skip early.
						indexOf('}');
					}
				}
				else if(op.equals("else"))
				{
					//如果if条件为true,跳过else分支
					if(condition)
					{
						indexOf('}');
					}
				}
				else if(op.equals("on"))
				{
					//switch命令,记下某个状态值，
					//case跟一个值选择，break跳到下一个']'处
					String target = readWord();
					if(target.equals("way"))
					{
						switchValue = GameScreen.mapState;
					}
					else if(target.equals("map"))
					{
						switchValue = GameScreen.currentMap.header;
					}
					else if(target.equals("story"))
					{
						switchValue = GameScreen.storyProgress;
					}
					else if(target.equals("mu"))
					{
						switchValue = menuChoice;
					}
				}
				else if(op.equals("case"))
				{
					//值不符合则跳到下一个';'处
					int value = readNumber();
					// A non-matching case skips to the next ';' and scanning resumes with the
					// following keyword. A matching case runs its commands until break jumps to
					// the next ']'.
					if(value != switchValue)
					{
						indexOf(';');
					}
				}
				else if(op.equals("break"))
				{
					indexOf(']');
				}
				else if(op.equals("wait"))
				{
					//wait指令需要马上显示状态，并且中止脚本运行
					GameScreen.subState = GameScreen.SUB_WAIT;
					// The number is stored in targetX and frameTimer is reset; GameScreen decides
					// how the wait elapses.
					GameScreen.targetX = readNumber();
					GameScreen.frameTimer = 0;
					holdGame = true;
				}
				else if(op.equals("loadMap"))
				{
					// Operands in order are map number (file "<n>.map"), tile x, tile y and
					// direction. Java evaluates arguments left to right, so the readNumber calls
					// consume them in script order.
					GameScreen.currentMap = new TileMap(readNumber() + ".map");					
					GameScreen.activePlayer = GameScreen.player;					
					GameScreen.activePlayer.setTilePosition(GameScreen.currentMap, readNumber(), readNumber());				
					GameScreen.activePlayer.setDirection((byte)readNumber());
					GameScreen.currentMap.centerOn(GameScreen.activePlayer);					
				}
				else if(op.equals("setHeroXY"))
                {					
					GameScreen.player.setTilePosition(GameScreen.currentMap, readNumber(), readNumber());
                }			
				else if(op.equals("setNpcNum"))
				{
					// Replaces the object array, dropping any existing NPCs; addNpc then fills the
					// new slots.
					GameScreen.currentMap.objects = new Actor[readNumber()];
				}				
				else if(op.equals("addNpc"))
				{
					GameScreen.currentMap.addObject(readNumber(), readNumber(), readNumber(),readNumber(), readString());
				}
				else if(op.equals("deleteNpc"))
				{
					GameScreen.currentMap.removeObject(readNumber());
				}
				else if(op.equals("moveFocus"))
				{
					int i = readNumber();
					if(i == 0)
					{
						GameScreen.activePlayer = GameScreen.player;
					}
					else
					{
						// Focus 0 means the player, and n selects objects[n-1].
						GameScreen.activePlayer = GameScreen.currentMap.objects[i - 1];
					}
					int[] camera = GameScreen.currentMap.computeCamera(GameScreen.activePlayer.posX, GameScreen.activePlayer.posY);
					GameScreen.targetX = camera[0];
					GameScreen.targetY = camera[1];
					GameScreen.subState = GameScreen.SUB_MOVING;
					holdGame = true;
				}
				else if(op.equals("moveCamera"))
				{
					// Both operands are multiplied by 22 before computeCamera, e.g. 3 becomes 66.
					int[] camera = GameScreen.currentMap.computeCamera(readNumber() * 22,readNumber() * 22);
					GameScreen.targetX = camera[0];
					GameScreen.targetY = camera[1];
					GameScreen.subState = GameScreen.SUB_MOVING;
					holdGame = true;
				}
				else if(op.equals("setFocus"))
				{
					int i = readNumber();
					if(i == 0)
					{
						GameScreen.activePlayer = GameScreen.player;
					}
					else
					{
						GameScreen.activePlayer = GameScreen.currentMap.objects[i - 1];
					}
					GameScreen.currentMap.centerOn(GameScreen.activePlayer);
				}
				else if(op.equals("setDirection"))
				{
					GameScreen.player.setDirection((byte)readNumber());
				}
				else if(op.equals("msg"))
				{
					GameScreen.messageBox.setText(readString());
					GameScreen.messageBox.layout();				
					GameScreen.subState = GameScreen.SUB_MESSAGE;					
					holdGame = true;
				}				
				else if(op.equals("say"))
				{					
					GameScreen.statusBox.setText(readString());					
					GameScreen.subState = GameScreen.SUB_STATUS;				
					holdGame = true;
				}		
				else if(op.equals("buy"))
				{
					GameScreen.openShopList(GameScreen.shopIndexes);					
					GameScreen.gameState = GameScreen.STATE_BUY;
					changeState = true;
				}
				else if(op.equals("sell"))
				{
					GameScreen.openItemMenu(true);
					GameScreen.gameState = GameScreen.STATE_SELL;
					changeState = true;
				}
				else if(op.equals("learn"))
				{
					int id = readNumber();
					GameScreen.player.addSkill(id);					
				}
				else if(op.equals("fight"))
				{
					int enemyLevel = readNumber();
					int enemySprite = readNumber();
					String mapName = readString();
					int enemySkill = readNumber();
					// An enemy skill value of 20 is passed to startFight as -1.
					if(enemySkill == 20)
					{
						enemySkill = -1;
					}
					GameScreen.startFight(enemyLevel, enemySprite, mapName, enemySkill, true);
					changeState = true;
				}
				else if(op.equals("menu"))
				{
					// The item count comes first, then that many quoted strings. The menu is built
					// with null ids.
					int size = readNumber();
					String[] menuItems = new String[size];
					for(int i = 0;i < size; i++)
					{
						menuItems[i] = readString();
					}
					GameScreen.dialogMenu = new OptionMenu(100,GameView.screenHeight,TextPanel.BODY_LEFT | TextPanel.BODY_HEIGHT,GameScreen.panelColors,menuItems,null);
					GameScreen.dialogMenu.panel.layout();
					GameScreen.subState = GameScreen.SUB_DIALOG;
					holdGame = true;
				}
				else if(op.equals("rem"))
				{
					// rem skips to the newline and steps past it.
					indexOf('\n');
					pos++;
				}
				else if(op.equals("call"))
				{
					// call replaces the running script: release empties it, load resets pos to 0,
					// and length is refreshed so this loop runs the new file from its start.
					String fileName = readString();
					release();
					load(fileName);
					length = script.length;
				}
				else if(op.equals("end"))
				{
					// release pushes pos past the old length, so the loop exits after this command
					// and play resumes in STATE_PLAYING.
					release();
					GameScreen.gameState = GameScreen.STATE_PLAYING;
				}
				else if(op.equals("endGame"))
				{
					GameScreen.clearSession();
				}				
				op = null;
				sb = null;				
				state = 0;
				// holdGame commands leave run with pos just after the command so the next call
				// continues there. changeState leaves without overwriting the gameState that buy,
				// sell or fight set.
				if(holdGame)
				{
					GameScreen.gameState = GameScreen.STATE_MAP_SCENE;
					break;
				}
				else if(changeState)
				{
					break;
				}
			}
		}
	}	
	
	public static void release()
	{
		// pos is set to the old length before script is nulled, so a run loop still holding that
		// length in its local variable stops. It also clears both text boxes and the selected
		// target.
		if(script != null)
			pos = script.length;
		script = null;
		GameScreen.messageBox.lines = null;		
		GameScreen.statusBox.lines = null;		
		GameScreen.selectedTarget = null;
	}
}
